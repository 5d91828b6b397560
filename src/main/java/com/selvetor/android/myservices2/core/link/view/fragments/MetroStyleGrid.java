/*
 * Lays out, draws and hit-tests a list of LinkEntity objects, storing each tile's rectangle and
 * loaded icon back in the entity itself. The caller sets the icons and the screen size, then calls
 * onStartDrawingGrid, which runs layoutTiles and starts one background thread per missing icon.
 * Each thread stores its bitmap in the link and calls postInvalidate. onDraw paints whatever
 * rectangles and icons the links hold at that moment, and onTouchEvent reuses the same rectangles
 * through isItemPressed. onClearDrawingGrid only hides the tiles; the rectangles stay in the
 * links.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.model.LinkWeight;
import com.selvetor.android.myservices2.core.link.view.MenuLinkActivity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Draws a menu's links as "metro" tiles: each link is a coloured tile (the link's colour) with
 * its icon and name, sized by the link's weight (SMALL 1x1 cell, MEDIUM 2x1, LARGE 2x2, XLARGE
 * 4x2). The grid is four cells across its fixed side: across the width for a VERTICAL grid,
 * which fills downwards, and across the height for a HORIZONTAL grid, which fills to the right.
 * Cells are square unless the tiles would not fit the screen size set on the grid, then they are
 * shortened along the filling direction. Tapping a tile opens its link through the hosting
 * MenuLinkActivity.
 */
public class MetroStyleGrid extends View {

	public enum MetroGridOriantation {
		HORIZONTAL, VERTICAL
	}

	/** number of cells across the fixed side of the grid */
	private static final int CELLS_ACROSS = 4;
	/** colour of a tile whose link has none */
	private static final int DEFAULT_TILE_COLOR = Color.rgb(0x1b, 0xa1, 0xe2);

	private ArrayList<LinkEntity> mIcons;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Read only by layoutTiles, so a change takes effect at the next onStartDrawingGrid.
	 */
	private MetroGridOriantation mOriantation = MetroGridOriantation.VERTICAL;
	/** true between onStartDrawingGrid and onClearDrawingGrid */
	private boolean mDrawing;
	/** links whose icon is being loaded, so a new layout pass does not load it again */
	private final Set<LinkEntity> mLoadingIcons = Collections.newSetFromMap(new IdentityHashMap<LinkEntity, Boolean>());

	private final Paint mTilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mIconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Inset on every side of a tile, so neighbouring tiles are two margins apart.
	 */
	private final int mTileMargin;

	public MetroStyleGrid(Context context) {
		this(context, null);
	}

