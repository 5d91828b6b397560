/*
 * Keeps an ordered list of daily content items fetched from a server, tracks which day is current
 * and whether it has been opened, and holds the user's bookmarks. Requests are built by the proxy
 * and dispatched; processResponse routes each reply to a handler that merges it into
 * mMyDaysLocalized, writes it to the persisted cache and saves the file. The current order, last
 * date and opened flag live in fields and are mirrored under their own cache keys, so
 * loadPersistentDataFromFile must run before the getters mean anything. The class also answers
 * local and server searches and opens the matching screen. A locale-change broadcast drops the
 * stored days and bookmarks.
 */
package veltetec.eoutreach.myday.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Constants;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Profile;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.serverproxy.EMERequestCache;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.controller.YBappProxyImp;
import veltetec.eoutreach.controller.YBappUtils;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDayBookmark;
import veltetec.eoutreach.myday.model.MyDayBookmarkEntityList;
import veltetec.eoutreach.myday.model.MyDaysLocalized;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;
import veltetec.eoutreach.synchronize.model.UploadUserDataResponse;

public class MyDaysManager extends MyServices2CoreManager implements SearchableContentManager{
	
	/**
	 * Values 0 to 4 index the myday_intent string-array resource in openSearchResultItem and are
	 * also sent as the INDEX extra, so each must match its entry's position in that array.
	 */
	public static final int BIBLE = 0;
	public static final int VERSE = 1;
	public static final int PRAYER_SAYING = 2;
	public static final int MEDITATION = 3;
	public static final int MEDIA = 4;
	public static final int BOOKMARK = 5;
	
	/**
	 * Returned by getCacheFileName as the name of this manager's cache file.
	 */
	private static final String CACKE_FILE_NAME="mydays_cache.dat";
		
	public static final String BOOKMARK_CONTENT = "bookmark_content";
	
	private static final String SEARCH_ITEM_SUBTYPE = "search_item_subtype";
	
	private static final String SEARCH_RESULT_ITEM_META_DATA = "search_result_item_meta_data";
	
	/**
	 * Cache key for server search results: handleGetMyDayById appends to it, fetchResultItem reads
	 * it back, and searchFor and clearSearchOnServerResults remove it.
	 */
	private static final String DATA_CACHE_SEARCH_ON_SERVER_RESULTS = "search_on_server_results";
	
	private static final String MYDAYS_FILE_NAME="mydays";
	private static final String MYDAYS_BOOKMARKS_FILE_NAME="mydays_bookmarks";
	
	public static final String DAY_ORDER_KEY="day-order";
	public static final String SYSTEM_CHALLENGES_KEY="system-challenges";
	
	/**
	 * These three keys mirror mCurrentDayOrder, mLastDate and mIsCurrentDayOpened;
	 * updateMyDaysSettings writes all three and loadPersistentDataFromFile reads them back.
	 */
	private static final String DATA_CACHE_MYDAYS_CURRENT_DAY_KEY="mydays-current-day-order";
	private static final String DATA_CACHE_MYDAYS_LAST_DATE_KEY="mydays-last-date";
	private static final String DATA_CACHE_MYDAYS_CURRENT_DAY_OPENED_KEY="mydays-current-day-opened";
	
	public static final String SYSTEM_CHALLENGES_RECEIVED_ACTION="veltetec.eoutreach.SYSTEM_CHALLENGES_RECEIVED";
	public static final String DAY_ORDER_CHANGED_ACTION="veltetec.eoutreach.DAY_ORDER_CHANGED";
	
	/**
	 * Cache flag: initManager sets it to true only when it is absent, updateMyDaysSettings sets it
	 * again on every forward move, and getEncouragementMessage clears it once a message is
	 * returned.
	 */
	private static final String SHOW_ENCOURAGEMENT_MESSAGE="show-encouragement";
	
	/**
	 * DEFAULT is the count updateManagerContent asks for; MAX is the size above which
	 * deleteOldDays trims the stored list.
	 */
	public static final Integer DEFAULT_MYDAYS_COUNT=30;
	public static final Integer MAX_MYDAYS_COUNT=30;
	/**
	 * Sentinel for "no day"; handleGetMyDaysLocalized treats -1 on either the request or the
	 * current order as a forward reload.
	 */
	public static final Integer INVALID_MYDAY_ORDER=-1;
	
	private MyDaysLocalized mMyDaysLocalized;
	private MyDayBookmarkEntityList mBookmarksList;
	
	/**
	 * Order of the day the user is on; outside of loading it changes only through
	 * updateMyDaysSettings, which only moves it forward.
	 */
	private int mCurrentDayOrder;
	/**
	 * Date-only value from YBappUtils.getDateWithoutTime, set when the day advances and when the
	 * current day is first opened; shouldRetrieveMoreDays compares it with today.
	 */
	private long mLastDate;
	/**
	 * False after each advance, true after setCurrentDayRead; getLastOpenedDayOrder subtracts one
	 * from the current order while this is false.
	 */
	private boolean mIsCurrentDayOpened;
	
	/**
	 * Reassigned from the cache on every fetchResultItem call, so the cache entry and not this
	 * field is the lasting copy.
	 */
	private ArrayList<SearchResultItem> mSearchOnServerResults;
		
	public static final String SELECTED_DAY="SELECTED_DAY";
	public static final String SELECTED_DAY_ORDER="SELECTED_DAY_ORDER";
	
	public static final String INDEX="INDEX";
	
	
	private SynchronizationManager mSynchronizationManager;
	
	/**
	 * getValue gives 0 or 1, which is the value sent as, and parsed back from, the
	 * retrieval_direction request parameter; ordinal() gives the same numbers because the
	 * constants are declared in that order.
	 */
	public enum MyDayRetriveDirection{
		FORWARD(0),
		BACKWORD(1);
		
		private final int value;
	    private MyDayRetriveDirection(int value) {
	       this.value = value;
	    }

	    public int getValue() { return value; }
	    
	    /**
	     * Any id other than 0 or 1 falls back to FORWARD, e.g. 7 gives FORWARD.
	     */
	    public static MyDayRetriveDirection getMyDayRetriveDirection(final int id) {
	        switch (id) {
	            case 0: return FORWARD;
	            case 1:  return BACKWORD;
	        }
		    return FORWARD;
	    }
	}
	
	
	/**
	 * Constructor
	 * @param mProxy
	 * @param context
	 */
	public MyDaysManager(MyServices2Proxy mProxy, Context context) {
		// The local receiver is registered after super because mContext is assigned there; from
		// then on a locale broadcast can clear the stored days.
		super(mProxy, context);
		// listen to new active locale
		LocalBroadcastManager localBroadcastManager= LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.registerReceiver(mMyLocaletsChangedReceived, new IntentFilter("locales-changed-received"));
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		// unregister from receiver
		LocalBroadcastManager localBroadcastManager= LocalBroadcastManager.getInstance(mContext);
		// Unregisters the same receiver instance that the constructor registered.
		localBroadcastManager.unregisterReceiver(mMyLocaletsChangedReceived);
		super.finalize();
	}
	
