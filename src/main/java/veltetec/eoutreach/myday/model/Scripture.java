/*
 * Holds the scripture passage for a day: an id, a translation name, text content, a right-to-left
 * flag and a URL, all read from JSON by initScripture. Each key is read only when present and not
 * JSON null, so a missing string field stays null and a missing "rtl" leaves the flag false.
 * allocScripture is the entry point that does not throw, and update copies every field from
 * another instance.
 */
package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines a data entity for the scripture associated with the My
 * Day.
 */
public class Scripture extends BaseEntityImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;

    private String mTranslation;

    private String mContent;

    /**
     * False unless the JSON supplies "rtl". A value that getBoolean cannot read as a boolean makes
     * initScripture throw, and allocScripture then returns null.
     */
    private boolean mRTL;

    private String mURL;

    public static Scripture initScripture(JSONObject jsonObject) throws JSONException {

        Scripture retObject = new Scripture();

        if (!jsonObject.isNull("id")) {
            retObject.mId = jsonObject.getString("id");
        }

        if (!jsonObject.isNull("translation")) {
            retObject.mTranslation = jsonObject.getString("translation");
        }

        if (!jsonObject.isNull("content")) {
            retObject.mContent = jsonObject.getString("content");
        }

        if (!jsonObject.isNull("rtl")) {
            retObject.mRTL = jsonObject.getBoolean("rtl");
        }

        if (!jsonObject.isNull("url")) {
            retObject.mURL = jsonObject.getString("url");
        }

        return retObject;

    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String mId) {
        this.mId = mId;
    }

    public String getTranslation() {
        return mTranslation;
    }

    public void setTranslation(String mTranslation) {
        this.mTranslation = mTranslation;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public boolean isRTL() {
        return mRTL;
    }

    public void setRTL(boolean mRTL) {
        this.mRTL = mRTL;
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(String url) {
        mURL = url;
    }

    /**
     * Replaces all five fields with those of the argument, which must be a Scripture or the cast
     * fails. Always returns true.
     */
    @Override
    public boolean update(BaseEntity updatedEntity) {

        Scripture updatedObject = (Scripture) updatedEntity;

        this.mId = updatedObject.getId();
        this.mTranslation = updatedObject.getTranslation();
        this.mContent = updatedObject.getContent();
        this.mRTL = updatedObject.isRTL();
        this.mURL = updatedObject.getURL();

        return true;

    }

    /**
     * Catches JSONException from initScripture, logs it and returns null, so callers must handle a
     * missing scripture. The receiver itself is never changed.
     */
    public Scripture allocScripture(JSONObject jsonObject) {

        Scripture retObject = null;

        try {
            retObject = Scripture.initScripture(jsonObject);
        } catch (JSONException e) {
            Log.i("Info", "Scripture : allocScripture");

            e.printStackTrace();
            retObject = null;
            System.gc();
        }

        return retObject;
    }
}
