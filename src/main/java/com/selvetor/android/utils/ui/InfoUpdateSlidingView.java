/*
 * Shows a short message in the sliding bar for a fixed time. setStatus only fills the texts, and
 * show starts or restarts a dismiss timer of DISPLAY_DURATION milliseconds.
 */
package com.selvetor.android.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.selvetor.android.utils.R;

/**
 * A bar like {@link StatusUpdateSlidingView} for passing information, for example the title of
 * the page just opened. Setting the text does not show it; {@link #show()} does, and the bar slides
 * out again by itself after a few seconds. Its content comes from the layout
 * info_sliding_view_layout, which holds the same three views.
 */
public class InfoUpdateSlidingView extends StatusUpdateSlidingView
{
	private static final long DISPLAY_DURATION = 3000;

	private final Runnable mDismissRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			dismiss();
		}
	};

	public InfoUpdateSlidingView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.info_sliding_view_layout);
	}

	/**
	 * Sets the text shown by the next {@link #show()}; an empty or null time hides the time line.
	 */
	@Override
	public void setStatus(String status, String time)
	{
		updateTexts(status, time);
	}

	/**
	 * Shows the bar, or keeps it shown, for the display duration counted from now.
	 */
	@Override
	public void show()
	{
		// Cancelling the pending dismiss first restarts the three seconds on each call, instead of
		// hiding the bar at the earlier deadline.
		removeCallbacks(mDismissRunnable);
		super.show();
		postDelayed(mDismissRunnable, DISPLAY_DURATION);
	}
}