	@Override
	public void initManager(String fileNamePrefix, boolean isNewAppVersion) {
		super.initManager(fileNamePrefix, isNewAppVersion);
		
		// The synchronization manager is looked up by key here, so initManager must run before
		// addBookmark, deletBookmark, setCurrentDayRead or handleSyncResponse use it.
		mSynchronizationManager=(SynchronizationManager)MyServices2Controller.getInstance().getCustomManager("synchronization_manager");
		
		// Only when no value was ever stored is the flag set, so a fresh install starts with the
		// message enabled while an existing false is kept.
		if (getDataFromCache(SHOW_ENCOURAGEMENT_MESSAGE) == null)
			addDataToCache(SHOW_ENCOURAGEMENT_MESSAGE, true, true);
	}
	
	/**
	 * Override this method to return the default proxy
	 * @return default proxy
	 */
	@Override
	public MyServices2CoreProxy getDefaultProxy(){
		// The casts to YBappProxyImp in the request methods rely on this returning that class.
		return (MyServices2CoreProxy) getProxy(YBappProxyImp.class);
	}

	/**
	 * Override this method to set the default proxy
	 * @param mProxy
	 */
	@Override
	public void setDefaultProxy(MyServices2Proxy mProxy) {
		this.mDefaultProxy = mProxy;
	}
	

	@Override
	public Object dispatchRequest(EMEServerRequest requestContext,
								  EMERequestUIListener uiListener) {
		
		// Add to log request
		
		Log.d("VelteTec","   ");
		// Logs the method name of each outgoing request before the base class sends it.
		Log.d("VelteTec", "-------------New Request [" + requestContext.getMethodID().getMethodName()+"]---------------");
		
		return super.dispatchRequest(requestContext, uiListener);
	}
	
	@Override
	protected void processResponse(EMEServerRequest request){
		// Only YBappMethodIds replies are handled; other method ids pass through untouched.
		// RATE_MYDAY and GET_OVERALL_MYDAY_RATE share handleRating, which applies the overall rate
		// in both cases.
		if (request.getMethodID() instanceof YBappMethodIds){
			YBappMethodIds methodId = (YBappMethodIds)request.getMethodID();
			
			switch (methodId) {
			
			case GET_MY_DAYS:
				handleGetMyDaysLocalized(request);
				break;
			
			case RATE_MYDAY:
			case GET_OVERALL_MYDAY_RATE:	
				handleRating(request);
				break;
				
			case GET_MY_DAY_BY_ID:
				handleGetMyDayById(request);
				break;
			
			default:
				break;
			}
		}
	}

	
	/**
	 * Override this method to load the persisted cached from file
	 */
	@Override
	public boolean loadPersistentDataFromFile() {
		// Returns false when the file is missing or reading fails, and true only after a read with
		// no exception.
		boolean ret = true;
		String persistanceFileName =  getPersistenceFilePath();
		Exception inError = null;
		try {
			
			File persistanceFile = new File(persistanceFileName);
			if (persistanceFile.exists()){
				// Create an ObjectInputStream to get the data from the
		        // file and then read it
				ObjectInputStream  in = new NewPackageInputStream (new FileInputStream (persistanceFileName));
			    // The file holds a two-element list: index 0 is the persisted Hashtable and index
			    // 1 the request-caching map; NewPackageInputStream maps stored class names to
			    // current classes while reading.
			    Object data = in.readObject();
			    ArrayList<Object> cache = (ArrayList<Object>)data;
			    mPersistedCache = (Hashtable<String, Object>) cache.get(0);
		     	mRequestCaching = (HashMap<String, EMERequestCache>)cache.get(1);
				in.close();
			
			}
			else{
				// nothing persisted yet, keep the defaults
				return false;
			}
		} catch (Exception e) {
			// Any read or cast failure is kept rather than thrown; the finally block then supplies
			// empty caches and the method returns false.
			inError = e;
		}finally{
			// The finally block also runs on the early return for a missing file, so in that case
			// the fields keep these defaults: empty caches, order -1, date 0, not opened, an empty
			// bookmark list and no days.
			if (mPersistedCache == null) {
				mPersistedCache = new Hashtable<String, Object>();
			}
			
			if (mRequestCaching == null) {
				mRequestCaching = new HashMap<String, EMERequestCache>();
			}
			
			mCurrentDayOrder=INVALID_MYDAY_ORDER;
			mLastDate=0;
			mIsCurrentDayOpened=false;
			mBookmarksList=new MyDayBookmarkEntityList();
			mMyDaysLocalized=null;
		}
		
		// The fields are rebuilt from the cache, and absent keys fall back to -1, 0, false and an
		// empty bookmark list; mMyDaysLocalized stays null if no days were stored.
		mMyDaysLocalized=(MyDaysLocalized)getDataFromCache(MYDAYS_FILE_NAME);
		mCurrentDayOrder=(getDataFromCache(DATA_CACHE_MYDAYS_CURRENT_DAY_KEY)!=null) ? (Integer)getDataFromCache(DATA_CACHE_MYDAYS_CURRENT_DAY_KEY):INVALID_MYDAY_ORDER;
		mLastDate=(getDataFromCache(DATA_CACHE_MYDAYS_LAST_DATE_KEY)!=null)?(Long)getDataFromCache(DATA_CACHE_MYDAYS_LAST_DATE_KEY):0;
		mIsCurrentDayOpened=(getDataFromCache(DATA_CACHE_MYDAYS_CURRENT_DAY_OPENED_KEY)!=null) ? (Boolean)getDataFromCache(DATA_CACHE_MYDAYS_CURRENT_DAY_OPENED_KEY):false;
		mBookmarksList=(getDataFromCache(MYDAYS_BOOKMARKS_FILE_NAME)!=null) ?(MyDayBookmarkEntityList)getDataFromCache(MYDAYS_BOOKMARKS_FILE_NAME):new MyDayBookmarkEntityList();
		ret = (inError != null)?false:true ;
		return ret;
	}
	
	
	
	public void sendUserRating(String aDayId,int aRate,EMERequestUIListener uiListener){
		// The reply comes back through processResponse to handleRating, which stores this rate on
		// the local day and then applies the overall rate.
		EMEServerRequest request=((YBappProxyImp)getDefaultProxy()).createRatingRequest(aDayId, aRate);
		dispatchRequest(request, uiListener);
	}
	
