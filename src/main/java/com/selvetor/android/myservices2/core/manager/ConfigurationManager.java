/*
 * Keeps the application Configuration in memory, saves it to a private object file through
 * ObjectUtils and reads it back, and exposes its settings through getters. initManager or
 * updateConfiguration must give it a configuration first: apart from isNotificationMessageEnable
 * and isConfigurationLoaded, the getters dereference it without a null check and throw
 * NullPointerException when none is loaded. Some getters substitute defaults for null enum values
 * or convert units to milliseconds. updateConfiguration replaces the configuration in memory,
 * posts a local broadcast, and saves the file.
 */
package com.selvetor.android.myservices2.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Configuration;
import com.selvetor.android.myservices2.core.model.Configuration.AuthentiactionMode;
import com.selvetor.android.myservices2.core.model.Configuration.FooterBarDisplayMode;
import com.selvetor.android.myservices2.core.model.Configuration.HeaderStyle;
import com.selvetor.android.myservices2.core.model.Configuration.UsernameType;
import com.selvetor.android.myservices2.core.model.Resource;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.entity.content.CustomHeaderType;
import com.selvetor.android.myservices2.sidemenu.SliderLink;
import com.selvetor.android.utils.utils.ObjectUtils;

import java.util.Vector;

public class ConfigurationManager {
	
	/**
	 * Broadcast locally after every updateConfiguration.
	 */
	public static final String CONFIGURATION_UPDATED_ACTION = "com.selvetor.android.myservices2.CONFIGURATION_UPDATED";
	private static final String CONFIGURATION_FILE_NAME = "link_manager_configuration";
	private Configuration mApplicationConfiguration;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
	 * a thread that has one, or it throws.
	 */
	private Handler mHandler;

	public ConfigurationManager() {
		mHandler = new Handler();
	}
	
	public boolean initManager(boolean forceLoadInitialFile) 
	{
		boolean isManagerLoaded;

		// Deletes the saved file and returns false without clearing any configuration already held
		// in memory.
		if (forceLoadInitialFile) {
			ObjectUtils.deleteObject(MyServices2Controller.getInstance().getApplicationContext(), CONFIGURATION_FILE_NAME);
			isManagerLoaded = false;
		} else
			isManagerLoaded = loadConfigurationFromFile();

		return isManagerLoaded;
	}
	
