/*
 * Supplies the shared parts of a chat message action. actionImage resolves the icon from the two
 * hooks that subclasses implement, trying the theme first and the resource id second. A primary
 * flag is kept and read back through isPrimaryAction.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.selvetor.android.myservices2.core.manager.ThemeManager;

/**
 * Base of the chat message actions: the icon comes from the theme's default image of the action's
 * key, or from the action's default drawable when the theme has none. An action is secondary
 * unless it is made primary, and it ignores activity results unless a subclass handles them.
 */
public abstract class ActionImpl implements Action {

	private boolean mPrimaryAction;

	@Override
	public BitmapDrawable actionImage(Context context, ThemeManager mThemeManager) {
		// Stays null, and is returned as null, when the theme key is null or gives no image and
		// the default id is 0.
		BitmapDrawable image = null;
		if (getActionImageThemeKey() != null) {
			image = mThemeManager.getBitmapFromImageTheme(mThemeManager.getDefaultImageThemeCode(getActionImageThemeKey()));
		}
		if (image == null && getActionImageDefaultImageId() != 0) {
			// The resource must be a bitmap drawable, since the result is cast to BitmapDrawable.
			image = (BitmapDrawable) context.getResources().getDrawable(getActionImageDefaultImageId());
		}
		return image;
	}

	@Override
	public boolean isPrimaryAction() {
		return mPrimaryAction;
	}

	/**
	 * @param primaryAction true to make this the primary action of its attachment
	 */
	public void setPrimaryAction(boolean primaryAction) {
		mPrimaryAction = primaryAction;
	}

	/**
	 * Empty, so actions that start no activity need not handle results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * @return the code of the theme image used as this action's icon, or null for none
	 */
	protected abstract String getActionImageThemeKey();

	/**
	 * @return the drawable id used as this action's icon when the theme has no image, or 0 for
	 *         none
	 */
	protected abstract int getActionImageDefaultImageId();
}
