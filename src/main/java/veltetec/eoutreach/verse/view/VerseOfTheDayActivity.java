/*
 * Shows the verse of the day in a web content fragment and lets the user share it. onCreate takes
 * the verse cached in the verse-of-the-day manager or, when there is none, asks the manager to
 * fetch it with this activity as listener. The request callbacks show and remove a loading dialog,
 * then either give the fetched verse to the fragment and refresh it, or store the error and set a
 * failure message whose click opens an error dialog.
 */
package veltetec.eoutreach.verse.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.myday.view.MyDayWebContentFragment;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;
import veltetec.eoutreach.verse.model.Verse;

/**
 * Activity to show the verse of the day.
 */
public class VerseOfTheDayActivity extends MyServices2BaseActivity implements EMERequestUIListener{

    private VerseOfDayManager mVerseOfDayManager;
    
    private Verse mTodayVerse;
    
	@Override
	protected void onCreate(Bundle state) {
	    // These flags and the intent extra are set before super.onCreate, so they are already in
	    // place when the base activity's onCreate runs.
	    mIsShownFav = false;
	    mIsShownNote = false;
	    setIsShownShare(true);
	    mShareEnabled = true;
	    getIntent().putExtra("set_content_view", true);
		super.onCreate(state);
        mFragmentView = new MyDayWebContentFragment();
        
        mVerseOfDayManager = (VerseOfDayManager) MyServices2Controller.getInstance().getCustomManager("verse_of_day_manager");
        mTodayVerse = mVerseOfDayManager.getTodayVerse();
        // A cached verse is given to the fragment directly and no request is made.
        if (mTodayVerse != null) {
        	((MyDayWebContentFragment)mFragmentView).setVerseOfTheDay(mTodayVerse);
        } else {
        	// Requests today's verses with the default count; the result arrives through
        	// requestCompleted after the fragment has been added, so the fragment starts without a
        	// verse.
        	mVerseOfDayManager.getVerseOfTheDay(null, new Date(), VerseOfDayManager.VERSE_DEFAULT_COUNT, this);
        }
        ((MyDayWebContentFragment) mFragmentView).setIndex(VerseOfDayManager.VERSE_OF_DAY_INDEX);
        addFragmentToView();
        
	}

	@Override
	public void share(View view) {
		// Passes the fragment's sharable item to the sharing manager after the base share
		// handling.
		super.share(view);
        MyServices2Controller.getInstance().getSharingManager().sharingOptions(((MyDayWebContentFragment)mFragmentView).getSharableItem(), this);
	}
	
	public void disableShare() {
	    // Turns sharing off and redraws the footer so the change shows.
	    mShareEnabled = false;
	    invalidateFooter();
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		showDialog(LOADING_DIALOIG);
		
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object result,
			EMEServerErrorInfo errorInfo) {
		// The loading dialog is removed for every completed request, while only the
		// verse-of-the-day method is handled further.
		removeDialog(LOADING_DIALOIG);
		if (methodID == YBappMethodIds.GET_VERSE_OF_THE_DAY) {
			handleGetVerseOfTheDay(result, errorInfo);
		}
	}
	
	private void handleGetVerseOfTheDay(Object result, EMEServerErrorInfo errorInfo) {
		if (errorInfo == null) {
			// Reads the verse back from the manager instead of from result, and re-initializes the
			// fragment views because they were built before the verse existed.
			Verse todayVerse = mVerseOfDayManager.getTodayVerse();
			if (todayVerse != null) {
				((MyDayWebContentFragment)mFragmentView).setVerseOfTheDay(todayVerse);
				((MyDayWebContentFragment)mFragmentView).initializeFragmentViewsData(VerseOfDayManager.VERSE_OF_DAY_INDEX);
			}
		} else {
	        // The error is kept even when there is no message tip view to show it.
	        mErrorInfo = errorInfo;

            if (mMessageTipView != null) {
                mMessageTipView.setStatus(getString(R.string.failed_to_get_daily_verses), "");
                mMessageTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(LOADING_ERROR_DIALG);
                    }
                });
            }
	        
        }
	}

}
