package com.selvetor.android.myservices2.core.model.entity.content;

import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application RSSContent wrapper object
 * holds the json data for the RSSContent
 */
public class RSSContent extends BaseContent implements Serializable
{
	/**
	 *  SerialVersionUID for object serialization
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * RSS URL
	 */
	private String mUrl;
	
	
	/**
	 * Constructor
	 * 
	 * @param theRSSContent json data
	 * @throws JSONException
	 */
	public RSSContent(JSONObject theRSSContent) throws JSONException
	{
		super(theRSSContent);
		
		// "url" is required; a missing key makes the constructor throw JSONException.
		this.mUrl = theRSSContent.getString("url");
	}

	/**
	 * Get RSS Url
	 * 
	 * @return RSS Url
	 */
	public String getUrl()
	{
		return mUrl;
	}

	/**
	 * Set RSS Url
	 * 
	 * @param theUrl RSS Url
	 */
	public void setUrl(String theUrl)
	{
		this.mUrl = theUrl;
	}
	
	@Override
	public boolean update(BaseEntity theObject)
	{
		super.update(theObject);
		RSSContent lRSSContent = (RSSContent)theObject;
		this.mUrl = lRSSContent.getUrl();
		return true;
	}

	@Override
	public boolean isContentDataContains(String theSearchFor)
	{
		boolean lContains = false;
		// Only the URL is lowercased, so a search text with capitals never matches; a null search
		// text throws NullPointerException.
		if(mUrl != null && mUrl.toLowerCase().indexOf(theSearchFor) != -1)
		{
			lContains = true;
		}
		return lContains;
	}
	
}
