package com.selvetor.android.myservices2.core.search.manager;

import com.selvetor.android.myservices2.core.search.model.SearchResultItem;

/**
 * Receives the results of a search as they are found, and the end of the search.
 */
public interface SearchResultHandler {

	/**
	 * Called for every item matching the search; it may be called from the search thread.
	 * 
	 * @param searchableContentManager
	 *            the manager that found the item, and that opens it later
	 * @param resultItem
	 *            the matching item
	 */
	public void handleMatchedItem(SearchableContentManager searchableContentManager, SearchResultItem resultItem);

	/**
	 * Called once when the search is over, cancelled or not.
	 * 
	 * @param unhandledError
	 *            the error that stopped the search, or null
	 */
	public void handleSearchOperationCompleted(Throwable unhandledError);
}
