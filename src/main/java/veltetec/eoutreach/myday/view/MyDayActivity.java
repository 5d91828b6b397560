/*
 * Base for the My Day screens, which supply updateFragmentWithData. onCreate fetches the day and
 * synchronization managers and reads the day order from the launching intent. Every onPostResume
 * runs loadData, which either asks the day manager to fetch days forward, with requestCompleted as
 * the callback, or picks the current day and loads the screen directly. requestCompleted resolves
 * which day to show and reloads only when the activity is in the foreground. favorite toggles the
 * shown day's favorite state, saves it and records it for synchronization.
 */
package veltetec.eoutreach.myday.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Date;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * UI Provides common behavior for My Day options.
 * 
 */
public abstract class MyDayActivity extends MyServices2BaseActivity {

	protected MyDaysManager mMyDaysManager;
	protected SynchronizationManager mSynchronizationManager;
	protected MyDay mSelectedDay = null;
	/**
	 * INVALID_MYDAY_ORDER means no day was chosen by the launcher; loadData and requestCompleted
	 * replace it with the manager's current day order.
	 */
	protected int mSelectedDayOrder = MyDaysManager.INVALID_MYDAY_ORDER;
	/**
	 * When set, a completed request that is not the first forward fetch moves one day back; the
	 * flag is cleared after use.
	 */
	protected boolean mShowPreviousDay = false;
	/**
	 * Set when the configuration changes in the background and passed as smoothScroll on the next
	 * load; onPostResume clears it right after loadData, so only a load finished within that call
	 * sees it.
	 */
	protected boolean mChangeFragmentNeeded;

	public static final String MY_DAY_OBJECT = "my_day_object";
	public static final String BOOKMARK_OBJECT = "bookmark_object";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchEnabled = true;
		mIsShownRefresh = false;
		
		mMyDaysManager = (MyDaysManager)MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		mSynchronizationManager = (SynchronizationManager)MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
		
		mSelectedDayOrder = getIntent().getIntExtra("SELECTED_DAY_ORDER", MyDaysManager.INVALID_MYDAY_ORDER);
	}

	@Override
	protected void setHeaderNames(String screenTitle, String selectedTitle) {
		super.setHeaderNames(screenTitle, selectedTitle);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		loadData();
		mChangeFragmentNeeded = false;
	}

	/**
	 * Load My Day options' data.
	 */
	protected void loadData() {
		
		// Days are fetched from the server only when the manager asks for more and no day order
		// was passed in; any given order skips the fetch and loads from what the manager already
		// holds.
		if(mMyDaysManager.shouldRetrieveMoreDays() && mSelectedDayOrder == MyDaysManager.INVALID_MYDAY_ORDER) {
			mMyDaysManager.getMyDays(mSelectedDayOrder, MyDaysManager.MyDayRetriveDirection.FORWARD.getValue(), MyDaysManager.DEFAULT_MYDAYS_COUNT, null, this);
		}else {
			if(mSelectedDayOrder == MyDaysManager.INVALID_MYDAY_ORDER) {
				mSelectedDayOrder = mMyDaysManager.getCurrentDayOrder();
			}
			
			loadScreenData();
		}
	}
	
	/**
	 * Loads data from manager.
	 */
	protected void loadScreenData() {
		mSelectedDay = mMyDaysManager.getDayWithOrder(mSelectedDayOrder);
		updateFragmentWithData(mChangeFragmentNeeded);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isActivityForeground()) {
			updateFragmentWithData(true);
		}else {
			mChangeFragmentNeeded = true;
		}
	}
	
	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object result, EMEServerErrorInfo error) {
		super.requestCompleted(methodID, result, error);
		if(error == null) {
			// The result is the fetch direction as a string, compared with the FORWARD value
			// turned into text.
			String direction = (String)result;
			if(direction.equals(Integer.toString(MyDaysManager.MyDayRetriveDirection.FORWARD.getValue())) && 
					mSelectedDayOrder == MyDaysManager.INVALID_MYDAY_ORDER) {
				mSelectedDayOrder = mMyDaysManager.getCurrentDayOrder();
			}else if(mShowPreviousDay) {
				int previousDayOrder = mMyDaysManager.getPreviousDayOrder(mSelectedDayOrder);
				if(previousDayOrder != MyDaysManager.INVALID_MYDAY_ORDER) {
					mSelectedDayOrder = previousDayOrder;
				}
				// reset flag to false again
				mShowPreviousDay = false;
			}

			// In the background the screen is not reloaded here; the next onPostResume runs
			// loadData again.
			if(isActivityForeground()) {
				loadScreenData();
			}
		}
	}

	@Override
	public void note(View v) {
		super.note(v);
	}
	
	@Override
	public void favorite(View v) {
		super.favorite(v);
		// mSelectedDay must already be loaded by loadScreenData, or this dereference fails.
		if (mSelectedDay.isFavorite()) {
			if(mTracker != null) {
				mTracker.trackEvent(getResources().getString(R.string.ga_myday), getResources().getString(R.string.ga_unfavorite), mSelectedDay.getTitle());
			}
			mSelectedDay.setIsFavorite(false);
			((ImageView) mFooterButtonsLayout.findViewById(R.id.fav)).setImageDrawable(getResizedImageFromResources(R.drawable.not_favorite));
		} else {
			if(mTracker != null) {
				mTracker.trackEvent(getResources().getString(R.string.ga_myday), getResources().getString(R.string.ga_favorite), mSelectedDay.getTitle());
			}
			mSelectedDay.setIsFavorite(true);
			// Only marking as favorite stamps the modification date; unfavoriting leaves the old
			// date.
			mSelectedDay.setFavLastModificationDate(new Date());
			((ImageView) mFooterButtonsLayout.findViewById(R.id.fav)).setImageDrawable(getResizedImageFromResources(R.drawable.favorite));
		}
		// The new state is saved to file first, then queued for synchronization with the day's id
		// and its now-current favorite flag.
		mMyDaysManager.savePersistentDataToFile();
		mSynchronizationManager.addFavoritStatus(mSelectedDay.getId(), mSelectedDay.isFavorite());
	}

	/**
	 * Update UI fragment with data.
	 * @param smoothScroll
	 */
	protected abstract void updateFragmentWithData(boolean smoothScroll);
}
