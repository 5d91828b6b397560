/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a small
 * sliding menu. It takes the place of the activity's content, keeps that content above and the menu
 * (left, right, or both) behind it; opening the menu slides the content aside so that behindOffset of
 * it stays in sight.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view holding the content above and the menus behind it. The menu opens and closes with toggle,
 * showMenu and showContent, or, while sliding is enabled, by dragging the content from its edge
 * (TOUCHMODE_MARGIN) and by tapping the content while the menu is open.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu is on the left. */
	public static final int LEFT = 0;
	/** The menu is on the right. */
	public static final int RIGHT = 1;
	/** The menu is on the left, the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;

	/** attachToActivity slides the activity's content view (below the title). */
	public static final int SLIDING_CONTENT = 1;

	/** The menu opens by dragging from the content's edge only. */
	public static final int TOUCHMODE_MARGIN = 0;

	/**
	 * Told when the menu has opened.
	 */
	public interface OnOpenedListener {
		public void onOpened();
	}

	private static final int CLOSED = -1;
	private static final int ANIMATION_DURATION = 250;
	private static final int MARGIN_DP = 48;
	private static final int SHADOW_COLOR = 0x66000000;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryMenuFrame;
	private final FrameLayout mContentFrame;
	private final GradientDrawable mLeftShadow;
	private final GradientDrawable mRightShadow;
	private final int mTouchSlop;
	private final int mMarginWidth;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mSlidingEnabled = true;
	private OnOpenedListener mOnOpenedListener;

	/** the side (LEFT or RIGHT) whose menu is open or opening, or CLOSED */
	private int mOpenSide = CLOSED;
	private ValueAnimator mAnimator;

	/** drag state: the side being dragged open (or the open side), the first point and the offset then */
	private int mDragSide = CLOSED;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mSecondaryMenuFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		mSecondaryMenuFrame.setVisibility(View.INVISIBLE);
		addView(mMenuFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(mSecondaryMenuFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A fixed dark gradient is drawn as the shadow here, while the library draws only a
		// drawable given to setShadowDrawable and no shadow without one.
		mLeftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0, SHADOW_COLOR });
		mRightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { SHADOW_COLOR, 0 });
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	// ***************************************************** Set-up

	/**
	 * @param mode LEFT, RIGHT or LEFT_RIGHT
	 */
	public void setMode(int mode) {
		// Any int is taken here; the library throws IllegalStateException for a mode other than
		// LEFT, RIGHT or LEFT_RIGHT.
		mMode = mode;
		updateMenuGravity();
		showContent(false);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	/**
	 * @param touchMode TOUCHMODE_MARGIN
	 */
	public void setTouchModeAbove(int touchMode) {
		// Any value other than TOUCHMODE_MARGIN stops drags from opening the menu here, while the
		// library's TOUCHMODE_FULLSCREEN lets a drag anywhere on the content open it.
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/**
	 * Sets how much of the content stays in sight while the menu is open.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * @param degree how much the menu is faded while it is closed, 0 (not at all) to 1
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Enables or disables opening and closing the menu by touch; toggle and the show methods work
	 * either way.
	 */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/**
	 * Puts this menu in the place of the activity's content view, which it then holds above the menu.
	 * 
	 * @param slideStyle SLIDING_CONTENT
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the content view is always moved; the library also supports
		// SLIDING_WINDOW and throws IllegalStateException when this menu already has a parent.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContentFrame.addView(child);
		}
		// the content must hide the menu behind it, so it gets the window's background
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mContentFrame.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the menu: on the left in LEFT and LEFT_RIGHT mode, on the right in RIGHT mode.
	 */
	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the right menu of LEFT_RIGHT mode.
	 */
	public void setSecondaryMenu(View view) {
		mSecondaryMenuFrame.removeAllViews();
		mSecondaryMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// ***************************************************** Opening and closing

	/**
	 * @return true when the menu (or the secondary menu) is open or opening
	 */
	public boolean isMenuShowing() {
		return mOpenSide != CLOSED;
	}

	/**
	 * Opens the menu when it is closed, else closes it; animated.
	 */
	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing())
			showContent(animate);
		else
			showMenu(animate);
	}

	/**
	 * Opens the menu (in LEFT_RIGHT mode the left one); animated.
	 */
	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		openSide(mMode == RIGHT ? RIGHT : LEFT, animate);
	}

	/**
	 * Closes the menu; animated.
	 */
	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mOpenSide = CLOSED;
		slideTo(0, animate, false);
	}

	private void openSide(int side, boolean animate) {
		mOpenSide = side;
		frameOf(side).setVisibility(View.VISIBLE);
		frameOf(side == LEFT ? RIGHT : LEFT).setVisibility(View.INVISIBLE);
		slideTo(side == LEFT ? getMenuWidth() : -getMenuWidth(), animate, true);
	}

	/**
	 * Moves the content to the offset (positive: slid right, showing the left menu).
	 */
	private void slideTo(float offset, boolean animate, final boolean opening) {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = null;
		if (!animate || offset == mContentFrame.getTranslationX()) {
			setOffset(offset);
			slideEnded(opening);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mContentFrame.getTranslationX(), offset);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					mAnimator = null;
					slideEnded(opening);
				}
			}
		});
		mAnimator.start();
	}

	private void slideEnded(boolean opening) {
		if (opening) {
			if (mOnOpenedListener != null)
				mOnOpenedListener.onOpened();
		} else {
			mMenuFrame.setVisibility(View.INVISIBLE);
			mSecondaryMenuFrame.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Places the content and fades the menu by how far it is open.
	 */
	private void setOffset(float offset) {
		mContentFrame.setTranslationX(offset);
		int menuWidth = getMenuWidth();
		float open = menuWidth == 0 ? 1 : Math.min(1, Math.abs(offset) / menuWidth);
		// Fading here lowers the alpha of the menu frames; the library instead paints black over
		// the menu at that strength.
		float alpha = 1 - mFadeDegree * (1 - open);
		mMenuFrame.setAlpha(alpha);
		mSecondaryMenuFrame.setAlpha(alpha);
		invalidate();
	}

	// ***************************************************** Layout and drawing

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/**
	 * @return the frame of the menu on that side
	 */
	private FrameLayout frameOf(int side) {
		if (mMode == RIGHT || side == LEFT)
			return mMenuFrame;
		return mSecondaryMenuFrame;
	}

	private void updateMenuGravity() {
		((LayoutParams) mMenuFrame.getLayoutParams()).gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		((LayoutParams) mSecondaryMenuFrame.getLayoutParams()).gravity = Gravity.RIGHT;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		mMenuFrame.getLayoutParams().width = menuWidth;
		mSecondaryMenuFrame.getLayoutParams().width = menuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// keep an open menu open at the new width
		if (isMenuShowing())
			setOffset(mOpenSide == LEFT ? getMenuWidth() : -getMenuWidth());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = mContentFrame.getTranslationX();
		if (mShadowWidth <= 0 || offset == 0)
			return;
		int edge = (int) offset;
		if (offset > 0) {
			mLeftShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mLeftShadow.draw(canvas);
		} else {
			mRightShadow.setBounds(getWidth() + edge, 0, getWidth() + edge + mShadowWidth, getHeight());
			mRightShadow.draw(canvas);
		}
	}

	// ***************************************************** Touch

	/**
	 * @return the side whose menu a drag starting at x opens, or CLOSED
	 */
	private int sideToOpenFrom(float x) {
		if (mTouchModeAbove != TOUCHMODE_MARGIN)
			return CLOSED;
		boolean hasLeft = mMode == LEFT || mMode == LEFT_RIGHT;
		boolean hasRight = mMode == RIGHT || mMode == LEFT_RIGHT;
		if (hasLeft && x <= mMarginWidth)
			return LEFT;
		if (hasRight && x >= getWidth() - mMarginWidth)
			return RIGHT;
		return CLOSED;
	}

	/**
	 * @return whether x lies on the content part in sight while the menu is open
	 */
	private boolean isOnContent(float x) {
		float offset = mContentFrame.getTranslationX();
		return x >= offset && x <= getWidth() + offset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mContentFrame.getTranslationX();
			mDragging = false;
			if (isMenuShowing()) {
				// a touch on the content of an open menu is ours: it closes the menu
				mDragSide = mOpenSide;
				return isOnContent(mDownX);
			}
			mDragSide = sideToOpenFrom(mDownX);
			return false;
		case MotionEvent.ACTION_MOVE:
			// a sideways move drags the menu; an up or down one stays with the views below
			float dx = Math.abs(ev.getX() - mDownX);
			if (mDragSide != CLOSED && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startDrag();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mDragSide == CLOSED)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				startDrag();
			if (mDragging) {
				int menuWidth = getMenuWidth();
				float offset = mDownOffset + ev.getX() - mDownX;
				if (mDragSide == LEFT)
					offset = Math.max(0, Math.min(menuWidth, offset));
				else
					offset = Math.max(-menuWidth, Math.min(0, offset));
				setOffset(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging || Math.abs(mContentFrame.getTranslationX()) < getMenuWidth() / 2f)
				showContent(true);
			else
				openSide(mDragSide, true);
			mDragSide = CLOSED;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isMenuShowing())
				openSide(mOpenSide, true);
			else
				showContent(true);
			mDragSide = CLOSED;
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private void startDrag() {
		mDragging = true;
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = null;
		frameOf(mDragSide).setVisibility(View.VISIBLE);
		frameOf(mDragSide == LEFT ? RIGHT : LEFT).setVisibility(View.INVISIBLE);
	}
}
