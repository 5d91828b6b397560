package veltetec.eoutreach.myday.model;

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

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;

/**
 * The class Passage containing Passage info. Implement Sharing and Searching.
 */
public class Passage extends BaseEntityImpl implements Serializable,
		SharableItem, SearchResultItem {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The identifier. */
	private String mId;

	/** The current translation index. */
	private int mCurrentTranslation = 0;
	/** The scriptures list. */
	private Vector<Scripture> mScriptures;
	
	/** The reference. */
	private String mReference;

	/** The Day title. */
	private String mDayTitle;

	/** The Day order. */
	private int mDayOrder;
	
	/** The meta data. */
	private transient Hashtable metaData;	
	
	/**
	 * Instantiates a new passage.
	 */
	public Passage() {

	}
	
	/**
	 * Allocates Passage Object with JsonData.
	 * @param jsonObject
	 * the JsonData passageObject.
	 * @return Passage object
	 */
	// Create Passage
	public Passage allocPassage(JSONObject jsonObject) {
		// Returns null on malformed JSON, so a caller adding the result to a list may add null.
		Passage retObject = null;
		try {
			retObject = initPassage(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Passage : allocPassage");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	/**
	 * Initiates Passage Object with JsonData.
	 * @param jsonObject
	 * the JsonData passageObject.
	 * @return Passage object
	 */
	public static Passage initPassage(JSONObject jsonObject)
			throws JSONException {
		Passage retObject = new Passage();
		// The day title and day order are not in the JSON and must be set by the caller before
		// sharing or searching.
		if (!jsonObject.isNull("id")) {
			retObject.mId = (jsonObject.getString("id"));
		}

		if (!jsonObject.isNull("scriptures")) {
			JSONArray list = jsonObject
					.getJSONArray("scriptures");
			if (list != null) {
				Scripture scripture = null;
				JSONObject scriptureJSON = null;
				for (int i = 0; i < list.length(); i++) {
					scriptureJSON = list.getJSONObject(i);
					scripture = new Scripture().allocScripture(scriptureJSON);
					retObject.addScripture(scripture);
				}
			}

		}
		if (!jsonObject.isNull("reference")) {
			retObject.mReference = (jsonObject
					.getString("reference"));
		}
		return retObject;

	}

	/**
	 * Add scripture to Scripture list.
	 * 
	 * @param scripture
	 *            the scripture.
	 */
	public void addScripture(Scripture scripture) {
		// The list is created lazily, so getScriptures stays null for a passage with no
		// scriptures.
		if (mScriptures == null) {
			mScriptures = new Vector<Scripture>();
		}

		mScriptures.add(scripture);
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
	 * Gets the scriptures.
	 * 
	 * @return the scriptures
	 */
	public Vector<Scripture> getScriptures() {
		return mScriptures;
	}
	
	/**
	 * Sets the scriptures.
	 * 
	 * @param mScriptures
	 *            the new scriptures
	 */
	public void setScriptures(Vector<Scripture> mScriptures) {
		this.mScriptures = mScriptures;
	}

	/**
	 * Gets the reference.
	 * 
	 * @return the reference
	 */
	public String getReference() {
		return mReference;
	}

	/**
	 * Sets the reference.
	 * 
	 * @param mReference
	 *            the new reference
	 */
	public void setReference(String mReference) {
		this.mReference = mReference;
	}

	/**
	 * Gets the current translation.
	 * 
	 * @return the current translation
	 */
	public int getCurrentTranslation() {
		return mCurrentTranslation;
	}

	/**
	 * Sets the current translation.
	 * 
	 * @param mCurrentTranslation
	 *            the new current translation
	 */
	public void setCurrentTranslation(int mCurrentTranslation) {
		this.mCurrentTranslation = mCurrentTranslation;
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
	 * @return the day order
	 */
	public int getDayOrder() {
		return mDayOrder;
	}

	/**
	 * Sets the day order.
	 * @param mDayOrder
	 * the new the day order.
	 */
	public void setDayOrder(int mDayOrder) {
		this.mDayOrder = mDayOrder;
	}

	/**
	 * Update this passage by another passage.
	 * 
	 * @param updatedEntity
	 *            the passage Object with the new data.
	 * @return true if the update itself successfully.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		Passage updatedObject = (Passage) updatedEntity;
		this.mId = updatedObject.getId();
		// The scripture Vector is shared by reference. mCurrentTranslation, the day title and the
		// day order are kept, so the current index must still be valid for the new list.
		this.mScriptures = updatedObject.getScriptures();
		this.mReference = updatedObject.getReference();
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
		// Email gets the HTML line break variant, and the other listed methods get plain text. Any
		// other method returns null.
		switch (sharingMethodEnum) {
		case TWITTER:
		case FACEBOOK:
		case DEVICE:
		case SMS:
			sharingContent = getSharingString();
			break;
		case EMAIL:
			sharingContent = getSharingStringWEB();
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
		
		Scripture scripture;
		if(mScriptures != null)
		{
			// mCurrentTranslation must be within range of the list, or Vector.get throws. An empty
			// non-null list also throws.
			scripture = mScriptures.get(mCurrentTranslation);
			if (!MyServices2Utils.isEmpty(scripture.getContent())) {
				data.append(scripture.getContent()).append("\n");
			}
			if (!MyServices2Utils.isEmpty(this.getReference())) {
				data.append(this.getReference());
			}

		}

		sharingContent.setTitle(mDayTitle);
		sharingContent.setBody(data.toString());
		return sharingContent;
	}

	/**
	 * Gets the sharing string web.
	 * 
	 * @return the sharing string web
	 */
	public SharingContent getSharingStringWEB() {
		SharingContent sharingContent = new SharingContent();
		StringBuilder data = new StringBuilder();
	
		Scripture scripture;
		if(mScriptures != null)
		{
			scripture = mScriptures.get(mCurrentTranslation);
			if (!MyServices2Utils.isEmpty(scripture.getContent())) {
				data.append(scripture.getContent()).append("<br />");
			}
			if (!MyServices2Utils.isEmpty(this.getReference())) {
				data.append(this.getReference());
			}

		}

		sharingContent.setTitle(mDayTitle);
		sharingContent.setBody(data.toString());
		return sharingContent;
	}

	
	// Start Searching Part
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selvetor.android.myservices2.core.search.model.SearchResultItem#
	 * getSearchResultItemName()
	 */
	@Override
	public String getSearchResultItemName() {

		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();

		// The localized day label is followed directly by the order with no space. For example,
		// with order 3 the result is the label, then "3", then " " and the title.
		return new StringBuilder().append(
				context.getString(R.string.day)).append(getDayOrder())
				.append(" ").append(getDayTitle()).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selvetor.android.myservices2.core.search.model.SearchResultItem#
	 * getSearchResultItemDescription()
	 */
	@Override
	public String getSearchResultItemDescription() {
		// Shows the current date each time it is called, not a date stored with the passage.
		String searchResultItemDescription = MyServices2Utils.getDateWithFormat(
				new Date(), "dd MMM yyyy");
		return searchResultItemDescription;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selvetor.android.myservices2.core.search.model.SearchResultItem#
	 * getSearchResultItemMetaData()
	 */
	@Override
	public Hashtable getSearchResultItemMetaData() {
		if (metaData == null) {
			metaData = new Hashtable();

		}
		return metaData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selvetor.android.myservices2.core.search.model.SearchResultItem#
	 * isMatchingSearchQuery(com.selvetor.android.myservices2.core.search.manager.
	 * SearchableContentManager, java.lang.String)
	 */
	@Override
	public boolean isMatchingSearchQuery(
			SearchableContentManager searchableContentManager,String searchQuery) {
		boolean isItemMatchQuery = false;
		Scripture scripture;
		if(mScriptures != null)
		{
			for(int i=0 ; i< mScriptures.size() ; i++){
				scripture= mScriptures.elementAt(i);
				if(scripture != null && scripture.getContent() != null ){
					// Matching is a case-insensitive substring test over every translation, and it
					// stops at the first hit. A null searchQuery throws.
					if((scripture.getContent()).toLowerCase().indexOf(searchQuery.toLowerCase()) != -1){
						isItemMatchQuery = true;
						return isItemMatchQuery;
					}
				}
				
			}
	
		}
		return isItemMatchQuery;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.search.model.SearchResultItem#isSearchOnServer
	 * ()
	 */
	@Override
	public boolean isSearchOnServer() {
		// Matching is done locally against the loaded scriptures.
		return false;
	}
	
	
	//End Searching Part 
}
