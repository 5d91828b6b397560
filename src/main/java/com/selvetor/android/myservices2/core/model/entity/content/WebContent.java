package com.selvetor.android.myservices2.core.model.entity.content;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Web extends from BaseContent to be one of available
 * content types
 * <p>
 * @see BaseContent
 */
public class WebContent extends BaseContent implements Serializable, SharableItem {
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The url. */
	private LocalizedString mURL;
	
	/** The URL type. */
	private URLType mType;
	
	/** The enable zoom. */
	private boolean mEnableZoom;
	
	/** The local flag. */
	private boolean mLocal;
	
	/** The async flag. */
	private boolean mAsync;
	
	/** The cache flag. */
	private boolean mCached;
	
	/** The web page domain. */
	private String mDomain;
	
	/** The local page. */
	private String mLocalPage;
	
	/**
	 * Creates a Web content from the given parameters.
	 * @param url the url
	 * @param type the URL Type
	 * @param enableZoom the enable zoom flag
	 */
	public WebContent(LocalizedString url, URLType type, boolean enableZoom) {
		mURL = url;
		mType = type;
		mEnableZoom = enableZoom;
	}
	
	/**
	 * Instantiates a new web using Json object.
	 * @param jsonObject the json object
	 * @throws JSONException the JSON exception
	 */
    public WebContent(JSONObject jsonObject) throws JSONException {
        // Every key here is optional; absent or JSON null values leave the fields at their
        // defaults, null for url and type, false for zoom.
        super(jsonObject);
		
		if (!jsonObject.isNull("url")) {
			this.mURL = LocalizedString.loadLocalizedStringObject(jsonObject.getJSONObject("url"));
		}
		
		if (!jsonObject.isNull("type")) {
			// "type" is read as a string and parsed, so a numeric string or number works, but
			// non-numeric text throws NumberFormatException rather than JSONException.
			String typeString = jsonObject.getString("type");
			int type = Integer.parseInt(typeString);
			// Codes other than 0 and 1 map to INTERNAL.
			this.mType = URLType.getType(type);
		}
		
		if (!jsonObject.isNull("enable_zoom")) {
			this.mEnableZoom = jsonObject.getBoolean("enable_zoom");
		}
		
		// The opt getters give false for missing flags and an empty string for a missing "domain"
		// or "local_page", never null.
		this.mLocal = jsonObject.optBoolean("local");
		this.mAsync = jsonObject.optBoolean("async");
		this.mCached = jsonObject.optBoolean("cache");
		this.mDomain = jsonObject.optString("domain");
		this.mLocalPage = jsonObject.optString("local_page");
	}
	
	/**
	 * Checks if is enable zoom.
	 * @return true, if is enable zoom
	 */
	public boolean isEnableZoom() {
		return mEnableZoom;
	}

	/**
	 * Gets the URL of the web page.
	 *
	 * @return the URL of the web page
	 */
	public LocalizedString getURL() {
		return mURL;
	}

	/**
	 * Gets the Cache Key of the web page.
	 * @return the web page domain, or the content id if there is no domain
	 * <p> <b>NULL</b> if cache is disabled
	 */
	public String getCacheKey() {
		String cahceKey = null;
		
		if (mCached) {
			// After a JSON parse mDomain is never null; an empty domain string is treated like a
			// missing one and takes the content id fallback.
			if (mDomain != null && mDomain.length() > 0) {
				cahceKey = mDomain;
			}
			else if (mURL != null && mURL.getValue() != null){
				// Falls back to the content id, but only when a URL value exists; a cached page
				// with no domain and no URL gets a null key.
				cahceKey = mId;
			}
		}
		
		return cahceKey;
	}
	
	/**
	 * Gets the URL type whether it is internal URL or external URL.
	 *
	 * @return the URL type
	 */
	public URLType getType() {
		return mType;
	}

	/**
	 * Is this web page local or not
	 * @return True if the web page is local and False otherwise
	 */
	public boolean isLocal() {
		return mLocal;
	}

	/**
	 * Is this web page asynchronous or not
	 * @return True if asynchronous and False otherwise
	 */
	public boolean isAsync() {
		return mAsync;
	}

	/**
	 * Is the web page has to be cached or not
	 * @return True if web page should be cached and False otherwise
	 */
	public boolean isCacheEnabled() {
		return mCached;
	}

	/**
	 * Gets the web page domain name
	 * @return the web page domain
	 */
	public String getDomain() {
		return mDomain;
	}


	/**
	 * @see com.selvetor.android.myservices2.core.model.base.BaseContent#update(com.selvetor.android.myservices2.core.model.base.BaseEntity)
	 */
	@Override
	public boolean update(BaseEntity updateContentEntity) {
        super.update(updateContentEntity);
		// Assumes the update entity is a WebContent; otherwise ClassCastException is thrown after
		// the base update ran.
		WebContent updateWebEntity = (WebContent) updateContentEntity;
		
		this.mURL = updateWebEntity.getURL();
		this.mType = updateWebEntity.getType();
		this.mEnableZoom = updateWebEntity.isEnableZoom();
		this.mLocal = updateWebEntity.isLocal();
		this.mAsync = updateWebEntity.isAsync();
		this.mCached = updateWebEntity.isCacheEnabled();
		this.mDomain = updateWebEntity.getDomain();
		this.mLocalPage = updateWebEntity.getLocalPage();
		return true;
	}
	
