package com.selvetor.android.myservices2.core.search.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;

import java.util.Hashtable;

/**
 * An entity that can be searched and listed as a search result. The search manager keeps the
 * items in lists of BaseEntity, so every result item is an entity too.
 */
public interface SearchResultItem extends BaseEntity {

	/**
	 * Gets the name shown on the first line of the result row.
	 * 
	 * @return the result name
	 */
	public String getSearchResultItemName();

	/**
	 * Gets the text shown on the second line of the result row; the row shows "N/A" for null.
	 * 
	 * @return the result description
	 */
	public String getSearchResultItemDescription();

	/**
	 * Gets the metadata the managers attach to the result (the manager that found it, its parent
	 * and root), read back when the result is opened.
	 * 
	 * @return the metadata table, never null
	 */
	public Hashtable getSearchResultItemMetaData();

	/**
	 * Tells whether the item matches the search query.
	 * 
	 * @param searchableContentManager
	 *            the manager searching the item
	 * @param searchQuery
	 *            the text searched for
	 * @return true if the item matches
	 */
	public boolean isMatchingSearchQuery(SearchableContentManager searchableContentManager, String searchQuery);

	/**
	 * Tells whether the item came from a search on the server rather than from the local content.
	 * 
	 * @return true for a result of a search on server
	 */
	public boolean isSearchOnServer();
}
