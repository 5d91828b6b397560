package com.selvetor.android.myservices2.core.link.view.fragments;

import android.graphics.Bitmap;

/**
 * Told the bitmap of an image once it has been loaded.
 */
public interface OnImageLoadingComplete
{
	/**
	 * @param loadedBitmap
	 *            the loaded image
	 */
	void setLoadedBitmap(Bitmap loadedBitmap);
}
