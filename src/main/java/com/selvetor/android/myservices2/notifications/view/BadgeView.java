/*
 * Draws a rounded, bold, white-on-colour text badge over the top right of another view. The
 * constructor sets margins, padding and background, then wraps the target: the target is swapped
 * in its parent for a FrameLayout holding it and the badge, in the same slot with the same layout
 * params. Later calls change only the badge's margin, colour or visibility. The badge starts GONE,
 * so the text must be set and show called before anything appears.
 */
package com.selvetor.android.myservices2.notifications.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small text badge, such as the unread notifications count, shown over the top right corner
 * of a target view. The target is put in a FrameLayout that takes its place in the parent, and
 * the badge is laid over it. The badge is hidden until {@link #show()}.
 */
public class BadgeView extends TextView {

	/** default badge margin and corner radius, in dp */
	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.RED;

	private View mTarget;
	private int mBadgeMarginH;
	private int mBadgeMarginV;

	/**
	 * @param context the context
	 * @param target the view to show the badge on; it must already have a parent
	 */
	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;

		// The margins are set before applyTo because applyLayoutParams reads them.
		mBadgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
		mBadgeMarginV = mBadgeMarginH;
		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dipToPixels(5);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(Color.WHITE);
		setBadgeBackgroundColor(DEFAULT_BADGE_COLOR);
		setVisibility(View.GONE);

		// With a null target the badge is configured but placed nowhere.
		if (mTarget != null) {
			applyTo(mTarget);
		}
	}

	/**
	 * Puts a FrameLayout holding the target and the badge where the target was in its parent.
	 */
	private void applyTo(View target) {
		// A target not yet in a ViewGroup is left as it is, so the badge is never put on screen.
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams targetLayoutParams = target.getLayoutParams();
		// The index is taken before the removal so the container takes the target's exact slot.
		int index = parent.indexOfChild(target);

		FrameLayout container = new FrameLayout(getContext());
		// The target is removed first because a view can have only one parent; adding it to the
		// container while still attached would throw.
		parent.removeView(target);
		// The container takes over the target's layout params, while the target itself gets
		// WRAP_CONTENT inside the container.
		parent.addView(container, index, targetLayoutParams);

		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added after the target so the FrameLayout draws the badge on top of it.
		container.addView(this);
		applyLayoutParams();
		parent.invalidate();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		// Margins go only on the top and right, which keeps the badge inset from the corner set by
		// the gravity.
		layoutParams.setMargins(0, mBadgeMarginV, mBadgeMarginH, 0);
		setLayoutParams(layoutParams);
	}

	/**
	 * Sets the distance, in pixels, of the badge from the top and right edges of the target.
	 */
	public void setBadgeMargin(int badgeMargin) {
		mBadgeMarginH = badgeMargin;
		mBadgeMarginV = badgeMargin;
		applyLayoutParams();
	}

	/**
	 * Gives the badge a rounded background of the colour.
	 */
	public void setBadgeBackgroundColor(int badgeColor) {
		float radius = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// RoundRectShape takes an x and a y radius for each of the four corners, eight values in
		// all.
		float[] outerRadii = new float[8];
		Arrays.fill(outerRadii, radius);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		background.getPaint().setColor(badgeColor);
		setBackgroundDrawable(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		// The +0.5 rounds to the nearest pixel. For example, 5 dp at density 1.5 is 7.5 + 0.5 = 8
		// px, and at density 2 it is 10.5, which truncates to 10.
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}