	public boolean updateConfiguration(Configuration updatedConfiguration)
	{
		// Set before the broadcast, so receivers read the new configuration; the memory copy
		// changes even if the save below fails.
		mApplicationConfiguration = updatedConfiguration;
		
		// Posted rather than sent directly, so receivers run later on the handler's thread;
		// sendBroadcastSync then delivers to them all within that one run.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Context context = MyServices2Controller.getInstance().getApplicationContext();
				LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(CONFIGURATION_UPDATED_ACTION));
			}
		});
			
		// The return value reflects only whether the file was written.
		return saveConfigurationToFile();
	}
	
	public  LinkEntity getLauncherLink(){
		return mApplicationConfiguration.getLauncherLink();
	}

	public boolean isNotificationMessageEnable() {
		// Null-checked, so this reports false before any configuration is loaded.
		return mApplicationConfiguration != null && mApplicationConfiguration.isMessageEnabled();
	}
	/**
	 * @return the applicationConfiguration
	 */
	public Configuration getApplicationConfiguration() {
		return mApplicationConfiguration;
	}
	
	/**
	 * 
	 * @return the Configuration Revision
	 */
	public int getConfigurationRevision() {
		return mApplicationConfiguration.getConfigRevision();
	}
	
	public boolean isRememberPasswordEnabled(){
		return mApplicationConfiguration.isRememberPasswordEnabled();
	}

	public long getAutoUpdateInterval() {
		// Converts minutes to milliseconds in long arithmetic: 5 gives 300000, and the long
		// factors keep large values from overflowing int.
		return mApplicationConfiguration.getAutoUpdateInterval() * 60L * 1000L;
	}

	public boolean isConfigurationLoaded() {
		return (mApplicationConfiguration != null);
	}
	
	public FooterBarDisplayMode getFooterBarDisplayMode(){
		FooterBarDisplayMode mFooterBarDisplayMode = mApplicationConfiguration.getFooterBarDisplayMode();
		// A missing display mode defaults to SHOW; the header style, authentication mode and
		// username type getters follow the same pattern.
		if (mFooterBarDisplayMode == null)
			mFooterBarDisplayMode = FooterBarDisplayMode.SHOW;
		return mFooterBarDisplayMode;
	}
	 
	public boolean showApplicationIconInBanner(){
		return mApplicationConfiguration.showApplicationIconInBanner();
	}
	
	public boolean showApplicationIconInLoginScreen(){
		return mApplicationConfiguration.showApplicationIconInLoginScreen();
	}
	
	public HeaderStyle getHeaderStyle(){
		HeaderStyle mHeaderStyle = mApplicationConfiguration.getHeaderStyle();
		if (mHeaderStyle == null)
			mHeaderStyle = HeaderStyle.STANRARD_STYLE;
		return mHeaderStyle;
	}
	
	public CustomHeaderType getCustomHeaderType(){
		return mApplicationConfiguration.getCustomHeaderType();
	}
	
	public int getMaxLinkNameLinesCount()
	{
		return mApplicationConfiguration.getMaxLinkNameLinesCount();
	}
	
	public SharingConfiguration getSharingConfiguration() {
		return mApplicationConfiguration.getSharingConfiguration();
	}
	
	public String getInternationalCountryCode(){
		return mApplicationConfiguration.getInternationalCountryCode();
	}
	
	public boolean isAllowDialingWithInternationalCode(){
		return mApplicationConfiguration.isAllowDialingWithInternationalCode();
	}
	
	public AuthentiactionMode getAuthentiactionMode(){
		AuthentiactionMode mAuthentiactionMode = mApplicationConfiguration.getAuthentiactionMode();
		if (mAuthentiactionMode == null)
			mAuthentiactionMode = AuthentiactionMode.USERNAME;
		
		return mAuthentiactionMode;
	}
	
	public boolean isSplashEnabled(){
		return mApplicationConfiguration.isSplashEnabled();
	}
	
	public boolean isSearchEnabled(){
		return mApplicationConfiguration.isSearchEnabled();
	}
	
	public int getSplashDurationTime(){
		// Converts seconds to milliseconds in int: 3 gives 3000.
		return mApplicationConfiguration.getSplashDuration()*1000;
	}

	public int getMaxCachedImagesCount() {
		return mApplicationConfiguration.getMaxCachedImagesCount();
	}

	public int getMaxMessagesCount() {
		return mApplicationConfiguration.getMaxCahcedMessagesCount();
	}
	
	public int getMessagesUpdateInterval() {
		return mApplicationConfiguration.getMessagesUpdateInterval();
	}
	
	public boolean isAllowEditConnection() {
		return mApplicationConfiguration.isAllowEditConnection();
	}
	
	public UsernameType getUsernameType() {
		UsernameType mUsernameType = mApplicationConfiguration.getUsernameType();
		if (mUsernameType == null)
			mUsernameType = UsernameType.NAME;
		
		return mUsernameType;
	}
	
	public Vector<Resource> getResourceList(){
		return mApplicationConfiguration.getResourceList();
	}
	
	public boolean isForgetPasswordEnabled(){	
		return mApplicationConfiguration.isForgetPasswordEnabled();
	}
	
	public boolean isSignUpEnabled(){
		return mApplicationConfiguration.isSignUpEnabled();
	}
	
	public boolean isChatEnabled(){
		return mApplicationConfiguration.isChatEnabled();
	}
	
	public boolean  isShowHeaderInLoginScreen(){
		return mApplicationConfiguration.isShowHeaderInLoginScreen();
	}
	
	public Resource getAppResourceByCode(String code){
		return mApplicationConfiguration.getAppResourceByCode(code);
	}

	public String getChatServerAddress() {
		return mApplicationConfiguration.getChatServerAddress();
	}

	public boolean isChatServerSecure() {
		return mApplicationConfiguration.isChatServerSecured();
	}

	public String getChatServerUnsecurePort() {
		return mApplicationConfiguration.getChatServerUnsecurePort();
	}

	public String getChatServerSecurePort() {
		return mApplicationConfiguration.getChatServerSecurePort();
	}

	public boolean isSliderMenuEnabled(){
		// The slider menu counts as enabled exactly when a slider link is configured.
		return mApplicationConfiguration.getSliderLink() != null;
	}
	
	public boolean isEnableContextMenu() {
		return mApplicationConfiguration.isEnableContextMenu();
	}
	
	public SliderLink getSliderLink(){
		return mApplicationConfiguration.getSliderLink();
	}
	
	/**
	 * 
	 * @Method Description:Load the  {@link Configuration} to {@link ConfigurationManager}
	 */
	private boolean loadConfigurationFromFile() {	
		// A null load leaves the manager unloaded, so initManager returns false and
		// isConfigurationLoaded stays false.
		mApplicationConfiguration = (Configuration) ObjectUtils.loadObject(MyServices2Controller.getInstance().getApplicationContext(), CONFIGURATION_FILE_NAME);
		return mApplicationConfiguration != null;
	}

	/**
	 * 
	 * Method Description:Save to config file 
	 */
	private boolean saveConfigurationToFile() {
		// Writes the current in-memory configuration under the same file name that
		// loadConfigurationFromFile reads and initManager deletes.
		return ObjectUtils.saveObject(MyServices2Controller.getInstance().getApplicationContext(), CONFIGURATION_FILE_NAME, mApplicationConfiguration);
	}
}
