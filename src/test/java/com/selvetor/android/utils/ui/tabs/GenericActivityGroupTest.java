/*
 * Hosts two GenericActivity subclasses inside a GenericActivityGroup built by Robolectric and
 * checks how the group stacks them. The screens are registered with the shadow package manager so
 * the group can start them by intent, and a ViewChangedListener records every id the group shows
 * and reads a shared flag to decide whether back is allowed. The screens' pause and resume hooks
 * append to a static event list, which shows that a refused back press fires no lifecycle hook.
 */
package com.selvetor.android.utils.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GenericActivityGroupTest {

	/**
	 * Static because the screens are created by the framework and cannot be handed the list; it is
	 * never cleared, so the expected events assume no other test adds to it.
	 */
	static final List<String> sEvents = new ArrayList<String>();

	public static class FirstScreen extends GenericActivity {
		@Override
		public void proccessOnResume() {
			sEvents.add("first resumed");
		}
	}

	public static class SecondScreen extends GenericActivity {
		@Override
		public void processOnPause() {
			sEvents.add("second paused");
		}
	}

	/** Screens opened in the group stack up; back (when the listener lets it) goes to the one below. */
	@Test
	public void screensStackAndBackGoesToThePreviousOne() {
		// the host's activity thread can't start an embedded activity down the SDK sandbox path: turn it off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// setup drives the group through create, start and resume so it can host child screens.
		final GenericActivityGroup group = Robolectric.buildActivity(GenericActivityGroup.class).setup().get();
		// An array of one, so the anonymous listener can read a value the test changes later.
		final boolean[] allowBack = { false };
		final List<String> shownIds = new ArrayList<String>();
		group.setViewChangedListener(new ViewChangedListener() {
			public void currentViewChanged(String id) {
				shownIds.add(id);
			}

			public boolean backKeyPressed() {
				return allowBack[0];
			}
		});
		// The class names are the ids under which the group's local activity manager keeps the
		// screens, as decorOf looks them up.
		String first = FirstScreen.class.getName(), second = SecondScreen.class.getName();
		for (String screen : Arrays.asList(first, second)) {
			ActivityInfo info = new ActivityInfo();
			info.packageName = group.getPackageName();
			info.name = screen;
			// Registers each screen with the shadow package manager so the intents started below
			// resolve.
			shadowOf(group.getPackageManager()).addOrUpdateActivity(info);
		}
		group.startIntentInCurrentGroup(new Intent(group, FirstScreen.class));
		group.startIntentInCurrentGroup(new Intent(group, SecondScreen.class));
		assertEquals(Arrays.asList(first, second), shownIds);
		// A shown screen's decor view is the first child of the group's content view, which
		// shownView reads.
		assertSame(decorOf(group, second), shownView(group));

		group.onBackPressed();
		// With back refused, the second screen stays shown and neither hook fires.
		assertSame(decorOf(group, second), shownView(group));
		assertEquals(0, sEvents.size());

		allowBack[0] = true;
		group.onBackPressed();
		assertSame(decorOf(group, first), shownView(group));
		// Going back removes the second screen from the local activity manager.
		assertNull(group.getLocalActivityManager().getActivity(second));
		assertEquals(Arrays.asList(first, second, first), shownIds);
		// The top screen pauses before the one below resumes.
		assertEquals(Arrays.asList("second paused", "first resumed"), sEvents);
	}

	private static View decorOf(GenericActivityGroup group, String id) {
		return group.getLocalActivityManager().getActivity(id).getWindow().getDecorView();
	}

	private static View shownView(GenericActivityGroup group) {
		return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
	}
}
