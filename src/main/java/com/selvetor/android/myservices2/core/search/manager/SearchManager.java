package com.selvetor.android.myservices2.core.search.manager;

import android.util.Log;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps content type names to searchable content managers and runs one search at a time on a
 * background thread.
 */
public class SearchManager {

    /**
     * Key under which each result item's metadata stores the manager that found it; the open
     * methods depend on it.
     */
    private static final String META_DATA_KEY_SEACHABLE_CONTENT_MANAGER = "META_DATA_KEY_SEACHABLE_CONTENT";
    // used to know whether or not we should add the matched search item to the
    // search result
    private boolean mAddItemToSearchResultIfMatched;
    private SearchResultHandler mResultHandler;
    private String mRootId;
    private SearchResultItem mSearchItem;
    private ArrayList<BaseEntity> mSearchItems;
    private Thread mSearchThread = null;
    private SearchSessionStatus mSessionStatus = null;
    private Vector mSearchResult = null;
    private Hashtable<String, SearchableContentManager> mCustomLinkSearchManager;
    // the manager of the last search on the server, which opens its results
    private SearchableContentManager mSearchOnServerManager;

    public SearchManager() {
        mSearchResult = new Vector<SearchResultItem>();
        mCustomLinkSearchManager = new Hashtable<String, SearchableContentManager>();
    }

    /**
     * The key is either a concrete class name or a CustomLinkType name; registering the same name
     * again replaces the earlier manager.
     */
    public void registerSearchableContentManager(String linkTypeName, SearchableContentManager searchableContentManager) {
        mCustomLinkSearchManager.put(linkTypeName, searchableContentManager);
    }

    public void unregisterSearchableContentManager(String linkTypeName) {
        mCustomLinkSearchManager.remove(linkTypeName);
    }

    public SearchableContentManager getContentManagerByContentType(String contentType) {
        return mCustomLinkSearchManager.get(contentType);
    }

    /**
     * Start searching for the containing items of a root item with the given Id
     * 
     * @param rootId
     *            the root item Id that we should search for its inner items
     * @param searchItems
     *            the root search items
     * @param searchQuery
     *            the search string
     * @param resultHandler
     *            the search result handler
     * @param addItemToSearchResultIfMatched
     *            boolean flag to know whether or not we should add the matched
     *            search item to the search result, note that this can be done
     *            in later context if the item is matched
     */
    public void searchFor(String rootId, ArrayList<BaseEntity> searchItems, String searchQuery,
            SearchResultHandler resultHandler, boolean addItemToSearchResultIfMatched) {
        mRootId = rootId;
        // Copied so that later changes to the caller's list do not affect a running search thread.
        mSearchItems = new ArrayList<BaseEntity>(searchItems);
        mResultHandler = resultHandler;
        mAddItemToSearchResultIfMatched = addItemToSearchResultIfMatched;
        searchFor(searchQuery);
    }

    /**
     * Start searching for the containing items of a root item with the given Id
     * 
     * @param rootId
     *            the root item Id that we should search for its inner items
     * @param searchItem
     *            the root search item
     * @param searchQuery
     *            the search string
     * @param resultHandler
     *            the search result handler
     * @param addItemToSearchResultIfMatched
     *            boolean flag to know whether or not we should add the matched
     *            search item to the search result, note that this can be done
     *            in later context if the item is matched
     */
    public void searchFor(String rootId, SearchResultItem searchItem, String searchQuery,
            SearchResultHandler resultHandler, boolean addItemToSearchResultIfMatched) {
        ArrayList<BaseEntity> searchLinks = new ArrayList<BaseEntity>();
        searchLinks.add(searchItem);
        searchFor(rootId, searchLinks, searchQuery, resultHandler, addItemToSearchResultIfMatched);
    }

    private void searchFor(final String searchQuery) {
        cancelSearch();
        // Every search gets a fresh status object, so cancelling it does not affect the next
        // search.
        mSessionStatus = new SearchSessionStatus();

        // create temporary search result handler, in-order to avoid adding
        // search item after search canceling
        final SearchResultHandler tempSearchHandler = new SearchResultHandler() {

            // Captured when the handler is created, because cancelSearch() sets mSessionStatus to
            // null but still marks this captured object as cancelled.
            SearchSessionStatus tempSessionStatus = mSessionStatus;


            public void handleMatchedItem(SearchableContentManager searchableContentManager,
                    SearchResultItem resultItem) {
                // Status 1 means the session was cancelled; late matches from content managers are
                // dropped.
                if (tempSessionStatus.getSessionStatus() == 1) {
                    // search canceled, don't handle any search item any more
                    return;
                }
                else {
                    resultItem.getSearchResultItemMetaData().put(META_DATA_KEY_SEACHABLE_CONTENT_MANAGER, searchableContentManager);
                    // Reads the manager's current mRootId and mSearchItem at call time, not the
                    // values in use when the search started.
                    searchableContentManager.prepareItemMetaData(mRootId, mSearchItem, resultItem);
                    mSearchResult.addElement(resultItem);
                    mResultHandler.handleMatchedItem(searchableContentManager, resultItem);
                }
            }

            
            public void handleSearchOperationCompleted(Throwable unhandledError) {

            }
        };

        mSearchResult.removeAllElements();

        mSearchThread = new Thread() {
            public void run() {
                
                Log.i("Info","Start Thread");
                Throwable searchUnhandledExpception = null;
                if (mSearchResult != null && mSearchResult.size() > 0) {
                    mSearchResult.removeAllElements();
                }

                try {
                    for (int i = 0; i < mSearchItems.size(); i++) {
                        // Every root item must be a SearchResultItem; a ClassCastException is
                        // caught below and passed to the completion callback.
                        mSearchItem = (SearchResultItem) mSearchItems.get(i);
                        searchItemContent(searchQuery, tempSearchHandler);
                    }
                }
                catch (InterruptedException e) {
                    Log.i("Info","catch InterruptedException");
                    e.printStackTrace();
                }
                catch (Throwable e) {
                    Log.i("Info","catch Throwable");
                    searchUnhandledExpception = e;
                    e.printStackTrace();
                }
                finally {
                    // The completion callback always runs, even after an interrupt; in that case,
                    // and on success, the error passed is null.
                    mSearchThread = null;
                    mResultHandler.handleSearchOperationCompleted(searchUnhandledExpception);
                }
            }
        };
        mSearchThread.start();
    }

