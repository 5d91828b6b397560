package com.selvetor.android.myservices2.core.model.base;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BaseContent
 */
public abstract class BaseContent extends BaseEntityImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    protected LocalizedString mName;

    protected LocalizedString mShortName;

    protected LocalizedString mDescription;

    /**
     * This main constructor Instantiates a new base content.
     *
     * @param json Json object.
     * @throws JSONException the jSON exception
     */
    public BaseContent(JSONObject json) throws JSONException {
        super(json);

        // "name" is required and throws JSONException when absent, while "short_name" and
        // "description" stay null when missing or JSON null.
        mName = LocalizedString.loadLocalizedStringObject(json.getJSONObject("name"));
        if (!json.isNull("short_name"))
            mShortName = LocalizedString.loadLocalizedStringObject(json.getJSONObject("short_name"));
        if (!json.isNull("description"))
            mDescription = LocalizedString.loadLocalizedStringObject(json.getJSONObject("description"));
    }

    public BaseContent() {
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public LocalizedString getName() {
        return mName;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(LocalizedString name) {
        this.mName = name;
    }

    /**
     * Gets the short name.
     *
     * @return the short name
     */
    public LocalizedString getShortName() {
        return mShortName;
    }

    /**
     * Sets the short name.
     *
     * @param shortName the new short name
     */
    public void setShortName(LocalizedString shortName) {
        this.mShortName = shortName;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public LocalizedString getDescription() {
        return mDescription;
    }

    /**
     * Sets the description.
     *
     * @param description the new description
     */
    public void setDescription(LocalizedString description) {
        this.mDescription = description;
    }

    /**
     * Replaces all three localized fields with the incoming values, including nulls, so an update
     * without a description clears the existing one. The id is left unchanged; a non-BaseContent
     * argument throws ClassCastException.
     */
    @Override
    public boolean update(BaseEntity updatedObject) {

        BaseContent updatedContent = (BaseContent) updatedObject;
        mName = updatedContent.getName();
        mDescription = updatedContent.getDescription();
        mShortName = updatedContent.getShortName();
        return true;

    }

    /**
     * Throws NullPointerException when mName is null, for example after the no-argument
     * constructor. Optional fields are written only when present.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject content = new JSONObject();
        content.put("id", mId);
        content.put("name", mName.toJSON());
        if (mShortName != null) {
            content.put("short_name", mShortName.toJSON());
        }
        if (mDescription != null) {
            content.put("description", mDescription.toJSON());
        }
        return content;
    }

    /**
     * Subclasses decide which fields a search key is matched against.
     */
    public abstract boolean isContentDataContains(String searchKey);
}
