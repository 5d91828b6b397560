package com.selvetor.android.myservices2.core.manager.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MainActivity;

/**
 * This class is used as a parent for all custom broadcast receiver, that need to perform application service initialization prior to the logic implementation.
 */
public abstract class MyServices2CoreBroadcastReceiver extends BroadcastReceiver {

    //Reference to the controller used by this receiver
    protected MyServices2Controller mController;
    //Reference to the broadcast manager used by this receiver
    protected LocalBroadcastManager mBroadcastManager;
    //Reference to the received intent
    protected Intent mIntent;

    
    /**
     * The broadcast manager is obtained when a broadcast arrives: a host may create the receiver before
     * the application has handed its context to the controller.
     */
    public MyServices2CoreBroadcastReceiver() {
        mController = MyServices2Controller.getInstance();
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // The intent is kept so the deferred path can still act on it after the controller
        // initializes.
        mIntent = intent;
        
        // proceed only if the controller initialized
        if (mController.isContentsInitialized()) {
            
            // if no authentication credentials or user data not loaded then start launcher activity,
            // otherwise perform the receiver action
            if (!mController.hasUserAuthenticationCredentials() || !mController.getMyServices2Manager().userDataLoaded()) {
                handleIncompleteAuthentication(context);
            } else {
                performReceiverAction(context, mIntent);
            }
        }
        
        // if the controller isn't initialized then register listener for controller initialized, 
        else {
            // The action is deferred until the application class broadcasts that the controller is
            // initialized.
            IntentFilter controllerInitializedIntentFilter = new IntentFilter(MyServices2ApplicationClass.CONTROLLER_INITIALIZED_RECIEVER_STRING);
            mBroadcastManager.registerReceiver(mControllerInitializedReceiver, controllerInitializedIntentFilter);
            
        }
    }

    /**
     * Inheriting classes shoould implement this method and do their actions
     * @param context Application context used to initialize the receiver
     * @param intent Intent which initialized the receiver
     */
    protected abstract void performReceiverAction(Context context, Intent intent);
    
    /**
     * Starts MainActivity in a new task because a receiver context has no activity task.
     */
    protected void handleIncompleteAuthentication(Context context) {
        // authentication is incomplete, so start launcher activity in a new task
        Intent launcherIntent = new Intent(context, MainActivity.class);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launcherIntent);
    }
    
    /**
     * broad cast receiver used to perform action after the controller is initialized
     */
    private BroadcastReceiver mControllerInitializedReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // if no authentication credentials or user data not loaded then start launcher activity,
            // otherwise perform the receiver action
            if (!mController.hasUserAuthenticationCredentials() || !mController.getMyServices2Manager().userDataLoaded()) {
                handleIncompleteAuthentication(context); 
            } else {
                performReceiverAction(context, mIntent);
            }
            
            // Unregisters itself after the first delivery so the action runs once per deferred
            // receive.
            mBroadcastManager.unregisterReceiver(mControllerInitializedReceiver);
        }
    };
}
