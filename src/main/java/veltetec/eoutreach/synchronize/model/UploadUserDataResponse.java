/*
 * Parses the JSON reply to a user-data upload into the last opened day order and two maps from
 * "crn" to "id", one for bookmarks and one for user challenges. Callers use createNewInstance,
 * which runs initUploadUserDataResponse on a new object and returns null if parsing throws. Each
 * map stays null when its array is absent from the reply. The version info is never read from JSON
 * and is set only through its setter.
 */
package veltetec.eoutreach.synchronize.model;

import com.selvetor.android.utils.model.VersionInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUserDataResponse {

  private VersionInfo mVersionInfo;
  
  private String mLastOpenedDayOrder;
  
  private Map<String, String> mUserChallengesCRNIdMap;
  
  private Map<String, String> mBookmarksCRNIdMap;
  
  /**
   * Returns either a fully parsed object or null, never a partly filled one, so callers must check
   * for null before reading any getter.
   */
  public static UploadUserDataResponse createNewInstance(JSONObject jsonObject) {
    
    UploadUserDataResponse retObj = new UploadUserDataResponse();
    
    try {
      retObj.initUploadUserDataResponse(jsonObject);
    }
    catch (JSONException e) {
      e.printStackTrace();
      retObj = null;
      System.gc();
    }
    
    return retObj;
  }
  public void initUploadUserDataResponse(JSONObject jsonObject) throws JSONException{
   
    // getString throws JSONException when this key is missing, so the day order is required while
    // both arrays below are optional.
    mLastOpenedDayOrder = jsonObject.getString("last_opened_day_order");
    
    String key = null;
    String value = null;
    JSONObject bookmarokEntry;
    
    // Each array element must be an object with "crn" and "id" strings, or the whole parse fails.
    // A repeated crn keeps the last id: entries {crn A, id 1} then {crn A, id 2} leave A mapped to
    // 2.
    JSONArray bookmarksArray = jsonObject.optJSONArray("bookmarks_crn_id_map");
    if(bookmarksArray != null){
      mBookmarksCRNIdMap = new HashMap<String, String>();
      for(int i = 0; i < bookmarksArray.length(); i++){
        bookmarokEntry = bookmarksArray.getJSONObject(i);
        key = bookmarokEntry.getString("crn"); //TODO: use Static Strings ONLY
        value = bookmarokEntry.getString("id");
        mBookmarksCRNIdMap.put(key, value);
      }
    }
    
    JSONObject userChallengeEntry;
    JSONArray challengesArray = jsonObject.optJSONArray("user_challenges_crn_id_map");
    if(challengesArray != null){
      mUserChallengesCRNIdMap = new HashMap<String, String>();
      for(int i = 0; i < challengesArray.length(); i++){
        userChallengeEntry = challengesArray.getJSONObject(i);
        key = userChallengeEntry.getString("crn");   //TODO: use Static Strings ONLY
        value = userChallengeEntry.getString("id");
        mUserChallengesCRNIdMap.put(key, value);
      }
    }
    
  }
  public VersionInfo getVersionInfo() {
    return mVersionInfo;
  }
  
  public void setVersionInfo(VersionInfo mVersionInfo) {
    this.mVersionInfo = mVersionInfo;
  }
  
  public String getLastOpenedDayOrder() {
    return mLastOpenedDayOrder;
  }

  public void setLastOpenedDayOrder(String lastOpenedDayOrder) {
    mLastOpenedDayOrder = lastOpenedDayOrder;
  }
  
  public Map<String, String> getUserChallengesCRNIdMap() {
    return mUserChallengesCRNIdMap;
  }
  
  public void setUserChallengesCRNIdMap(Map<String, String> userChallengesCRNIdMap) {
    mUserChallengesCRNIdMap = userChallengesCRNIdMap;
  }
  
  public Map<String, String> getBookmarksCRNIdMap() {
    return mBookmarksCRNIdMap;
  }
  
  public void setBookmarksCRNIdMap(Map<String, String> bookmarksCRNIdMap) {
    mBookmarksCRNIdMap = bookmarksCRNIdMap;
  }

  
}
