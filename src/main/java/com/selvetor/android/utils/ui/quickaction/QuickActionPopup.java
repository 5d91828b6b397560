/*
 * Builds a new PopupWindow each time show is called, from the items added so far, and places it
 * above or below an anchor view. Items keep the order they were added in, and that order is the
 * position reported to the listener. Items and the listener may be set at any time before show;
 * items added later appear only on the next show. The click handlers close the popup through
 * mPopupWindow.
 */
package com.selvetor.android.utils.ui.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup of action items shown beside an anchor view: a row of items (orientation
 * {@link #HORIZONTAL}, icon above title) or a column of them ({@link #VERTICAL}, icon before
 * title). A click on an item closes the popup and tells the listener the item's position and
 * action id.
 */
public class QuickActionPopup {

	/**
	 * Values of the orientation argument; any value other than HORIZONTAL lays the items out as
	 * VERTICAL does.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Told when an item of the popup is clicked.
	 */
	public interface OnActionItemClickListener {
		/**
		 * @param source the popup of the item
		 * @param pos the position of the item in the popup
		 * @param actionId the action id of the item
		 */
		void onItemClick(QuickActionPopup source, int pos, int actionId);
	}

	private final Context mContext;
	private final int mOrientation;
	private final ArrayList<QuickActionItem> mActionItems = new ArrayList<QuickActionItem>();
	private OnActionItemClickListener mListener;
	/**
	 * Set by show and replaced on each call; the click handlers dismiss whichever popup was shown
	 * last.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * @param context the context the popup is shown in
	 * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}
	 */
	public QuickActionPopup(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
	}

	public void addActionItem(QuickActionItem actionItem) {
		mActionItems.add(actionItem);
	}

	public QuickActionItem getActionItem(int pos) {
		// Throws IndexOutOfBoundsException for a position outside the added items.
		return mActionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the items beside the anchor: above it when there is more room above than below,
	 * otherwise below it.
	 */
	public void show(View anchor) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// 10 dp in pixels around each item; half of it separates the icon from the title.
		int padding = (int) (10 * density);
		LinearLayout itemsLayout = new LinearLayout(mContext);
		itemsLayout.setOrientation(mOrientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		for (int i = 0; i < mActionItems.size(); i++) {
			// Copied into finals so that each click handler reports its own position and item.
			final int pos = i;
			final QuickActionItem item = mActionItems.get(i);
			TextView itemView = new TextView(mContext);
			itemView.setTextColor(Color.BLACK);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setCompoundDrawablePadding(padding / 2);
			itemView.setText(item.getTitle() != null ? item.getTitle() : "");
			if (mOrientation == HORIZONTAL) {
				itemView.setGravity(Gravity.CENTER);
				itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
			} else {
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					if (mListener != null) {
						mListener.onItemClick(QuickActionPopup.this, pos, item.getActionId());
					}
				}
			});
			itemsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The scroll view matches the orientation, so items that do not fit scroll along the row
		// or down the column.
		FrameLayout scroller = (mOrientation == HORIZONTAL) ? new HorizontalScrollView(mContext) : new ScrollView(mContext);
		scroller.addView(itemsLayout);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// A border one dp wide, truncated to whole pixels, and corners of four dp.
		background.setStroke((int) density, Color.GRAY);
		background.setCornerRadius(4 * density);

		// The final true makes the popup focusable, so it takes key input such as back while it is
		// shown.
		mPopupWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background is needed for a touch outside the popup to close it
		mPopupWindow.setBackgroundDrawable(background);
		mPopupWindow.setOutsideTouchable(true);

		// Measured with no limits before showing, to learn the full height of the content that
		// decides the side.
		scroller.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupHeight = scroller.getMeasuredHeight();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		// Room is counted in screen pixels: above is the anchor's top, below is the screen height
		// less the anchor's bottom. An anchor at y 1500 and 100 high on a 1920-pixel screen has
		// 1500 above and 320 below, so the popup goes above.
		int roomAbove = location[1];
		int roomBelow = screenHeight - location[1] - anchor.getHeight();
		if (roomAbove > roomBelow) {
			// The height is capped at the room, so a taller list scrolls; the top is placed that
			// height above the anchor's top, so the popup's bottom meets the anchor.
			mPopupWindow.setHeight(Math.min(popupHeight, roomAbove));
			mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - Math.min(popupHeight, roomAbove));
		} else {
			mPopupWindow.setHeight(Math.min(popupHeight, roomBelow));
			// Below the anchor the popup drops from its bottom left corner at the capped height.
			mPopupWindow.showAsDropDown(anchor);
		}
	}
}
