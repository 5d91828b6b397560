package com.selvetor.android.myservices2.core.model.entity.content;

import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ApplicationContent
 */
public class ApplicationContent extends BaseContent implements Serializable {

    private static final long serialVersionUID = 1L;

	/** The application package. */
    private String mApplicationPackage;
	
	/** The download url. */
    private LocalizedString mDownloadURL;

    /** The Website. */
    private LocalizedString mWebsite;

	/**
	 * This Constructor Instantiates a new application content.
	 * 
	 * @param json
	 *            the json
	 * @throws JSONException
	 *             the jSON exception
	 */
    public ApplicationContent(JSONObject json) throws JSONException {

		super(json);
		
		if (!json.isNull("application_package")) {
			mApplicationPackage = json.getString("application_package");
		}
		
		if (!json.isNull("download_url")) {
            mDownloadURL = LocalizedString.loadLocalizedStringObject(json.getJSONObject("download_url"));
		}

        if(!json.isNull("website")){
            mWebsite = LocalizedString.loadLocalizedStringObject(json.getJSONObject("website"));

        }
	}

	/**
	 * Gets the application package.
	 * 
	 * @return the application package
	 */
	public String getApplicationPackage() {
		return mApplicationPackage;
	}

	/**
	 * Sets the application package.
	 * 
	 * @param applicationPackage
	 *            the new application package
	 */
	public void setApplicationPackage(String applicationPackage) {
		this.mApplicationPackage = applicationPackage;
	}

	/**
	 * Gets the download url.
	 * 
	 * @return the download url
	 */
	public LocalizedString getDownloadURL() {
		return mDownloadURL;
	}

	/**
	 * Sets the download url.
	 * 
	 * @param downloadURL
	 *            the new download url
	 */
    public void setDownloadURL(LocalizedString downloadURL) {
		this.mDownloadURL = downloadURL;
	}

    public LocalizedString getWebsite() {
        return mWebsite;
    }

    public void setWebsite(LocalizedString website) {
        this.mWebsite = website;
    }

    @Override
    public boolean update(BaseEntity updatedEntity) {
        super.update(updatedEntity);

        // Like the base fields, these are overwritten even when the update leaves them null.
        ApplicationContent updated = (ApplicationContent) updatedEntity;
        mWebsite = updated.getWebsite();
        mDownloadURL = updated.getDownloadURL();
        mApplicationPackage = updated.getApplicationPackage();

        return true;
    }


	@Override
	public boolean isContentDataContains(String searchKey) {
		boolean containsData = false;
        // Only the website is searched, case-insensitively; a null search key throws
        // NullPointerException.
        if(mWebsite!= null && mWebsite.getValue().toLowerCase().contains(searchKey.toLowerCase()))
            containsData = true;
        return containsData;
    }

}
