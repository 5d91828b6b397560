package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class PrayerAndSaying containing day data (prayer / sayings ...).
 */
public class PrayerAndSaying extends BaseEntityImpl implements Serializable,SharableItem{


	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The identifier. */
	private String mId;

	/** The Day title. */
	private String mDayTitle;

	/** The Day Order. */
	private int mDayOrder;

	/** The content. */
	private String mContent;
	
	/**
	 * Allocates PrayerAndSaying Object with JsonData.
	 * @param jsonObject
	 * the JsonData PrayerAndSayingObject.
	 * @return PrayerAndSaying object
	 */
	// Create PrayerAndSaying
	public PrayerAndSaying allocPrayerAndSaying(JSONObject jsonObject) {
		// Returns null on malformed JSON instead of passing the exception on.
		PrayerAndSaying retObject = null;
		try {
			retObject = initPrayerAndSaying(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "PrayerAndSaying : allocPrayerAndSaying");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	/**
	 * Initiates PrayerAndSaying Object with JsonData.
	 * @param jsonObject
	 * the JsonData PrayerAndSayingObject.
	 * @return PrayerAndSaying object
	 */
	public static PrayerAndSaying initPrayerAndSaying(JSONObject jsonObject)
			throws JSONException {
		// Only the id and content come from JSON; the day title and order default to null and 0
		// until the caller sets them.
		PrayerAndSaying retObject = new PrayerAndSaying();
		if (!jsonObject
				.isNull("id")) {
			retObject.mId = jsonObject.getString("id");
		}
		if (!jsonObject
				.isNull("content")) {
			retObject.mContent = jsonObject.getString("content");
		}

		return retObject;
	}

	/**
	 * Gets the identifier.
	 * 
	 * @return the identifier
	 */
	@Override
	public String getId() {
		return mId;
	}

	/**
	 * Sets the identifier.
	 * 
	 * @param mId
	 *            the new identifier
	 */
	@Override
	public void setId(String mId) {
		this.mId = mId;
	}

	/**
	 * Gets the day title.
	 * 
	 * @return the day title
	 */
	public String getDayTitle() {
		return mDayTitle;
	}

	/**
	 * Sets the day title.
	 * 
	 * @param mDayTitle
	 *            the new day title
	 */
	public void setDayTitle(String mDayTitle) {
		this.mDayTitle = mDayTitle;
	}

	/**
	 * Gets the day order.
	 * 
	 * @return the day order
	 */
	public int getDayOrder() {
		return mDayOrder;
	}

	/**
	 * Sets the day order.
	 * 
	 * @param mDayOrder
	 *            the new day order
	 */
	public void setDayOrder(int mDayOrder) {
		this.mDayOrder = mDayOrder;
	}

	
	/**
	 * Gets the content.
	 * @return the content
	 */
	public String getContent() {
		return mContent;
	}
	
	/**
	 * Sets the content.
	 * @param mContent
	 * the new day content
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
	}
	
	/**
	 * Update this PrayerAndSaying by another PrayerAndSaying.
	 * 
	 * @param updatedEntity
	 *            the PrayerAndSaying Object with the new data.
	 * @return true if the update itself successfully.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		PrayerAndSaying updatedObject = (PrayerAndSaying) updatedEntity;
		this.mId = updatedObject.getId();
		// The day title and order are kept from this object and not copied from the update.
		this.mContent=updatedObject.getContent();
		return true;
	}
	
	//Sharing Part
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.share.model.SharableItem#getSharableContent
	 * (java.lang.Enum)
	 */
	@Override
	public SharingContent getSharableContent(
			SharingMethod.SharingMethodEnum sharingMethodEnum) {

		SharingContent sharingContent = null;

		// Unlike Passage, email also gets the plain text; a method that is not listed yields null.
		switch (sharingMethodEnum) {
		case TWITTER:
		case FACEBOOK:
		case DEVICE:
		case EMAIL:
		case SMS:
			sharingContent = getSharingString();
			break;

		default:
			break;
		}
		return sharingContent;
	}

	
	
	/**
	 * Gets the sharing string.
	 * 
	 * @return the sharing string
	 */
	public SharingContent getSharingString() {
		SharingContent sharingContent = new SharingContent();
		StringBuilder data = new StringBuilder();

		// An empty or missing content gives an empty body, not null, while the title may still be
		// null.
		if (!MyServices2Utils.isEmpty(this.mContent)) {
			data.append(this.mContent);
		}


		sharingContent.setTitle(this.mDayTitle);
		sharingContent.setBody(data.toString());
		return sharingContent;
	}

	
	
}
