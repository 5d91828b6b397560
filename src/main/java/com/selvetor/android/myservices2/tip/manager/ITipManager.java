package com.selvetor.android.myservices2.tip.manager;

import com.selvetor.android.myservices2.tip.model.ArchivedTip;
import com.selvetor.android.serverproxy.EMERequestUIListener;

import java.util.Date;

/**
 * The Interface Tip Manager: the archived tips, the tips of the day and when the tip of the day
 * popup is shown.
 */
public interface ITipManager {

	/**
	 * Gets the archived tips, asking the server for them when none are stored, when the stored
	 * ones are older than the duration or when forced.
	 * 
	 * @param duration
	 *            the minutes the stored tips stay valid
	 * @param requestListener
	 *            the listener of the server request
	 * @param isOpenedFromGoCloseApp
	 *            true to ask the server in any case
	 * @return the stored archived tips, may be null
	 * @throws Exception
	 *             the exception
	 */
	public ArchivedTip getArchivedTips(int duration, EMERequestUIListener requestListener,
			boolean isOpenedFromGoCloseApp) throws Exception;

	/**
	 * Gets the stored archived tips.
	 * 
	 * @return the archived tips, or null
	 */
	public ArchivedTip getArchivedTips();

	/**
	 * Gets the tips of the day received with the login.
	 * 
	 * @return the tips of the day, or null
	 */
	public ArchivedTip getTodayTips();

	/**
	 * Stores the tips of the day, for example after one was shown.
	 * 
	 * @param archivedTip
	 *            the tips of the day
	 */
	public void updateTipOfTheDay(ArchivedTip archivedTip);

	/**
	 * Shows the tip of the day popup if its display strategy asks for it.
	 * 
	 * @param firstStartUp
	 *            whether the application has just started
	 */
	public void checkToDisplayTipOfTheDayIntent(boolean firstStartUp);

	/**
	 * Starts the timer after which the next tip is shown.
	 * 
	 * @param duration
	 *            the delay in milliseconds
	 */
	public void notifyStartTimerForNextTip(long duration);

	/**
	 * Cancels the timer of the next tip.
	 */
	public void cancelTipTimer();

	/**
	 * Stores when a tip was shown last.
	 * 
	 * @param displayDate
	 *            the display date
	 */
	public void setLastDisplayDate(Date displayDate);

	/**
	 * Gets when a tip was shown last.
	 * 
	 * @return the last display date, or null
	 */
	public Date getLastDisplayDate();
}
