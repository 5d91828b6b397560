/*
 * Describes who sent a chat message: a source type, either the system or a subscription, plus the
 * sender ID, which is kept in the inherited mId field. Gson maps the type through the numeric
 * @SerializedName values on SourceType. toJSONObject builds the same "type" and "id" pair for
 * org.json, and update copies both values from another instance.
 */
package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSourceEntity extends BaseEntityImpl {
	// ENUM
	// SOURCE TYPE
	public enum SourceType {
		@Expose
		@SerializedName("0")
		SYSTEM(0), @Expose
		@SerializedName("1")
		SUBSCRIPTION(1);

		private int value;

		private SourceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any value other than 0 or 1 yields null, so callers must check the result.
		 */
		public static SourceType typeForValue(int value) {
			switch (value) {
			case 0:
				return SYSTEM;
			case 1:
				return SUBSCRIPTION;
			}
			return null;
		}
	}

	private static final long serialVersionUID = -1860598687230231782L;

	// Json Variables
	@Expose
	@SerializedName("type")
	private SourceType mSourceType;

	// Methods

	/**
	 * Method to create JSONObject for Source Entity
	 * 
	 * @return JSONObject for ChatMessageSourceEntity
	 * @throws JSONException
	 *             Invalid JSON Exception
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jObj = new JSONObject();

		// Writes the numeric value, matching the "0" and "1" form Gson uses; an unset type throws
		// NullPointerException here.
		jObj.put("type", mSourceType.value);
		jObj.put("id", mId);

		return jObj;
	}

	@Override
	public boolean update(BaseEntity updatedEntity) {
		// Overwrites both the type and the ID with the other entity's values, nulls included, and
		// always reports a change.
		ChatMessageSourceEntity sourceEntity = (ChatMessageSourceEntity) updatedEntity;
		this.mSourceType = sourceEntity.getSourceType();
		this.mId = sourceEntity.getSourceID();
		return true;
	}

	// Getters and Setters

	/**
	 * getSourceType
	 * 
	 * @return SourceType
	 */
	public SourceType getSourceType() {
		return mSourceType;
	}

	/**
	 * setSourceType
	 * 
	 * @param sourceType
	 *            SourceType
	 */
	public void setSourceType(SourceType sourceType) {
		this.mSourceType = sourceType;
	}

	/**
	 * getSourceID
	 * 
	 * @return String
	 */
	public String getSourceID() {
		// The sender ID is the inherited mId; ChatMessageEntity compares it with the user's own ID
		// to decide whether a message is its own.
		return mId;
	}

	/**
	 * setSourceID
	 * 
	 * @param mSourceID
	 *            String
	 */
	public void setSourceID(String mSourceID) {
		this.mId = mSourceID;
	}
}