	public void getOverAllRating(String aDayId,EMERequestUIListener uiListener){
		// The reply is handled by handleRating, which for this method only applies the overall
		// rate carried in the response.
		EMEServerRequest request=((YBappProxyImp)getDefaultProxy()).createOverAllRatingRequest(aDayId);
		dispatchRequest(request, uiListener);
	}
	
	/**
	 * send request to get my days from server
	 * @param dayOrder the order of the day to start from. if the retrieve direction is BACKWORD then
	 * we will get days of order less than dayOrder
	 * @param retrieveDirection if it's enum represent MyDayRetriveDirection.BACKWORD you should get days before 
	 * if we represent forward we should get all my days after this order 
	 * @param count maximum count of days 
	 * @param aLocaleId the locale id of the requested days
	 * @param uiListener, listener to notify on request complete 
	 */
	public void getMyDays(int dayOrder,int retrieveDirection,
						  int count,String aLocaleId,EMERequestUIListener uiListener){
		   
		    Log.i("Info", "Send MyDays Request");	
			// The reply reaches handleGetMyDaysLocalized through processResponse; aLocaleId may be
			// null, as updateManagerContent passes.
			EMEServerRequest serverRequest =((YBappProxyImp)getDefaultProxy()).createGetMyDaysLocalizedRequest(dayOrder,retrieveDirection,count,aLocaleId);
			dispatchRequest(serverRequest, uiListener);
	}
	
	
	/**
	 * get bookmarks List 
	 */
	public MyDayBookmarkEntityList getBookmarksList(){
		// Builds a new list and adds each entity of mBookmarksList to it in order, so adding to or
		// removing from the returned list leaves mBookmarksList unchanged.
		MyDayBookmarkEntityList bookmarkList=new MyDayBookmarkEntityList();
		for(int i=0;i<mBookmarksList.getEntities().size();i++){
			bookmarkList.addEntity((BaseEntity)mBookmarksList.getEntities().get(i));
		}
		return bookmarkList;

	}
	
	/**
	 * add Bookmark to bookmarks List  
	 */
	public void addBookmark(MyDayBookmark bookmark){
		Profile userProfile =MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject(); 
		// The client reference number is the subscription id, an underscore and the current time
		// in milliseconds, e.g. subscription 42 at 1000 ms gives "42_1000".
		bookmark.setClientRefNum(new StringBuilder().append(userProfile.getSubscriptionId()).append("_").append(new Date().getTime()).toString());

		mBookmarksList.addEntity(bookmark);
		// The bookmark is queued for upload as well as added locally; the list is then sorted
		// before it is cached, so the saved copy is in sorted order.
		mSynchronizationManager.addBookmark(bookmark);

		// sort Order vector
		mBookmarksList.sort();
		addDataToCache(MYDAYS_BOOKMARKS_FILE_NAME, mBookmarksList, true);

		// save our bookmark collection
		savePersistentDataToFile();
	}

	/**
	 * delete a bookmark
	 */
	public void deletBookmark(MyDayBookmark bookmark){
		//if current bookmark is already synced so later when we will add it to synchronization manager it's state will be delete
		if(bookmark.isSynced()){
			bookmark.setOperation(BaseEntityImpl.OperationType.DELETE);
			mSynchronizationManager.addBookmark(bookmark);
		}
		else{
			// An unsynced bookmark was never uploaded, so it is just dropped from the upload queue
			// instead of being queued for deletion.
			mSynchronizationManager.removeBookmark(bookmark);
		}
		
		// The local list loses the bookmark in both branches, and the updated list is cached and
		// saved.
		mBookmarksList.removeBookmark(bookmark);
		addDataToCache(MYDAYS_BOOKMARKS_FILE_NAME, mBookmarksList, true);
		// save our bookmark collection
		savePersistentDataToFile();

	}
	
