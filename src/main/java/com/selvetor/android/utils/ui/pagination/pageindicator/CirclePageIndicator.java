/*
 * Draws one dot per pager page and marks the selected page, sizing itself to the row of dots. It
 * registers as a page change listener on the bound ViewPager. onPageSelected and setCurrentItem
 * both update mCurrentPage, which onDraw compares with each index. onMeasure and onDraw share the
 * geometry (radius r, centres 3r apart, and room for the stroke on both sides), so the two must
 * change together. Sizes are in pixels, with defaults of a 3dp radius and a 1dp stroke taken from
 * the display density.
 */
package com.selvetor.android.utils.ui.pagination.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row (orientation 0) or column (orientation 1) of circles, one per page of a ViewPager; the
 * circle of the current page is filled with the fill colour, the others with the page colour,
 * and every circle gets a stroke. It follows the pager's page changes.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * onMeasure and onDraw treat any orientation other than 0 as vertical.
	 */
	private static final int HORIZONTAL = 0;

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager mViewPager;
	private int mCurrentPage;
	private int mOrientation = HORIZONTAL;
	/** circle radius in pixels */
	private float mRadius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;

		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(Color.TRANSPARENT);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.LTGRAY);
		// A 1dp stroke expressed in pixels, for example 2 px at density 2.
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	/**
	 * Binds the indicator to the pager: it shows the pager's pages and follows its page changes.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			// Removing the listener from the previous pager keeps that pager from driving this
			// indicator after a rebind.
			mViewPager.removeOnPageChangeListener(this);
		}
		// viewPager must not be null, because the listener is added on it right after.
		mViewPager = viewPager;
		// Added rather than set, so the pager's own listener (set by the screens) is kept.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// requestLayout is needed because the page count, and with it the measured length, may
		// differ from before.
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the pager, if any, and the filled circle to the page.
	 */
	public void setCurrentItem(int item) {
		if (mViewPager != null && mViewPager.getCurrentItem() != item) {
			// The pager then reports the change through onPageSelected, which sets the same page
			// again.
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPage.setColor(pageColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	/**
	 * @param strokeWidth width of the circles' stroke in pixels
	 */
	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/**
	 * @param radius radius of the circles in pixels
	 */
	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	/**
	 * @param orientation 0 for a row of circles, 1 for a column
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
		invalidate();
	}

	private int getPagesCount() {
		// No pager or no adapter counts as no pages, so nothing is drawn.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPagesCount();
		if (count == 0) {
			return;
		}

		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (mOrientation == HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// Circle centres are three radii apart, and the row is centred in the view.
		float spacing = mRadius * 3;
		float rowLength = (count - 1) * spacing;
		// Centres the span from the first centre to the last inside the padded length. Example
		// with 3 pages, r 6 px, stroke 2 px, width 52 and no padding: spacing 18, row 36, start
		// (52 - 36) / 2 = 8, so the centres are at 8, 26 and 44.
		float longStart = longPaddingBefore + (longSize - longPaddingBefore - longPaddingAfter - rowLength) / 2.0f;
		// On the short axis the centre sits one radius plus the stroke width from the padding, 6 +
		// 2 = 8 px in the example.
		float shortOffset = shortPaddingBefore + mRadius + mPaintStroke.getStrokeWidth();

		for (int i = 0; i < count; i++) {
			float longOffset = longStart + i * spacing;
			float cx = (mOrientation == HORIZONTAL) ? longOffset : shortOffset;
			float cy = (mOrientation == HORIZONTAL) ? shortOffset : longOffset;
			Paint fillPaint = (i == mCurrentPage) ? mPaintFill : mPaintPage;
			// The default page colour is transparent, so unselected dots get only their stroke.
			if (fillPaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, mRadius, fillPaint);
			}
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPagesCount();
		// In the same example the length is 2 * 6 + 2 * 18 + 2 * 2 = 52 px. With no pages, the
		// size of one dot is still reserved.
		float circlesLength = 2 * mRadius + (count > 1 ? (count - 1) * mRadius * 3 : 0)
				+ 2 * mPaintStroke.getStrokeWidth();
		// In the example the thickness is 2 * 6 + 2 * 2 = 16 px.
		float circleThickness = 2 * mRadius + 2 * mPaintStroke.getStrokeWidth();
		int desiredWidth, desiredHeight;
		if (mOrientation == HORIZONTAL) {
			desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + circlesLength);
			desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + circleThickness);
		} else {
			desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + circleThickness);
			desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + circlesLength);
		}
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot. onPageScrolled is empty, so the dot jumps rather
		// than slides during a swipe.
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
