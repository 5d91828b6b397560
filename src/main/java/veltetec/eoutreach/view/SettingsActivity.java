/*
 * Hosts the settings fragment and supplies it with the user's locales and the default verse alarm
 * time. On create it builds the fragment, loads data into it, and then attaches it. If the
 * services manager already holds locales, they are passed straight in. Otherwise only the alarm
 * defaults are set and a locale request is started with this activity as listener. Its completion
 * fills the fragment and redraws it, or on failure leaves a status tip that opens an error dialog
 * when tapped.
 */
package veltetec.eoutreach.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2MethodIds;
import com.selvetor.android.myservices2.core.model.MyLocales;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import veltetec.eoutreach.R;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;

public class SettingsActivity extends MyServices2BaseActivity implements EMERequestUIListener {

	private MyServices2Manager mMyServices2Manager;
	private MyLocales mMyLocales;
	private VerseOfDayManager mVerseOfDayManager;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();
		// The cast assumes that the manager registered under this key is a VerseOfDayManager.
		mVerseOfDayManager = (VerseOfDayManager) MyServices2Controller.getInstance().getCustomManager("verse_of_day_manager");
		
		mFragmentView = new SettingsFragment();
		// The fragment setters run here, before addFragmentToView, so the values are already
		// stored when the fragment builds its rows.
		loadData();
		addFragmentToView();
	}
	
	public void loadData() {
		// With no services manager nothing is set, so the fragment keeps an alarm time of 0:00 and
		// no locales.
		if (mMyServices2Manager != null) {
			
			mMyLocales = mMyServices2Manager.getMyLocalesObject();

			if (mMyLocales != null) {
				initialFragmentsData();
			} else {
				((SettingsFragment)mFragmentView).setAlarmHour(mVerseOfDayManager.getDefaultAlertTimeHour());
				((SettingsFragment)mFragmentView).setAlarmMinute(mVerseOfDayManager.getDefaultAlertTimeMinute());
				// Only the alarm defaults are set for now; the locales arrive later through
				// requestCompleted.
				mMyServices2Manager.getMyLocales(this);
			}
		}
	}

	
	private void initialFragmentsData(){
		((SettingsFragment)mFragmentView).setMyLocales(mMyLocales);
		((SettingsFragment)mFragmentView).setAlarmHour(mVerseOfDayManager.getDefaultAlertTimeHour());
		((SettingsFragment)mFragmentView).setAlarmMinute(mVerseOfDayManager.getDefaultAlertTimeMinute());
	}
	
	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		// progress dialog
		showDialog(LOADING_DIALOIG);
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		removeDialog(LOADING_DIALOIG);

		// Only the locale request is handled; completions for other method ids just close the
		// loading dialog.
		if (methodID == MyServices2MethodIds.GET_MY_LOCALES) {
			handleGetMyLocales(response, errorInfo);
		} 
	}

	public void handleGetMyLocales(Object response, EMEServerErrorInfo errorInfo) {
		if (errorInfo == null && response != null) {
			mMyLocales = (MyLocales) response;
			initialFragmentsData();
			((SettingsFragment)mFragmentView).notifyDataUpdated();

		} else {
			// Reached on an error or on a null response. The error info is stored for the error
			// dialog that opens when the status tip is tapped.
			mErrorInfo = errorInfo;
			if (mMessageTipView != null) {
				mMessageTipView.setStatus(
						this.getString(R.string.failed_to_get_your_locales), "");
				mMessageTipView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// error dialog
						showDialog(LOADING_ERROR_DIALG);
					}
				});
			}
		}
	}
	
	
}
