/*
 * Builds a search result from one entry of the server's reply and implements SearchResultItem, so
 * it can be listed next to results from the local content. isSearchOnServer tells it apart from
 * those results, and the content id and sub-content type it keeps are what opening it needs. The
 * metadata table is created on first access; because the field is transient, it comes back null
 * after deserialization and is recreated empty.
 */
package com.selvetor.android.myservices2.core.search.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the "search_result_list" of a search on the server: the title of the content found,
 * the phrase around the match, and the id and part of the content, which is loaded when the result
 * is opened.
 */
public class SearchOnServerResultItem extends BaseEntityImpl implements Serializable, SearchResultItem {

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mPhrase;
	private String mContentId;
	/**
	 * The part of the content the match is in (for a day: 0 day, 1 bible, 2 verse, 3 prayer and
	 * saying, 4 media, 5 meditation, 6 questions).
	 */
	private int mSubContentType;

	/**
	 * Transient, so it is rebuilt empty after deserialization.
	 */
	private transient Hashtable<String, Object> mMetaData;

	/**
	 * "content_id" and "sub_content_type" are required; "title" and "phrase" stay null when absent.
	 */
	public SearchOnServerResultItem(JSONObject json) throws JSONException {
		super(json);
		if (!json.isNull("title")) {
			mTitle = json.getString("title");
		}
		if (!json.isNull("phrase")) {
			mPhrase = json.getString("phrase");
		}
		// The required keys are read after the optional ones, so a missing content_id or
		// sub_content_type throws JSONException and no item is created.
		mContentId = json.getString("content_id");
		mSubContentType = json.getInt("sub_content_type");
	}

	public String getmContentId() {
		return mContentId;
	}

	public int getmSubContentType() {
		return mSubContentType;
	}

	@Override
	public boolean update(BaseEntity updatedObject) {
		return false;
	}

	@Override
	public String getSearchResultItemName() {
		return mTitle;
	}

	@Override
	public String getSearchResultItemDescription() {
		return mPhrase;
	}

	@Override
	public Hashtable getSearchResultItemMetaData() {
		// Created lazily so that the getter never returns null. The same table is returned
		// afterwards, so metadata that a manager writes stays on this instance until it is
		// serialized.
		if (mMetaData == null) {
			mMetaData = new Hashtable<String, Object>();
		}
		return mMetaData;
	}

	/**
	 * The server already matched it, so a result on server always matches.
	 */
	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager searchableContentManager, String searchQuery) {
		return true;
	}

	@Override
	public boolean isSearchOnServer() {
		return true;
	}
}
