package veltetec.eoutreach.verse.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Verses extends BaseEntityImpl implements Serializable{

	private static final long serialVersionUID = 1L;

	/** Vector of verses objects **/
	private Vector<Verse> mVerseList;	
	
	/**
	 * @return the verseList
	 */
	public Vector<Verse> getVerseList() {
		return mVerseList;
	}

	/**
	 * @param verseList the verseList to set
	 */
	public void setVerseList(Vector<Verse> verseList) {
		mVerseList = verseList;
	}

	public Verses() {
	}
	
	/**
	 * Allocates a Verses object from the given JSON, returning null if parsing fails
	 * 
	 * @param jsonObject
	 *            JSON which will be used to build the Verses object
	 * @return Verses object parsed from the JSON, or null on parse failure
	 */
	public static Verses allocVerses(JSONObject jsonObject) {

		// Returns null only on a JSONException in the list itself; bad single verses are handled
		// inside.
		Verses retObject = null;
		try {
			retObject = initVerses(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "Verses : allocVerses");
			e.printStackTrace();
		}
		if (retObject == null) {
			retObject = null;
			System.gc();
		}
		return retObject;
	}
	
	/**
	 * Init function to initialize Verses object by parsing from JSON
	 * @param jsonObject JSON with the information
	 * @return Verses initialized object
	 */
	public static Verses initVerses(JSONObject jsonObject)
			throws JSONException {
		
		Verses retObject = new Verses();

		//parse the json
		if (!jsonObject.isNull("verse_list")){
			// getJSONArray throws rather than returning null, so the null check below never drops
			// anything.
			JSONArray verseList = jsonObject.getJSONArray("verse_list");
			if( verseList != null){
				for(int i=0; i< verseList.length(); i++){
					JSONObject jsonVerse = verseList.getJSONObject(i);
					// allocVerse returns null for an unparsable entry, and that null is still
					// added once to the list.
					Verse verse = new Verse().allocVerse(jsonVerse);
					retObject.addVerse(verse);					
				}
			}
		}
		
		return retObject;
	}

	/**
	 * Add a verse to the collection if it is not already contained
	 * 
	 * @param pVerse
	 *            Verse object to be added to the verses list
	 */
	public void addVerse(Verse pVerse) {
		// The list is created lazily, so getVerseList stays null for a JSON without "verse_list".
		if (mVerseList == null) {
			mVerseList = new Vector<Verse>();
		}
		// contains uses equals; unless BaseEntityImpl overrides it, only the same instance counts
		// as a duplicate. The linear scan makes a bulk add quadratic.
		if (!mVerseList.contains(pVerse)) {
			mVerseList.add(pVerse);
		}
	}
	
	/**
     * Adds the verses of the passed object to this list
     * 
     * @param pUpdatedObj
     *            The verses object whose verses need to be added to the
     *            verses list
     */
	@Override
	public boolean update(BaseEntity pUpdatedObj) {
		Verses pUpdatedVerses = (Verses)pUpdatedObj;
        // An incoming object with no list adds nothing, because getVerseList would then be null.
        if (pUpdatedVerses.getVerseList() == null) {
            return true;
        }
        for (int i = 0; i < pUpdatedVerses.getVerseList().size(); i++) {
        	addVerse(pUpdatedVerses.getVerseList()
                    .elementAt(i));
        }
		return true;
	}

}