	private void handleGetMyDaysLocalized(EMEServerRequest request){
		
		// Request parameters come back as strings; a missing day_order means -1 and a missing
		// retrieval_direction means FORWARD.
		int requestDayOrder=INVALID_MYDAY_ORDER;
		if(request.getParameter("day_order")!=null)
		 requestDayOrder=Integer.valueOf(request.getParameter("day_order"));
		MyDaysLocalized mydaysLocalized =(MyDaysLocalized) request.getResponse();
		      
		int requestRetriveDirection=MyDayRetriveDirection.FORWARD.getValue();
		if(request.getParameter("retrieval_direction")!=null)
		  requestRetriveDirection=Integer.parseInt(request.getParameter("retrieval_direction"));
	
		
		// if we forward our requestion then and requested day is the current opened day then update the mCurrentDayOrder 
		// by calling updateMyDaysSettings
		if((requestRetriveDirection==MyDayRetriveDirection.FORWARD.getValue()) && ((requestDayOrder==mCurrentDayOrder)
				|| (mCurrentDayOrder==MyDaysManager.INVALID_MYDAY_ORDER)|| (requestDayOrder==MyDaysManager.INVALID_MYDAY_ORDER))){
		  // we really need to delete old data if mydays list contains more than MAX_MYDAYS_COUNT  
		  deleteOldDays(MAX_MYDAYS_COUNT);
		  
		  // updateMyDaysSettings
		  updateMyDaysSettings(mydaysLocalized.getLastOpenedDayOrder()+1); 
		  		  	  
		  // notify system challenges
		  Intent intent=new Intent(SYSTEM_CHALLENGES_RECEIVED_ACTION);
		  // Reached only for forward fetches that start at the current day, or when either order
		  // is -1. Before this, deleteOldDays trims the old list before the new days are merged,
		  // and updateMyDaysSettings moves to one past the server's last opened order. For
		  // example, last opened 4 with current 3 gives current 5; a move that is not higher is
		  // ignored. sendBroadcastSync runs the receivers before returning.
		  intent.putExtra(SYSTEM_CHALLENGES_KEY, mydaysLocalized.getMyDays().getChallengeList());
		  intent.putExtra(DAY_ORDER_KEY, String.valueOf(mCurrentDayOrder));
		  mLocalBroadcastManager.sendBroadcastSync(intent);
		  
		  
		  
		}
		
		
		
		// check if there any previous saved data
		if(mMyDaysLocalized==null){
			// The first reply becomes the stored object and is cached; later replies are merged
			// into it by update.
			mMyDaysLocalized=mydaysLocalized;
			addDataToCache(MYDAYS_FILE_NAME, mMyDaysLocalized, true);
		}else{
			// merge the received days
			mMyDaysLocalized.update(mydaysLocalized);
		}
		
		// The request's response is replaced by the raw retrieval_direction string, so the UI
		// listener gets the direction and not the days.
		request.setResponse(request.getParameter("retrieval_direction"));
		
		//if there bookmarks we need to update out bookmarks too
				
		if(mMyDaysLocalized.getMyDays()!=null && mMyDaysLocalized.getMyDays().getBookmarkEntityList()!=null){
			// Bookmarks the server sent with the days are merged into the local list, which is
			// then cached again.
			mBookmarksList.update(mMyDaysLocalized.getMyDays().getBookmarkEntityList());
			addDataToCache(MyDaysManager.MYDAYS_BOOKMARKS_FILE_NAME, mBookmarksList, true);
		}
		
	    // Sorting after the merge keeps index 0 as the lowest order, which getFirstMyDayOrder,
	    // getLastMyDayOrder, deleteOldDays and searchOnServer rely on.
	    sortMyDaysListBasedInDayOrder();
	    
	    
	    savePersistentDataToFile();
	    
	    
	    // Load timing is reported only when a tracker is set.
	    if (mTracker != null)
	      mTracker.trackTiming(mContext.getResources().getString(R.string.ga_load_data), mContext.getResources().getString(R.string.ga_myday), request.getRequestInterval());  
	}
	
	
	/**
	 * Walks from index 0, the lowest order after sorting, and removes days with no favorite, note
	 * or bookmark until the list fits. Each kept day moves i on and raises the limit by one, so
	 * kept days do not count against the cap. For example, with 32 days and a limit of 30, if day
	 * 0 is a favorite then i=1 and the limit is 31; day 1 is removed, leaving 31, and the loop
	 * stops.
	 */
	private void deleteOldDays(int maxDaysCount){
		// if days list more than maxDaysCount then remove oldest days
		if((mMyDaysLocalized!=null && mMyDaysLocalized.getMyDays()!=null) 
				&&(mMyDaysLocalized.getMyDays().getMyDayList()!=null)
				&&(mMyDaysLocalized.getMyDays().getMyDayList().size()>maxDaysCount)){
			
			int i=0;
			boolean isBookmarkExist;
			MyDay currentObject;
			while((mMyDaysLocalized.getMyDays().getMyDayList().size()>maxDaysCount) && 
				(mMyDaysLocalized.getMyDays().getMyDayList().size()>i)){
				// remove day get order i
				currentObject=mMyDaysLocalized.getMyDays().getMyDayList().elementAt(i);
				
				isBookmarkExist=((mBookmarksList!=null)&&(mBookmarksList.getMyDayBookmarkByDayId(currentObject.getId()))!=null);
				// A day is removable only when it is not a favorite, its note is null or empty,
				// and no bookmark points to its id.
				boolean removeFlag=((!currentObject.isFavorite()) && ((currentObject.getNote()==null) || (currentObject.getNote().length()==0)) && (!isBookmarkExist));
				// remove day get order
				if(removeFlag){
				 mMyDaysLocalized.getMyDays().getMyDayList().remove(i);
				}
				else{
					i++;
					maxDaysCount++;// if days not removed then we should change comparator value
				}
				
				
			}/*end of loop*/
						
		}
		
	}


	private void handleRating(EMEServerRequest request){
		YBappMethodIds methodId =(YBappMethodIds) request.getMethodID();
		
		// Only a RATE_MYDAY reply carries day_id and rate parameters; the user's rate is stored on
		// that day if the day is held locally, and a rate that is not an integer throws in
		// parseInt.
		if(methodId==YBappMethodIds.RATE_MYDAY){
			
			String mMyDayId=request.getParameter("day_id");
			String rate=request.getParameter("rate");
			
			MyDay updatedDay=getDayByDayId(mMyDayId);
			
			if(updatedDay!=null)
				updatedDay.setmUserRate(Integer.parseInt(rate));
			
			savePersistentDataToFile();
		
		}
		
		// Both rating methods end here, so the overall rate from the response is applied either
		// way.
		handleGetOverAllRate(request);
		
	}
	
