/*
 * Handles an uncaught exception by printing its stack trace, opening a recovery screen and killing
 * the process. When the cause is a ControllerInitializationException it goes back to MainActivity;
 * otherwise it opens UncoughtExceptionActivity with the Throwable attached as the "exception"
 * extra.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.content.Context;
import android.content.Intent;

import com.selvetor.android.myservices2.core.view.MainActivity;
import com.selvetor.android.myservices2.core.view.UncoughtExceptionActivity;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	
	public ExceptionHandler(Context context)
	{
		mContext = context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	
		ex.printStackTrace();
		Intent intent;
		if (ex.getCause() instanceof ControllerInitializationException)
		{
			intent = new Intent(mContext, MainActivity.class);
		}
		else 
		{
			intent = new Intent(mContext, UncoughtExceptionActivity.class);
			intent.putExtra("exception", ex);
		}
		
		// NEW_TASK is needed because the stored Context need not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		// This runs after startActivity, so the launch request has already gone to the system
		// before this process ends.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	
	
}
