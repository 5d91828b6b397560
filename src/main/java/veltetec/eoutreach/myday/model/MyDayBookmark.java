/*
 * Represents a user bookmark on a day's content that can be built from JSON, written back to JSON,
 * shared and searched locally. createNewInstance parses through initMyDayBookmarkEntity, where
 * client reference number, day id, content and type are required, and id, source content id and
 * operation are optional. The creation date is set at parse time, not read from the JSON.
 * prepareTitle has to run before sharing or searching, because it builds mTitle from the day's
 * order and a label for the type, and isMatchingSearchQuery dereferences that title.
 */
package veltetec.eoutreach.myday.model;

import android.content.Context;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;

public class MyDayBookmark extends BaseEntityImpl implements Serializable
        , SharableItem, SearchResultItem {
    private static final long serialVersionUID = 9081318317796777091L;
    private String mClientRefNum;
    private String mMyDayID;
    private String mSourceContentID;
    private String mContent;
    private OperationType mOperation;
    private MyDayBookmarkType mType;
    /**
     * Set to the parse time in initMyDayBookmarkEntity and never written by getJsonObject, so it
     * does not survive a JSON round trip.
     */
    private Date mCreationDate;

    /**
     * Filled by prepareTitle and neither parsed nor serialized, so it is null until prepareTitle
     * runs.
     */
    private String mTitle;
    
    /**
     * Used as both key and value in the search metadata to mark a hit as a bookmark.
     */
    public static final String SEARCH_RESULT_TYPE_BOOKMARK = "bookmark";
    /**
     * Metadata key under which a match stores its MyDayBookmarkType.
     */
    public static final String BOOKMARK_TYPE = "bookmark_type";

    /**
     * Transient, so a deserialized bookmark starts with null metadata, and
     * getSearchResultItemMetaData creates a new table on demand.
     */
    private transient Hashtable metaData;
    
    /**
     * Returns null instead of a half-filled bookmark when parsing throws, for example for a JSON
     * object without my_day_id.
     */
    public static MyDayBookmark createNewInstance(JSONObject jsonObject){
        MyDayBookmark retObj = new MyDayBookmark();
        try {
            retObj.initMyDayBookmarkEntity(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("Info","MyDayBookmark : createNewInstance");
            retObj = null;
            System.gc();
        }
        return retObj;
    }

    private void initMyDayBookmarkEntity(JSONObject jsonObject)throws JSONException{
        if (!jsonObject.isNull("id")) {
            mId = jsonObject.getString("id");
        }

        // These three keys are read without an isNull check, so a missing key throws a
        // JSONException and createNewInstance returns null.
        mClientRefNum = jsonObject.getString("client_reference_number");
        mMyDayID = jsonObject.getString("my_day_id");
        mContent = jsonObject.getString("content");
        if(!jsonObject.isNull("source_content_id")){
            mSourceContentID = jsonObject.getString("source_content_id");
        }
        // type is required, but a number outside 0 to 3 does not throw; it leaves mType null.
        int typeInt = jsonObject.getInt("type");
        mType = MyDayBookmarkType.typeForValue(typeInt);

        // Operation is optional; when it is absent mOperation stays null and getJsonObject leaves
        // it out.
        if(!jsonObject.isNull("operation_type")){
            int operationInt = jsonObject.getInt("operation_type");
            mOperation = OperationType.getOperationType(operationInt);
        }

        mCreationDate = new Date();
    }

    /**
     * Writes only the non-null fields, under the same keys initMyDayBookmarkEntity reads, with
     * type and operation as their int codes; title and creation date are left out.
     */
    public JSONObject getJsonObject()throws JSONException{
        JSONObject jsonObject = new JSONObject();
        if(mId != null){
            jsonObject.put("id", mId);
        }
        if(mClientRefNum != null){
            jsonObject.put("client_reference_number", mClientRefNum);
        }
        if(mMyDayID != null){
            jsonObject.put("my_day_id", mMyDayID);
        }
        if(mContent != null){
            jsonObject.put("content", mContent);
        }
        if(mType != null){
            jsonObject.put("type", mType.getValue());
        }
        if(mSourceContentID != null){
            jsonObject.put("source_content_id", mSourceContentID);
        }
        if(mOperation != null){
            jsonObject.put("operation_type", mOperation.getValue());
        }
        return jsonObject;
    }

    public String getClientRefNum() {
        return mClientRefNum;
    }

    public void setClientRefNum(String mClientRefNum) {
        this.mClientRefNum = mClientRefNum;
    }

    public String getMyDayID() {
        return mMyDayID;
    }

    public void setMyDayID(String mMyDayID) {
        this.mMyDayID = mMyDayID;
    }

    public String getSourceContentID() {
        return mSourceContentID;
    }

    public void setSourceContentID(String mSourceContentID) {
        this.mSourceContentID = mSourceContentID;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    @Override
    public OperationType getOperation() {
        return mOperation;
    }

    public void setOperation(OperationType mOperation) {
        this.mOperation = mOperation;
    }

    public MyDayBookmarkType getType() {
        return mType;
    }

    public void setType(MyDayBookmarkType mType) {
        this.mType = mType;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    /**
     * Runs only while the title is null, so a title that is already set is kept. Example: for a
     * day of order 5 and type VERSE, bookmarks_title is formatted with "5" and the verse string.
     * It relies on getDayByDayId returning a day for mMyDayID.
     */
    public void prepareTitle(Context context, MyDaysManager manager) {
        if(mTitle == null){
            int dayNumber = manager.getDayByDayId(mMyDayID).getOrder();
            String source = bookmarkSource(context);
            // Concatenating with "" passes the day order as a string argument.
            mTitle = context.getString(R.string.bookmarks_title, "" + dayNumber, source);
        }
    }

    public String getTitle(){
        return this.mTitle;
    }

    private String bookmarkSource(Context context) {
        String string = null;
        // An unknown parsed type leaves mType null, and then the source is left empty.
        if (mType == null) {
            return "";
        }
        switch (mType) {
            case BIBLE:
                string = context.getString(R.string.bible);
                break;
            case VERSE:
                string = context.getString(R.string.verse);
                break;
            case PRAYER_AND_SAYING:
                string = context.getString(R.string.quotes_and_prayer);
                break;
            case MEDITATION:
                string = context.getString(R.string.meditation);
                break;
            default:
                string = null;
                break;
        }
        return string;
    }


    /**
     * Each constant carries the int code used in JSON. typeForValue is the inverse of getValue and
     * returns null for any other code, such as 4.
     */
    public static enum MyDayBookmarkType{
        BIBLE (0),
        VERSE (1),
        PRAYER_AND_SAYING (2),
        MEDITATION (3);

        private int value;
        private MyDayBookmarkType(int v){
            this.value = v;
        }
        public int getValue(){
            return value;
        }

        public static MyDayBookmarkType typeForValue(int v){
            MyDayBookmarkType type = null;
            switch (v) {
                case 0:
                    type = BIBLE;
                    break;
                case 1:
                    type = VERSE;
                    break;
                case 2:
                    type = PRAYER_AND_SAYING;
                    break;
                case 3:
                    type = MEDITATION;
                    break;
                default:
                    type = null;
                    break;
            }
            return type;
        }
    }

    @Override
    public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption){
        SharingContent sharingContent = null;

        // Email gets the variant with br tags and the other listed methods get the newline
        // variant; any method not listed yields null.
        switch (shareOption) {
            case SMS:
            case FACEBOOK:
            case TWITTER:
            case DEVICE:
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
     * Example: title T and content C give T, two newlines, C, two newlines. Each part and its
     * trailing newlines are dropped when it is empty, so an empty title and content give an empty
     * body.
     */
    public SharingContent getSharingString(){
        SharingContent content = new SharingContent();
        StringBuilder data = new StringBuilder();

        if(! MyServices2Utils.isEmpty(mTitle)){
            data.append(mTitle).append("\n\n");
        }
        if(! MyServices2Utils.isEmpty(mContent)){
            data.append(mContent).append("\n\n");
        }
        content.setTitle(mTitle);
        content.setBody(data.toString());

        return content;
    }

    /**
     * Same layout as getSharingString, with two br tags after each part in place of the blank
     * lines.
     */
    public SharingContent getSharingStringWEB(){
        SharingContent content = new SharingContent();
        StringBuilder data = new StringBuilder();

        if(! MyServices2Utils.isEmpty(mTitle)){
            data.append(mTitle).append("<br/><br/>");
        }
        if(! MyServices2Utils.isEmpty(mContent)){
            data.append(mContent).append("<br/><br/>");
        }
        content.setTitle(mTitle);
        content.setBody(data.toString());

        return content;
    }

    /**
     * Throws ClassCastException for a non-bookmark. The title and creation date are kept. Only
     * the source's server id is copied into mId, never its client reference number.
     */
    @Override
    public boolean update(BaseEntity updatedEntity) {
        MyDayBookmark updateBookmark = (MyDayBookmark) updatedEntity;
        mId = updateBookmark.mId;
        mClientRefNum = updateBookmark.getClientRefNum();
        mMyDayID = updateBookmark.getMyDayID();
        mType = updateBookmark.getType();
        mSourceContentID = updateBookmark.getSourceContentID();
        mContent = updateBookmark.getContent();
        mOperation = updateBookmark.getOperation();
        return true;
    }

	@Override
	public String getSearchResultItemName() {
		return mTitle;
	}

	@Override
	public String getSearchResultItemDescription() {
		return mContent;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Hashtable getSearchResultItemMetaData() {
		// Created on first use, so the first call after construction or deserialization allocates
		// an empty table that later matches fill.
		if (this.metaData == null)
			this.metaData = new Hashtable();
		return this.metaData;
	}
	
	/**
	 * mContent and mTitle must be non-null: prepareTitle has to run before searching. A match
	 * records the result kind, and the bookmark type when known, in the metadata.
	 */
	@Override
	public boolean isMatchingSearchQuery(
			SearchableContentManager contentManager, String searchQuery) {
		
		// Lower-cases both sides, so a query "Grace" matches content containing "grace"; content
		// is checked before the title.
		if (mContent.toLowerCase().indexOf(searchQuery.toLowerCase()) != -1
				|| mTitle.toLowerCase().indexOf(searchQuery.toLowerCase()) != -1) {
			this.getSearchResultItemMetaData().put(SEARCH_RESULT_TYPE_BOOKMARK,	SEARCH_RESULT_TYPE_BOOKMARK);
			if (mType != null)
				this.getSearchResultItemMetaData().put(BOOKMARK_TYPE, mType);
			return true;
		}
		else
			return false;
	}
	
	@Override
	public boolean isSearchOnServer() {
		// Bookmarks are matched only on the device, through isMatchingSearchQuery.
		return false;
	}

	// Unsynced bookmarks have no server id yet and are identified by their client reference number
	@Override
	public String getId() {
		return (mId != null) ? mId : mClientRefNum;
	}

    /**
     * True only once a server id is present.
     */
    public boolean isSynced(){
        return (mId != null) ? true : false;
    }
}