	private void handleGetMyDayById(EMEServerRequest request){
		// The response is a single day fetched for a server search result;
		// openSearchOnServerResultItem sets both metadata entries read below.
		MyDay myDay=(MyDay)request.getResponse();
		myDay.getSearchResultItemMetaData().putAll((Hashtable)request.getMetaData(SEARCH_RESULT_ITEM_META_DATA));
		
		myDay.getSearchResultItemMetaData().put("search_on_server", true);
		
		int searchItemSubtype=(Integer)request.getMetaData(SEARCH_ITEM_SUBTYPE);
				
		// Subtypes 0 to 6 map to description types through this switch, not through the class's
		// index constants; any other subtype leaves the description unchanged.
		switch(searchItemSubtype){
		  case 0:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_DAY);break;    
		  case 1:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_BIBLE);break;   
		  case 2:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_VERSE);break;   
		  case 3:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_PRAYER_SAYING);break;   
		  case 4:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_MEDIA);break;  
		  case 5:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_MEDITATION);break;  
		  case 6:myDay.setSearchResultDescription(MyDay.SEARCH_RESULT_TYPE_QA);break;  
		 }
		
		if (mSearchOnServerResults == null)
			mSearchOnServerResults = new ArrayList<SearchResultItem>();
		
		// The day is appended and the list is cached so fetchResultItem can find it later by
		// order, e.g. when getDayWithOrder misses the local list.
		mSearchOnServerResults.add(myDay);
		
		addDataToCache(DATA_CACHE_SEARCH_ON_SERVER_RESULTS, mSearchOnServerResults, false);
		
		request.setResponse(myDay);
		
	}

	private void handleGetOverAllRate(EMEServerRequest request){
		   
		   // The response maps a day id to its overall rate; only the first key of the enumeration
		   // is used, and an empty map leaves everything untouched and saves nothing.
		   Hashtable<String, Integer> rateResponseHashTable=(Hashtable)request.getResponse();
		   
		   if(rateResponseHashTable.keys().hasMoreElements()){
			   String mMyDayID=rateResponseHashTable.keys().nextElement();
		       MyDay updatedDay=getDayByDayId(mMyDayID);
		       if(updatedDay!=null)
		         updatedDay.setRate(rateResponseHashTable.get(mMyDayID));
		       savePersistentDataToFile();
		   }
		
	   }
	
	
	/**
	 * check if now we are in next day "today" and should retrieve that data from server 
	 */
	public boolean shouldRetrieveMoreDays(){
		// Returns true when nothing is stored or when the day after the current one is missing
		// locally. If the current day exists and is unopened or dated today or later, it returns
		// false. Otherwise it advances when the next day is stored. For example, with current 5
		// opened yesterday and day 6 stored, current becomes 6 and the result is false; with day 6
		// absent the result is true.
		boolean ret=false;
		
		if((mMyDaysLocalized==null) || (mMyDaysLocalized.getMyDays().getMyDayList().size()==0)){
			ret=true;
		}
		else{ 
			MyDay  currentDay=getSelectedDay();
			
			if(currentDay!=null){
				Date lastDate=YBappUtils.getDateWithoutTime(new Date(mLastDate));
				Date nowDate=YBappUtils.getDateWithoutTime(new Date());
				
				// stay on the current day unless it was opened before today
				if((lastDate.compareTo(nowDate)>=0) || (!mIsCurrentDayOpened)){
					return false;
				}
			}
			
			// now we need to check that we do have this day
			Integer nextDayOrder=mCurrentDayOrder+1;
			
			MyDay nextDay=mMyDaysLocalized.getMyDayByDayOrder(nextDayOrder);
			if(nextDay ==null)
			  ret=true;
			else{
				// when we are here then next day exist 
				updateMyDaysSettings(nextDayOrder); 
			}
			
		}
		
		return ret;
	}
	
	
	/**
	 * mark the current day as opened today
	 */
	public void setCurrentDayRead(){
		// Only the first call after each advance changes state: it records today, persists both
		// keys and reports the last opened order, now equal to the current order, to the
		// synchronization manager.
		if(!mIsCurrentDayOpened){
			Date nowDate=YBappUtils.getDateWithoutTime(new Date());
			mLastDate=nowDate.getTime();
			mIsCurrentDayOpened=true;
			
			addDataToCache(DATA_CACHE_MYDAYS_CURRENT_DAY_OPENED_KEY, mIsCurrentDayOpened, true);
			addDataToCache(DATA_CACHE_MYDAYS_LAST_DATE_KEY,mLastDate  , true);

			savePersistentDataToFile();
			
			mSynchronizationManager.updateDayOrder(getLastOpenedDayOrder());
			
		}
		
	}
	
	/**
	 * Returns dayOrder+1 whenever any days are stored, without checking that that day exists, e.g.
	 * 7 gives 8; with nothing stored it gives -1.
	 */
	public int getNextDayOrder(int dayOrder){
		// check if mydays localized null or empty raturn invalid myday order 
		int retDayOrder=INVALID_MYDAY_ORDER;
		if((mMyDaysLocalized!=null) && (mMyDaysLocalized.getMyDays().getMyDayList().size()!=0)){
			retDayOrder=dayOrder+1;
		}
		
		return retDayOrder;
	}
	
	/**
	 * Returns dayOrder-1 for a non-negative order with days stored, so 0 gives -1, the same as the
	 * invalid sentinel.
	 */
	public int getPreviousDayOrder(int dayOrder){
		// check if mydays localized null or empty raturn invalid myday order 
		int retDayOrder=INVALID_MYDAY_ORDER;
		if((dayOrder>=0) && (mMyDaysLocalized!=null) && (mMyDaysLocalized.getMyDays().getMyDayList().size()!=0)){
			retDayOrder=dayOrder-1;
		}
		
		return retDayOrder;
	}
	
	public void sortMyDaysListBasedInDayOrder(){
		// we have days but not ordered completely 
		Collections.sort(mMyDaysLocalized.getMyDays().getMyDayList(),new Comparator<MyDay>() {
			@Override
			public int compare(MyDay day1, MyDay day2) 
			{
			  // Ascending by order; equal orders compare as 0. mMyDaysLocalized and its days must
			  // be non-null here.
			  return (day1.getOrder() == day2.getOrder() ? 0: (day1.getOrder() > day2.getOrder() ? 1 : -1));
			}
		});
	}
	
	public int getFirstMyDayOrder(){
		// Reads index 0 of the sorted list, so the list must be non-empty.
		return mMyDaysLocalized.getMyDays().getMyDayList().get(0).getOrder();
	}
	
	
	public int getLastOpenedDayOrder(){
		// For example, current 5 gives 5 once opened and 4 before; with the sentinel -1 and not
		// opened it gives -2.
		return (isCurrentDayOpened())?getCurrentDayOrder():(getCurrentDayOrder()-1);
	}
	
	public int getLastMyDayOrder(){
		// Reads the last index of the sorted list, so the list must be non-empty.
		return mMyDaysLocalized.getMyDays().getMyDayList().get(mMyDaysLocalized.getMyDays().getMyDayList().size()-1).getOrder();
	}
	
	public MyDay getMyDayWithOrder(int order){
		// Returns null when nothing has been loaded, and whatever getMyDayByDayOrder returns
		// otherwise.
		return ((mMyDaysLocalized!=null) ? mMyDaysLocalized.getMyDayByDayOrder(order):null);
	}
	
	
	public MyDay getDayByDayId(String dayId){
		// Returns null when nothing has been loaded.
		return (mMyDaysLocalized != null) ? mMyDaysLocalized.getDayByDayId(dayId) : null;
	}
	
	
	/**
	 * Move from current day order 'mCurrentDayOrder' to the new newDayOrder. Note that only cases where newDayOrder > mCurrentDayOrder will be considered else it is ignored.
	 */
	private void updateMyDaysSettings(int newDayOrder){
		// Only forward moves apply. Each one resets the opened flag, sets today's date, writes the
		// three mirrored keys, re-enables the encouragement message, saves and then broadcasts the
		// new order. This broadcast is asynchronous, unlike the challenges broadcast in
		// handleGetMyDaysLocalized.
		if(newDayOrder>mCurrentDayOrder){
			Date nowDate=YBappUtils.getDateWithoutTime(new Date());
			mCurrentDayOrder=newDayOrder;
			mIsCurrentDayOpened=false;
			mLastDate=nowDate.getTime();
			
			addDataToCache(MyDaysManager.DATA_CACHE_MYDAYS_CURRENT_DAY_KEY, mCurrentDayOrder, true);
			addDataToCache(MyDaysManager.DATA_CACHE_MYDAYS_CURRENT_DAY_OPENED_KEY, mIsCurrentDayOpened, true);
			addDataToCache(MyDaysManager.DATA_CACHE_MYDAYS_LAST_DATE_KEY,mLastDate  , true);
			
			addDataToCache(SHOW_ENCOURAGEMENT_MESSAGE, true  , true);
			
			
			savePersistentDataToFile();
			
			Intent intent=new Intent(DAY_ORDER_CHANGED_ACTION);
			intent.putExtra(DAY_ORDER_KEY, String.valueOf(mCurrentDayOrder));
			mLocalBroadcastManager.sendBroadcast(intent);

		}
	}
	
	/**
	 * Collects the challenges whose start day id equals dayId. Those with neither a start nor an
	 * end date get today's date as their start, formatted "dd-MMM-yyyy", and the whole day set is
	 * cached and saved even when nothing changed.
	 */
	public Vector<Challenge> getChallengesByDayId(String dayId){
		// use challenge vector in MyDaysLocalized
		Vector<Challenge> retList = new Vector<Challenge>();
		if (mMyDaysLocalized != null && mMyDaysLocalized.getMyDays() != null &&
				mMyDaysLocalized.getMyDays().getChallengeList() != null) {
			for (int i=0; i < mMyDaysLocalized.getMyDays().getChallengeList().size(); i++) {
				// 1. get challenges related to this day
				// 2. set startDate to today if no dates are set
				if (mMyDaysLocalized.getMyDays().getChallengeList().get(i).getStartDayId().equals(dayId)) {
					Challenge challenge = mMyDaysLocalized.getMyDays().getChallengeList().get(i);
					if (challenge.getStartDate()==null && challenge.getEndDate()==null) {
						DateLocalized today = new DateLocalized(MyServices2Utils.getDateWithFormat(new Date(), "dd-MMM-yyyy"), new Date());
						challenge.setStartDate(today);
						mMyDaysLocalized.getMyDays().getChallengeList().get(i).setStartDate(today);
					}
					retList.add(challenge);
				}
			}
		}
		addDataToCache(MYDAYS_FILE_NAME, mMyDaysLocalized, true);
		savePersistentDataToFile();
		return retList;
	}
	
	public MyDaysLocalized getMyDaysLocalized(){
		return mMyDaysLocalized;
	}
	
	public int getCurrentDayOrder(){
		return mCurrentDayOrder;
	}
	
	public long getLastDate(){
		return mLastDate;
	}
	
	public boolean isCurrentDayOpened(){
	return mIsCurrentDayOpened;	
	}
	
	@Override
	public void updateManagerContent(boolean forceUpdate,EMERequestUIListener uiListener) {
		// Requests from the last opened order, or from -1 when nothing is stored, going forward
		// with count 30 and no locale; nothing is sent unless nothing is stored or forceUpdate is
		// true. For example, current 5 already opened requests from 5.
		int dayOrder=getLastOpenedDayOrder();
		if(mMyDaysLocalized==null){
			dayOrder=MyDaysManager.INVALID_MYDAY_ORDER;
		}
		
		if((mMyDaysLocalized==null) || forceUpdate ){
		  getMyDays(dayOrder,MyDayRetriveDirection.FORWARD.ordinal(),DEFAULT_MYDAYS_COUNT,null,uiListener);		
		}
	}


  /**
   * get my day described by selected day order 
   */
  public MyDay getSelectedDay() {
    int selectedDayOrder=getCurrentDayOrder();
    // The selected day is the current day, looked up through getDayWithOrder, so it can also come
    // from server search results.
    return getDayWithOrder(selectedDayOrder);
  }
  
  /**
   * Looks in the stored days first and then falls back to server search results with the same
   * order; it returns null if neither has it.
   */
  public MyDay getDayWithOrder(int dayOrder) {
    MyDay selectedDay=null;
    if((mMyDaysLocalized!=null)){
      selectedDay=mMyDaysLocalized.getMyDayByDayOrder(dayOrder);
    }

    // if there no day in myday list try the search on server results
    if (selectedDay == null) {
      selectedDay = (MyDay) fetchResultItem(Integer.toString(dayOrder));
    }

    return selectedDay;
  }
	
	/**
	 * When the new active locale differs from the stored days' locale, the days and bookmarks are
	 * dropped from memory and cache and the file is saved; the current order, date and opened flag
	 * are kept. With no days stored nothing happens.
	 */
	private BroadcastReceiver mMyLocaletsChangedReceived=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String activeLocaleId=intent.getStringExtra("new_active-locale-id");
			
			// if the locale not the same as current locale then delete cached data
			if( (mMyDaysLocalized!=null) && (!activeLocaleId.equals(mMyDaysLocalized.getLocaleId()))){
				mMyDaysLocalized=null;
				mBookmarksList=new MyDayBookmarkEntityList();
				
				// remove days and bookmarks from cache
				removeDataFromCache(MYDAYS_FILE_NAME);
				removeDataFromCache(MYDAYS_BOOKMARKS_FILE_NAME);
				
				
				savePersistentDataToFile();
			}
		}
	};


  @Override
  public void searchFor(String rootItemKey, SearchResultItem rootItem,
      String queryString, SearchResultHandler resultHandler,
      SearchSessionStatus sessionStatus) throws InterruptedException {

	 // clear data from search on server array list
	 removeDataFromCache(DATA_CACHE_SEARCH_ON_SERVER_RESULTS);
	 
    LinkEntity link = (LinkEntity) rootItem;
    CustomContent customlinkEntity = (CustomContent) link.getLinkContent();
    CustomLinkType type = customlinkEntity.getType();

    // The link type of the root item picks the scope: FAVORITES, MY_DAY or YBAPP_HOME, BOOKMARKS,
    // or NOTES; any other type matches nothing.
    if (type.name() == CustomLinkType.FAVORITES.name()) {

      // first lets get my days
    	Vector<MyDay> myDaysList = (mMyDaysLocalized != null && mMyDaysLocalized.getMyDays() != null) ? getMyFavoritDays(mMyDaysLocalized.getMyDays().getMyDayList()) : new Vector<MyDay>();
      // then search in all my days list
    	for(int i=0;i<myDaysList.size();i++){

    		MyDay myDay = myDaysList.get(i);
    		if (myDay.isMatchingSearchQuery(this, queryString)) {
    			resultHandler.handleMatchedItem(this, myDay);
    		}
    	}

    } else if (type.name() == CustomLinkType.MY_DAY.name() || type.name() == CustomLinkType.YBAPP_HOME.name()) {

      // Orders from 0 up to and including the current order are checked and missing orders are
      // skipped, e.g. current 5 checks 0 to 5; with -1 the loop does not run.
      int start = 0;
      int end = getCurrentDayOrder();

      for (int i = start; i <= end; i++) {
        // get myDay at order i
        MyDay myDay;
        if (mMyDaysLocalized != null) {
          myDay = mMyDaysLocalized.getMyDayByDayOrder(i);

          if (myDay!=null && myDay.isMatchingSearchQuery(this, queryString)) {
            resultHandler.handleMatchedItem(this, myDay);
          }
        }
      }

    } else if (type.name() == CustomLinkType.BOOKMARKS.name()) {
      // Iterates a copy of the bookmark list and casts its entities to an ArrayList, so
      // getEntities must return one.
      MyDayBookmarkEntityList bookmarkEntityList = getBookmarksList();
      ArrayList<MyDayBookmark> bookmarkList = (ArrayList<MyDayBookmark>) bookmarkEntityList.getEntities();
      for (int i = 0; i < bookmarkList.size(); i++) {
        MyDayBookmark bookmark = bookmarkList.get(i);
        // the title is searched too, and named in the result row
        bookmark.prepareTitle(mContext, this);
        if (bookmark.isMatchingSearchQuery(this, queryString)) {
          resultHandler.handleMatchedItem(this, bookmark);
        }
      }
    } else if (type.name() == CustomLinkType.NOTES.name()) {
    	// Only days with a non-empty note are matched, and the match is on the note through
    	// isMatchingNote.
    	Vector<MyDay> myDaysList = (mMyDaysLocalized != null && mMyDaysLocalized.getMyDays() != null) ? getMyDaysNotes(mMyDaysLocalized.getMyDays().getMyDayList()) : new Vector<MyDay>();
  	// then search in all my days list
  	for(int i=0;i<myDaysList.size();i++){
		MyDay myDay = myDaysList.get(i);
		if (myDay.isMatchingNote(this, queryString)) {
			    resultHandler.handleMatchedItem(this, myDay);
        }
     }

    }
  }

  @Override
  public void prepareItemMetaData(String itemKey, SearchResultItem item,
      SearchResultItem parentResultItem) {

  }
  
  /**
   * Reloads the server-results list from the cache, overwriting the field, and returns the first
   * day whose order equals the parsed key; the key must be numeric for parseInt, or null is
   * returned when nothing matches.
   */
  public SearchResultItem fetchResultItem(String itemKey) {
    // check data in search on server results
    mSearchOnServerResults=(ArrayList<SearchResultItem>)getDataFromCache(DATA_CACHE_SEARCH_ON_SERVER_RESULTS);
    
    if(mSearchOnServerResults!=null){
	    for(int i=0;i<mSearchOnServerResults.size();i++){
	    	MyDay searchResult=(MyDay) mSearchOnServerResults.get(i);
	       if((searchResult instanceof MyDay) && (searchResult.getOrder()==Integer.parseInt(itemKey))){
	    	   return searchResult;
	       }
	    }
    }
    
    return null;
  }

  /**
   * Picks a screen from the myday_intent array. For a bookmark result, the day is found by id and
   * its metadata is replaced with the bookmark's. The description checks run in order and the
   * first match wins. A notes entry in the metadata then overrides the choice to BIBLE, and a
   * bookmark entry overrides it by bookmark_type and attaches the bookmark.
   */
  @Override
  public void openSearchResultItem(Object uiContext,
      SearchResultItem resultItem) {
	  
	Intent mIntent = null;
	  
	MyDay myDay;
	
	if(resultItem instanceof MyDayBookmark){
		myDay=getDayByDayId(((MyDayBookmark)resultItem).getMyDayID());	
		myDay.getSearchResultItemMetaData().clear();
		myDay.getSearchResultItemMetaData().putAll(((MyDayBookmark)resultItem).getSearchResultItemMetaData());
		
	}
	else{
		myDay=(MyDay)resultItem;
	}
	  
	  
	 // Day, bible and QA descriptions all open the BIBLE entry at the day's order.
	 if(myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_DAY) ||
	    myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_BIBLE) ||
	    myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_QA)){
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[BIBLE]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, BIBLE);
		  
	  }
	  else if(myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_MEDIA)){
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[MEDIA]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, MEDIA);
	  }
	  else if(myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_MEDITATION)){
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[MEDITATION]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, MEDITATION);
	  }
	  else if(myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_PRAYER_SAYING)){
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[PRAYER_SAYING]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, PRAYER_SAYING);
	  }
	  else if(myDay.getSearchResultItemDescription().contains(MyDay.SEARCH_RESULT_TYPE_VERSE)){
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[VERSE]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, VERSE);
	  }
	  
	  // notes result item
	  if (myDay.getSearchResultItemMetaData().containsKey(MyDay.SEARCH_RESULT_TYPE_NOTES)) {
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[BIBLE]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, BIBLE);
	  }


	  //Bookmark
	  if (myDay.getSearchResultItemMetaData().containsKey("bookmark")) {
		// The bookmark_type values are enum constants, so == compares them by identity.
		if(myDay.getSearchResultItemMetaData().get("bookmark_type")==MyDayBookmark.MyDayBookmarkType.BIBLE){
		  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[BIBLE]);
		  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
		  mIntent.putExtra(INDEX, BIBLE);
		}
		else if(myDay.getSearchResultItemMetaData().get("bookmark_type")==MyDayBookmark.MyDayBookmarkType.VERSE){
			  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[VERSE]);
			  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
			  mIntent.putExtra(INDEX, VERSE);	
		}
		else if(myDay.getSearchResultItemMetaData().get("bookmark_type")==MyDayBookmark.MyDayBookmarkType.MEDITATION){
			  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[MEDITATION]);
			  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
			  mIntent.putExtra(INDEX, MEDITATION);	
		}
		else if(myDay.getSearchResultItemMetaData().get("bookmark_type")==MyDayBookmark.MyDayBookmarkType.PRAYER_AND_SAYING){
			  mIntent = new Intent(mContext.getResources().getStringArray(R.array.myday_intent)[PRAYER_SAYING]);
			  mIntent.putExtra(SELECTED_DAY_ORDER, myDay.getOrder());
			  mIntent.putExtra(INDEX, PRAYER_SAYING);	
		}
		
		// Set the Bookmark
		mIntent.putExtra("bookmark_object", (MyDayBookmark) resultItem);
	  }
	  
	  // The new-task flag lets startActivity run from a context that is not an Activity.
	  mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  mContext.startActivity(mIntent);

  }


  @Override
  protected String getCacheFileName() {
    return CACKE_FILE_NAME;
  }
  
