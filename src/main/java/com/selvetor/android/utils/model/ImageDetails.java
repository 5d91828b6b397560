package com.selvetor.android.utils.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to store the image details coming from the back-end platform
 */
public class ImageDetails implements Serializable, Cloneable{

	/**
	 * The object serial version unique id.
	 */
	private static final long serialVersionUID = -5159338474610571144L;
	
	@Expose
	@SerializedName("code")
	private String mCode;

	@Expose
	@SerializedName("name")
	private String mName;
	
	@Expose
	@SerializedName("url")
	private String mURL;

	@Expose
	@SerializedName("width")
	private int mWidth;

	@Expose
	@SerializedName("height")
	private int mHeight;
	
	/**
	 * Excluded from Gson in both directions; it is filled only by the JSONObject constructor.
	 */
	@Expose(deserialize=false, serialize=false)
	private boolean mIsThemeImage;

	private int mId;
	
	private static final String IMAGE_PREFIX = "img_";
	
	//Constructor
	public ImageDetails(){

	}
	
	/**
	 * url, width and height are required and throw JSONException when missing. Code and name come
	 * back as an empty string when absent. is_theme stays false when it is missing or null.
	 */
	public ImageDetails(JSONObject jObject) throws JSONException{
		mCode = jObject.optString(EMEUtilitiesConstants.IMAGE_CODE);
		mName = jObject.optString(EMEUtilitiesConstants.IMAGE_NAME);
		mURL = jObject.getString(EMEUtilitiesConstants.IMAGE_URL);
		mWidth = jObject.getInt(EMEUtilitiesConstants.IMAGE_WIDTH);
		mHeight = jObject.getInt(EMEUtilitiesConstants.IMAGE_HEIGHT);
		if (!jObject.isNull(EMEUtilitiesConstants.IS_THEME)) {
		    mIsThemeImage = jObject.getBoolean(EMEUtilitiesConstants.IS_THEME);
		}
	}
	
	public JSONObject toJSON() throws JSONException {
	    JSONObject object = new JSONObject();
	    object.put(EMEUtilitiesConstants.IMAGE_CODE, mCode);
	    object.put(EMEUtilitiesConstants.IMAGE_NAME, mName);
	    object.put(EMEUtilitiesConstants.IMAGE_URL, mURL);
	    object.put(EMEUtilitiesConstants.IMAGE_WIDTH, mWidth);
	    object.put(EMEUtilitiesConstants.IMAGE_HEIGHT, mHeight);
	    object.put(EMEUtilitiesConstants.IS_THEME, mIsThemeImage);
	    return object;
	}
	
	@Override
    public ImageDetails clone() {
        ImageDetails clonedObject = null;
        try {
            clonedObject = (ImageDetails) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clonedObject;
    }
	
	/**
	 * @return the height
	 */
	public int getHeight() {
		return mHeight;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.mHeight = height;
	}
	

	/**
	 * @return the id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return mURL;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.mURL = url;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.mWidth = width;
	}
	
	/**
	 * @return the image code
	 */
	public String getCode() {
		return mCode;
	}

	/**
	 * @param code the image code to set
	 */
	public void setCode(String code) {
		this.mCode = code;
	}

    /**
     * When no name is set, derives one from the URL and caches it in mName. Example: ".../42.png"
     * gives "img_42" and ".../Logo.png" gives "logo". An explicit name is lowercased only when it
     * is returned.
     */
    public String getName() {
        if (mName != null) {
            return mName.toLowerCase();
        }
        
        if (mURL != null) {
            // File name between the last slash and the extension, if any
            int start = mURL.lastIndexOf("/") + 1;
            int end = mURL.lastIndexOf(".");
            mName = mURL.substring(start, end < start ? mURL.length() : end);
            try {
                Integer.parseInt(mName);
                mName = String.format("%s%s", IMAGE_PREFIX, mName);
            } catch (Exception e) {
                mName = mName.toLowerCase();
            }

        }
        return mName;
    }


    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean getIsThemeImage() {
        return mIsThemeImage;
    }

    public void setIsThemeImage(boolean isThemeImage) {
        mIsThemeImage = isThemeImage;
    }
    
    /**
     * Reads mName directly, not through getName(), so it throws when no name has been set or
     * derived yet.
     */
    public boolean isNinePatch() {
        return mName.contains(".9");
    }
}
