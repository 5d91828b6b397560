/*
 * Stand-in for the GCM client helper library (com.google.android.gcm.GCMBaseIntentService): the base
 * of the app's push service. See GCMRegistrar for the local push service that feeds it.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the intents of the push service to the subclass: a registration to onRegistered, an
 * unregistration to onUnregistered, an error to onError and a pushed message (ACTION_RECEIVE, the
 * message in its extras) to onMessage. Runs on the IntentService's worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/** Action of a registration result; extras EXTRA_REGISTRATION_ID, EXTRA_UNREGISTERED or EXTRA_ERROR. */
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of a pushed message. */
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/**
	 * @return the sender ids this service gets messages for
	 */
	protected abstract String[] getSenderIds(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			// Every error goes straight to onError here; the library first offers
			// SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
			if (intent.getStringExtra(EXTRA_ERROR) != null)
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			else if (intent.hasExtra(EXTRA_UNREGISTERED))
				onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
			else
				onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		} else if (ACTION_RECEIVE.equals(action)) {
			// Every received intent reaches onMessage here, while the library hands
			// deleted-messages notices to onDeletedMessages.
			onMessage(context, intent);
		}
	}
}
