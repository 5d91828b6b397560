package veltetec.eoutreach.verse.model;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.DateLocalized;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.model.Passage;
import veltetec.eoutreach.myday.model.Scripture;

/**
 * One day's verse: a passage, its date, and the id and flag used when scheduling its alarm
 * notification.
 */
public class Verse extends BaseEntityImpl implements Serializable, SearchResultItem,
        SharableItem{

    private static final long serialVersionUID = 1L;

    /** Passage object **/
    private Passage mPassage;
    /** Date object **/
    private DateLocalized mDate;
    private int mPendingIntentId;
    private boolean mHasScheduled;

    /** Hashtable for meta data attached to this object **/
	private transient Hashtable metaData;

	public Verse() {
	}

	/**
	 * Allocates a Verse object from the given JSON, returning null if parsing fails
	 * @param jsonObject
	 *            JSON which will be used to build the Verse object
	 * @return Verse object parsed from the JSON, or null on parse failure
	 */
	public Verse allocVerse(JSONObject jsonObject) {

		// Returns null on a JSONException; a null passage or date is not an error and leaves that
		// field null.
		Verse retObject = null;
		try {
			retObject = initVerse(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Verse : allocVerse");
			e.printStackTrace();
		}
		if (retObject == null) {
			retObject = null;
			System.gc();
		}
		return retObject;
	}
	
	/**
	 * Init function to initialize Verse object by parsing from JSON
	 * @param jsonObject JSON with the information
	 * @return Verse initialized object
	 */
	public static Verse initVerse(JSONObject jsonObject)
			throws JSONException {
		
		Verse retObject = new Verse();
		
		//1- get the passage
		if(!jsonObject.isNull("passage")){
			JSONObject passageJSON = jsonObject.getJSONObject("passage");
			// When "passage" is missing or JSON null, mPassage stays null and the search name will
			// dereference it.
			retObject.mPassage = new Passage().allocPassage(passageJSON);
		}
		
		//2 - get the date set it as DateLocalized object
		if(!jsonObject.isNull("date"))
			retObject.mDate = DateLocalized.parseDateLocalized(jsonObject.getJSONObject("date"),"yyyyMMddHHmmss");
		//3- Create a random int to be used with alarm
		UUID idOne = UUID.randomUUID();
		// The hash of a random UUID spreads over the whole int range, negatives included, so two
		// verses can collide on the same id.
		retObject.mPendingIntentId = idOne.hashCode();
		//4- init the alarm to false at first start
		retObject.mHasScheduled =false;
		
		return retObject;
	}

	/**
	 * @return the Passage
	 */
	public Passage getPassage() {
		return mPassage;
	}

	/**
	 * @param passage the Passage to set
	 */
	public void setPassage(Passage passage) {
		mPassage = passage;
	}

	/**
	 * @return the Date
	 */
	public DateLocalized getDate() {
		return mDate;
	}

	/**
	 * @param date the Date to set
	 */
	public void setDate(DateLocalized date) {
		mDate = date;
	}

	/**
	 * @return the PendingIntentId
	 */
	public int getPendingIntentId() {
		return mPendingIntentId;
	}

	/**
	 * @param pendingIntentId the PendingIntentId to set
	 */
	public void setPendingIntentId(int pendingIntentId) {
		mPendingIntentId = pendingIntentId;
	}

	/**
	 * @return the HasScheduled
	 */
	public boolean isHasScheduled() {
		return mHasScheduled;
	}

	/**
	 * @param hasScheduled the HasScheduled to set
	 */
	public void setHasScheduled(boolean hasScheduled) {
		mHasScheduled = hasScheduled;
	}
	
	/*
     * Sets the verse details with the passed one
     */
	@Override
	public boolean update(BaseEntity pUpdatedObj) {
		// Throws ClassCastException if given any other entity. Only passage and date are copied;
		// the alarm id and scheduled flag stay as they were.
		Verse updatedVerse = (Verse) pUpdatedObj;
        mPassage = updatedVerse.getPassage();
        mDate = updatedVerse.getDate();
		return true;
	}

	@Override
	public String getSearchResultItemName() {
		// Needs a non-null passage; a verse parsed without "passage" fails here.
		return mPassage.getReference();
	}

	@Override
	public String getSearchResultItemDescription() {
		// A verse parsed without "date" has an empty description.
		return mDate != null ? mDate.getDateLocalized() : "";
	}

	@Override
	public Hashtable getSearchResultItemMetaData() {
        if (metaData == null) {
            metaData = new Hashtable();
        }
        return metaData;
	}

	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager pQueryManager,
			String pSearchQuery) {
		boolean isMatching = false;
        // A verse without a passage never matches a search.
        if (mPassage != null) {
            isMatching = mPassage
                    .isMatchingSearchQuery(pQueryManager, pSearchQuery);
        }
        if (isMatching) {
            return true;
        }

        return isMatching;
	}
	
	@Override
    public boolean isSearchOnServer() {
        return false;
    }

	@Override
    public SharingContent getSharableContent(SharingMethod.SharingMethodEnum pShareOption) {
        SharingContent retObject = null;
        // Any option not listed yields null, so callers must handle a missing sharing content.
        switch (pShareOption) {
			case SMS:
			case FACEBOOK:
			case TWITTER:
			case DEVICE:
				retObject = getSharingString();
				break;
			case EMAIL:
					retObject = getSharingStringWEB();
				break;
			default:
				break;
		}
        
        return retObject;
	}
	
	/**
	 * Returns the content of the Verse in strings
	 * and will be used for sms, facebook, twitter and device sharing
	 */
	
	public SharingContent getSharingString(){
		SharingContent retObject = new SharingContent();
        StringBuilder sb = new StringBuilder();
        
        
        //1- Get The Scripture
        if (mPassage != null && mPassage.getScriptures() != null) {
        	// Looks up the scripture by the current translation; a missing entry gives null and
        	// its content is skipped.
        	Scripture scripture = mPassage.getScriptures().get(mPassage.getCurrentTranslation());
        	if (scripture != null && !MyServices2Utils.isEmpty(scripture.getContent())) {
                sb.append(scripture.getContent()).append('\n');
            }
        	            
          //2- Get the Reference
            if (!MyServices2Utils.isEmpty(mPassage.getReference())) {
                sb.append(mPassage.getReference());
            }
        }
        
        retObject.setBody(sb.toString());
		return retObject;
	}
	
	/**
	 * HTML variant for email, with "<br />" as the line break, plus a title such as
	 * "<todays_message_title>-2024-03-05" built from mDate.
	 */
	public SharingContent getSharingStringWEB(){
		Context mContext = MyServices2Controller.getInstance().getApplicationContext();
				
		SharingContent retObject = new SharingContent();
		StringBuilder sb = new StringBuilder();

		// 1- Get The Scripture
		if (mPassage != null && mPassage.getScriptures() != null) {
			Scripture scripture = mPassage.getScriptures().get(mPassage.getCurrentTranslation());
			if (scripture != null && !MyServices2Utils.isEmpty(scripture.getContent())) {
				sb.append(scripture.getContent()).append("<br />");
			}

			// 2- Get Reference
			if (!MyServices2Utils.isEmpty(mPassage.getReference())) {
				sb.append(mPassage.getReference());
			}
		}
		// 3- set the title of the sharing
		retObject.setTitle(new StringBuilder(mContext.getResources().getString(R.string.todays_message_title)).append(mDate == null ? "" : "-" +
	                MyServices2Utils.getDateWithFormat(mDate.getValue(), "yyyy-MM-dd")).toString());
		// 4- set the the body 
		retObject.setBody(sb.toString());
		
		return retObject;
	}
}
