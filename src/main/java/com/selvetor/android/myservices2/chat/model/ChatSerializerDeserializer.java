/*
 * One shared Gson adapter that handles four chat model types. regiserSerializersDeserializers
 * binds the same instance to each class on a GsonBuilder, and this has to happen before the
 * builder creates the Gson object. When Gson later calls deserialize or serialize, the adapter
 * compares the declared Type with each class. On a match it hands the JSON and the Gson context to
 * that class's JSON constructor or to its toJson method, so nested values can be converted by Gson
 * again.
 */
package com.selvetor.android.myservices2.chat.model;

import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * <P>
 * <b>Description :</b> GSON Serializer and Deserializer for chat entities
 * </P>
 */
public class ChatSerializerDeserializer implements JsonDeserializer<Object>,
        JsonSerializer<Object> {

    /**
     * Instance of the ChatSerializerDeserializer
     */
    private static ChatSerializerDeserializer instance;

    /**
     * Private constructor
     */
    private ChatSerializerDeserializer() {
        super();
    }


    /**
     * (non-Javadoc)
     *
     * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Object retObj = null;
        // The match uses equals on the exact Type, so subclasses and any unlisted type return
        // null.
        if (Attachment.class.equals(typeOfT)) {
            retObj = new Attachment(json.getAsJsonObject(), context);
        } else if (ChatContactEntityList.class.equals(typeOfT)) {
            // ChatContactEntityList is built from a JSON array; the other three types need a JSON
            // object, and Gson's getAsJsonObject throws IllegalStateException on any other
            // element.
            retObj = new ChatContactEntityList(json.getAsJsonArray(), context);
        } else if (MyServicesContact.class.equals(typeOfT)) {
            retObj = new MyServicesContact(json.getAsJsonObject(), context);
        } else if (ChatMessageEntity.class.equals(typeOfT)) {
            retObj = new ChatMessageEntity(json.getAsJsonObject(), context);
        }
        return retObj;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
     */
    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement retJson = null;

        // Dispatch uses the declared type, not src's runtime class, and returns null when nothing
        // matches.
        if (Attachment.class.equals(typeOfSrc)) {
            retJson = ((Attachment) src).toJson(context);
        } else if (ChatContactEntityList.class.equals(typeOfSrc)) {
            retJson = ((ChatContactEntityList) src).toJson(context);
        } else if (MyServicesContact.class.equals(typeOfSrc)) {
            retJson = ((MyServicesContact) src).toJson(context);
        } else if (ChatMessageEntity.class.equals(typeOfSrc)) {
            retJson = ((ChatMessageEntity) src).toJson(context);
        }

        return retJson;
    }

    /**
     * Registers the serializer and Deserializer for chat entities
     *
     * @param gsonBuilder GSON builder used by GSON
     */
    public static void regiserSerializersDeserializers(GsonBuilder gsonBuilder) {
        // The instance is created lazily once and reused by every builder passed in later.
        if (instance == null) {
            instance = new ChatSerializerDeserializer();
        }
        // Only the four classes registered below are sent to this adapter; Gson handles every
        // other type with its defaults.
        gsonBuilder.registerTypeAdapter(Attachment.class, instance);
        gsonBuilder.registerTypeAdapter(ChatContactEntityList.class, instance);
        gsonBuilder.registerTypeAdapter(MyServicesContact.class, instance);
        gsonBuilder.registerTypeAdapter(ChatMessageEntity.class, instance);
    }
}
