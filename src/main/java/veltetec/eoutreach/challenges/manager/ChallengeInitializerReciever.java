/*
 * Runs challenge and day-record upkeep when its broadcast arrives. onReceive logs and passes the
 * broadcast to the base receiver. performReceiverAction gets the challenges and days managers from
 * the controller by key, reschedules challenges, then checks whether more days should be
 * retrieved.
 */
package veltetec.eoutreach.challenges.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2CoreBroadcastReceiver;

import java.util.Date;

import veltetec.eoutreach.myday.manager.MyDaysManager;

public class ChallengeInitializerReciever extends
		MyServices2CoreBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Challenges", "Challenges initializer started");
		super.onReceive(context, intent);
	}
	
	@Override
	protected void performReceiverAction(Context context, Intent intent) {
		ChallengesManager challengesManager = (ChallengesManager)mController.getCustomManager("user_challenges_manager");
		// Challenge schedules are handled before the days check, in this fixed order.
		challengesManager.handleChallengesSchedules(true);
		MyDaysManager myDaysManager = (MyDaysManager)mController.getCustomManager("mydays_manager");
		myDaysManager.shouldRetrieveMoreDays();
		Log.i("Challenges", String.format("Challenges initialized at %s", (new Date()).toString()));
	}

	/**
	 * Nothing is done when authentication is incomplete.
	 */
	@Override
	protected void handleIncompleteAuthentication(Context context) {
	}
	
	
}
