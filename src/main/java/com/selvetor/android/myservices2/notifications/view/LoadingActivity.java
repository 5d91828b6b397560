/*
 * Acts on a tapped status bar notification only once the controller is ready, while showing the
 * splash layout. onCreate registers for the controller-ready broadcast before base setup, then
 * applies the action at once if contents are already initialized. Both that path and the broadcast
 * path go through applyActionOnce, whose flag lets only the first one start a screen. applyAction
 * reads the intent's extras, starts the target screen and closes this one.
 */
package com.selvetor.android.myservices2.notifications.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.view.ChatScreenActivity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

/**
 * Entry screen of the status bar notifications. The application may have been started by the
 * tap itself, so, like MainActivity, it shows the splash screen and waits for the controller to
 * be initialized (the CONTROLLER_INITIALIZED broadcast) before it acts on the notification
 * through {@link #applyAction()}, once.<br/>
 * The "Type" extra tells what the notification opens: 0 a notification message (extras
 * "notification-message-id" and "save-on-exit"), 3 a chat conversation (extras "peer_id" and
 * "peer_type"). Subclasses handle their own types by overriding applyAction.
 */
public class LoadingActivity extends MyServices2BaseActivity {

	private static final String TYPE = "Type";
	private static final int NOTIFICATION_MESSAGE = 0;
	private static final int CHAT_MESSAGE = 3;

	/**
	 * Both the onCreate check and the broadcast can reach applyActionOnce, and this flag lets only
	 * the first call start a screen.
	 */
	private boolean mActionApplied = false;

	private BroadcastReceiver mControllerInitializedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is sent from the controller's worker thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					applyActionOnce();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before super.onCreate, so an initialization broadcast sent
		// during base setup is not missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(mControllerInitializedReceiver,
				new IntentFilter("com.selvetor.android.myservices2.CONTROLLER_INITIALIZED"));
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tells the base onCreate not to set its own content view, because this screen shows only
		// the splash layout set below.
		getIntent().putExtra(SET_CONTENT_FLAG, false);
		super.onCreate(savedInstanceState);
		// Only the base onCreate reads the flag; it is dropped so that screens started with this
		// intent's extras set their content view.
		getIntent().removeExtra(SET_CONTENT_FLAG);
		setContentView(R.layout.splash_screen_layout);

		// The broadcast may already have been sent before this screen registered for it, so the
		// action is applied here in that case.
		if (mController.isContentsInitialized()) {
			applyActionOnce();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made at the start of onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mControllerInitializedReceiver);
	}

	@Override
	protected boolean checkControllerInitialized() {
		// This screen may start before the controller is ready; it waits for it instead.
		return true;
	}

	@Override
	public void showLoadingTip() {
	}

	@Override
	public void dismissLoadingTip() {
	}

	private void applyActionOnce() {
		// Skips the action when the screen is already closing, for example when it was left before
		// the controller became ready.
		if (!mActionApplied && !isFinishing()) {
			mActionApplied = true;
			applyAction();
		}
	}

	/**
	 * Opens what the notification points to, by its "Type" extra, then closes this screen.
	 */
	protected void applyAction() {
		// The default of -1 matches neither type, so a missing or unknown Type only closes this
		// screen.
		int type = getIntent().getIntExtra(TYPE, -1);
		if (type == NOTIFICATION_MESSAGE) {
			Intent intent = new Intent(this, NotificationMessageActivity.class);
			// Carries the message id and "save-on-exit" on to the message screen.
			intent.putExtras(getIntent());
			startActivity(intent);
		} else if (type == CHAT_MESSAGE) {
			Intent intent = new Intent(this, ChatScreenActivity.class);
			// Only the peer id and type are passed on, not the whole extras bundle as for type 0.
			intent.putExtra(ChatScreenActivity.CHAT_PEER_ID, getIntent().getStringExtra(ChatScreenActivity.CHAT_PEER_ID));
			intent.putExtra(ChatScreenActivity.CHAT_PEER_TYPE,
					getIntent().getSerializableExtra(ChatScreenActivity.CHAT_PEER_TYPE));
			startActivity(intent);
		}
		// Runs for every type, so the splash screen never stays behind the opened screen.
		finish();
	}
}
