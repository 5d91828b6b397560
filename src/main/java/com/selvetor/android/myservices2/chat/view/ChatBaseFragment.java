/*
 * Ties each chat fragment's SignalR listening to its visible lifetime. The chat manager comes from
 * the controller on attach, registration happens in onResume through the overridable hook, and
 * onPause removes the fragment as a listener. The callback handlers are empty here, so a subclass
 * overrides both the hook and the handlers it needs.
 */
package com.selvetor.android.myservices2.chat.view;

import android.app.Activity;

import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.serverproxy.signalr.EMESRCallbackMethodId;
import com.selvetor.android.serverproxy.signalr.EMESRListener;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Base of the chat fragments: holds the chat manager and, while the fragment is resumed, keeps
 * it registered for the SignalR callbacks that {@link #registerForSRMethods()} names (and so for
 * the connection state changes).
 */
public class ChatBaseFragment extends MyServices2BaseFragment implements EMESRListener {

	protected ChatManager mChatManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChatManager = MyServices2Controller.getInstance().getChatManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerForSRMethods();
	}

	@Override
	public void onPause() {
		// Unregistering before super.onPause stops callbacks from reaching a paused fragment; each
		// resume registers again.
		mChatManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * Registers this fragment for the callbacks it handles. Subclasses add theirs; this one
	 * registers for none.
	 */
	protected void registerForSRMethods() {
	}

	@Override
	public void handleReceivedCallback(EMESRCallbackMethodId methodID, Object[] data) {
	}

	@Override
	public void handleConnectionStateChanged(ConnectionState newState) {
	}
}