    public void clearSearchOnServerResults(SearchResultItem searchableItem){
        if (searchableItem != null){
	        SearchableContentManager itemManager;
	        // Custom links are keyed by their content type name, and other links by the LinkEntity
	        // class name.
	        if(searchableItem instanceof LinkEntity) {
	            LinkEntity linkEntity = (LinkEntity) searchableItem;
	            if(linkEntity.getLinkType() == LinkEntity.LinkType.CUSTOM) {
	                CustomContent customContent = (CustomContent)((LinkEntity) searchableItem).getLinkContent();
	                CustomLinkType type = customContent.getType();
	                itemManager = getContentManagerByContentType(type.name()); 
	            } else {
	                itemManager = getContentManagerByContentType(LinkEntity.class.getName()); 
	            }
	        }
	        else {
	            // Search for class name by default, most common way
	            itemManager = getContentManagerByContentType(searchableItem.getClass().getName());
	        }
	        
	        if (itemManager != null){
	            itemManager.clearSearchOnServerResults();
	        }
        }
    }
    
    public void searchOnServer(String rootId, SearchResultItem searchableItem, String searchQuery, SearchResultHandler resultHandler){
        // Assumes the item is a custom link; any other item throws ClassCastException.
        CustomContent customContent = (CustomContent)((LinkEntity) searchableItem).getLinkContent();
        CustomLinkType type = customContent.getType();
        SearchableContentManager itemManager = getContentManagerByContentType(type.name());
        if (itemManager != null){
            mSearchOnServerManager = itemManager;
            itemManager.searchOnServer(rootId, searchableItem, searchQuery,
                    resultHandler);
        }
    }
    
    private void searchItemContent(String searchQuery, SearchResultHandler searchResultHandler) throws InterruptedException{
        // Search for class name by default, most common way
        SearchableContentManager itemManager = mCustomLinkSearchManager.get((mSearchItem.getClass().getName()));
        if (itemManager != null){
            // The root item itself is reported only when the caller asked for it and it matches
            // the query.
            if(mAddItemToSearchResultIfMatched && mSearchItem.isMatchingSearchQuery(itemManager, searchQuery)) {
                searchResultHandler.handleMatchedItem(itemManager, mSearchItem);
            }
            // skip search for content of medical entities or transportation routes
            if(!( (mSearchItem instanceof MedicalEntity) || (mSearchItem instanceof TransportationRoute) )) {
                itemManager.searchFor(mRootId, mSearchItem,searchQuery, searchResultHandler,
                        mSessionStatus);
            }
        }
    }
    
    /**
     * After the result item is clicked we need to retrieve the corresponding
     * item data and navigate the user to the corresponding page according to
     * the data received
     * 
     * @param resultItem
     *            The result item clicked by the user
     */
    public void openSearchResultItem( SearchResultItem resultItem){
        // Only items delivered through the session handler carry a manager; for any other item
        // this does nothing.
        SearchableContentManager seachableContent = (SearchableContentManager)resultItem.getSearchResultItemMetaData().get(META_DATA_KEY_SEACHABLE_CONTENT_MANAGER);
        if(seachableContent != null)
            seachableContent.openSearchResultItem(mResultHandler,resultItem);
    }
    
    public void openSearchOnServerResultItem(SearchOnServerResultItem resultItem, SearchResultHandler resultHandler){
        if (mSearchOnServerManager != null && !resultItem.getSearchResultItemMetaData().containsKey(META_DATA_KEY_SEACHABLE_CONTENT_MANAGER))
            resultItem.getSearchResultItemMetaData().put(META_DATA_KEY_SEACHABLE_CONTENT_MANAGER, mSearchOnServerManager);
        SearchableContentManager seachableContent = (SearchableContentManager)resultItem.getSearchResultItemMetaData().get(META_DATA_KEY_SEACHABLE_CONTENT_MANAGER);
        if(seachableContent != null)
            seachableContent.openSearchOnServerResultItem(resultHandler,resultItem);
    }

    /**
     * Cancel the current search
     */
    public void cancelSearch() {
        // The interrupt stops only code that checks for it, so the session flag is also set to
        // drop any further matches.
        if (mSearchThread != null) {
            mSearchThread.interrupt();
        }
        if (mSessionStatus != null) {
            mSessionStatus.cancelSearch();
            mSessionStatus = null;
        }
    }

    /**
     * @return the customLinkSearchManager
     */
    public Hashtable<String, SearchableContentManager> getCustomLinkSearchManager() {
        return mCustomLinkSearchManager;
    }

    /**
     * @param customLinkSearchManager
     *            the customLinkSearchManager to set
     */
    public void setCustomLinkSearchManager(Hashtable<String, SearchableContentManager> customLinkSearchManager) {
        this.mCustomLinkSearchManager = customLinkSearchManager;
    }
}
