package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class MyDaysLocalized for localization of MyDays.
 */
public class MyDaysLocalized extends BaseEntityImpl implements Serializable

{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The locale identifier. */
	private String mLocaleId;

	/** The my days. */
	private MyDays mMyDays;

	/** The last opened day order. */
	private int mLastOpenedDayOrder;

	/**
	 * Instantiates a new my days localized.
	 */
	public MyDaysLocalized() {
		// Starts with an empty MyDays so the getters never return null before parsing.
		mMyDays = new MyDays();
	}

	// Create MyDaysLocalized
	public static MyDaysLocalized allocMyDaysLocalized(JSONObject jsonObject) {
		MyDaysLocalized retObject = null;
		try {
			retObject = initMyDaysLocalized(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "MyDaysLocalized : allocMyDaysLocalized");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	public static MyDaysLocalized initMyDaysLocalized(JSONObject jsonObject)
			throws JSONException {
		MyDaysLocalized retObject = new MyDaysLocalized();

		if (!jsonObject.isNull("locale_id")) {
			retObject.setLocaleId(jsonObject
					.getString("locale_id"));
		}
		if (!jsonObject.isNull("my_days")) {
			JSONObject myDaysJSON = jsonObject
					.getJSONObject("my_days");
			// A malformed my_days object makes allocMyDays return null, which replaces the default
			// and leaves getMyDays null.
			retObject.setMyDays(new MyDays().allocMyDays(myDaysJSON));
		}
		// If the key is absent, the last opened order stays 0.
		if (!jsonObject
				.isNull("last_opened_day_order")) {
			retObject
					.setLastOpenedDayOrder(jsonObject
							.getInt("last_opened_day_order"));
		}

		return retObject;

	}

	/**
	 * Gets the locale id.
	 * 
	 * @return the locale id
	 */
	public String getLocaleId() {
		return mLocaleId;
	}

	/**
	 * Sets the locale id.
	 * 
	 * @param mLocaleId
	 *            the new locale id
	 */
	public void setLocaleId(String mLocaleId) {
		this.mLocaleId = mLocaleId;
	}

	/**
	 * Gets the my days.
	 * 
	 * @return the my days
	 */
	public MyDays getMyDays() {

		return mMyDays;
	}

	/**
	 * Sets the my days.
	 * 
	 * @param mMyDays
	 *            the new my days
	 */
	public void setMyDays(MyDays mMyDays) {
		this.mMyDays = mMyDays;
	}

	/**
	 * Gets the last opened day order.
	 * 
	 * @return the last opened day order
	 */
	public int getLastOpenedDayOrder() {
		return mLastOpenedDayOrder;
	}

	/**
	 * Sets the last opened day order.
	 * 
	 * @param mLastOpenedDayOrder
	 *            the new last opened day order
	 */
	public void setLastOpenedDayOrder(int mLastOpenedDayOrder) {
		this.mLastOpenedDayOrder = mLastOpenedDayOrder;
	}

	/**
	 * Adds the days, challenges and bookmarks of another MyDaysLocalized
	 * to this one.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		MyDaysLocalized updatedObject = ((MyDaysLocalized) updatedEntity);

		// This merges rather than replaces: days go through addMyDay's duplicate check, while
		// challenges and bookmarks are appended even if already present.
		for (int i = 0; i < updatedObject.getMyDays().getMyDayList().size(); i++) {
			getMyDays().addMyDay(
					updatedObject.getMyDays().getMyDayList().elementAt(i));
		}
		for (int i = 0; i < updatedObject.getMyDays().getChallengeList().size(); i++) {
			getMyDays().addChallenge(
					updatedObject.getMyDays().getChallengeList().elementAt(i));
		}
		for (int i = 0; i < updatedObject.getMyDays()
				.getBookmarkEntityList().getEntities().size(); i++) {
			getMyDays().addBookmark(
					(MyDayBookmark) updatedObject.getMyDays()
							.getBookmarkEntityList().getEntities().get(i));
		}
		
		return true;
	}
	
	/**
	 * Gets the object of MyDay by its DayOrder.
	 * @param dayOrder
	 * the myday day order.
	 * @return MyDay
	 */
	public MyDay getMyDayByDayOrder(int dayOrder) {

		if (mMyDays != null && mMyDays.getMyDayList() != null
				&& mMyDays.getMyDayList().size() > 0) {

			for (int i = 0; i < mMyDays.getMyDayList().size(); i++) {
				MyDay day = mMyDays.getMyDayList().elementAt(i);
				if (day.getOrder() == dayOrder)
					return day;

			}
		}
		return null;
	}

	/**
	 * Gets the object of MyDay by its DayID.
	 * @param dayId
	 * the myday day ID.
	 * @return MyDay
	 */
	public MyDay getDayByDayId(String dayId) {

		if (mMyDays != null && mMyDays.getMyDayList() != null
				&& mMyDays.getMyDayList().size() > 0) {
			
			for (int i = 0; i < mMyDays.getMyDayList().size(); i++) {
				
				MyDay day = mMyDays.getMyDayList().elementAt(i);
				// Every stored day needs a non-null id.
				if (day.getId().equals(dayId))
					return day;
			}
		}
		return null;
	}

	// Returns the index of the last day with the given order, 0 if there is none
	public int getDayIndexByDayOrder(int dayOrder) {
		int index = 0;

		if (mMyDays != null && mMyDays.getMyDayList() != null
				&& mMyDays.getMyDayList().size() > 0) {

			for (int i = 0; i < mMyDays.getMyDayList().size(); i++) {
				MyDay day = mMyDays.getMyDayList().elementAt(i);
				// The loop has no break, so the last match wins. A match at index 0 and no match
				// both return 0, so the result cannot show absence.
				if (day.getOrder() == dayOrder)
					index = i;

			}
		}
		return index;
	}

}
