package com.selvetor.android.myservices2.share.manager;

/**
 * A share action kept back until the user confirms it in the sharing confirmation dialog.
 */
public interface SharingWrapper {

	/**
	 * Performs the share; called when the user presses the dialog's share button.
	 */
	public void share();
}
