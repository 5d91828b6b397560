/*
 * Holds the data of one popup entry, which QuickActionPopup reads when it builds the item's view
 * and reports on a click.
 */
package com.selvetor.android.utils.ui.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One item of a {@link QuickActionPopup}: an id told back on a click, a title and/or an icon, and
 * a tag for the caller's own object.
 */
public class QuickActionItem {

	/**
	 * Zero for an item made with the no-argument constructor until setActionId is called.
	 */
	private int mActionId;
	private String mTitle;
	private Drawable mIcon;
	private Object mTag;

	public QuickActionItem() {
	}

	public QuickActionItem(int actionId, String title) {
		mActionId = actionId;
		mTitle = title;
	}

	public int getActionId() {
		return mActionId;
	}

	public void setActionId(int actionId) {
		mActionId = actionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}
}
