/*
 * Starts and stops KeepAliveService, passing notification text and icon as intent extras. It also
 * keeps at most one caller-supplied receiver registered, in static state, for a broadcast action
 * made from the app's package name. Each start unregisters the previous receiver before
 * registering the new one, and disabling stops the service and unregisters the receiver.
 */
package com.selvetor.android.utils.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class ApplicationUtils {

  private static final String KEEP_ALIVE_SERVICE_NOTIFICATION = "KEEP_ALIVE_NOTIFICATION_ACTION"; 
  
  /**
   * Shared across calls and held weakly; once the receiver has been garbage-collected,
   * unregistering it is skipped.
   */
  private static WeakReference<BroadcastReceiver> mOnNotificationPressedReceiver;
  
  /**
   * Calling again while the service runs delivers a new start intent with the new extras. A null
   * receiver leaves none registered.
   */
  public static final void forceKeepAppAlive(Context applicationContext, 
      String ticker, String subtext, int smallIconResourceId, String contentTitle, 
      String contentText, BroadcastReceiver onNotificationPressedReceiver) {
    
    Intent startKeepAliveService = new Intent(applicationContext, KeepAliveService.class);
    
    
    startKeepAliveService.putExtra("ticker", ticker);
    startKeepAliveService.putExtra("subtext", subtext);
    startKeepAliveService.putExtra("small_icon", smallIconResourceId);
    startKeepAliveService.putExtra("content_title", contentTitle);
    startKeepAliveService.putExtra("content_text", contentText);
    
    applicationContext.startService(startKeepAliveService);
    
    // Prevents a second registration, so only the latest receiver stays.
    unregisterReceiver(applicationContext);
    if(onNotificationPressedReceiver != null) {
      mOnNotificationPressedReceiver = new WeakReference<BroadcastReceiver>(onNotificationPressedReceiver);
      // The action string is the package name, a dot, then the constant, as in
      // "com.example.app.KEEP_ALIVE_NOTIFICATION_ACTION".
      applicationContext.registerReceiver(onNotificationPressedReceiver, new IntentFilter(getKeepAliveNotificationAction(applicationContext)));
    }
  }
  
  public static final void disableForceKeepAppAlive(Context applicationContext) {
    Intent stopKeepAliveServiceIntent = new Intent(applicationContext, KeepAliveService.class);
    applicationContext.stopService(stopKeepAliveServiceIntent);
    unregisterReceiver(applicationContext);
  }
  
  
  /**
   * Package-private; a broadcast must use exactly this action for the registered receiver to get
   * it.
   */
  static final String getKeepAliveNotificationAction(Context applicationContext) {
    return String.format("%s.%s", applicationContext.getPackageName(), KEEP_ALIVE_SERVICE_NOTIFICATION);
  }
  
  /**
   * The context must be the one used to register the receiver, or Android throws
   * IllegalArgumentException. The reference is cleared in every case.
   */
  private static final void unregisterReceiver(Context applicationContext) {
    if(mOnNotificationPressedReceiver != null && mOnNotificationPressedReceiver.get() != null) {
      applicationContext.unregisterReceiver(mOnNotificationPressedReceiver.get());
    }
    mOnNotificationPressedReceiver = null;
  }
  
}
