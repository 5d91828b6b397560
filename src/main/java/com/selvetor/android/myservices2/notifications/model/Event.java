/*
 * Holds one scheduled event read from a JSON object and exposes it to both the search layer and
 * the sharing layer. The JSON constructor fills the localized title, dates, description, URL and
 * location, and the setters can replace any of them later. Search describes the event by its date
 * range and matches it on its title, with no call to a server. The sharing methods turn the same
 * fields into plain text, short social text or an HTML-style email body, chosen by the requested
 * sharing method.
 */
package com.selvetor.android.myservices2.notifications.model;

import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.LocalizedString;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends BaseEntityImpl implements SearchResultItem, SharableItem{

	private static final long serialVersionUID = 1L;

	private LocalizedString mTitle;
	private LocalizedString mDescription;
	private DateLocalized mFromDate;
	private DateLocalized mToDate;
	private LocalizedString mURL;
	
	private LocalizedString mLocation;
	
	public Event(){
		
	}
	
	/**
	 * Title, from_date and to_date are required, because getJSONObject throws JSONException when
	 * any of them is missing, which ends construction. Both dates are parsed with the pattern
	 * yyyyMMddHHmmss: fourteen digits running from the year down to the seconds.
	 */
	public Event(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		mTitle = LocalizedString.loadLocalizedStringObject(jsonObject.
				getJSONObject("title"));
		// isNull is true for an absent key and for an explicit JSON null alike, so the optional
		// description, url and location fields stay null in either case instead of throwing.
		if(!jsonObject.isNull("description")){
			mDescription = LocalizedString.loadLocalizedStringObject(jsonObject.
					getJSONObject("description"));
		}
		mFromDate = DateLocalized.parseDateLocalized(jsonObject.
				getJSONObject("from_date"), "yyyyMMddHHmmss");
		mToDate =DateLocalized.parseDateLocalized(jsonObject.
				getJSONObject("to_date"), "yyyyMMddHHmmss");
		if(!jsonObject.isNull("url")){
			mURL = LocalizedString.loadLocalizedStringObject(jsonObject.
					getJSONObject("url"));
		}
		if(!jsonObject.isNull("location")){
			mLocation = LocalizedString.loadLocalizedStringObject(jsonObject.
					getJSONObject("location"));
		}
		
	}
	
	/**
	 * Get title
	 * @return
	 */
	public LocalizedString getTitle() {
		return mTitle;
	}

	/**
	 * Set title
	 * @param title
	 */
	public void setTitle(LocalizedString title) {
		this.mTitle = title;
	}

	/**
	 * Get description
	 * @return
	 */
	public LocalizedString getDescription() {
		return mDescription;
	}

	/**
	 * Set description
	 * @param description
	 */
	public void setDescription(LocalizedString description) {
		this.mDescription = description;
	}

	/**
	 * Get from date
	 * @return
	 */
	public DateLocalized getFromDate() {
		return mFromDate;
	}

	/**
	 * Set from date
	 * @param fromDate
	 */
	public void setFromDate(DateLocalized fromDate) {
		this.mFromDate = fromDate;
	}

	/**
	 * Get to date
	 * @return
	 */
	public DateLocalized getToDate() {
		return mToDate;
	}

	/**
	 * Set to date
	 * @param toDate
	 */
	public void setToDate(DateLocalized toDate) {
		this.mToDate = toDate;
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
	 * Get event location
	 * @return
	 */
	public LocalizedString getLocation() {
		return mLocation;
	}

	/**
	 * Set event location
	 * @param mLocation
	 */
	public void setLocation(LocalizedString mLocation) {
		this.mLocation = mLocation;
	}

	/**
	 * Returns false without reading the argument, so nothing is copied from the other entity into
	 * this event.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		return false;
	}

	@Override
	public String getSearchResultItemName() {
		return mTitle.getValue();
	}

	@Override
	public String getSearchResultItemDescription() {
		// Joins the localized date strings with a dash. With from A and to B the result is "A-B",
		// with only B it is "-B", and with neither it is the empty string.
		String retValue = "";
        if(getFromDate() != null && getFromDate().getDateLocalized() != null) {
            retValue += getFromDate().getDateLocalized();
        }

        if(getToDate() != null && getToDate().getDateLocalized() != null) {
            retValue += "-" + getToDate().getDateLocalized();
        }
        return retValue;
	}
	
	/**
	 * Transient, so it is not serialized. The getter below creates it on first use, which also
	 * rebuilds it when deserialization leaves it null.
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
    	// Only the title is tested, so the description, location and dates never make an event
    	// match. A null title or null title value gives false instead of an exception.
    	return (mTitle != null && mTitle.getValue() != null  && mTitle.contains(searchQuery));
    }

	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		SharingContent content = null;
		// FACEBOOK gets the short text without dates. TWITTER, SMS and DEVICE get the five-line
		// text, and EMAIL gets a titled HTML body. Any value not listed here leaves content null.
		switch (shareOption) {
		case FACEBOOK:
			content = this.getShareByFacebookString();
			break;
		case TWITTER:
		case SMS:
		case DEVICE:
			content = this.getShareBySmsAndTwitterString();
			break;
		case EMAIL:
			content = this.getShareByEmailString();
		}
		return content;
	}
	
	/**
	 * Joins title, description, from date, to date and URL with newlines, in that order. A missing
	 * optional field becomes an empty line, so the body keeps its five lines.
	 */
	public SharingContent getShareBySmsAndTwitterString(){
		SharingContent content = new SharingContent();
		
		String description = "";
		if(mDescription != null)
			description = mDescription.getValue();
		
		String strFromDate = "";
		if(mFromDate != null && mFromDate.getDateLocalized() != null){
			strFromDate = mFromDate.getDateLocalized();
		}
		String strToDate = "";
		if(mToDate != null && mToDate.getDateLocalized() != null){
			strToDate = mToDate.getDateLocalized();
		}
		String strURL = "";
		if(mURL != null && mURL.getValue() != null){
			strURL = mURL.getValue();
		}
		String body = mTitle.getValue() + "\n"
				+ description + "\n"
				+ strFromDate + "\n"
				+ strToDate + "\n"
				+ strURL;
		
		content.setBody(body);
		
		return content;
	}
	
	public SharingContent getShareByFacebookString() {
		SharingContent content = new SharingContent();

		String description = "";
		if (mDescription != null)
			description = mDescription.getValue();

		String strURL = "";
		if (mURL != null && mURL.getValue() != null) {
			strURL = mURL.getValue();
		}
		// Dates are left out here, giving three lines: title, description and URL.
		String body = mTitle.getValue() + "\n" + description + "\n" + strURL;

		content.setBody(body);

		return content;
	}

	public SharingContent getShareByEmailString(){
		SharingContent content = new SharingContent();
		
		String description = "";
		if(mDescription != null)
			description = mDescription.getValue();
		
		// The labels stay even when a date is missing, so an event without an end date still shows
		// "To : " on its own line.
		String strFromDate = "From : ";
		
		if(mFromDate != null && mFromDate.getDateLocalized() != null){
			strFromDate += mFromDate.getDateLocalized();
		}
		
		String strToDate = "To : ";
		if(mToDate != null && mToDate.getDateLocalized() != null){
			strToDate += mToDate.getDateLocalized();
		}
		
		String strURL = "";
		if(mURL != null && mURL.getValue() != null){
			strURL = mURL.getValue();
		}

		// The title goes into the content title rather than the body, and the body lines are
		// joined with <br/> instead of newlines.
		content.setTitle(mTitle.getValue());
		content.setBody(description + "<br/>" + strFromDate + "<br/>" +
				strToDate + "<br/>" + strURL);
		
		return content;
	}
}
