package com.selvetor.android.utils.ui.tabs;

/**
 * Listens to the screens of a {@link GenericActivityGroup}.
 */
public interface ViewChangedListener {

	/**
	 * Called when another child screen comes on top of the group.
	 * 
	 * @param id
	 *            the id of the screen now on show (its activity class name)
	 */
	public void currentViewChanged(String id);

	/**
	 * Called when back is pressed in the group, before it goes back.
	 * 
	 * @return true to let the group go back, false to keep the current screen
	 */
	public boolean backKeyPressed();
}
