/*
 * Models one tip read from JSON: a code that doubles as its id, localized text, an optional url, a
 * localized date and an optional image. Search works locally and matches only on the text. Sharing
 * builds a body from a localized "tip" label, the text and the url; email adds a title from the
 * label and the date.
 */
package com.selvetor.android.myservices2.tip.model;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tip extends BaseEntityImpl implements Serializable,
		SearchResultItem, SharableItem {

	private static final long serialVersionUID = -7365898755293253500L;

	private String mCode;
	private LocalizedString mText;
	private LocalizedString mUrl;
	private DateLocalized mDate;
	private ImageDetails mImage;
	/**
	 * Transient, so it is null after deserialization; getSearchResultItemMetaData recreates it
	 * when needed.
	 */
	private transient Hashtable metaData;

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public ImageDetails getImage() {
		return mImage;
	}

	public void setImage(ImageDetails image) {
		this.mImage = image;
	}

	public LocalizedString getText() {
		return mText;
	}

	public void setText(LocalizedString text) {
		this.mText = text;
	}

	public LocalizedString getUrl() {
		return mUrl;
	}

	public void setUrl(LocalizedString url) {
		this.mUrl = url;
	}

	public DateLocalized getDate() {
		return mDate;
	}

	public void setDate(DateLocalized date) {
		this.mDate = date;
	}

	@Override
	public String getId() {
		return mCode;
	}

	@Override
	public boolean update(BaseEntity updatedEntity) {
		// Copies nothing from updatedEntity and always reports no change.
		return false;
	}

	/**
	 * "code", "text" and "date" are required, and getString or getJSONObject throws JSONException
	 * when one is missing. isNull is true for an absent key and for a JSON null, so "url" and
	 * "image" are skipped in both cases and keep any earlier value. The date uses a fourteen-digit
	 * year, month, day, hour, minute, second pattern.
	 */
	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		// parse code
		setCode(jsonObject.getString("code"));

		// parse text
		LocalizedString text = LocalizedString
				.loadLocalizedStringObject(jsonObject
						.getJSONObject("text"));
		setText(text);

		// parse url
		if (!jsonObject.isNull("url")) {
			LocalizedString url = LocalizedString
					.loadLocalizedStringObject(jsonObject
							.getJSONObject("url"));
			(this).setUrl(url);
		}
		// parse date
		DateLocalized date = DateLocalized.parseDateLocalized(jsonObject
				.getJSONObject("date"),
				"yyyyMMddHHmmss");
		setDate(date);

		// parse image
		if (!jsonObject.isNull("image")) {
			ImageDetails imageDetails = new ImageDetails(
					jsonObject.getJSONObject("image"));
			this.setImage(imageDetails);
		}
	}

	@Override
	public String getSearchResultItemName() {
		// Returns an empty string, never null, when the text or its value is missing.
		return mText == null ? "" : mText.getValue() == null ? ""
				: mText.getValue();
	}

	@Override
	public String getSearchResultItemDescription() {
		return mDate == null || mDate.getDateLocalized() == null ? ""
				: mDate.getDateLocalized();
	}

	@Override
	public Hashtable getSearchResultItemMetaData() {
		if (metaData == null)
			metaData = new Hashtable();
		
		return metaData;
	}

	@Override
	public boolean isSearchOnServer() {
		// Tells search to filter tips locally through isMatchingSearchQuery.
		return false;
	}

	@Override
	public boolean isMatchingSearchQuery(
			SearchableContentManager searchableContentManager, String searchQuery) {
		// Only the query is lowercased here; a tip with no text never matches.
		return mText == null ? false : mText.contains(searchQuery.toLowerCase());
	}

	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		SharingContent sharingContent = null;
		// A null shareOption throws a NullPointerException. Any option not listed gets null
		// content.
		switch (shareOption) {
		// SMS, Facebook, Twitter and device sharing use the same content
		case SMS:
		case FACEBOOK:
		case TWITTER:
		case DEVICE:
			sharingContent = getShareBySmsAndTwitterAndFacebookString();
			break;

		case EMAIL:
			sharingContent = getShareByEmailString();
			break;
		default:
			break;
		}
		return sharingContent;
	}

	public SharingContent getShareBySmsAndTwitterAndFacebookString() {
		// Relies on the controller singleton already holding an application context.
		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		SharingContent content = new SharingContent();
		// The label and text are joined with no separator. For text "Drink water" and url "u", the
		// body is the label followed by "Drink water\nu".
		String data = context.getString(R.string.tip)
				+ (mText != null && mText.getValue() != null ? mText.getValue()
						: "");
		if (mUrl != null && mUrl.getValue() != null) {
			data += "\n" + mUrl.getValue();
		}
		content.setBody(data);
		return content;
	}

	public SharingContent getShareByEmailString() {
		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		SharingContent content = new SharingContent();
		// The date goes straight after the label, and the title is the label alone when there is
		// no date.
		if (mDate != null && mDate.getDateLocalized() != null)
			content.setTitle(context.getString(R.string.tip) + mDate.getDateLocalized());
		else
			content.setTitle(context.getString(R.string.tip));
		// Reuses the short-message body, so email and SMS bodies are always the same.
		content.setBody(getShareBySmsAndTwitterAndFacebookString().getBody());
		return content;
	}

}
