/*
 * Runs the synchronization screen: it uploads user data and, when the managers ask for it, fetches
 * more days and the verse of the day, with one status row for each step. onCreate fetches the
 * three managers and asks the day and verse managers whether more data is needed. It passes those
 * flags to a new SynchronizationFragment, attaches the fragment, and then starts the process
 * through the synchronization manager. When a request starts, its row icon begins to spin. When it
 * completes, the handler for that method ID stops the spin and sets the row's check box on or off.
 * A failed step stores its error and makes the message tip open the error dialog.
 */
package veltetec.eoutreach.synchronize.view;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMEGroupUIListener;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.HashMap;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;
import veltetec.eoutreach.verse.manager.VerseOfDayManager;

public class SynchronizationActivity extends MyServices2BaseActivity implements EMEGroupUIListener{


  /**
   * The managers are looked up by string key from the controller, and the casts fail at run time
   * if a key is bound to another type.
   */
  private SynchronizationManager mSynchronizationManager;
  private MyDaysManager mMyDaysManager;
  private VerseOfDayManager mVerseOfDayManager;
  
  /**
   * Both flags are decided once in onCreate and then given to the fragment and to the
   * synchronization process, so the rows on screen match the requests that are sent.
   */
  private boolean shouldGetDays;
  private boolean shouldGetVerse;
  
  /* (non-Javadoc)
   * @see com.selvetor.android.myservices2.core.view.MyServices2BaseActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSynchronizationManager = (SynchronizationManager)MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
    mMyDaysManager = (MyDaysManager)MyServices2Controller.getInstance().getCustomManager("mydays_manager");
    mVerseOfDayManager = (VerseOfDayManager)MyServices2Controller.getInstance().getCustomManager("verse_of_day_manager");
    
    // The fragment and its flags are set before addFragmentToView, because the fragment picks each
    // row's icon from these flags when it builds its views.
    mFragmentView = new SynchronizationFragment();
    shouldGetDays = mMyDaysManager.shouldRetrieveMoreDays();
    shouldGetVerse = mVerseOfDayManager.shouldRetriveVerses();
    ((SynchronizationFragment)mFragmentView).setShouldSyncData(true);
    ((SynchronizationFragment)mFragmentView).setShouldGetDays(shouldGetDays);
    ((SynchronizationFragment)mFragmentView).setShouldGetVerse(shouldGetVerse);
    addFragmentToView(); 
    // Uses the flags computed above and passes MyDaysManager.INVALID_MYDAY_ORDER as the day order
    // argument.
    mSynchronizationManager.handleSynchronizeProcess(shouldGetDays, shouldGetVerse, MyDaysManager.INVALID_MYDAY_ORDER,  this, this);
    setHeaderNames(getString(R.string.app_name), getString(R.string.synchronize));
  }

  /**
   * Group events are not used. The per-request callbacks below drive all the screen updates.
   */
  @Override
  public void requestGroupWillStart(String groupID) {
    
    
  }

  /**
   * Builds a new animation on each call: ten full turns (3600 degrees) over 7500 ms with a linear
   * interpolator, which is 480 degrees per second. It spins about the view's centre and repeats
   * until a handler calls clearAnimation.
   */
  @Override
  public void requestWillStart(EMERequestMethodID methodID) {
    float ROTATE_FROM = 0.0f;
    float ROTATE_TO = 10.0f * 360.0f;
    final RotateAnimation spinAnimation = new RotateAnimation(ROTATE_FROM, ROTATE_TO,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    spinAnimation.setDuration(7500);
    spinAnimation.setInterpolator(new LinearInterpolator());
    spinAnimation.setRepeatCount(Animation.INFINITE);
    
    

    // Only these three method IDs get the sync image and the spin. The animation built for any
    // other ID is not used.
    if (methodID == YBappMethodIds.UPLOAD_USER_DATA) {

      ((SynchronizationFragment)mFragmentView).getmUploadDataSync().setImageResource(R.drawable.sync_image);
      ((SynchronizationFragment)mFragmentView).getmUploadDataSync().setAnimation(spinAnimation);
    }
    else if (methodID == YBappMethodIds.GET_MY_DAYS) {
      ((SynchronizationFragment)mFragmentView).getmDaysSync().setImageResource(R.drawable.sync_image);
      ((SynchronizationFragment)mFragmentView).getmDaysSync().setAnimation(spinAnimation);
    }
    else if(methodID == YBappMethodIds.GET_VERSE_OF_THE_DAY){
      ((SynchronizationFragment)mFragmentView).getmVerseSync().setImageResource(R.drawable.sync_image);
      ((SynchronizationFragment)mFragmentView).getmVerseSync().setAnimation(spinAnimation);

    }
  }
  
  /**
   * Sends each finished request to its handler by method ID, and ignores any other ID.
   */
  @Override
  public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
    if (methodID == YBappMethodIds.UPLOAD_USER_DATA) {
      handleUploadUserData(response, errorInfo);
    }
    else if (methodID == YBappMethodIds.GET_MY_DAYS) {
      handleGetDays(response, errorInfo);
    }
    else if(methodID == YBappMethodIds.GET_VERSE_OF_THE_DAY){
      handleGetVerseOfTheDay(response, errorInfo);
    }
  }
  
  
  @Override
  public void requestGroupCompleted(String groupID, HashMap<EMERequestMethodID, Object> responses, HashMap<EMERequestMethodID, EMEServerErrorInfo> errors) {
   
    
  }
  
