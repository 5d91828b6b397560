/*
 * A loading screen that routes on the integer Type extra of its launching intent. The challenge
 * code opens the challenges alarm screen with the same extras. The verse code opens the configured
 * launcher link through the application's link handler. Any other value, or a missing extra, opens
 * nothing, and in every case this screen then finishes.
 */
package veltetec.eoutreach.view;

import android.content.Intent;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.notifications.view.LoadingActivity;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.view.ChallengesAlarmActivity;

public class YBappLoadingActivity extends LoadingActivity{

	public static int CHALLENGE = 2602;
	public static int VERSE = 2601;
	
	
	@Override
	protected void applyAction() {
		// A missing Type extra reads as -1, which matches neither code.
		if(getIntent().getIntExtra("Type", -1) == CHALLENGE){
			openChallengesAlarmActivity 	();
		}
		else
		if(getIntent().getIntExtra("Type", -1) == VERSE){
			openVerseAlarmActivity();
		}
		finish();
	}
	
	private void openChallengesAlarmActivity(){
		if(mTracker != null){
			// The final value tells the two paths apart in analytics: 2 for challenges and 3 for
			// the verse.
			mTracker.trackEvent(getResources().getString(R.string.ga_app_lunch), getResources().getString(R.string.ga_open), getResources().getString(R.string.ga_local), 2L);
		}
		
		Intent newIntent = new Intent(this,ChallengesAlarmActivity.class);
		// Copies every extra from the incoming intent, so the alarm screen receives the same data,
		// including Type.
		newIntent.putExtras(getIntent());
		startActivity(newIntent);
	}
	
	
	private void openVerseAlarmActivity(){
		if(mTracker != null){
			mTracker.trackEvent(getResources().getString(R.string.ga_app_lunch), getResources().getString(R.string.ga_open) , getResources().getString(R.string.ga_local), 3L);
		}
		
		
		MyServices2ApplicationClass mApplicationClass = (MyServices2ApplicationClass) this.getApplication();
		LinkEntity mydayLink = mConfigurationManager.getLauncherLink();
		mApplicationClass.handleLinkSelection(mRootId, "", mydayLink, this, false);
		
	}

}
