package com.selvetor.android.myservices2.core.model.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     The base entity for all entities which should be parsed from json.
 * </pre>
 *
 * @See BaseEntity
 */
public abstract class BaseEntityImpl implements Serializable, BaseEntity {

    private static final long serialVersionUID = 1L;

    // Tags
    @SerializedName("id") @Expose
    protected String mId = null;


    /**
     * Constructor used when you use an empty BaseEntity.
     */
    public BaseEntityImpl() {

    }

    /**
     * <pre>
     *     Constructor used to create entities from json.
     *     Every attribute gets parsed separately by each entity.
     * </pre>
     *
     * @param jsonObject Json Object which has the data.
     * @throws org.json.JSONException Json Exception @see JSONException
     */
    public BaseEntityImpl(JSONObject jsonObject) throws JSONException {
        // parse is overridable and runs before subclass fields are initialised, so an override
        // must not rely on subclass state.
        parse(jsonObject);
    }

    /**
     * Gson deserialization path: the id is read only when present and not JSON null, otherwise it
     * stays null.
     */
    public BaseEntityImpl(JsonObject json, JsonDeserializationContext context) {

        JsonElement jeId = json.get("id");
        if (jeId != null && !jeId.isJsonNull()) {
            mId = json.get("id").getAsString();
        }
    }

    /**
     * Gets the id.
     *
     * @return the id of the BaseEntity
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * <pre>
     *     Tells whether this object should be updated or deleted.
     * </pre>
     * Gets the operation.
     *
     * @return the operation
     */
    @Override
    public OperationType getOperation() {
        // Always UPDATE here; subclasses must override to report DELETE.
        return OperationType.UPDATE;
    }

    /**
     * Update.
     *
     * @param updatedObject the updated object
     * @return true, if successful
     */
    @Override
    public abstract boolean update(BaseEntity updatedObject);

    /**
     * This method parses the id from the json.
     *
     * @param json the json object
     * @throws org.json.JSONException the jSON exception
     */
    @Override
    public void parse(JSONObject json) throws JSONException {

        // optString gives an empty string, not null, when "id" is missing, unlike the Gson
        // constructor.
        mId = json.optString("id");
    }

    /**
     * This method is used to convert the object to a JsonObject.
     *
     * @return the JSON object.
     */
    @Override
    public JsonObject toJson(JsonSerializationContext context) {

        JsonObject baseContent = new JsonObject();
        // A null id is left out of the output rather than written as JSON null.
        if (mId != null) {
            baseContent.addProperty("id", mId);
        }
        return baseContent;
    }

    /**
     * <pre>
     *     Identify if the operation is update or delete.
     * </pre>
     */
    public enum OperationType {
        /**
         * The serialized names are the numeric codes, so Gson writes and reads "0" and "1" instead
         * of the constant names.
         */
        @Expose @SerializedName("0") UPDATE(0),
        @Expose @SerializedName("1") DELETE(1);

        private int value;

        private OperationType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gets the operation type.
         *
         * @param i the operation value.
         * @return the operation type
         */
        public static OperationType getOperationType(int i) {

            // Any code other than 0 or 1 falls back to UPDATE, so an unknown code never removes an
            // entity.
            switch (i) {
                case 0:
                    return UPDATE;
                case 1:
                    return DELETE;
            }
            return UPDATE;
        }
    }

}
