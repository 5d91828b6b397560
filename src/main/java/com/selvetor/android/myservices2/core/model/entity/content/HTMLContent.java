package com.selvetor.android.myservices2.core.model.entity.content;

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
 * Application HTMLContent wrapper object
 * holds the json data for the HTMLContent
 */
public class HTMLContent extends BaseContent implements Serializable, SharableItem
{
	/**
	 *  SerialVersionUID for object serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * HTML Content
	 */
	private LocalizedString mContent;
	
	/**
	 * HTML content type
	 */
	private HTMLType mType;
	
	/**
	 * Section summary
	 */
	private LocalizedString mSummary;
	
	/**
	 * Constructor
	 * 
	 * @param theHTMLContent json data
	 * @throws JSONException
	 */
	public HTMLContent(JSONObject theHTMLContent) throws JSONException
	{
		super(theHTMLContent);
		
		// "content" and "type" are required: a missing key makes the constructor throw
		// JSONException, while "summary" is optional.
		mContent = LocalizedString.loadLocalizedStringObject(theHTMLContent.getJSONObject("content"));
		mType = HTMLType.getType(theHTMLContent.getInt("type"));
		// isNull is true for both an absent key and an explicit JSON null, so either leaves
		// mSummary null.
		if(!theHTMLContent.isNull("summary"))
		{
			JSONObject lSummaryJson = theHTMLContent.getJSONObject("summary");
			mSummary = LocalizedString.loadLocalizedStringObject(lSummaryJson);
		}
	}
	
	/**
	 * Get HTML Content 
	 * 
	 * @return mContent
	 */
	public LocalizedString getContent()
	{
		return mContent;
	}
	
	/**
	 * Get HTML Type 
	 * 
	 * @return HTML content type
	 */
	public HTMLType getHTMLType()
	{
		return mType;
	}
	
	/**
	 * Get HTML Content summary
	 * 
	 * @return mSummary
	 */
	public LocalizedString getSummary() 
	{
		return mSummary;
	}
	
	@Override
	public boolean update(BaseEntity theObject)
	{
		super.update(theObject);
		// Assumes the caller passes an HTMLContent; any other BaseEntity throws ClassCastException
		// after the base fields have already been copied.
		HTMLContent lContentDataObject = (HTMLContent)theObject;
		this.mContent = lContentDataObject.getContent();
		this.mType = lContentDataObject.getHTMLType();
		this.mSummary = lContentDataObject.getSummary();
		return true;
	}

	@Override
	public boolean isContentDataContains(String theSearchFor)
	{
		// HTML content never matches a content search, whatever the search text.
		return false;
	}

	/*
	 * Builds the sharable content for the given sharing method
	 */
	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum theSharingMethod)
	{
		SharingContent lContent = null;
		// Sharing methods without a case here return null, so callers must handle a null
		// SharingContent.
		switch(theSharingMethod)
		{
		case SMS:
		case TWITTER:
		case DEVICE:
			lContent = getShareBySmsAndTwitterString();
			break;
		case EMAIL:
			lContent = getShareByEmailString();
			break;
		case FACEBOOK:
			lContent = getShareByFacebookString();
			break;
		default:
			break;
		}
		return lContent;
	}

	/*
	 * Sharing content for SMS, Twitter and device sharing: name and description
	 */
	public SharingContent getShareBySmsAndTwitterString()
	{
		SharingContent lContent = new SharingContent();
		
		// The body starts as the name, or as an empty string when there is no name value.
		lContent.setBody((getName() == null || getName().getValue() == null) ? "" : getName().getValue());
		// The description is appended after a newline only when it has a value, e.g. "Offers\nNew
		// deals".
		lContent.setBody((getDescription() == null || getDescription().getValue() == null) ? lContent.getBody() : (lContent.getBody()+ "\n" + getDescription().getValue() ));
		
		return lContent;
	}

	
	/*
	 * Sharing content for e-mail: name as title and HTML content as body
	 */
	public SharingContent getShareByEmailString()
	{
		SharingContent lContent = new SharingContent();
		// Unlike the body, the title can end up null when a name object exists but its value is
		// null.
		lContent.setTitle(((getName() == null) ? "" : getName().getValue()));
		lContent.setBody((mContent == null || mContent.getValue() == null) ? "" : mContent.getValue());
		return lContent;
	}

	/*
	 * Sharing content for Facebook: name and description
	 */
	public SharingContent getShareByFacebookString()
	{
		SharingContent lContent = new SharingContent();
		String lTitle = (getName() != null) ? getName().getValue() : "";
		String lDescription = (getDescription() != null) ? getDescription().getValue() : "";
		// The newline is always added, so a missing name or description still leaves "\n" in the
		// body, and a null value is written as "null".
		lContent.setBody(lTitle + "\n" + lDescription);
		return lContent;
	}
	
	/**
	 * HTML Type Enumerator
	 */
	public enum HTMLType
	{
		SCREEN, HTML;
		
		/**
		 * Method to map the type value to a HTML Type, unknown values map to HTML
		 * 
		 * @param resourceId type value
		 * @return HTML Type
		 */
		public static HTMLType getType(int resourceId)
		{
			// Only 1 and unknown values give HTML; 0 gives SCREEN, so the result is never null.
			HTMLType lReturnValue = null;
			switch(resourceId)
			{
			case 0:
				lReturnValue = SCREEN;
				break;
			case 1:
				lReturnValue = HTML;
				break;
			default:
				lReturnValue = HTML;
				break;
			}
			return lReturnValue;
		}
	}
}
