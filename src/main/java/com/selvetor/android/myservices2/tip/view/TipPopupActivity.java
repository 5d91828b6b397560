/*
 * Shows the first tip of today's tips as a popup and finishes at once if there are none. Tapping
 * the layout opens the tip's URL. The close button, the back key and the optional auto-hide timer
 * all end in closeActivity. closeActivity removes the shown tip, saves the shortened list through
 * the tip manager on a background thread, and when the display frequency mode is 2 asks the
 * manager to schedule the next tip. startIntent launches the popup from the application context.
 */
package com.selvetor.android.myservices2.tip.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.tip.manager.ITipManager;
import com.selvetor.android.myservices2.tip.model.ArchivedTip;
import com.selvetor.android.myservices2.tip.model.Tip;
import com.selvetor.android.myservices2.tip.model.TipDisplayStrategy;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.ImageDetails;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TipPopupActivity extends Activity {

	private ArchivedTip mTodayTip;
	private ITipManager mTipManager;
	private TextView mTipText;
	private ImageView mTipImage;
	private ImageView mCloseImage;
	private RelativeLayout mLayout;
	private Activity mCurrent;
	private Timer mTimer;
	private EMEGATracker mTracker;
	private ThemeManager mThemeManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrent=this;
		setContentView(R.layout.tip_popup_layout);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
		mTipManager = MyServices2Controller.getInstance().getMyServices2Manager();
		mTodayTip = mTipManager.getTodayTips();
		// The display date is recorded before the emptiness check, so it is set even when the
		// popup finishes immediately.
		mTipManager.setLastDisplayDate(new Date());
		if (mTodayTip.getArchivedTipList() != null && mTodayTip.getArchivedTipList().size() > 0) {
			initialize();
			initializeTheme();
		} else {
			finish();
		}
	}

	private void initialize(){
		// Always index 0, because closeActivity removes the shown tip from the front, so the next
		// launch shows the following one.
		final Tip tip = mTodayTip.getArchivedTipList().get(0);
		mLayout=(RelativeLayout) this.findViewById(R.id.tip_popup_linear_layout);
		mTipText=(TextView) this.findViewById(R.id.tip_text);
		mTipImage=(ImageView) this.findViewById(R.id.tip_image);
		if(tip.getUrl() != null && !tip.getUrl().equals("")){
			mLayout.setClickable(true);
			mLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mTracker != null){
						mTracker.trackEvent(getResources().getString(R.string.ga_tip_of_the_day),
							getResources().getString(R.string.ga_access_url),
							tip.getText() != null ? tip.getText().getValue() : tip.getUrl().getValue());
					}
					MyServices2Utils.openURLBrowser(mCurrent, tip.getUrl().getValue());
				}
			});
			
		}
		// Falls back to showing the URL when there is no text, and hides the text view when
		// neither is present.
		if(tip.getText() != null && !tip.getText().getValue().equals("")){
			mTipText.setText(tip.getText().getValue());
		}else{
			if(tip.getUrl()!=null && !MyServices2Utils.isEmpty(tip.getUrl().getValue()) ){
				mTipText.setText(tip.getUrl().getValue());
			}else{
				mTipText.setVisibility(View.GONE);
			}
		}
		if(tip.getImage() != null){
			ImageDetails imageDetails = tip.getImage();
			String iconLocation = imageDetails.getName();
			if (iconLocation != null) {
				MyServices2Utils.setLinkIconImage(mTipImage, imageDetails, this);
			} else {
				mTipImage.setImageResource(R.drawable.broken_image);
			}
		}else{
			mTipImage.setVisibility(View.GONE);
		}
		
		mCloseImage=(ImageView) this.findViewById(R.id.tip_close_btn);
		mCloseImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		final TipDisplayStrategy displayStrategy=mTodayTip.getDisplayStrategy();
		if(displayStrategy.isAutoHide()){
			
		// The delay defaults to 1 second unless a positive value is configured. For example, 5
		// gives 5000 ms.
		int secondsAfter=1;
		if(displayStrategy.getAutoHideAfterInSeconds()>0)
			secondsAfter= displayStrategy.getAutoHideAfterInSeconds();
		closeAfterTime(secondsAfter*1000);
		}
	}
	
	/**
	 * The task runs on the Timer's thread, not the UI thread.
	 */
	private void closeAfterTime(long delayMillis){
		
		// A new Timer per call; closeActivity cancels it.
		mTimer=new Timer();
		mTimer.schedule(new TimerTask() {
                   @Override
                   public void run() {
                	   closeActivity();
                   }
            }, delayMillis);
	}
	protected void closeActivity() {
		// Cancelling first stops a pending auto-hide from running closeActivity a second time
		// after a manual close.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		// The removal and save run on a separate thread, and finish() is called without waiting
		// for them.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The size guard keeps remove(0) from running on an empty list.
				if (mTodayTip.getArchivedTipList().size() > 0) {
					mTodayTip.getArchivedTipList().remove(0);
					mTodayTip.setLastUpdateDate(new Date());
					mTipManager.updateTipOfTheDay(mTodayTip);
				}
				
				final TipDisplayStrategy displayStrategy=mTodayTip.getDisplayStrategy();
				// frequency mode 2: show the next tip after a fixed duration
				if(displayStrategy.getDisplayFrequencyMode()== 2){
					Log.i("schedule Tip " , "display next tip after "+displayStrategy.getDisplayEveryDurationInMinutes());
		        	// Minutes are converted to milliseconds, so 15 minutes becomes 15*60*1000 =
		        	// 900000 ms.
		        	mTipManager.notifyStartTimerForNextTip(displayStrategy.getDisplayEveryDurationInMinutes()*60*1000);
		        }
			}
		}).start();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	/**
	 * Runs after initialize, which sets mLayout and mTipText, and it also looks up mCloseImage.
	 * When the popup style has a background, that drawable replaces the list-item background set
	 * on the first line.
	 */
	private void initializeTheme() {
		mThemeManager.setListItemBackgroundStyle(mLayout);
		StyleTheme tipPopup = mThemeManager.getTipPopupStyle();
		if (tipPopup != null) {
			Drawable drawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(tipPopup.getBackgroundCode());
			if (drawable != null) {
				mLayout.setBackgroundDrawable(drawable);
			}
			mThemeManager.setTextViewStyle(mTipText);
			mThemeManager.setTextViewFont(mTipText, tipPopup.getPrimaryFontCode());
		}
		
		float width = getResources().getDimension(R.dimen.right_arrow_width);
		float height = getResources().getDimension(R.dimen.right_arrow_height);
		BitmapDrawable closeDrawable = mThemeManager.getBitmapDrawableByCode(
				"status_popup_close_small", (int) width, (int) height);
		if (closeDrawable != null) {
			mCloseImage.setImageDrawable(closeDrawable);
		}
	}
	/**
	 * start the intent 
	 */
	public static void startIntent() {
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		Intent intent = new Intent(context, TipPopupActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
