package com.selvetor.android.myservices2.share.model;

import com.selvetor.android.myservices2.core.model.SharingMethod;

import java.io.Serializable;

/**
 * Anything the user can share. It is passed to the sharing screen as an intent extra, so it is
 * Serializable.
 */
public interface SharableItem extends Serializable {

	/**
	 * Builds the content to share with the given method.
	 * 
	 * @param sharingMethod
	 *            the sharing method chosen
	 * @return the content to share, or null when the item is not shared that way
	 */
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum sharingMethod);
}
