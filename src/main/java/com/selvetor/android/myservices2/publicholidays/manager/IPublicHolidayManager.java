package com.selvetor.android.myservices2.publicholidays.manager;

import com.selvetor.android.myservices2.publicholidays.model.Holidays;
import com.selvetor.android.serverproxy.EMERequestUIListener;

/**
 * The Interface Public Holiday Manager
 */
public interface IPublicHolidayManager {

	/**
	 * Gets the public holidays of a year, asking the server for them when none are stored or when
	 * forced.
	 * 
	 * @param year
	 *            the year
	 * @param requestListener
	 *            the request listener
	 * @param forceGetFromServer
	 *            ask the server even when holidays are stored
	 * @return the stored holidays of the year, may be null
	 */
	public Holidays getPublicHolidays(int year, EMERequestUIListener requestListener, boolean forceGetFromServer);
}
