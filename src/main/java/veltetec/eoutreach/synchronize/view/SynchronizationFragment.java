/*
 * Shows three status rows, for uploading user data, getting days and today's message. Each row has
 * a title and a check box icon. The activity sets three flags that choose each icon: a true flag
 * means the step is pending and shows check_box_off, and a false flag shows check_box_on.
 * onCreateView inflates the layout, binds the rows, fills in titles and icons, and styles the
 * titles. notifyDataUpdated redraws the rows from the current flags.
 */
package veltetec.eoutreach.synchronize.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import veltetec.eoutreach.R;

public class SynchronizationFragment extends MyServices2BaseFragment {

  private Context mContext;
  /**
   * These fields have package access, and the activity reaches the sync icons through the getters
   * below.
   */
  RelativeLayout mUploadData;
  TextView mUploadDataTitle;
  ImageView mUploadDataSync;
  
  RelativeLayout mDays;
  TextView mDaysTitle;
  ImageView mDaysSync;
  
  RelativeLayout mVerse;
  TextView mVerseTitle;
  ImageView mVerseSync;
  
  private ThemeManager mThemeManager;
  private View mFragmentView = null;
  
  /**
   * All flags start false, so a row shows as done unless the activity raises its flag before the
   * view is created.
   */
  private boolean shouldSyncData = false;
  private boolean shouldGetDays = false;
  private boolean shouldGetVerse = false;
  
  
  
  public ImageView getmUploadDataSync() {
    return mUploadDataSync;
  }

  public void setmUploadDataSync(ImageView mUploadDataSync) {
    this.mUploadDataSync = mUploadDataSync;
  }

  public ImageView getmDaysSync() {
    return mDaysSync;
  }

  public void setmDaysSync(ImageView mDaysSync) {
    this.mDaysSync = mDaysSync;
  }

  public ImageView getmVerseSync() {
    return mVerseSync;
  }

  public void setmVerseSync(ImageView mVerseSync) {
    this.mVerseSync = mVerseSync;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContext = getActivity();
    mThemeManager = MyServices2Controller.getInstance().getThemeManager();
    // The row views exist only after inflation, so the getters return null until onCreateView has
    // run.
    mFragmentView = inflater.inflate(R.layout.synchronize_layout, container, false);
    initializeFragmentViews();
    initializeFragmentViewsData();
    initializeFragmentViewsTheme();
    return mFragmentView;
  }

  /**
   * Initialize fragment related views from XML
   */
  @Override
  public void initializeFragmentViews() {
    // Each row holds children with the same ids, titleTV and syncIV, so every lookup is made
    // inside its own row container.
    mUploadData = (RelativeLayout)mFragmentView.findViewById(R.id.user_data);
    mUploadDataTitle = (TextView)mUploadData.findViewById(R.id.titleTV);
    mUploadDataSync = (ImageView)mUploadData.findViewById(R.id.syncIV);
    
    mDays = (RelativeLayout)mFragmentView.findViewById(R.id.days);
    mDaysTitle = (TextView)mDays.findViewById(R.id.titleTV);
    mDaysSync = (ImageView)mDays.findViewById(R.id.syncIV);
    
    mVerse = (RelativeLayout)mFragmentView.findViewById(R.id.verse_of_the_day);
    mVerseTitle = (TextView)mVerse.findViewById(R.id.titleTV);
    mVerseSync = (ImageView)mVerse.findViewById(R.id.syncIV);
    
  }

  /**
   * Initialize fragment related views with its content data
   */
  @Override
  public void initializeFragmentViewsData() {
    mUploadDataTitle.setText(getResources().getString(R.string.upload_user_data));
    mDaysTitle.setText(getResources().getString(R.string.get_days));
    mVerseTitle.setText(getResources().getString(R.string.todays_message));
    ThemeManager mThemeMamager = MyServices2Controller.getInstance().getThemeManager();
    
    // Example: the activity sets shouldGetDays to true, so the days row shows off. After
    // handleGetDays succeeds it sets the flag to false and calls notifyDataUpdated, and the row
    // then shows on.
    if(shouldSyncData)
      mUploadDataSync.setImageDrawable(mThemeMamager.getBitmapFromImageTheme("check_box_off"));
    else
      mUploadDataSync.setImageDrawable(mThemeMamager.getBitmapFromImageTheme("check_box_on"));
    
    if(shouldGetDays)
      mDaysSync.setImageDrawable(mThemeMamager.getBitmapFromImageTheme("check_box_off"));
    else
      mDaysSync.setImageDrawable(mThemeMamager.getBitmapFromImageTheme("check_box_on"));
    
    if(shouldGetVerse)
      mVerseSync.setImageDrawable(mThemeMamager.getBitmapFromImageTheme("check_box_off"));
    else
      mVerseSync.setImageDrawable(mThemeMamager.getBitmapFromImageTheme("check_box_on"));
  }

  /**
   * Initialize fragment related views with application theme style
   */
  @Override
  public void initializeFragmentViewsTheme() {
    mThemeManager.setScreenTitleStyle(mUploadDataTitle);
    mThemeManager.setScreenTitleStyle(mDaysTitle);
    mThemeManager.setScreenTitleStyle(mVerseTitle);
    
  }
  
  /**
   * Resets every title and replaces all three icons. It works only after onCreateView has bound
   * the views, and callers set a row's final icon after calling it.
   */
  public void notifyDataUpdated(){
    initializeFragmentViewsData();
  }

  public boolean isShouldSyncData() {
    return shouldSyncData;
  }

  public void setShouldSyncData(boolean shouldSyncData) {
    this.shouldSyncData = shouldSyncData;
  }

  public boolean isShouldGetDays() {
    return shouldGetDays;
  }

  public void setShouldGetDays(boolean shouldGetDays) {
    this.shouldGetDays = shouldGetDays;
  }

  public boolean isShouldGetVerse() {
    return shouldGetVerse;
  }

  public void setShouldGetVerse(boolean shouldGetVerse) {
    this.shouldGetVerse = shouldGetVerse;
  }

}
