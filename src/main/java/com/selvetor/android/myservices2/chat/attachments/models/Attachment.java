/*
 * Holds one chat attachment's identity, location, text content, thumbnail and type, plus
 * client-side upload and download flags, and converts it to and from two JSON forms: the org.json
 * API and Gson. Both JSON constructors mark the attachment UPLOADED, while the type-only
 * constructor starts it as NO_UPLOAD_REQUIRED. Callers move it through upload states with
 * setUploadingStatus and read the result with needsUpload, isUploading and isUploaded. update
 * merges a newer server copy into this instance. The two serializers write the same keys and leave
 * out an unset id and an invalid object type.
 */
package com.selvetor.android.myservices2.chat.attachments.models;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.utils.model.ImageDetails;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment extends BaseEntityImpl {
    /**
     * Client-side upload lifecycle. isUploaded treats NO_UPLOAD_REQUIRED the same as UPLOADED.
     */
    public enum UploadStatus {
        UPLOADING, UPLOADED, NO_UPLOAD_REQUIRED, NEEDS_UPLOAD
    }

    private int mId;

    private String mURL;

    private String mContent;

    private ImageDetails mThumbnail;

    private AttachmentType mAttachmentType;

    private String mLocalReference;

    private UploadStatus mUploadStatus;

    /**
     * Never set to true by any constructor here; only setIsTextAttachment changes it.
     */
    private boolean mIsTextAttachment;

    private boolean mDownloading;

    private String mSourceID;

    private static final long serialVersionUID = 1L;

    /**
     * Copies the fields one by one. The downloading flag is reset to false rather than copied, so
     * a copy never looks like an in-progress download. The thumbnail and type objects are shared
     * with the source rather than duplicated.
     */
    public Attachment(Attachment attachment) {
        this(attachment.getAttachmentType());
        mId = attachment.getAttachmentId();
        mURL = attachment.getURL();
        mContent = attachment.getContent();
        mThumbnail = attachment.getThumbnail();
        mLocalReference = attachment.getLocalReference();
        mUploadStatus = attachment.getUploadStatus();
        mDownloading = false;
        mIsTextAttachment = attachment.isTextAttachment();
    }

    /**
     * Used for attachments created on the device. Upload status starts as NO_UPLOAD_REQUIRED, so a
     * caller must set NEEDS_UPLOAD itself if the file has to be sent.
     */
    public Attachment(AttachmentType attachmentType) {
        mAttachmentType = attachmentType;
        mUploadStatus = UploadStatus.NO_UPLOAD_REQUIRED;
        mIsTextAttachment = false;
    }

    public Attachment(JSONObject object) throws JSONException {
        super(object);
        // attachment_id and type are required: getInt throws JSONException if either key is
        // missing. Every other key is optional and is skipped when absent or JSON null.
        mId = object.getInt("attachment_id");
        // A fresh AttachmentType keeps INVALID_OBJECT_TYPE unless content_type is present.
        mAttachmentType = new AttachmentType();
        mAttachmentType.setFileType(object.getInt("type"));

        if (!object.isNull("url")) {
            mURL = object.getString("url");
        }
        if (!object.isNull("content")) {
            mContent = object.getString("content");
        }
        if (!object.isNull("content_type")) {
            mAttachmentType.setObjectType(object.getInt("content_type"));
        }

        if (!object.isNull("thumbnail")) {
            mThumbnail = new ImageDetails(object.getJSONObject("thumbnail"));
        }
        // Anything parsed from JSON is treated as already on the server.
        mUploadStatus = UploadStatus.UPLOADED;
        mIsTextAttachment = false;
    }

    public Attachment(JsonObject object, JsonDeserializationContext context) {
        super(object, context);
        // JsonObject.get returns null for a missing key, so a missing attachment_id or type fails
        // with a NullPointerException here. Each optional field is checked for both Java null and
        // JSON null.
        mId = object.get("attachment_id").getAsInt();
        mAttachmentType = new AttachmentType();
        mAttachmentType.setFileType(object.get("type").getAsInt());
        JsonElement urlElement = object.get("url");
        if (urlElement != null && !urlElement.isJsonNull()) {
            mURL = urlElement.getAsString();
        }
        JsonElement attachmentElement = object.get("content");
        if (attachmentElement != null && !attachmentElement.isJsonNull()) {
            mContent = attachmentElement.getAsString();
        }
        JsonElement attachmentContentElement = object.get("content_type");
        if (attachmentContentElement != null && !attachmentContentElement.isJsonNull()) {
            mAttachmentType.setObjectType(attachmentContentElement.getAsInt());
        }
        JsonElement attachmentImageElement = object.get("thumbnail");
        if (attachmentImageElement != null && !attachmentImageElement.isJsonNull()) {
            // The thumbnail goes through the Gson context, so whatever adapter is registered for
            // ImageDetails is used. The org.json constructor calls the ImageDetails JSONObject
            // constructor directly instead.
            mThumbnail = context.deserialize(attachmentImageElement, ImageDetails.class);
        }
        mUploadStatus = UploadStatus.UPLOADED;
        mIsTextAttachment = false;
    }

    /**
     * @return the attachmentId
     */
    public int getAttachmentId() {
        return mId;
    }

    /**
     * @param id
     *            the attachmentId to set
     */
    public void setAttachmentId(int id) {
        mId = id;
    }

    /**
     * @return the URL
     */
    public String getURL() {
        return mURL;
    }

    /**
     * @param url
     *            the URL to set
     */
    public void setURL(String url) {
        mURL = url;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return mContent;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * @return the thumbnail
     */
    public ImageDetails getThumbnail() {
        return mThumbnail;
    }

    /**
     * @param thumbnail
     *            the thumbnail to set
     */
    public void setThumbnail(ImageDetails thumbnail) {
        this.mThumbnail = thumbnail;
    }

    /**
     * @return the attachmentType
     */
    public AttachmentType getAttachmentType() {
        return mAttachmentType;
    }

    /**
     * @return the local path
     */
    public String getLocalReference() {
        return mLocalReference;
    }

    /**
     * @param localPath
     *            the localPath to set
     */
    public void setLocalReference(String localPath) {
        mLocalReference = localPath;
    }

    public boolean needsUpload() {
        return mUploadStatus == UploadStatus.NEEDS_UPLOAD;
    }

    public boolean isUploaded() {
        return mUploadStatus == UploadStatus.UPLOADED || mUploadStatus == UploadStatus.NO_UPLOAD_REQUIRED;
    }

    public boolean isUploading() {
        return mUploadStatus == UploadStatus.UPLOADING;
    }

    public UploadStatus getUploadStatus() {
        return mUploadStatus;
    }

    public boolean isTextAttachment() {
        return mIsTextAttachment;
    }

    public void setIsTextAttachment(boolean isTextAttachment) {
        mIsTextAttachment = isTextAttachment;
    }

    @Override
    public boolean update(BaseEntity updatedEntity) {
        Attachment updatedAttachment = (Attachment) updatedEntity;
        mId = updatedAttachment.getAttachmentId();
        mThumbnail = updatedAttachment.getThumbnail();
        mUploadStatus = updatedAttachment.getUploadStatus();

        if (mURL == null) {
            mURL = updatedAttachment.getURL();
        }
        return true;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Zero is treated as "no id yet" and omitted. For example, a new local attachment of file
        // type 3 with no URL or content serializes to just {"type":3}.
        if (mId != 0) {
            jsonObject.put("attachment_id", mId);
        }
        if (mURL != null) {
            jsonObject.put("url", mURL);
        }
        if (mContent != null) {
            jsonObject.put("content", mContent);
        }
        // type is always written, even when it is still the default 0.
        jsonObject.put("type", mAttachmentType.getFileType());
        if (mAttachmentType.getObjectType() != AttachmentType.INVALID_OBJECT_TYPE) {
            jsonObject.put("content_type", mAttachmentType.getObjectType());
        }
        return jsonObject;
    }

    @Override
    public JsonObject toJson(JsonSerializationContext context) {
        // Unlike toJSON, this starts from the base class's JSON, so any base fields appear in the
        // Gson form but not in the org.json form.
        JsonObject jsonObject = super.toJson(context);
        if (mId != 0) {
            jsonObject.addProperty("attachment_id", mId);
        }
        if (mURL != null) {
            jsonObject.addProperty("url", mURL);
        }

        if (mContent != null) {
            jsonObject.addProperty("content", mContent);
        }

        jsonObject.addProperty("type", mAttachmentType.getFileType());

        if (mAttachmentType.getObjectType() != AttachmentType.INVALID_OBJECT_TYPE) {
            jsonObject.addProperty("content_type", mAttachmentType.getObjectType());
        }
        return jsonObject;
    }

    public void setUploadingStatus(UploadStatus uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    public boolean isDownloading() {

        return mDownloading;
    }

    public void setDownloading(boolean mDownloading) {

        this.mDownloading = mDownloading;
    }

    public String getSourceID() {
        return mSourceID;
    }

    public void setSourceID(String sourceID) {
        this.mSourceID = sourceID;
    }
}
