package com.selvetor.android.myservices2.core.search.manager;

import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;

/**
 * A manager that searches its own content. It is registered with the SearchManager under the
 * class name of its items or under a custom link type name.
 */
public interface SearchableContentManager {

	/**
	 * Searches the content under the given item and reports each match to the handler.
	 * 
	 * @param rootId
	 *            the id of the root of the section searched
	 * @param searchResultItem
	 *            the item whose content is searched
	 * @param searchQuery
	 *            the text searched for
	 * @param resultHandler
	 *            the handler receiving the matches
	 * @param sessionStatus
	 *            the session status; the search stops once it is cancelled
	 * @throws InterruptedException
	 *             when the search is cancelled
	 */
	public void searchFor(String rootId, SearchResultItem searchResultItem, String searchQuery,
			SearchResultHandler resultHandler, SearchSessionStatus sessionStatus) throws InterruptedException;

	/**
	 * Adds to a matched item the metadata needed to open it later.
	 * 
	 * @param rootId
	 *            the id of the root of the section searched
	 * @param parentItem
	 *            the item whose content was searched
	 * @param itemToPrepare
	 *            the matched item
	 */
	public void prepareItemMetaData(String rootId, SearchResultItem parentItem, SearchResultItem itemToPrepare);

	/**
	 * Opens the screen of a result item.
	 * 
	 * @param uiContext
	 *            the context the screen is opened from
	 * @param searchResultItem
	 *            the item to open
	 */
	public void openSearchResultItem(Object uiContext, SearchResultItem searchResultItem);

	/**
	 * Sends the search to the server; the reply goes to the handler, which is also the request
	 * listener.
	 * 
	 * @param rootId
	 *            the id of the root of the section searched
	 * @param searchResultItem
	 *            the item whose content is searched
	 * @param searchQuery
	 *            the text searched for
	 * @param resultHandler
	 *            the handler receiving the reply
	 */
	public void searchOnServer(String rootId, SearchResultItem searchResultItem, String searchQuery,
			SearchResultHandler resultHandler);

	/**
	 * Forgets the items kept from searches on the server.
	 */
	public void clearSearchOnServerResults();

	/**
	 * Opens a result of a search on the server, loading its content first when needed.
	 * 
	 * @param uiContext
	 *            the context the screen is opened from, also the request listener
	 * @param resultItem
	 *            the result to open
	 */
	public void openSearchOnServerResultItem(Object uiContext, SearchOnServerResultItem resultItem);
}
