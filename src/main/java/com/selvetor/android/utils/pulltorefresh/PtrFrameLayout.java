/*
 * Lets the user drag a content view down to trigger a refresh, moving an optional header with it.
 * findChildren picks the views on each measure pass, and onLayout places them shifted by mOffset.
 * dispatchTouchEvent turns finger moves into offsets before the children see them. A Scroller,
 * advanced through computeScroll, animates the offset back to 0 or to the header height. mOffset,
 * mPulling and mRefreshing are the shared state. setOffset moves the views between layouts and
 * keeps mOffset in step with their positions.
 */
package com.selvetor.android.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pull-to-refresh layout. It holds a content view, its last child, and may hold a header view,
 * its first child, which lies above the content and shows as the content is pulled down. When the
 * {@link PtrHandler} allows it, the user pulls the content down; released beyond the header's
 * height (or 64dp without a header) it starts the refresh, keeping the header shown until
 * {@link #refreshComplete()}, otherwise the content goes back up.
 */
public class PtrFrameLayout extends ViewGroup {

	/**
	 * The content moves by the finger's distance divided by this, so pulling feels heavy.
	 */
	private static final float RESISTANCE = 2f;

	/**
	 * Time in milliseconds that the content takes to go back up, or to the refreshing position.
	 */
	private static final int SCROLL_DURATION = 300;

	/**
	 * Pull in dp that starts the refresh when there is no header.
	 */
	private static final int DEFAULT_REFRESH_DISTANCE_DP = 64;

	private View mHeaderView;
	private View mContent;
	private PtrHandler mPtrHandler;

	/**
	 * How far in pixels the content is pulled down from its place.
	 */
	private int mOffset;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private float mPullStartY;
	private int mPullStartOffset;
	private int mTouchSlop;
	private Scroller mScroller;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
	}

	/**
	 * @param ptrHandler
	 *            decides when the content may be pulled and does the refresh; without one the
	 *            layout does not pull
	 */
	public void setPtrHandler(PtrHandler ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Ends the refresh: the header hides and the content goes back to its place.
	 */
	public void refreshComplete() {
		mRefreshing = false;
		if (!mPulling) {
			scrollOffsetTo(0);
		}
	}

	private void findChildren() {
		int count = getChildCount();
		// With one child, that child is the content and there is no header. With two or more, the
		// first is the header and the last is the content.
		mContent = count > 0 ? getChildAt(count - 1) : null;
		mHeaderView = count > 1 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		findChildren();
		int width = 0;
		int height = 0;
		if (mHeaderView != null) {
			// the header takes the height it wants, whatever room the layout has
			measureChild(mHeaderView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = mHeaderView.getMeasuredWidth();
		}
		if (mContent != null) {
			measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
			width = Math.max(width, mContent.getMeasuredWidth());
			height = mContent.getMeasuredHeight();
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		// Adding mOffset keeps a pulled or refreshing content where it is when a layout pass
		// happens in the middle of a gesture.
		int top = getPaddingTop() + mOffset;
		if (mHeaderView != null) {
			// the header's bottom touches the content's top
			mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), left + mHeaderView.getMeasuredWidth(), top);
		}
		if (mContent != null) {
			mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Without a content view or a handler, or while disabled, the layout passes touches on
		// untouched.
		if (mContent == null || mPtrHandler == null || !isEnabled()) {
			return super.dispatchTouchEvent(event);
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			// a touch on the content going back up catches it where it is
			if (!mRefreshing && mOffset > 0) {
				// Stopping the animation first keeps computeScroll from moving the content under
				// the finger. The gesture then continues from the current offset.
				mScroller.forceFinished(true);
				startPulling(event.getY());
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// A pull starts only for a downward move beyond the touch slop, outside a refresh, and
			// when the handler agrees. Ordinary scrolls and taps therefore still reach the
			// children.
			if (!mPulling && !mRefreshing && event.getY() - mDownY > mTouchSlop
					&& mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
				startPulling(event.getY());
				// the children stop handling this gesture
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			if (mPulling) {
				// Example: starting from offset 0, a finger 100 px lower gives 100 / 2 = 50 px.
				// Math.max keeps the content from going above its place when the finger moves back
				// up.
				setOffset(Math.max(0, mPullStartOffset + (int) ((event.getY() - mPullStartY) / RESISTANCE)));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a real release past the refresh distance starts the refresh. A cancel, or a
				// pull short of that distance, sends the content back up.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing
						&& mOffset >= getRefreshDistance()) {
					mRefreshing = true;
					// the header stays shown while refreshing
					scrollOffsetTo(mHeaderView != null ? mHeaderView.getMeasuredHeight() : 0);
					mPtrHandler.onRefreshBegin(this);
				} else if (!mRefreshing) {
					scrollOffsetTo(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void startPulling(float y) {
		mPulling = true;
		mPullStartY = y;
		mPullStartOffset = mOffset;
	}

	/**
	 * @return the pull in pixels beyond which a release starts the refresh
	 */
	private int getRefreshDistance() {
		// Example: a 120 px header needs a 120 px pull. Without a header, at density 2, the pull
		// is 64 * 2 = 128 px.
		if (mHeaderView != null && mHeaderView.getMeasuredHeight() > 0) {
			return mHeaderView.getMeasuredHeight();
		}
		return (int) (DEFAULT_REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
	}

	/**
	 * Moves the header and the content to the given pull.
	 */
	private void setOffset(int offset) {
		// offsetTopAndBottom moves a view by a difference, so the delta from the current offset is
		// applied to both views without a new layout pass.
		int delta = offset - mOffset;
		if (delta == 0) {
			return;
		}
		mOffset = offset;
		if (mHeaderView != null) {
			mHeaderView.offsetTopAndBottom(delta);
		}
		mContent.offsetTopAndBottom(delta);
		invalidate();
	}

	private void scrollOffsetTo(int offset) {
		mScroller.forceFinished(true);
		// The scroller animates the offset itself as its y value, from mOffset to the target, and
		// computeScroll reads it back on each frame.
		mScroller.startScroll(0, mOffset, 0, offset - mOffset, SCROLL_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation has ended, which stops the chain of
		// redraws.
		if (mScroller.computeScrollOffset()) {
			if (mContent != null) {
				setOffset(mScroller.getCurrY());
			}
			postInvalidateOnAnimation();
		}
	}
}