/**
 * Logs each order and returns the favorite days in their input order.
 */
public Vector<MyDay> getMyFavoritDays(Vector<MyDay> myDays){
	  
	  
	  Vector<MyDay> mMyFavoritDays = new Vector<MyDay>();
	  
      for (MyDay myDayItem : myDays) {
    	  Log.i("day order", Integer.toString(myDayItem.getOrder()));
    	  if(myDayItem.isFavorite()){
    		  
    		  mMyFavoritDays.add(myDayItem);
    	  }
      }
	  
	return mMyFavoritDays;
	  
  }

  
/**
 * Returns the days with a non-null, non-empty note in their input order.
 */
public Vector<MyDay> getMyDaysNotes(Vector<MyDay> myDays){
	  
	  
	  Vector<MyDay> mMyDays = new Vector<MyDay>();
	  
    for (MyDay myDayItem : myDays) {
  	  if(myDayItem.getNote() != null && myDayItem.getNote().length() != 0){
  		  
  		  mMyDays.add(myDayItem);
  	  }
    }
	  
	return mMyDays;
	  
}

	@Override
	public void searchOnServer(String rootItemKey, SearchResultItem rootItem,
			String queryString, SearchResultHandler resultHandler) {
		
		// Sends the lowest stored order (index 0 after sorting), the query, the stored locale and
		// the content type, so days must be stored; the handler must also implement
		// EMERequestUIListener for the cast.
		EMEServerRequest request=((YBappProxyImp)getDefaultProxy()).createSearchMyDayOnServerRequest(mMyDaysLocalized.getMyDays().getMyDayList().get(0).getOrder() , queryString, mMyDaysLocalized.getLocaleId(), MyServices2Constants.SEARCH_ON_SERVER_MYDAY_CONTENT_TYPE);
		dispatchRequest(request, (EMERequestUIListener) resultHandler);
		
	}


	@Override
	public void openSearchOnServerResultItem(Object uiContext,
			SearchOnServerResultItem resultItem) {
    // Fetches the full day by content id and carries the result's metadata and subtype as request
    // metadata, which handleGetMyDayById copies onto the returned day; uiContext must be an
    // EMERequestUIListener.
    EMEServerRequest myDayRequest = ((YBappProxyImp) getDefaultProxy())
        .createGetMyDayByIdRequest(resultItem.getmContentId());
    myDayRequest.addMetaData(SEARCH_RESULT_ITEM_META_DATA, resultItem
        .getSearchResultItemMetaData());
    myDayRequest.addMetaData(SEARCH_ITEM_SUBTYPE, resultItem.getmSubContentType());
    dispatchRequest(myDayRequest, (EMERequestUIListener) uiContext);
	}


	@Override
	public void clearSearchOnServerResults() {
		// Drops the cached server results; fetchResultItem then finds nothing until new results
		// arrive.
		removeDataFromCache(DATA_CACHE_SEARCH_ON_SERVER_RESULTS);
		}
	
	/**
	 * Builds a custom link whose content carries the given type and name; searchFor reads that
	 * type back to choose its search scope.
	 */
	public LinkEntity createCustomLinkEntity(CustomLinkType linkType,String linkName) {
	    LinkEntity linkEntity = new LinkEntity();
	    CustomContent customContent = new CustomContent();
	    
	    LocalizedString name=new LocalizedString(linkName);
	    customContent.setName(name);
	    customContent.setType(linkType);
	    linkEntity.setLinkContent(customContent);
	    
	    linkEntity.setLinkType(LinkEntity.LinkType.CUSTOM);

	    return linkEntity;
	  }
	
	public void handleSyncResponse(UploadUserDataResponse uploadData) {
	    
		// first handle cloud bookmark ids
    if (uploadData.getBookmarksCRNIdMap() != null) {
		// Each key is looked up as a bookmark entity id and a matched bookmark takes the value as
		// its new id; unmatched keys are ignored.
		Set<Map.Entry<String, String>> entries = uploadData.getBookmarksCRNIdMap()
				.entrySet();

		for (Map.Entry<String, String> entry : entries) {
			MyDayBookmark bookmark = (MyDayBookmark) mBookmarksList
					.getEntityById(entry.getKey());

			if (bookmark != null) {

				bookmark.setId(entry.getValue());
			}
		}
    }
    
    // handle any lag in day order
    int serverLastOpenedDayOrder =Integer.valueOf(uploadData.getLastOpenedDayOrder());
    // The server's last opened order must be numeric. If it is ahead of the local order and that
    // day is stored, the manager moves one past it; otherwise it moves to it. For example, current
    // 3 and server 5 with day 5 stored gives current 6, unopened; with day 5 missing it gives 5.
    if(serverLastOpenedDayOrder>mCurrentDayOrder){
    	
    	// check this day is exist in MyDays list
    	if(getDayWithOrder(serverLastOpenedDayOrder)!=null){
    	 updateMyDaysSettings(serverLastOpenedDayOrder+1);
    	}
    	else{
    		updateMyDaysSettings(serverLastOpenedDayOrder);
    	}
	}   
	}
	
	/**
	 * When the flag is set, finds the current order in encourage_day_orders and returns the
	 * message at the same index in encourage_messages, clearing the flag so it shows once per
	 * advance. With no match the flag stays set and null is returned.
	 */
	public String getEncouragementMessage() {
		if (shouldShowEncouragementMessage()) {
			String[] encourage_days_orders = mContext.getResources().getStringArray(R.array.encourage_day_orders);
			TypedArray encourage_message = mContext.getResources().obtainTypedArray(R.array.encourage_messages);
			for (int i=0; i<encourage_days_orders.length; i++) {
				// An Integer compared with an int is unboxed, so this is a numeric comparison.
				if (Integer.valueOf(encourage_days_orders[i]) == mCurrentDayOrder) {
					addDataToCache(SHOW_ENCOURAGEMENT_MESSAGE, false, true);
					savePersistentDataToFile();
					String msg = encourage_message.getString(i);
					return msg;
				} 
			}
		}
		return null;
	}
	
	private boolean shouldShowEncouragementMessage() {
		// A missing flag counts as false.
		return ((getDataFromCache(SHOW_ENCOURAGEMENT_MESSAGE)!=null) ? (Boolean)getDataFromCache(SHOW_ENCOURAGEMENT_MESSAGE) : false);
	}
	
	/**
	 * Used only when reading the persisted file, to map stored class descriptors to classes under
	 * their current names.
	 */
	class NewPackageInputStream extends ObjectInputStream {

		public NewPackageInputStream(InputStream in) throws StreamCorruptedException, IOException {
	        super(in);
	    }

	    @Override
	    protected ObjectStreamClass readClassDescriptor()  throws IOException, ClassNotFoundException {
	        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor(); // initially streams descriptor
	        // Any class under the "ybapp." prefix is looked up under "veltetec" instead; the
	        // replace call swaps the first "ybapp" and every later one, so a name containing it
	        // twice changes twice. If the renamed class is not on the classpath, Class.forName
	        // throws and the whole load fails.
	        if (resultClassDescriptor.getName().startsWith("ybapp.")) {
	        	
	        	
	        	String newClassName = resultClassDescriptor.getName().replace("ybapp", "veltetec");
	            resultClassDescriptor = ObjectStreamClass.lookup(Class.forName(newClassName));

	        } else if (resultClassDescriptor.getName().equals(BaseEntity.class.getName())) {
	            // Descriptors stored under BaseEntity are read as BaseEntityImpl.
	            resultClassDescriptor = ObjectStreamClass.lookup(BaseEntityImpl.class);
	        }


	        return resultClassDescriptor;
	    }
	}
}
