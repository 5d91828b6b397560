/*
 * Describes where a chat message is sent: a destination type (all, a group or a subscription) plus
 * the target ID, which is kept in the inherited mId field rather than a field of its own. Gson
 * maps the type through the numeric @SerializedName values on DestType. toJSONObject builds the
 * same "type" and "id" pair for org.json, and update copies both values from another instance.
 */
package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageDestEntity extends BaseEntityImpl {
    // ENUM
    // DESTINATION TYPE
    public enum DestType {
        @Expose
        @SerializedName("0")
        ALL(0), @Expose
        @SerializedName("1")
        GROUP(1), @Expose
        @SerializedName("2")
        SUBSCRIPTION(2);

        private int value;

        private DestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Turns a wire number back into its constant; any value outside 0 to 2 yields null, so
         * callers must check the result before use.
         */
        public static DestType typeForValue(int value) {
            switch (value) {
            case 0:
                return ALL;
            case 1:
                return GROUP;
            case 2:
                return SUBSCRIPTION;
            }
            return null;
        }
    }

    private static final long serialVersionUID = -1860598687230231782L;

    // Json Variables
    @Expose
    @SerializedName("type")
    private DestType mDestType;

    // Methods

    /**
     * Method to create JSONObject for Destination Entity
     * 
     * @return JSONObject for ChatMessageDestEntity
     * @throws JSONException Invalid JSON Exception
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jObj = new JSONObject();

        // Writes the enum's numeric value, not its name, so the output matches the "0", "1" and
        // "2" form Gson uses for this field; a null type throws NullPointerException here.
        jObj.put("type", mDestType.value);
        jObj.put("id", mId);

        return jObj;
    }

    @Override
    public boolean update(BaseEntity updatedEntity) {
        // Overwrites both the type and the ID with the other entity's values, nulls included, and
        // always reports a change.
        ChatMessageDestEntity destEntity = (ChatMessageDestEntity) updatedEntity;
        this.mDestType = destEntity.getDestType();
        this.mId = destEntity.getDestID();
        return true;
    }

    // Getters and Setters

    /**
     * getDestType
     * 
     * @return DestType
     */
    public DestType getDestType() {
        return mDestType;
    }

    /**
     * setDestType
     * 
     * @param destType DestType
     */
    public void setDestType(DestType destType) {
        this.mDestType = destType;
    }

    /**
     * getDestID
     * 
     * @return String
     */
    public String getDestID() {
        // The destination ID is the inherited mId, so setDestID and the JSON "id" both read and
        // write the same field.
        return mId;
    }

    /**
     * setDestID
     * 
     * @param mDestID String
     */
    public void setDestID(String mDestID) {
        this.mId = mDestID;
    }
}