	public MetroStyleGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTileMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_padding);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
	}

	public ArrayList<LinkEntity> getIcons() {
		return mIcons;
	}

	public void setIcons(ArrayList<LinkEntity> icons) {
		mIcons = icons;
	}

	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
	}

	public void setMetroGridOriantation(MetroGridOriantation oriantation) {
		mOriantation = oriantation;
	}

	/**
	 * Lays the tiles out for the current screen size and orientation, starts loading the icons
	 * not loaded yet, and draws the tiles from now on.
	 */
	public void onStartDrawingGrid() {
		mDrawing = true;
		// Without icons or a positive size the grid still counts as drawing, but no rectangle is
		// set, and onDraw skips links that have none.
		if (mIcons == null || mScreenWidth <= 0 || mScreenHeight <= 0) {
			return;
		}
		// Layout comes first because loadIcon sizes each icon from the link's rectangle.
		layoutTiles();
		for (LinkEntity link : mIcons) {
			// add returns false for a link already queued, so repeated calls start no second
			// thread; links that have an image or no icon are skipped.
			if (link.getImage() == null && link.getIcon() != null && mLoadingIcons.add(link)) {
				loadIcon(link);
			}
		}
	}

	/**
	 * Stops drawing the tiles, until onStartDrawingGrid is called again.
	 */
	public void onClearDrawingGrid() {
		mDrawing = false;
		invalidate();
	}

	/**
	 * Places every tile in the first free spot, scanning the filling direction, and gives each
	 * link its rectangle on the screen.
	 */
	private void layoutTiles() {
		boolean vertical = (mOriantation == MetroGridOriantation.VERTICAL);
		// One row of four flags per line, added as tiles claim lines; each placement is {line,
		// cell, spanAlong, spanAcross}.
		ArrayList<boolean[]> occupied = new ArrayList<boolean[]>();
		int[][] placements = new int[mIcons.size()][];
		int usedLines = 0;

		for (int i = 0; i < mIcons.size(); i++) {
			int[] span = getTileSpan(mIcons.get(i).getLinkWeight());
			// along = cells in the filling direction, across = cells across the fixed side
			int spanAcross = vertical ? span[0] : span[1];
			int spanAlong = vertical ? span[1] : span[0];
			int[] place = null;
			for (int line = 0; place == null; line++) {
				for (int cell = 0; cell + spanAcross <= CELLS_ACROSS && place == null; cell++) {
					if (isFree(occupied, line, cell, spanAlong, spanAcross)) {
						place = new int[] { line, cell, spanAlong, spanAcross };
					}
				}
			}
			markOccupied(occupied, place[0], place[1], spanAlong, spanAcross);
			placements[i] = place;
			usedLines = Math.max(usedLines, place[0] + spanAlong);
		}

		// Square cells across the fixed side, shortened along the filling side when needed to fit.
		float cellAcross = (float) (vertical ? mScreenWidth : mScreenHeight) / CELLS_ACROSS;
		float cellAlong = cellAcross;
		int alongSize = vertical ? mScreenHeight : mScreenWidth;
		// With usedLines 2 and a height of 400, 540 exceeds 400, so cells become 200 high. The
		// check for zero lines keeps an empty list from dividing by zero.
		if (usedLines > 0 && usedLines * cellAlong > alongSize) {
			cellAlong = (float) alongSize / usedLines;
		}

		for (int i = 0; i < mIcons.size(); i++) {
			int[] place = placements[i];
			int alongStart = (int) (place[0] * cellAlong) + mTileMargin;
			int alongEnd = (int) ((place[0] + place[2]) * cellAlong) - mTileMargin;
			int acrossStart = (int) (place[1] * cellAcross) + mTileMargin;
			int acrossEnd = (int) ((place[1] + place[3]) * cellAcross) - mTileMargin;
			// In a horizontal grid the filling direction is x, so along and across swap places in
			// the Rect.
			Rect tileRect = vertical ? new Rect(acrossStart, alongStart, acrossEnd, alongEnd) : new Rect(alongStart,
					acrossStart, alongEnd, acrossEnd);
			mIcons.get(i).setItemRect(tileRect);
		}
	}

	/**
	 * @return {width, height} of a tile in cells
	 */
	private int[] getTileSpan(LinkWeight weight) {
		// A null weight, SMALL or any other weight gives one cell.
		if (weight == null) {
			return new int[] { 1, 1 };
		}
		switch (weight) {
		case MEDIUM:
			return new int[] { 2, 1 };
		case LARGE:
			return new int[] { 2, 2 };
		case XLARGE:
			return new int[] { 4, 2 };
		default:
			return new int[] { 1, 1 };
		}
	}

	private boolean isFree(ArrayList<boolean[]> occupied, int line, int cell, int spanAlong, int spanAcross) {
		for (int l = line; l < line + spanAlong; l++) {
			// Lines past the recorded rows are not claimed yet and count as free.
			if (l >= occupied.size()) {
				continue;
			}
			for (int c = cell; c < cell + spanAcross; c++) {
				if (occupied.get(l)[c]) {
					return false;
				}
			}
		}
		return true;
	}

	private void markOccupied(ArrayList<boolean[]> occupied, int line, int cell, int spanAlong, int spanAcross) {
		// Adds empty rows until the tile's last line exists.
		while (occupied.size() < line + spanAlong) {
			occupied.add(new boolean[CELLS_ACROSS]);
		}
		for (int l = line; l < line + spanAlong; l++) {
			for (int c = cell; c < cell + spanAcross; c++) {
				occupied.get(l)[c] = true;
			}
		}
	}

	/**
	 * Downloads (or reads from the image cache) the link's icon in the background, then redraws.
	 */
	private void loadIcon(final LinkEntity link) {
		final Context context = getContext().getApplicationContext();
		final Rect tileRect = link.getItemRect();
		// Half the tile's smaller side, matching the size onDraw gives the icon, and at least 1;
		// the 524 x 184 tile above asks for 92 x 92.
		final int iconSize = Math.max(1, Math.min(tileRect.width(), tileRect.height()) / 2);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap icon = MyServices2Controller.getInstance().getMyServices2Manager()
						.downloadAndSaveLinkImage(context, link.getIcon(), iconSize, iconSize);
				// Stored in the shared entity off the UI thread; postInvalidate, unlike
				// invalidate, may be called from any thread.
				link.setLoadedBitmap(icon);
				postInvalidate();
			}
		}).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mDrawing || mIcons == null) {
			return;
		}
		for (LinkEntity link : mIcons) {
			Rect tileRect = link.getItemRect();
			// Links get a rectangle only from layoutTiles, so entries added afterwards are not
			// drawn.
			if (tileRect == null) {
				continue;
			}
			mTilePaint.setColor(getTileColor(link));
			canvas.drawRect(tileRect, mTilePaint);

			Bitmap icon = link.getImage();
			if (icon != null) {
				// The icon is centred in the tile, at most half the tile's smaller side.
				int iconSize = Math.min(tileRect.width(), tileRect.height()) / 2;
				// With iconSize 92, the icon spans 46 pixels each way from the tile's centre.
				Rect iconRect = new Rect(tileRect.centerX() - iconSize / 2, tileRect.centerY() - iconSize / 2,
						tileRect.centerX() + iconSize / 2, tileRect.centerY() + iconSize / 2);
				canvas.drawBitmap(icon, null, iconRect, mIconPaint);
			}

			// The name is written at the bottom left of the tile, cut to the tile's width.
			String name = link.getDisplayName(false);
			if (name != null) {
				// Leaves a margin on both sides; Math.max keeps the negative width of a tiny tile
				// away from ellipsize.
				float textWidth = tileRect.width() - 2 * mTileMargin;
				CharSequence shownName = TextUtils.ellipsize(name, mTextPaint, Math.max(0, textWidth),
						TextUtils.TruncateAt.END);
				// The baseline sits a margin plus the font's descent above the tile's bottom, so
				// descenders stay inside the tile.
				canvas.drawText(shownName, 0, shownName.length(), tileRect.left + mTileMargin, tileRect.bottom
						- mTileMargin - mTextPaint.descent(), mTextPaint);
			}
		}
	}

	/**
	 * The link's colour is a hex code, with or without a leading '#'.
	 */
	private int getTileColor(LinkEntity link) {
		String color = link.getColor();
		if (color == null || color.trim().length() == 0) {
			return DEFAULT_TILE_COLOR;
		}
		color = color.trim();
		try {
			// Adds the '#' that Color.parseColor needs, so "1ba1e2" becomes "#1ba1e2". A colour
			// name such as "red" becomes "#red", which fails and falls back to the default.
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return DEFAULT_TILE_COLOR;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mDrawing || mIcons == null) {
			// While the grid is hidden or has no links, touches get View's default handling.
			return super.onTouchEvent(event);
		}
		// Only the finger lifting opens a link, and the loop stops at the first link that reports
		// the touch point.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			for (LinkEntity link : mIcons) {
				if (link.isItemPressed((int) event.getX(), (int) event.getY())) {
					((MenuLinkActivity) getContext()).handleLinkSelection(link, false);
					break;
				}
			}
		}
		// The down event is taken so that the matching up event comes here.
		return true;
	}
}
