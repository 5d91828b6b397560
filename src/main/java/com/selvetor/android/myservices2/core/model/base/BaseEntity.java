package com.selvetor.android.myservices2.core.model.base;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Interface BaseEntity
 */
public interface BaseEntity{

    public String getId();

    /**
     * Gets the operation.
     *
     * @return the operation
     */
    public BaseEntityImpl.OperationType getOperation();

    /**
     * Update.
     *
     * @param updatedObject the updated object
     * @return true, if successful
     */
    public boolean update(BaseEntity updatedObject);


    /**
     * Parses BaseEntity from jsonobject
     */
    public void parse(JSONObject json) throws JSONException ;


    /**
     * to json.
     *
     * @return the json object
     */
    public JsonObject toJson(JsonSerializationContext context);
    
}
