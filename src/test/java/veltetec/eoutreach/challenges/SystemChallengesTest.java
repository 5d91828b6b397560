/*
 * Checks the start dates of system challenges at the moment the days broadcast goes out. A local
 * receiver registered for MyDaysManager.SYSTEM_CHALLENGES_RECEIVED_ACTION records the day order
 * and every challenge title and start date the challenges manager holds. After a login through the
 * login screen, that record is compared with dates two days and one day before today.
 */
package veltetec.eoutreach.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selvetor.android.myservices2.core.view.AuthenticationFlowBaseActivity;
import com.selvetor.android.myservices2.core.view.LoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.myday.manager.MyDaysManager;

/**
 * The system challenges that come with the days (get_my_days, the SYSTEM_CHALLENGES_RECEIVED
 * broadcast): each starts on the day the user reached its day.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemChallengesTest {

	@After
	public void stopServer() {
		AppDriver.stop();
	}

	@Test
	public void systemChallengesStartOnTheDayOfTheirDay() {
		// what the challenges manager holds right after the days' broadcast (it is called before this receiver)
		List<String> held = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				held.add("day " + intent.getStringExtra(MyDaysManager.DAY_ORDER_KEY));
				for (Challenge challenge : AppDriver.challengesManager().getChallenges()) {
					// A challenge without a start date is recorded as "from null", so the
					// assertion message shows it instead of the receiver throwing.
					held.add(challenge.getTitle() + " from " + (challenge.getStartDate() == null ? null : challenge.getStartDate().getValue()));
				}
			}
		}, new IntentFilter(MyDaysManager.SYSTEM_CHALLENGES_RECEIVED_ACTION));
		// maria has read two days: she is on day 3, whose days bring the challenges of days 1 and 2
		AppDriver app = AppDriver.start();
		app.runUntilOnTop(LoginActivity.class, 20000);
		app.logIn("maria", "grace2024");
		// Login is done once the top activity is no longer part of the authentication flow. The
		// wait is at most 30 seconds.
		app.runUntil(() -> !(app.current() instanceof AuthenticationFlowBaseActivity), 30000);

		// YBappUtils.getDateWithoutTime drops the time, so the offsets of -2 and -1 days give
		// whole dates comparable with the recorded start dates.
		Date today = YBappUtils.getDateWithoutTime(new Date());
		assertEquals(List.of("day 3", "Quiet time from " + YBappUtils.getDateAfterNumberOfDays(today, -2),
				"One kind word from " + YBappUtils.getDateAfterNumberOfDays(today, -1)), held);
		assertTrue(AppDriver.challenge("Quiet time").isActive());
	}
}
