/*
 * Builds a bottom bar from an inflated layout and animates it in and out with a vertical
 * TranslateAnimation. Visibility is the state: show acts only when the bar is not visible, dismiss
 * acts only when it is, and the bar becomes GONE only when the slide-out ends. Subclasses reuse
 * the inflation and the animations through the protected constructor and updateTexts, changing
 * only when show is called.
 */
package com.selvetor.android.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.utils.R;

/**
 * A bar that slides in over the bottom of a screen to tell a status, for example that an update
 * failed, with the time it refers to. It stays until its close button is pressed or
 * {@link #dismiss()} is called. The content comes from the layout status_sliding_view_layout,
 * which holds the views status_text_view, status_time_text_view and close_button.
 */
public class StatusUpdateSlidingView extends LinearLayout
{
	private static final int ANIMATION_DURATION = 300;

	private TextView mStatusTextView;
	private TextView mStatusTimeTextView;
	private View mCloseButton;

	public StatusUpdateSlidingView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.layout.status_sliding_view_layout);
	}

	/**
	 * Builds the view from the given layout, which must hold the same three views.
	 */
	protected StatusUpdateSlidingView(Context context, AttributeSet attrs, int layoutResource)
	{
		super(context, attrs);
		// attachToRoot true makes the layout's views children of this bar, so findViewById below
		// finds them. A layout lacking close_button fails at setOnClickListener.
		LayoutInflater.from(context).inflate(layoutResource, this, true);
		mStatusTextView = (TextView) findViewById(R.id.status_text_view);
		mStatusTimeTextView = (TextView) findViewById(R.id.status_time_text_view);
		mCloseButton = findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		// hidden until there is a status to show
		setVisibility(View.GONE);
	}

	/**
	 * Shows the status and its time; an empty or null time hides the time line.
	 */
	public void setStatus(String status, String time)
	{
		updateTexts(status, time);
		show();
	}

	protected void updateTexts(String status, String time)
	{
		mStatusTextView.setText(status);
		// An empty time hides the line rather than leaving a blank gap.
		if (time == null || time.length() == 0)
		{
			mStatusTimeTextView.setVisibility(View.GONE);
		}
		else
		{
			mStatusTimeTextView.setText(time);
			mStatusTimeTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Slides the bar in; nothing happens when it is already shown.
	 */
	public void show()
	{
		if (getVisibility() != View.VISIBLE)
		{
			setVisibility(View.VISIBLE);
			// From 1 to 0: the bar starts one of its own heights lower, below its place, and rises
			// into it.
			startAnimation(createSlideAnimation(1.0f, 0.0f));
		}
	}

	/**
	 * Slides the bar out and hides it; nothing happens when it is already hidden.
	 */
	public void dismiss()
	{
		if (getVisibility() == View.VISIBLE)
		{
			Animation slideOut = createSlideAnimation(0.0f, 1.0f);
			slideOut.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// A TranslateAnimation only moves the drawing. Without hiding the bar here, it
					// would show again at its place when the animation ends.
					setVisibility(View.GONE);
				}
			});
			startAnimation(slideOut);
		}
	}

	public TextView getStatusTextView()
	{
		return mStatusTextView;
	}

	public TextView getStatusTimeTextView()
	{
		return mStatusTimeTextView;
	}

	public View getCloseButton()
	{
		return mCloseButton;
	}

	/**
	 * A vertical move between the given fractions of the bar's own height, 0 being its place and 1
	 * one height lower.
	 */
	private Animation createSlideAnimation(float fromYFraction, float toYFraction)
	{
		// X stays at 0 at both ends; only the y fractions change.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, fromYFraction, Animation.RELATIVE_TO_SELF, toYFraction);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}
}
