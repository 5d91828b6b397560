/*
 * Posts the daily verse notification when the alarm broadcast arrives. The receiver looks up the
 * verse-of-the-day manager, hands the broadcast to its base class, and in performReceiverAction
 * posts either today's unscheduled verse or a default message. Both paths go through
 * prepareVerseAlarm, which builds an intent for the loading activity and adds it to the status
 * bar.
 */
package veltetec.eoutreach.verse.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2CoreBroadcastReceiver;
import com.selvetor.android.utils.ui.UIHelper;

import veltetec.eoutreach.R;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.model.Verse;
import veltetec.eoutreach.view.YBappLoadingActivity;

public class VerseAlarmReciever extends MyServices2CoreBroadcastReceiver {

    /**
     * Set on every onReceive before the base class handles the broadcast, so performReceiverAction
     * reads it from there.
     */
    private VerseOfDayManager mVerseOfDayManager;
    
    /**
     * Fixed notification id for the default message, so repeated default notifications share one
     * id.
     */
    private int VERSE_OF_DAY_KEY = 2603;
    
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        mVerseOfDayManager = (VerseOfDayManager) mController.getCustomManager("verse_of_day_manager");
        super.onReceive(pContext, pIntent);
    }
    
    @Override
    protected void performReceiverAction(Context context, Intent intent) {
        // get today verse
        
        Verse todayVerse = mVerseOfDayManager.getTodayVerse();
        
        // if today's verse exists and has not been scheduled, notify with it,
        // otherwise notify with the default message
        if (todayVerse != null  && !todayVerse.isHasScheduled()) {
        	
    		// Uses the verse's reference as the title, the content of the scripture at key 0 as
    		// the text, and its pending intent id as the notification id.
    		prepareVerseAlarm(context, todayVerse.getPassage().getReference() ,
    				todayVerse.getPassage().getScriptures().get(0).getContent(), todayVerse.getPendingIntentId());
        } else {
        	prepareVerseAlarm(context, context.getResources().getString(R.string.todays_message) ,
        			context.getResources().getString(R.string.no_todays_message_found), VERSE_OF_DAY_KEY);
        }
    }
    
    /**
     * Adds a status bar notification that opens the verse screen
     * @param pContext
     * @param pTitle
     * @param pMessage
     * @param pNotificationId
     */
    private void prepareVerseAlarm(Context pContext, String pTitle, String pMessage, int pNotificationId) {
        // The "Type" extra tells the loading activity to open the verse screen.
        Intent mainActivityIntent = new Intent(pContext, YBappLoadingActivity.class);
        mainActivityIntent.removeExtra("Type");
        mainActivityIntent.putExtra("Type", YBappLoadingActivity.VERSE);

        // Uses VERSE as the request code with FLAG_UPDATE_CURRENT, so a matching earlier
        // PendingIntent is reused with its extras replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, YBappLoadingActivity.VERSE, mainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
                
        UIHelper.addNotificationToStatusBar(pContext, pTitle, pMessage, pendingIntent,
                null, pNotificationId, R.drawable.icon);
    }
    
    /**
     * When authentication is incomplete, only a log line is written and no notification is posted.
     */
    @Override
    protected void handleIncompleteAuthentication(Context pContext) {
        Log.i("VerseOfTheDay", "Incomplate login");
    }
    
}
