package com.selvetor.android.myservices2.chat.view;

/**
 * A chat screen part that shows data of the chat managers and can be told to show it again.
 */
public interface ChatFragmentUpdater {

	/**
	 * Reloads the data from the managers and refreshes the views.
	 */
	void notifyDataChanged();
}
