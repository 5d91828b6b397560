/*
 * Parses one page of search results into a BaseEntityList of Contact objects and a has-more flag.
 * allocContacts returns null instead of throwing on a JSONException. addContacts merges a later
 * page into this one, skipping contacts already listed by id and taking the later page's flag, so
 * a single Contacts object can gather every page of a search.
 */
package com.selvetor.android.myservices2.searchcontacts.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of directory search results, and whether the server has more for the same search.
 */
public class Contacts implements Serializable {

	private static final long serialVersionUID = 1L;

	private BaseEntityList mContactList;
	private boolean mHasMore;

	/**
	 * Allocate Contacts.
	 * 
	 * @param jsonObject
	 *            the search_contacts response
	 * @return the contacts, or null if parsing fails
	 */
	public static Contacts allocContacts(JSONObject jsonObject) {
		Contacts retObject = null;
		try {
			// The exception is not caught per contact, so one malformed entry in "contact_list"
			// makes the whole page null.
			retObject = initContacts(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Contacts : allocContacts");
			e.printStackTrace();
			retObject = null;
		}
		return retObject;
	}

	/**
	 * Initialize Contacts from "contact_list" (an empty list when missing) and "has_more" (false
	 * when missing).
	 * 
	 * @param jsonObject
	 *            the search_contacts response
	 * @return the contacts
	 * @throws JSONException
	 *             when a contact is malformed
	 */
	public static Contacts initContacts(JSONObject jsonObject) throws JSONException {
		Contacts retObject = new Contacts();
		// The list is always created, so getContactList is never null on a parsed page, even when
		// "contact_list" is missing.
		retObject.mContactList = new BaseEntityList();
		if (!jsonObject.isNull("contact_list")) {
			JSONArray contactList = jsonObject.getJSONArray("contact_list");
			for (int i = 0; i < contactList.length(); i++) {
				retObject.mContactList.addEntity(Contact.initContact(contactList.getJSONObject(i)));
			}
		}
		// A page without the flag counts as the last page.
		retObject.mHasMore = jsonObject.optBoolean("has_more");
		return retObject;
	}

	public BaseEntityList getContactList() {
		return mContactList;
	}

	public boolean isHasMore() {
		return mHasMore;
	}

	/**
	 * Appends the contacts of the next page that are not in the list yet, and takes its "more" flag.
	 * 
	 * @param moreContacts
	 *            the next page
	 */
	public void addContacts(Contacts moreContacts) {
		for (BaseEntity contact : moreContacts.getContactList().getEntities()) {
			// Contacts are matched by id. For example, a list holding 1, 2, 3 merged with a page
			// holding 3, 4 becomes 1, 2, 3, 4. A repeat inside the new page is also skipped,
			// because earlier entries are already added.
			if (!mContactList.contains(contact.getId())) {
				mContactList.addEntity(contact);
			}
		}
		// The flag is replaced, not combined, so a last page reporting false ends the paging.
		mHasMore = moreContacts.isHasMore();
	}
}
