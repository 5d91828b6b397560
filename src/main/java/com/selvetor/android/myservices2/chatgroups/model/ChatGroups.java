/*
 * Entity list of ChatGroup objects built from the "group_list" array of a JSON reply.
 * initChatGroups does the parsing and throws on bad JSON. allocChatGroups wraps it, logging the
 * failure and returning null instead.
 */
package com.selvetor.android.myservices2.chatgroups.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroups extends BaseEntityList implements Serializable {

	private static final long serialVersionUID = 3571115337568661208L;

	
	/**
	 * allocate & initialize ChatGroups object.
	 */
	public ChatGroups allocChatGroups(JSONObject jsonObject) {
		ChatGroups retObject = null;

		try {
			retObject = ChatGroups.initChatGroups(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "ChatGroups : allocChatGroups");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	public static ChatGroups initChatGroups(JSONObject jsonObject)
			throws JSONException {

		ChatGroups retObject = new ChatGroups();
		
		// A missing or null "group_list" yields an empty list rather than null; for example {}
		// gives an empty ChatGroups.
		if(!jsonObject.isNull("group_list")) {
			JSONArray list = jsonObject.getJSONArray("group_list");
			
			for(int i = 0 ; i < list.length() ; i++) {
				// An element that is not an object, or one whose ChatGroup constructor throws,
				// aborts the whole list and discards the groups already added.
				JSONObject objectJSON = list.getJSONObject(i);
				ChatGroup chatGroup = new ChatGroup(objectJSON);
				retObject.addEntity(chatGroup);
			}
		}
		return retObject;
	}
}
