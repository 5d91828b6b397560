package com.selvetor.android.myservices2.chat.model;

import android.graphics.Color;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.synccontacts.model.ContactInfo;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.LocalizedDate;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * <b>Description :</b> Model represents a chat contact with its user summary.
 * </p>
 */
public class MyServicesContact extends BaseEntityImpl implements Serializable {

    private static final long serialVersionUID = -6630234373729509045L;

    /**
     * User name
     */
    private String mDisplayName;

    /**
     * User mobile number
     */
    private String mMsisdn;

    /**
     * User gender
     */
    private int mGender;

    /**
     * Color of the user background
     */
    private int mColor;

    /**
     * Flag for the blocked user state
     */
    private boolean mBlocked;

    /**
     * User's Date of birth
     */
    private LocalizedDate mDateOfBirth;

    /**
     * Status of user
     */
    private String mStatus;

    /**
     * User image
     */
    private ImageDetails mImage;

    /**
     * User phone book name
     */
    private String mPhoneBookName;

    /**
     * Copied by update but not read from or written to JSON here.
     */
    private boolean mUnKnown;


    /**
     * Default constructor
     */
    public MyServicesContact() {
        super();
    }

    public MyServicesContact(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Constructor for parsing the data.
     *
     * @param json    serialized json data.
     * @param context used context.
     */
    public MyServicesContact(JsonObject json, JsonDeserializationContext context) {
        mMsisdn = json.get("msisdn").getAsString();

        if (json.has("contact_user_summary")) {
            json = json.get("contact_user_summary").getAsJsonObject();
        }

        mId = json.get("id").getAsString();
        mDisplayName = json.get("display_name").getAsString();
        mGender = json.get("gender").getAsInt();
        String color = json.get("color").getAsString();
        // The server sends a hex color without '#', for example "FF8800", which becomes #FF8800.
        mColor = Color.parseColor(String.format("#%s", color));
        mBlocked = json.get("blocked").getAsBoolean();
        JsonElement dateOfBirthJsonElement = json.get("date_of_birth");
        if (dateOfBirthJsonElement != null && !dateOfBirthJsonElement.isJsonNull()) {
            mDateOfBirth = context.deserialize(dateOfBirthJsonElement, LocalizedDate.class);
        }

        JsonElement statusJsonElement = json.get("status");
        if (statusJsonElement != null && !statusJsonElement.isJsonNull()) {
            mStatus = statusJsonElement.getAsString();
        }
        JsonElement imageElement = json.get("image");
        if (imageElement != null && !imageElement.isJsonNull()) {
            mImage = context.deserialize(imageElement, ImageDetails.class);
        }

    }

    /**
     * (non-Javadoc)
     *
     * @see com.selvetor.android.myservices2.core.model.base.BaseEntityImpl#update(com.selvetor.android.myservices2.core.model.base.BaseEntity)
     */
    @Override
    public boolean update(BaseEntity updatedEntity) {
        MyServicesContact sourceProfile = (MyServicesContact) updatedEntity;
        mDisplayName = sourceProfile.getDisplayName();
        mGender = sourceProfile.getGender();
        mDateOfBirth = sourceProfile.getDateOfBirth();
        mMsisdn = sourceProfile.getMsisdn();
        mColor = sourceProfile.getColor();
        mBlocked = sourceProfile.isBlocked();
        mStatus = sourceProfile.getStatus();
        mImage = sourceProfile.getImage();
        mPhoneBookName = sourceProfile.getPhoneBookName();
        mUnKnown = sourceProfile.isUnKnown();
        return true;
    }

    /**
     * @return the own display name for the current user, otherwise the phone
     * book name if set, otherwise the msisdn
     */
    public String getDisplayName() {

        String myUserId = "";
        Profile profile = MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject();
        if (profile != null) {
            myUserId = profile.getSubscriptionId();
        }

        // Throws NullPointerException when mId was never set. When no profile is loaded, the id
        // never matches "", so the phone book name or msisdn is used.
        if (mId.equals(myUserId)) {
            return mDisplayName;

        } else {
            if (!MyServices2Utils.isEmpty(mPhoneBookName)) {
                return mPhoneBookName;
            } else {
                return mMsisdn;
            }
        }

    }

    /**
     * @param displayName the mDisplayName to set
     */
    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }


