/*
 * Holds one public holiday parsed from JSON and serves it as a local search result. The
 * constructor reads the localized name and start date, plus the optional description and end date.
 * The search methods then build the result title from the name and the result text from the dates
 * and description, and they match queries without the server. update always reports no change.
 */
package com.selvetor.android.myservices2.publicholidays.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A public holiday of the "holiday_list": its name, description and first and last days. It is
 * searchable, and a result opens as a dialog.
 */
public class Holiday extends BaseEntityImpl implements Serializable, SearchResultItem {

	private static final long serialVersionUID = 1L;

	private LocalizedString mName;
	private LocalizedString mDescription;
	private DateLocalized mStartDate;
	private DateLocalized mEndDate;

	/**
	 * Transient, so it is rebuilt empty after deserialization.
	 */
	private transient Hashtable<String, Object> mMetaData;

	/**
	 * "name" and "start_date" are required; "description" and "end_date" stay null when absent.
	 * Dates are read with the yyyyMMddHHmmss pattern.
	 */
	public Holiday(JSONObject json) throws JSONException {
		super(json);
		// getJSONObject throws when "name" or "start_date" is missing. initHolidays passes that
		// on, and allocHolidays turns it into a null result.
		mName = LocalizedString.loadLocalizedStringObject(json.getJSONObject("name"));
		if (!json.isNull("description")) {
			mDescription = LocalizedString.loadLocalizedStringObject(json.getJSONObject("description"));
		}
		mStartDate = DateLocalized.parseDateLocalized(json.getJSONObject("start_date"), "yyyyMMddHHmmss");
		if (!json.isNull("end_date")) {
			mEndDate = DateLocalized.parseDateLocalized(json.getJSONObject("end_date"), "yyyyMMddHHmmss");
		}
	}

	public DateLocalized getStartDate() {
		return mStartDate;
	}

	@Override
	public boolean update(BaseEntity updatedObject) {
		// Always returns false, reporting that nothing changed.
		return false;
	}

	@Override
	public String getSearchResultItemName() {
		// A holiday without a name gives an empty title rather than null.
		return mName != null ? mName.getValue() : "";
	}

	/**
	 * The days of the holiday: "start", or "start - end" when it lasts more than the start day,
	 * followed by the description on a new line when there is one.
	 */
	@Override
	public String getSearchResultItemDescription() {
		String description = mStartDate.getDateLocalized();
		if (mEndDate != null && mEndDate.getDateLocalized() != null
				&& !mEndDate.getDateLocalized().equals(mStartDate.getDateLocalized())) {
			description += " - " + mEndDate.getDateLocalized();
		}
		if (mDescription != null && mDescription.getValue() != null) {
			description += "\n" + mDescription.getValue();
		}
		return description;
	}

	@Override
	public Hashtable getSearchResultItemMetaData() {
		// Built on first request, so each holiday keeps its own table.
		if (mMetaData == null) {
			mMetaData = new Hashtable<String, Object>();
		}
		return mMetaData;
	}

	/**
	 * Matches the name or the description, ignoring case.
	 */
	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager searchableContentManager, String searchQuery) {
		// The query is lower-cased once and then checked against each field through
		// LocalizedString.contains.
		String query = searchQuery.toLowerCase();
		return (mName != null && mName.contains(query)) || (mDescription != null && mDescription.contains(query));
	}

	@Override
	public boolean isSearchOnServer() {
		// Matching runs only on the stored holidays, never as a server search.
		return false;
	}
}
