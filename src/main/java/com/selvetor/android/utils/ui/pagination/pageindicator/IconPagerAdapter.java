package com.selvetor.android.utils.ui.pagination.pageindicator;

import android.graphics.drawable.Drawable;

/**
 * A pager adapter whose pages have icons, which a {@link TabPageIndicator} shows on the tabs.
 */
public interface IconPagerAdapter {

	/**
	 * @return the icon of the page at the index
	 */
	Drawable getIcon(int index);

	/**
	 * @return the number of pages
	 */
	int getCount();
}