  /**
   * On success it clears the stored user data, lowers the fragment's flag, redraws every row and
   * then sets this row's icon to on. On failure the flag stays true, so a later redraw still shows
   * this row as off.
   */
  private void handleUploadUserData(Object response, EMEServerErrorInfo errorInfo){
    
    ThemeManager mThemeManager = MyServices2Controller.getInstance().getThemeManager();
    
    // A null errorInfo is treated as success, and the response object is not read.
    if (errorInfo == null) { 
      mSynchronizationManager.clearUserData();
      ((SynchronizationFragment)mFragmentView).setShouldSyncData(false);
      ((SynchronizationFragment)mFragmentView).notifyDataUpdated();
      ((SynchronizationFragment)mFragmentView).getmUploadDataSync().clearAnimation();
      ((SynchronizationFragment)mFragmentView).getmUploadDataSync().setImageDrawable(mThemeManager.getBitmapFromImageTheme("check_box_on"));
    }
    else{
      ((SynchronizationFragment)mFragmentView).getmUploadDataSync().setImageDrawable(mThemeManager.getBitmapFromImageTheme("check_box_off"));
      ((SynchronizationFragment)mFragmentView).getmUploadDataSync().clearAnimation();
      // Each failed step overwrites this field, so the error dialog only sees the most recent
      // error.
      mErrorInfo = errorInfo;
      // When there is no tip view, a failure is shown only by the off icon.
      if (mMessageTipView != null) {
        mMessageTipView.setStatus(getString(R.string.failed_to_upload_your_data), "");
        
        mMessageTipView.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            showDialog(LOADING_ERROR_DIALG);
            
          }
        });
      
      }
    }
    
  }
  
  /**
   * Follows the same success and failure pattern as handleUploadUserData, for the days row, but
   * does not clear any stored data.
   */
  private void handleGetDays(Object response, EMEServerErrorInfo errorInfo){
    ThemeManager mThemeManager = MyServices2Controller.getInstance().getThemeManager();
    if (errorInfo == null) {
      ((SynchronizationFragment)mFragmentView).setShouldGetDays(false);
      ((SynchronizationFragment)mFragmentView).notifyDataUpdated();
      ((SynchronizationFragment)mFragmentView).getmDaysSync().setImageDrawable(mThemeManager.getBitmapFromImageTheme("check_box_on"));
      ((SynchronizationFragment)mFragmentView).getmDaysSync().clearAnimation();
    }
    else{
      mErrorInfo = errorInfo;
      ((SynchronizationFragment)mFragmentView).getmDaysSync().setImageDrawable(mThemeManager.getBitmapFromImageTheme("check_box_off"));
      ((SynchronizationFragment)mFragmentView).getmDaysSync().clearAnimation();
      if (mMessageTipView != null) {
        mMessageTipView.setStatus(getString(R.string.failed_to_get_days), "");
        mMessageTipView.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            showDialog(LOADING_ERROR_DIALG);
          }
        });
      
      }
    }
    
    
  }
  
  /**
   * Follows the same pattern for the verse row. On success the flag is lowered before the redraw,
   * so the row shows as on.
   */
  private void handleGetVerseOfTheDay(Object response, EMEServerErrorInfo errorInfo){
    ThemeManager mThemeManager = MyServices2Controller.getInstance().getThemeManager();
    if (errorInfo == null) {
      ((SynchronizationFragment)mFragmentView).setShouldGetVerse(false);
      ((SynchronizationFragment)mFragmentView).notifyDataUpdated();
      ((SynchronizationFragment)mFragmentView).getmVerseSync().setImageDrawable(mThemeManager.getBitmapFromImageTheme("check_box_on"));
      ((SynchronizationFragment)mFragmentView).getmVerseSync().clearAnimation();
    }
    else{
      mErrorInfo = errorInfo;
      ((SynchronizationFragment)mFragmentView).getmVerseSync().setImageDrawable(mThemeManager.getBitmapFromImageTheme("check_box_off"));
      ((SynchronizationFragment)mFragmentView).getmVerseSync().clearAnimation();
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

  /**
   * Always returns true, so this listener never holds back a request in the group.
   */
  @Override
  public boolean shouldSendNextReuest(String groupID, EMERequestMethodID requestMethodID) {
    return true;
  }

}
