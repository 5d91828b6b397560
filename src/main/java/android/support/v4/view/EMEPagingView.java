/*
 * Makes a ViewPager page vertically without changing ViewPager itself. setOrientation(1) installs
 * a transformer that redraws each page shifted along y. The touch handlers hand ViewPager events
 * whose x and y have been exchanged in proportion to the view's size. Touch events are changed in
 * place, so onInterceptTouchEvent exchanges them back before they travel on to the children.
 * setOrientation may be called at any time, since both touch paths read mOrientation on every
 * event.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages either horizontally (orientation 0, as ViewPager does) or vertically
 * (orientation 1). Vertically, each page is moved along the y axis instead of the x axis, and the
 * touch coordinates are swapped so that a vertical swipe turns the pages.
 */
public class EMEPagingView extends ViewPager {

	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;

	/**
	 * Read on every touch event; any value other than 1 leaves ViewPager's own horizontal handling
	 * in place.
	 */
	private int mOrientation = HORIZONTAL;

	public EMEPagingView(Context context) {
		super(context);
	}

	public EMEPagingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param orientation 0 to page horizontally, 1 to page vertically
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
		if (orientation == VERTICAL) {
			// The true argument asks ViewPager to draw its pages in reverse order while this
			// transformer is set.
			setPageTransformer(true, new VerticalPageTransformer());
			// The horizontal over-scroll glow makes no sense on vertical pages.
			setOverScrollMode(OVER_SCROLL_NEVER);
		} else {
			// Removing the transformer returns pages to plain horizontal placement; the
			// over-scroll mode set for vertical paging is not restored here.
			setPageTransformer(false, null);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mOrientation != VERTICAL) {
			return super.onInterceptTouchEvent(event);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		// The event is swapped back, so the children get the coordinates they expect.
		swapXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOrientation != VERTICAL) {
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(swapXY(event));
	}

	/**
	 * Maps the y position over the height onto the x position over the width and the other way
	 * round, so that ViewPager reads a vertical swipe as a horizontal one.
	 */
	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		// Example on a 1080 x 1920 view: a touch at (270, 1440) becomes (810, 480), so an upward
		// swipe reads as a leftward one, which turns to the next page; swapping again gives back
		// (270, 1440).
		float swappedX = (event.getY() / height) * width;
		float swappedY = (event.getX() / width) * height;
		event.setLocation(swappedX, swappedY);
		return event;
	}

	/**
	 * Cancels ViewPager's horizontal move of each page and moves it vertically by as much.
	 */
	private static class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			if (position < -1 || position > 1) {
				// pages off the screen
				page.setAlpha(0);
			} else {
				page.setAlpha(1);
				// ViewPager has already shifted the page by position widths along x. This cancels
				// that shift and moves the page by position heights along y instead, so at
				// position 0.5 the page sits half its height below.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(position * page.getHeight());
			}
		}
	}
}
