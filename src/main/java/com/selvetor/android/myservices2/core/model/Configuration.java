/*
 * Holds the app-wide settings read from one JSON object. The JSONObject constructor fills the
 * fields one by one, and the getters and setters then expose them. Integer codes in the JSON
 * become the nested enums through their static lookup methods, and each lookup falls back to its
 * first constant for unknown codes. Tags read with getX must be present, or the constructor throws
 * JSONException and no object is produced. Optional tags are guarded with isNull and otherwise
 * keep their field defaults.
 */
package com.selvetor.android.myservices2.core.model;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomHeaderType;
import com.selvetor.android.myservices2.sidemenu.SliderLink;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration implements Serializable {
	/**
	 * Kept fixed at 1, so Java serialization treats stored instances as compatible with this
	 * class; reshaping fields without changing it can make stored data read into the wrong shape.
	 */
	private static final long serialVersionUID = 1L;
	public enum FooterBarDisplayMode {
		SHOW, HIDE, AUTOHIDE;
		
		/**
		 * Codes follow declaration order: 0 is SHOW, 1 is HIDE, 2 is AUTOHIDE. Any other value,
		 * such as -1 or 3, yields SHOW instead of throwing, so a bad server code silently becomes
		 * the visible footer.
		 */
		public static FooterBarDisplayMode getFooterBarDisplayMode(int displayMode) {
			FooterBarDisplayMode mode;
			
			switch (displayMode) {
			case 0:
				mode = SHOW;
				break;
			case 1:
				mode = HIDE;
				break;
			case 2:
				mode = AUTOHIDE;
				break;
			
			default:
				mode = SHOW;
				break;
			}
			
			return mode;
		}
	}
	
	public enum AuthentiactionMode {
		USERNAME, MSISDN, ANONYMOUS;
		
		/**
		 * Same mapping rule as the footer lookup: 1 gives MSISDN, and any unknown code such as 7
		 * falls back to USERNAME rather than failing.
		 */
		public static AuthentiactionMode getAuthenticationMode(int authMode) {
			AuthentiactionMode mode;
			
			switch (authMode) {
			case 0:
				mode = USERNAME;
				break;
			case 1:
				mode = MSISDN;
				break;
			case 2:
				mode = ANONYMOUS;
				break;
			default:
				mode = USERNAME;
				break;
			}
			
			return  mode;
		}
	}
	
	public enum HeaderStyle {
		STANRARD_STYLE, STANDARD_ENHANCED_STYLE, ANDROD_ICECREAM_STYLE;
		
		/**
		 * 0, 1 and 2 map in declaration order; anything else, e.g. 9, gives STANRARD_STYLE.
		 */
		public static HeaderStyle getHeaderStyle(int headerStyle) {
			HeaderStyle style;
			
			switch (headerStyle) {
			case 0: 
				style = STANRARD_STYLE;
				break;
			case 1:
				style = STANDARD_ENHANCED_STYLE;
				break;
			case 2:
				style = ANDROD_ICECREAM_STYLE;
				break;
			default:
				style = STANRARD_STYLE;
				break;
			}
			
			return style;
		}
	}
	
	public enum UsernameType {
		NAME, MOBILE, EMAIL;
		
		/**
		 * 0 gives NAME, 1 MOBILE, 2 EMAIL; out-of-range codes fall back to NAME.
		 */
		public static UsernameType getUsernameType(int usernameType) {
			UsernameType type;
			
			switch(usernameType) {
			case 0:
				type = NAME;
				break;
			case 1:
				type = MOBILE;
				break;
			case 2:
				type = EMAIL;
				break;
			default:
				type = NAME;
				break;
			}
			
			return type;
		}
	}
	
	/**
	 * Stays null unless both header_style and custom_header_type are present and the custom code
	 * is greater than zero.
	 */
	private CustomHeaderType mCustomHeaderType = null;
	
	/**
	 * These three defaults survive parsing whenever their tags are absent or JSON null, because
	 * the constructor only overwrites them when a value is present.
	 */
	private boolean mShowAbout = true;
	private boolean mEnableContextMenu = true;
	private boolean mChatEnabled = false;
	
	private LinkEntity mLauncherLink;
	private int mAutoUpdateInterval;
	private boolean mMessageEnabled;
	
	private FooterBarDisplayMode mFooterBarDisplayMode;
	private SharingConfiguration mSharingConfiguration;
	
	private String mInternationalCountryCode;
	private boolean mAllowDialingWithInternationalCode;
	private boolean mShowApplicationIconInBanner;
	private boolean mShowApplicationIconInLoginScreen;
	private AuthentiactionMode mAuthentiactionMode;
	
	private boolean mSplashEnabled;
	/**
	 * Only read from JSON when splash is enabled; otherwise it keeps the int default 0.
	 */
	private int mSplashDeuration;
	
	/**
	 * Null when header_style is absent or JSON null, since the constructor then skips it.
	 */
	private HeaderStyle mHeaderStyle;
	

	private boolean mSearchEnabled;
	private int mMaxLinkNameLinesCount;
	private boolean mRememberPasswordEnabled;
	private boolean mAllowEditConnection;

	private UsernameType mUsernameType;
	
	/**
	 * The JSON constructor always allocates this list, possibly empty; after the no-arg
	 * constructor it is null until set.
	 */
	private Vector<Resource> mResourceList;
	
	private int mMaxCachedImagesCount;
	private int mMaxCachedMessages;
	private int mMessageUpdateInterval;
	
	private boolean mForgetPasswordEnabled;
	private boolean mSignUpEnabled;
	
	/**
	 * Whether logout is enabled.
	 */
	private boolean mLogoutEnabled;
	
	/**
	 *  Show header in login screen
	 */
	private boolean mShowHeaderInLoginScreen;
	
	/**
	 * The chat server fields stay null or false unless messaging_chat_address is present in the
	 * JSON.
	 */
	private String mChatServerAddress;
	
	private boolean mChatServerSecureConnection;
	
	private String mChatServerSecurePort;
	
	private String mChatServerUnsecurePort;
	
	/**
	 * Null unless the JSON carries a non-null slider_link object.
	 */
	private SliderLink mSliderLink;
	
	/**
	 * The current configuration revision.
	 */
	private int mConfigRevision;
	
	/**
	 * Leaves every field at its initializer or Java default: enums, links and the resource list
	 * are null, mShowAbout and mEnableContextMenu are true.
	 */
	public Configuration() {};
	
	/**
	 * Create a Configuration from its JSON data.
	 * @param jsonObject this JSONObject is use to add data
	 * to Configuration attributes.
	 * @throws JSONException if a required tag is missing or has a wrong type.
	 */
	public Configuration( JSONObject jsonObject ) throws JSONException {
		// Required: getJSONObject throws if launcher_link is missing or not an object, which
		// aborts the whole constructor.
		JSONObject jsonTempObject = jsonObject.getJSONObject( "launcher_link" );
		mLauncherLink = new LinkEntity(jsonTempObject);
		this.mAutoUpdateInterval = jsonObject.getInt( "auto_update_interval" );
		
		this.mInternationalCountryCode = jsonObject.getString( "country_international_code" );
		this.mAllowDialingWithInternationalCode = jsonObject.getBoolean( "allow_dialing_with_international_code" );
		this.mShowApplicationIconInBanner = jsonObject.getBoolean("show_header_icon");
		// Unknown authentication codes do not fail here; the enum lookup maps them to USERNAME.
		int authMode = jsonObject.getInt( "authentication_method" );
		this.mAuthentiactionMode = AuthentiactionMode.getAuthenticationMode( authMode );
		
		int footerDisplayMode = jsonObject.getInt("footer_bar_display_mode");
		this.mFooterBarDisplayMode = FooterBarDisplayMode.getFooterBarDisplayMode(footerDisplayMode);
		
		//The sharing configuration is required in the response
		JSONObject sharingObject = jsonObject.getJSONObject( "sharing_configuration" );
		this.mSharingConfiguration = SharingConfiguration.parse(sharingObject);
		
		//Makes sure this tag exist and it's not null
		if(!jsonObject.isNull("header_style")) {
			// isNull is true both for a missing key and for JSON null, so the style is parsed only
			// when really given. The custom header check is nested inside, so custom_header_type
			// is ignored whenever header_style is absent.
			int headerStyle = jsonObject.getInt("header_style");
			mHeaderStyle = HeaderStyle.getHeaderStyle( headerStyle );
			
			if (!jsonObject.isNull("custom_header_type")) {
			      
				  int customeHeaderType = jsonObject.getInt("custom_header_type");
				  // Zero or negative codes mean no custom header. For example, 0 leaves null,
				  // while 3 is passed to CustomHeaderType.getType.
				  if(customeHeaderType > 0) {
					  mCustomHeaderType = CustomHeaderType.getType(customeHeaderType);
				  }else{
					  mCustomHeaderType = null;
				  }
			}
		}
		
		// Must be read before the duration check below, because splash_display_duration is
		// required only when this flag is true.
		this.mSplashEnabled = jsonObject.getBoolean("splash_enabled");
		this.mSearchEnabled = jsonObject.getBoolean( "search_enabled" );
		this.mMaxLinkNameLinesCount = jsonObject.getInt( "max_link_name_lines_count" );
		
		if (this.mSplashEnabled)
			this.mSplashDeuration = jsonObject.getInt("splash_display_duration");
		
		this.mMaxCachedImagesCount = jsonObject.getInt( "max_cached_images_count");
		this.mMaxCachedMessages = jsonObject.getInt( "max_cached_messages_count" );
		this.mMessageUpdateInterval = jsonObject.getInt("messages_update_interval" );
		this.mMessageEnabled = jsonObject.getBoolean( "messaging_enabled" );
		
		this.mRememberPasswordEnabled = jsonObject.getBoolean( "remember_password_enabled");
		this.mAllowEditConnection = jsonObject.getBoolean( "allow_edit_connection" );
		
		int useNameType = jsonObject.getInt( "username_type" );
		this.mUsernameType = UsernameType.getUsernameType( useNameType );
		
		// Allocated before the optional resource block, so a parsed configuration never returns a
		// null resource list even when resource_list is absent.
		mResourceList = new Vector<Resource>();
		
		// optBoolean returns false instead of throwing when the tag is missing or not a boolean,
		// so an absent tag hides the logo.
		mShowApplicationIconInLoginScreen = jsonObject.optBoolean("show_logo_in_login_screen");
		
		// Reading resource list which are optional
		if( !jsonObject.isNull( "resource_list" ) )
		{
			JSONArray resultsArray =  jsonObject.getJSONArray( "resource_list" );
			if( resultsArray != null ){
				for( int i = 0; i < resultsArray.length(); i++ )
				{				
					// Every array element must be a JSON object, or getJSONObject throws and the
					// whole configuration fails to parse. Resources keep the array's order, which
					// decides which one wins a code lookup.
					JSONObject resourceJSON = resultsArray.getJSONObject( i );
					Resource resource = new Resource().allocResource( resourceJSON );
					mResourceList.add( resource );
				}
			}
		}
		
		// Both flags are required and, unlike the checks that follow, have no fallback.
		this.mForgetPasswordEnabled = jsonObject.getBoolean( "forget_password_enabled");
		this.mSignUpEnabled = jsonObject.getBoolean("sign_up_enabled");
		
		/**
		 * Check if "logout_enabled" exist in response
		 */
		if (!jsonObject.isNull("logout_enabled")) {
			// Only overrides when present; otherwise logout stays disabled through the boolean
			// default false.
			this.mLogoutEnabled = jsonObject.getBoolean("logout_enabled");
		}
		
		/**
		 * Check if "show_about" exist in response
		 */
		if (!jsonObject.isNull("show_about")) {
			// Absent tag keeps the initializer value true.
			this.mShowAbout = jsonObject.getBoolean("show_about");
		}
		
		/**
		 * Check if "enable_context_menu" exist in response
		 */
		if (!jsonObject.isNull("enable_context_menu")) {
			// Absent tag keeps the initializer value true.
			this.mEnableContextMenu = jsonObject.getBoolean("enable_context_menu");
		}
		
		/**
		 * Check if "chat_enabled" exist in response
		 */
		if (!jsonObject.isNull( "chat_enabled") ) {
			// Absent tag keeps the initializer value false, so chat is off unless the server turns
			// it on.
			this.mChatEnabled = jsonObject.getBoolean( "chat_enabled" );
		}
		
		/**
		 * Check if "show_header_in_login_screen" exist in response.
		 */
		if (!jsonObject.isNull( "show_header_in_login_screen") ) {
			this.mShowHeaderInLoginScreen = jsonObject.getBoolean( "show_header_in_login_screen" );
		}else {
			/*
			 * The tag doesn't exist, so the header is shown by default.
			 */
			
			this.mShowHeaderInLoginScreen = true;
			
		}
		
		/**
		 * if this block isn't null mean that chat object exist
		 */
		if( !jsonObject.isNull( "messaging_chat_address" ) ){
			// Once the chat object is present, all four keys inside it are required; a missing one
			// throws and aborts parsing of the whole configuration.
			JSONObject chatServerData =  jsonObject.getJSONObject( "messaging_chat_address" );
			mChatServerAddress = chatServerData.getString( "ip" );
			mChatServerSecureConnection = chatServerData.getBoolean( "secured" );
			mChatServerSecurePort = chatServerData.getString( "secured_port" );
			mChatServerUnsecurePort = chatServerData.getString( "unsecured_port" );
		}
		
		
		/**
		 * if the slider link object in the JSON object is not null then a slider link is built from it.
		 */
		if (!jsonObject.isNull( "slider_link" )) {
			JSONObject sliderLinkObject = jsonObject.getJSONObject( "slider_link" );
			
			mSliderLink = new SliderLink(sliderLinkObject );
			
		}
		
		/**
		 * The configuration revision is optional.
		 */
		if (!jsonObject.isNull("configuration_revision")) {
			// Absent revision leaves the int default 0.
			mConfigRevision = jsonObject.getInt("configuration_revision");
		}
		
	}

	/**
	 * Get the launcher link
	 * @return LinkEntity
	 */
	public LinkEntity getLauncherLink() {
		return mLauncherLink;
	}

	/**
	 * Set the launcher link
	 * @param launcherLink the launcher link
	 * @return void
	 */
	public void setLauncherLinkId(LinkEntity launcherLink) {
		this.mLauncherLink = launcherLink;
	}	

	/**
	 * Get The AutoUpdate Interval
	 * @return int
	 */
	public int getAutoUpdateInterval() {
		return mAutoUpdateInterval;
	}

	/**
	 * Set The AutoUpdate Interval
	 * @param autoUpdateInterval the interval
	 * @return void
	 */
	public void setautoUpdateInterval(int autoUpdateInterval) {
		this.mAutoUpdateInterval = autoUpdateInterval;
	}
	
	/**
	 * Check if message feature is enable or not.
	 * @return boolean true if message is enable for the project, otherwise return it is disable.
	 */
	public boolean isMessageEnabled() {
		return mMessageEnabled;
	}
	
	/**
	 * Set whether the message feature is enable or not.
	 * @param messageEnabled boolean true if message is enable, otherwise disable message feature.
	 * 
	 * @return void
	 */
	public void setMessageEnabled(boolean messageEnabled) {
		this.mMessageEnabled = messageEnabled;
	}
	
	public FooterBarDisplayMode getFooterBarDisplayMode() {
		return mFooterBarDisplayMode;
	}
	
	public SharingConfiguration getSharingConfiguration(){
		return mSharingConfiguration;
	}
	
	public String getInternationalCountryCode() {
		return mInternationalCountryCode;		
	}
	
	public boolean isAllowDialingWithInternationalCode() {
		return mAllowDialingWithInternationalCode;
	}
	
	/**
	 * Reflects show_header_icon, which the JSON constructor requires.
	 */
	public boolean showApplicationIconInBanner() {
		return mShowApplicationIconInBanner;
	}
	
	public boolean showApplicationIconInLoginScreen(){
		return mShowApplicationIconInLoginScreen;
	}
	public AuthentiactionMode getAuthentiactionMode() {
		return mAuthentiactionMode;
	}
	
	public boolean isSplashEnabled() {
		return mSplashEnabled;
	}
	
	public boolean isSearchEnabled() {
		return mSearchEnabled;
	}
	
	/**
	 * Returns 0 when splash was disabled at parse time, because the duration is never read then.
	 */
	public int getSplashDuration() {
		return this.mSplashDeuration;
	}
	
	public int getMaxCachedImagesCount() {
		return mMaxCachedImagesCount;
	}
	
	public int getMaxCahcedMessagesCount() {
		return mMaxCachedMessages;
	}
	
	public int getMessagesUpdateInterval() {
		return mMessageUpdateInterval;		
	}
	
	/**
	 * May be null when the JSON had no header_style.
	 */
	public HeaderStyle getHeaderStyle(){
		return mHeaderStyle;
	}
	
	/**
	 * May be null; callers must treat null as no custom header.
	 */
	public CustomHeaderType getCustomHeaderType() {
		return mCustomHeaderType;
	}
	
	public int getMaxLinkNameLinesCount(){
		return mMaxLinkNameLinesCount;
	}
	
	public boolean isRememberPasswordEnabled() {
		return mRememberPasswordEnabled;
	}
	
	public boolean isAllowEditConnection() {
		return mAllowEditConnection;
	}
	
	public void setAllowEditConnection(boolean allowEditConnection) {
		this.mAllowEditConnection = allowEditConnection;
	}
	
	public UsernameType getUsernameType() {
		return mUsernameType;
	}
	
	public void setUsernameType(UsernameType usernameType) {
		this.mUsernameType = usernameType;
	}
	
	/**
	 * Returns the field itself, so changes a caller makes to the vector change this configuration.
	 */
	public Vector<Resource> getResourceList() {
		return mResourceList;
	}
	
	public void setResourceList(Vector<Resource> resourceList) {
		this.mResourceList = resourceList;
	}
	
	public boolean isForgetPasswordEnabled() {
		return mForgetPasswordEnabled;
	}
	
	public void setForgetPasswordEnabled(boolean forgetPasswordEnabled) {
		this.mForgetPasswordEnabled = forgetPasswordEnabled;
	}
	
	public boolean isSignUpEnabled() {
		return mSignUpEnabled;
	}
	
	public void setSignUpEnabled(boolean signUpEnabled) {
		this.mSignUpEnabled = signUpEnabled;
	}
	
	public boolean isLogoutEnabled() {
		return mLogoutEnabled;
	}
	
	public void setLogoutEnabled(boolean enabled) {
		this.mLogoutEnabled = enabled;
	}
	
	public boolean isShowAbout() {
		return mShowAbout;
	}
	
	public void setShowAbout(boolean showAbout) {
		this.mShowAbout = showAbout;
	}
	
	public boolean isEnableContextMenu() {
		return mEnableContextMenu;
	}
	
	public void setEnableContextMenu(boolean enableContextMenu) {
		this.mEnableContextMenu = enableContextMenu;
	}
	
	public boolean isChatEnabled() {
		return mChatEnabled;
	}
	
	public void setChatEnabled(boolean chatEnabled) {
		this.mChatEnabled = chatEnabled;
	}
	
	public boolean isShowHeaderInLoginScreen() {
		return mShowHeaderInLoginScreen;
	}
	public void setShowHeaderInLoginScreen(boolean showHeaderInLoginScreen) {
		this.mShowHeaderInLoginScreen  = showHeaderInLoginScreen;
	}
	
	public String getChatServerAddress(){
		return mChatServerAddress;
	}
	
	public boolean isChatServerSecured(){
		return mChatServerSecureConnection;
	}
	
	public String getChatServerSecurePort(){
		return mChatServerSecurePort;
	}
	
	public String getChatServerUnsecurePort(){
		return mChatServerUnsecurePort;
	}
	
	public int getConfigRevision() {
		return mConfigRevision;
	}

	public void setConfigRevision(int configRevision) {
		this.mConfigRevision = configRevision;
	}
	
	
	/**
	 * This methods searches for the resource using provided key, ignoring case.
	 * @param resourceCode this is the resource code.
	 * @return returns the first resource object that matches the provided resource code, return null otherwise.
	 */
	public Resource getAppResourceByCode(String resourceCode)
	{
		// Stays null unless a matching entry is found.
		Resource returnResource = null;
		
		// A null or empty list returns null at once. Otherwise the scan is linear in list order
		// and stops at the first match, so with duplicate codes the earliest entry wins. Matching
		// ignores case: "LOGO" finds a resource coded "logo". A null resourceCode never matches,
		// because equalsIgnoreCase returns false for null, so the method returns null.
		if (mResourceList !=null && mResourceList.size()>0) {
			
			for (int i=0; i<mResourceList.size(); i++) {
				
				Resource temp = mResourceList.get(i);
				
				if(temp.getCode().equalsIgnoreCase(resourceCode))
				{
					returnResource = temp;
					break;
				}
			}
		}
		return returnResource;
	}
	
	/**
	 * 
	 * @return returns the SliderLink, or null if none was configured.
	 */
	public SliderLink getSliderLink(){
		// Null for configurations parsed without slider_link and for those built with the no-arg
		// constructor.
		return mSliderLink;
	}
}
