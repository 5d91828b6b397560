/*
 * Base for chat managers that keeps the default proxy pointed at the chat server named in
 * configuration. The constructor copies the address, secure flag and both ports into the proxy
 * right away if configuration is already loaded, and registers a local broadcast receiver so every
 * CONFIGURATION_UPDATED broadcast copies them again; finalize unregisters that receiver.
 */
package com.selvetor.android.myservices2.chat.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;

public abstract class ChatCoreManager extends MyServices2CoreManager {

    private BroadcastReceiver mConfigurationUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setChatServerAddress();
        }
    };
    protected ConfigurationManager mConfigurationManager;

    public ChatCoreManager(MyServices2Proxy proxy, Context context) {
        super(proxy, context);
        mConfigurationManager = MyServices2Controller.getInstance()
                .getConfigurationManager();

        // If configuration is not loaded yet, the proxy gets its chat address only when the update
        // broadcast arrives.
        if (mConfigurationManager.isConfigurationLoaded())
        {
            setChatServerAddress();
        }

        mLocalBroadcastManager.registerReceiver(mConfigurationUpdatedReceiver, new IntentFilter(
                "com.selvetor.android.myservices2.CONFIGURATION_UPDATED"));
    }

    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's own
     * fields are initialised.
     */
    protected void setChatServerAddress()
    {
        getDefaultProxy().setServerIP(mConfigurationManager.getChatServerAddress());
        getDefaultProxy().setSecuredConnection(mConfigurationManager.isChatServerSecure());
        getDefaultProxy().setSecureServerPort(mConfigurationManager.getChatServerSecurePort());
        getDefaultProxy().setNormalServerPort(mConfigurationManager.getChatServerUnsecurePort());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        mLocalBroadcastManager.unregisterReceiver(mConfigurationUpdatedReceiver);
        super.finalize();
    }
}
