package com.selvetor.android.myservices2.searchcontacts.manager;

import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.Contacts;
import com.selvetor.android.serverproxy.EMERequestUIListener;

/**
 * The Interface Search Contacts Manager: searches the company directory.
 */
public interface ISearchContactsManager {

	/**
	 * Searches the directory; the page of contacts found reaches the listener.
	 * 
	 * @param searchData
	 *            the search keyword
	 * @param more
	 *            true to get the next page of the same search
	 * @param requestListener
	 *            the request listener
	 * @return the contacts already at hand, null when they come from the server
	 */
	public Contacts searchContacts(String searchData, boolean more, EMERequestUIListener requestListener);

	/**
	 * Gets one contact of the directory; the contact reaches the listener.
	 * 
	 * @param id
	 *            the contact id
	 * @param requestListener
	 *            the request listener
	 * @return the contact already at hand, null when it comes from the server
	 */
	public Contact getContact(String id, EMERequestUIListener requestListener);
}
