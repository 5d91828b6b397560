package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.challenges.model.Challenge;

/**
 * The class MyDays contains list of MyDay and list of Challenge Object, It is
 * the main class for all the my day entities.
 */
public class MyDays extends BaseEntityImpl implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The list of My Day. */
	private Vector<MyDay> mMyDayList = new Vector<MyDay>();

	/** The list of Challenge. */
	private Vector<Challenge> mChallengeList = new Vector<Challenge>();

	/** The My Day bookmark entity list, empty when no bookmark array is given. */
	private MyDayBookmarkEntityList mBookmarkEntityList = new MyDayBookmarkEntityList();

	/**
	 * Allocates MyDays object by initiating it by JSONObject.
	 * 
	 * @param jsonObject
	 *            the JSON Object.
	 * @return the MyDays object
	 */
	public MyDays allocMyDays(JSONObject jsonObject) {
		// Returns null when the JSON is malformed, so the caller cannot tell that from an absent
		// object.
		MyDays retObject = null;
		try {
			retObject = initMyDays(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "MyDays : allocMyDays");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	/**
	 * @param jsonObject
	 *            the JSON Object
	 * @return MyDays Object.
	 * @throws JSONException
	 *             the JSON Exception.
	 */
	public static MyDays initMyDays(JSONObject jsonObject) throws JSONException {
		MyDays retObject = new MyDays();
		// Each list key is optional; an absent or JSON-null key leaves that list empty.
		if (!jsonObject
				.isNull("my_day_list")) {
			JSONArray list = jsonObject
					.getJSONArray("my_day_list");
			if (list != null) {
				MyDay myDay = null;
				JSONObject myDayJSON = null;
				for (int i = 0; i < list.length(); i++) {
					myDayJSON = list.getJSONObject(i);
					myDay = new MyDay().allocMyDay(myDayJSON);
					retObject.addMyDay(myDay);
				}
			}

		}
		if (!jsonObject
				.isNull("challenge_list")) {
			JSONArray list = jsonObject
					.getJSONArray("challenge_list");
			if (list != null) {
				Challenge challenge = null;
				JSONObject challengeJSON = null;
				for (int i = 0; i < list.length(); i++) {
					challengeJSON = list.getJSONObject(i);
					challenge = new Challenge().allocChallenge(challengeJSON);
					retObject.addChallenge(challenge);
				}
			}
		}
		if (!jsonObject
				.isNull("bookmark_list")) {
			JSONArray list = jsonObject
					.getJSONArray("bookmark_list");
			// createNewInstance returns null on a bad bookmark array, which leaves
			// mBookmarkEntityList null here.
			retObject.mBookmarkEntityList = MyDayBookmarkEntityList
					.createNewInstance(list);
		}
		return retObject;
	}

	/**
	 * Add my day to the list of my days
	 * 
	 * @param myDay
	 *            the my day to be added.
	 */
	public void addMyDay(MyDay myDay) {
		// Duplicate days are skipped using MyDay's equals; challenges and bookmarks are added
		// without this check.
		if (!this.mMyDayList.contains(myDay)) {
			mMyDayList.add(myDay);
		}

	}

	/**
	 * Adds the bookmark to the bookmark list
	 * 
	 * @param mybookmark
	 * the my day bookmark to be added
	 */
	public void addBookmark(MyDayBookmark mybookmark) {

		// Throws NullPointerException if a bad bookmark array left the list null.
		mBookmarkEntityList.addEntity(mybookmark);
	}

	/**
	 * Adds the challenge.
	 * 
	 * @param challenge
	 *            the challenge
	 */
	public void addChallenge(Challenge challenge) {
		this.mChallengeList.add(challenge);
	}

	/**
	 * Gets the my day list.
	 * 
	 * @return the my day list
	 */
	public Vector<MyDay> getMyDayList() {
		return mMyDayList;
	}

	/**
	 * Sets the my day list.
	 * 
	 * @param mMyDayList
	 *            the new list of my days
	 */
	public void setMyDayList(Vector<MyDay> mMyDayList) {
		this.mMyDayList = mMyDayList;
	}

	/**
	 * Gets the bookmark entity list.
	 * 
	 * @return the bookmark entity list
	 */
	public MyDayBookmarkEntityList getBookmarkEntityList() {
		return mBookmarkEntityList;
	}

	/**
	 * Gets the challenge list.
	 * 
	 * @return the challenge list
	 */
	public Vector<Challenge> getChallengeList() {
		return mChallengeList;
	}

	/**
	 * Sets the challenge list.
	 * 
	 * @param mChallengeList
	 *            the new challenge list
	 */
	public void setChallengeList(Vector<Challenge> mChallengeList) {
		this.mChallengeList = mChallengeList;
	}

	/**
	 * Update MyDays by another MyDays object.
	 * 
	 * @param updatedEntity
	 *            the the MyDays object.
	 * @return true, if successful
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		MyDays updatedObject = ((MyDays) updatedEntity);

		// Days and challenges are replaced by reference, so both objects share the same Vectors
		// afterwards, while bookmarks are merged through the list's own update.
		this.mMyDayList = updatedObject.getMyDayList();
		this.mChallengeList = updatedObject.getChallengeList();
		this.mBookmarkEntityList.update(updatedObject.getBookmarkEntityList());
		return true;
	}

}
