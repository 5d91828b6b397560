/*
 * Handles a fired challenge alarm. It looks up the challenge named by the intent's "challenge-id"
 * extra through the shared challenges manager, records it as not answered for today, and posts a
 * status-bar notification that opens the loading activity in challenge mode. When no challenge
 * matches, nothing is recorded or shown.
 */
package veltetec.eoutreach.challenges.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2CoreBroadcastReceiver;
import com.selvetor.android.utils.ui.UIHelper;

import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.view.YBappLoadingActivity;

public class ChallengeAlarmReciever extends MyServices2CoreBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Challenges", "Challenge alarm received");
        super.onReceive(context, intent);
    }

    @Override
    protected void performReceiverAction(Context context, Intent intent) {
        Log.i("Challenges", "Challenge alarm start handling");
        ChallengesManager mChallengesManager = (ChallengesManager) MyServices2Controller.getInstance()
                .getCustomManager("user_challenges_manager");
        String challengeId = intent.getStringExtra("challenge-id");
        Challenge challenge = mChallengesManager.challengeById(challengeId);
        if(challenge!=null){
            Log.i("Challenges", "Challenge alarm challenge found");
            Intent mainIntent = new Intent(context, YBappLoadingActivity.class);
            // The same id is forwarded on the notification's intent so the opened screen can find
            // this challenge again.
            mainIntent.putExtra("challenge-id", challengeId);
            mainIntent.putExtra("Type", YBappLoadingActivity.CHALLENGE);
            // Stored under today's date with the time part removed, so alarms fired on the same
            // day share one date key.
            mChallengesManager.addToNotAnsweredChallenges(YBappUtils.getDateWithoutTime(new Date()), challenge);
            // The challenge's pending intent id is both the request code here and the notification
            // id below. A repeat alarm for the same challenge therefore replaces its earlier
            // intent extras and notification instead of adding another one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, challenge.getPendingIntentId(), mainIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            UIHelper.addNotificationToStatusBar(context, challenge.getTitle(), challenge.getQuestion(), pendingIntent, null,challenge.getPendingIntentId(),R.drawable.icon);
            Log.i("Challenges", "Challenge alarm fired");
        }

    }
    @Override
    protected void handleIncompleteAuthentication(Context context) {
    }

}
