/*
 * Holds the extra text and link attached to a notification message, tagged with a message type
 * supplied by the caller. The JSON constructor reads the optional more_description and url, while
 * the type comes from outside the JSON. Search describes and matches the item through those two
 * fields. Sharing turns them into newline-joined text, or into an email whose title is a localized
 * resource string chosen by the type.
 */
package com.selvetor.android.myservices2.notifications.model;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.LocalizedString;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMoreDetails extends BaseEntityImpl implements SearchResultItem, SharableItem{
	private static final long serialVersionUID = 1L;

	private LocalizedString mMoreDescription;
	private LocalizedString mURL;
	private NotificationMessage.MessageType mType;
	
	public MessageMoreDetails(){
		
	}
	
	/**
	 * Both JSON fields are optional, and an absent or null key leaves its field null. The type is
	 * stored through setType and is not checked, so it may be null.
	 */
	public MessageMoreDetails(JSONObject jsonObject, NotificationMessage.MessageType type) throws JSONException{
		super(jsonObject);
		
		if(!jsonObject.isNull("url")){
			mURL = LocalizedString.loadLocalizedStringObject(jsonObject
					.getJSONObject("url"));
		}
		if(!jsonObject.isNull("more_description")){
			mMoreDescription = LocalizedString.loadLocalizedStringObject(
					jsonObject.getJSONObject("more_description"));
		}
		setType(type);
	}
	
	/**
	 * Get URL
	 * @return
	 */
	public LocalizedString getURL() {
		return mURL;
	}

	/**
	 * Set URL
	 * @param uRL
	 */
	public void setURL(LocalizedString uRL) {
		this.mURL = uRL;
	}

	/**
	 * Get more description
	 * @return
	 */
	public LocalizedString getMoreDescription() {
		return mMoreDescription;
	}

	/**
	 * Set more description
	 * @param moreDescription
	 */
	public void setMoreDescription(LocalizedString moreDescription) {
		this.mMoreDescription = moreDescription;
	}

	public void setType(NotificationMessage.MessageType type) {
		this.mType = type;
	}

	public NotificationMessage.MessageType getType() {
		return mType;
	}

	@Override
	public boolean update(BaseEntity updatedEntity) {
		return false;
	}

	@Override
	public String getSearchResultItemName() {
		// Always the empty string; the item shows up in search only through its description.
		return "";
	}

	@Override
	public String getSearchResultItemDescription() {
		// Prefers the more description. The URL is used only when there is no more description
		// object, and the empty string only when both fields are null.
		return ((mMoreDescription != null)? mMoreDescription.getValue() : ((mURL != null)? mURL.getValue(): ""));
	}
	
	/**
	 * Transient and created lazily by the getter, so it is rebuilt after deserialization leaves it
	 * null.
	 */
	private transient Hashtable metaData;
	@Override
	public Hashtable getSearchResultItemMetaData() {
		if(metaData == null) {
			metaData = new Hashtable();
		}
		return metaData;
	}

	@Override
	public boolean isSearchOnServer() {
		return false;
	}

	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager contentManager, String searchQuery) {
    	// Matches when either the URL or the more description contains the query; a null field is
    	// skipped rather than failing.
    	return ((mURL != null && mURL.contains(searchQuery)) 
				|| (mMoreDescription != null && mMoreDescription.contains(searchQuery)));
    }

	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		SharingContent sharingContent = null;
		// DEVICE, TWITTER, FACEBOOK and SMS all get the same newline text. Any value not listed
		// here leaves the result null.
		switch(shareOption){
		case DEVICE:
		case TWITTER:
		case FACEBOOK:
		case SMS:
			sharingContent = getShareBySmsAndTwitterAndFacebookString();
			break;
		case EMAIL:
			sharingContent = getShareByEmailString();
			break;
		}
		
		return sharingContent;
	}
	
	/**
	 * Two lines: the more description, then the URL, each empty when its field is null.
	 */
	public SharingContent getShareBySmsAndTwitterAndFacebookString(){
		SharingContent content = new SharingContent();
		
		String strMoreDescr = "";
		if(mMoreDescription != null){
			strMoreDescr = mMoreDescription.getValue();
		}
		String strURL = "";
		if(mURL != null){
			strURL = mURL.getValue();
		}
		
		String body = strMoreDescr + "\n" +
				strURL;
		
		content.setBody(body);
		
		return content;
	}
	
	/**
	 * Uses the same two fields as the plain-text share but joins them with <br/> and sets no
	 * title. getShareByEmailString reuses only this body.
	 */
	public SharingContent getShareByEmail(){
		SharingContent content = new SharingContent();
		
		String strMoreDescr = "";
		if(mMoreDescription != null){
			strMoreDescr = mMoreDescription.getValue();
		}
		String strURL = "";
		if(mURL != null){
			strURL = mURL.getValue();
		}
				
		String body = strMoreDescr + "<br/>" +
				strURL;
		
		content.setBody(body);
		
		return content;
	}
	
	public SharingContent getShareByEmailString(){
		String strTitle = "";
		// Requires MyServices2Controller to supply an application context, because the title comes
		// from string resources. A type other than ANNOUNCEMENT or NEWS, including null, leaves
		// the title empty.
		if(getType() == NotificationMessage.MessageType.ANNOUNCEMENT){
			strTitle = MyServices2Controller.getInstance().getApplicationContext().
					getString(R.string.announcement);
		}
		else if(getType() == NotificationMessage.MessageType.NEWS){
			strTitle = MyServices2Controller.getInstance().getApplicationContext().
					getString(R.string.breaking_news);
		}
		
		SharingContent content = new SharingContent();
		content.setTitle(strTitle);
		content.setBody(getShareByEmail().getBody());
		
		return content;
	}
}
