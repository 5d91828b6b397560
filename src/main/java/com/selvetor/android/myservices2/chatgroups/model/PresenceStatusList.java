/*
 * Parsing and storage of the entries are left to BaseEntityList, which is given the element class
 * to build; the no-argument constructor gives an empty list.
 */
package com.selvetor.android.myservices2.chatgroups.model;

import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * A list of ChatPresenceStatus entities built from a "presence_status_list" JSON array.
 */
public class PresenceStatusList extends BaseEntityList implements Serializable {

	private static final long serialVersionUID = 1L;

	public PresenceStatusList() {
		super();
	}

	/**
	 * One malformed status aborts the whole parse with an exception.
	 */
	public PresenceStatusList(JSONArray json) throws Exception {
		// Every element of the array is turned into a ChatPresenceStatus by the base class.
		super(json, ChatPresenceStatus.class);
	}
}