	/**
	 * Gets the local page.
	 * @return the local page
	 */
	public String getLocalPage() {
		return mLocalPage;
	}

	/**
	 * @see com.selvetor.android.myservices2.core.model.base.BaseContent#isContentDataContains(java.lang.String)
	 */
	@Override
	public boolean isContentDataContains(String textUsedForSearch) {
		boolean isFound = false;
		//compare with URL string
		if (mURL != null && mURL.getValue() != null && mURL.getValue().toLowerCase().contains(textUsedForSearch.toLowerCase())) {
			isFound = true;
		}
	
		return isFound;
	}
	
	
	/**
	 * @see com.selvetor.android.myservices2.share.model.SharableItem#getSharableContent(com.selvetor.android.myservices2.core.model.SharingMethod.SharingMethodEnum)
	 */
	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum SharingMethodEnum) {
		SharingContent sharingContent = null;
		switch (SharingMethodEnum) {
			case DEVICE:
			case SMS:
			case TWITTER:
					sharingContent = getShareBySmsAndTwitterString();
				break;
			case EMAIL:
					sharingContent = getShareByEmailString();
				break;
			case FACEBOOK:
					sharingContent = getShareByFacebookString();
				break;
			default:
				break;
		}
		
		return sharingContent;
	}
	
	/**
	 * Gets the share by SMS and Twitter URL string.
	 *
	 * @return the description and full URL string
	 */
	public SharingContent getShareBySmsAndTwitterString() {
		SharingContent smsContent = null;
		String contentData = null;
		// SMS and Twitter share the resolved full URL first, then the description, so the link
		// survives if the text is cut.
		String urlString = getFullURLString();
		String newline = "\n";
		smsContent = new SharingContent();
		String description = getDescription() != null && getDescription().getValue() != null ? 
									getDescription().getValue() : "";
		contentData = (urlString + newline + description);
		
		smsContent.setBody(contentData);
		return smsContent;
	}
	
	/**
	 * Gets the share by Email URL string.
	 *
	 * @return the share Email string
	 */
	public SharingContent getShareByEmailString() {
		SharingContent emailContent = null;
		String contentData = null;
		emailContent = new SharingContent();
		
		emailContent.setTitle(this.getName() != null && this.getName().getValue() != null ? this.getName().getValue() : "");
		
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		String lineBreakhtml = "<br/>";
		String description = (this.getDescription() != null && this.getDescription().getValue() != null ? 
									this.getDescription().getValue() : "") + lineBreakhtml + 
									context.getString(R.string.check_link) + getFullURLString();
						
		contentData = description;
		emailContent.setBody(contentData);
		return emailContent;
	}
	
	/**
	 * Gets the full URL string.
	 *
	 * @return the full URL string
	 */
	public String getFullURLString() {
		// Relative URLs are resolved against the configured server URL; with no URL value the
		// result is an empty string.
		String serverURL = MyServices2Controller.getInstance().getSettingsManager().getServerURL();
		String url = "";
		if (mURL != null && mURL.getValue() != null) {
			url = MyServices2Utils.getFullURLAddress(serverURL, mURL.getValue());
		}
		return url;
	}
	
	/**
	 * Gets the share by Facebook string.
	 *
	 * @return the share Facebook string
	 */
	public SharingContent getShareByFacebookString() {
		SharingContent facebookContent = null;
		/* Building the body of wall post*/
		String name = (this.getName() != null ? this.getName().getValue() : "");
		String description = (this.getDescription() != null ? this.getDescription().getValue() : "");
		// Facebook text uses the raw URL value, not the full address that SMS and email resolve
		// against the server URL.
		String url = (this.getURL() != null ? this.getURL().getValue() : "");
		facebookContent = new SharingContent();
		facebookContent.setBody(name + "\n" + description + "\n" + url);
		return facebookContent;
	}
	
	/**
	 * Gets the JSON object of that Entity
	 * @return JSONObject of the Entity
	 * @throws JSONException 
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = super.toJSON();
		
		if (mURL != null) {
			jsonObject.put("url", mURL.toJSON());
		}
		
		if (mType != null) {
			// Type is written as its ordinal, which matches the 0 and 1 codes read by
			// URLType.getType; reordering the enum constants would break this round trip.
			jsonObject.put("type", mType.ordinal());
		}
		jsonObject.put("enable_zoom", mEnableZoom);
		jsonObject.put("local", mLocal);
		jsonObject.put("async", mAsync);
		jsonObject.put("cache", mCached);
		// Domain and local page are written even when empty, so a reparse reads them back
		// unchanged.
		jsonObject.put("domain", mDomain);
		jsonObject.put("local_page", mLocalPage);
		
		return jsonObject;
	}

	/**
	 * The Enum URLType.
	 */
	public enum URLType {
		INTERNAL, EXTERNAL;

		public static URLType getType(int type) {
			URLType ret = INTERNAL;
			switch (type) {
			case 0:
				ret = INTERNAL;
				break;
			case 1:
				ret = EXTERNAL;
				break;
			}
			return ret;
		}
	}
}
