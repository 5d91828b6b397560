package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntityList;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;

import org.json.JSONArray;

/**
 * Entity list of {@link MyServicesContact} objects used by chat.
 */
public class ChatContactEntityList extends BaseEntityList {

    private static final long serialVersionUID = -6919297472484278365L;

    /**
     * Default Constructor
     */
    public ChatContactEntityList() {
        super();
    }

    /**
     * Constructor
     * 
     * @param jArray JSONArray to be converted to Entity objects
     * @throws Exception Invalid JSON Exception
     */
    public ChatContactEntityList(JSONArray jArray) throws Exception {
        // Each element of the array is turned into a MyServicesContact; malformed JSON surfaces as
        // the declared Exception.
        super(jArray, MyServicesContact.class);
    }

    /**
     * Constructor
     * 
     * @param jArray JsonArray to be converted to Entity objects
     * @param context JsonDeserializationContext
     */
    public ChatContactEntityList(JsonArray jArray, JsonDeserializationContext context) {

        // Same element type as the JSONArray constructor, but parsed through the supplied Gson
        // context.
        super(jArray, MyServicesContact.class, context);
    }
}