    /**
     * @return the mGender
     */
    public int getGender() {
        return mGender;
    }

    /**
     * @param gender the mGender to set
     */
    public void setGender(int gender) {
        this.mGender = gender;
    }

    /**
     * @return the mDateOfBirth
     */
    public LocalizedDate getDateOfBirth() {
        return mDateOfBirth;
    }

    /**
     * @param dateOfBirth the mDateOfBirth to set
     */
    public void setDateOfBirth(LocalizedDate dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    /**
     * @return the mMsisdn
     */
    public String getMsisdn() {
        return mMsisdn;
    }

    /**
     * @param msisdn the mMsisdn to set
     */
    public void setMsisdn(String msisdn) {
        this.mMsisdn = msisdn;
    }

    /**
     * @return the mColor
     */
    public int getColor() {
        return mColor;
    }

    /**
     * @param color the mColor to set
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * @return the mBlocked
     */
    public boolean isBlocked() {
        return mBlocked;
    }

    /**
     * @param blocked the mBlocked to set
     */
    public void setBlocked(boolean blocked) {
        this.mBlocked = blocked;
    }

    /**
     * @return the mStatus
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @param status the mStatus to set
     */
    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * @return the mImage
     */
    public ImageDetails getImage() {
        return mImage;
    }

    /**
     * @param image the mImage to set
     */
    public void setImage(ImageDetails image) {
        this.mImage = image;
    }

    /**
     * @return the mPhoneBookName
     */
    public String getPhoneBookName() {
        return mPhoneBookName;
    }

    /**
     * @param phoneBookName The name of the contact as present in the phone book
     */
    public void setPhoneBookName(String phoneBookName) {
        this.mPhoneBookName = phoneBookName;
    }

    public boolean isUnKnown() {
        return mUnKnown;
    }

    public void setUnKnown(boolean unKnown) {
        this.mUnKnown = unKnown;
    }

    public ContactInfo getContactInfo() {
        ContactInfo retObject = new ContactInfo();
        retObject.setId(this.getId());
        // Uses getDisplayName, so the name depends on the current profile and phone book name
        // rather than mDisplayName alone.
        retObject.setDisplayName(this.getDisplayName());
        retObject.addPhoneNumber(MyServices2Utils.removeIllegalCharactersFromNumber(this.getMsisdn()));
        return retObject;
    }


    @Override
    public void parse(JSONObject json) throws JSONException {

        // The msisdn is always taken from the outer object, before switching to the nested summary
        // when it is not null.
        if (json.isNull("contact_user_summary")) {
            mMsisdn = (json.getString("msisdn"));

        } else {
            mMsisdn = json.getString("msisdn");
            json = json.getJSONObject("contact_user_summary");
        }

        // Runs after the switch, so the base fields are parsed from the summary object when one is
        // present.
        super.parse(json);
        mDisplayName = json.getString("display_name");
        mGender = json.getInt("gender");
        String color = json.getString("color");
        mColor = Color.parseColor(String.format("#%s", color));
        mBlocked = json.getBoolean("blocked");

        if (!json.isNull("date_of_birth")) {
            mDateOfBirth = new LocalizedDate(json.getJSONObject("date_of_birth"));
        }

        if (!json.isNull("status")) {
            mStatus = json.getString("status");
        }

        if (!json.isNull("image")) {
            mImage = new ImageDetails(json.getJSONObject("image"));
        }


    }

    @Override
    public JsonObject toJson(JsonSerializationContext context) {
        JsonObject retObject = super.toJson(context);
        retObject.addProperty("msisdn", mMsisdn);
        retObject.addProperty("display_name", mDisplayName);
        retObject.addProperty("gender", mGender);
        // Parsing prepends the '#', so the color is written without it
        String color = String.format("%06X", 0xFFFFFF & mColor);
        retObject.addProperty("color", color);
        retObject.addProperty("blocked", mBlocked);

        if (mDateOfBirth != null) {
            retObject.add("date_of_birth", context.serialize(mDateOfBirth));
        }
        if (mStatus != null) {
            retObject.addProperty("status", mStatus);
        }
        if (mImage != null) {
            retObject.add("image", context.serialize(mImage));
        }

        return retObject;
    }
}
