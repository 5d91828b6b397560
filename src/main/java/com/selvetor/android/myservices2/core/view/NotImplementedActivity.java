/*
 * Shows one centred message that fills the base activity's frame layout. Before super.onCreate it
 * turns off the base activity's refresh and search flags; after it, it uses the theme manager and
 * frame layout that the base activity provides.
 */
package com.selvetor.android.myservices2.core.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;

/**
 * Opened for links whose type the application does not handle (RSS and unknown types): it tells
 * the user that the content is not available.
 */
public class NotImplementedActivity extends MyServices2BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsShownRefresh = false;
		mIsShownSearch = false;
		super.onCreate(savedInstanceState);

		TextView messageView = new TextView(this);
		messageView.setText(R.string.not_implemented_message);
		messageView.setGravity(Gravity.CENTER);
		mThemeManager.setTextViewStyle(messageView);
		// MATCH_PARENT in both directions lets the centre gravity place the text in the middle of
		// the whole frame.
		mFrameLayout.addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
