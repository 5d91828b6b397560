/*
 * A GradientDrawable that can also paint a bitmap stretched over its bounds beneath its own fill
 * and stroke, and that can report extra padding for a shadow. The constructors combine a solid
 * color, a stroke, a two-color gradient or a bitmap. draw paints the bitmap first and then the
 * gradient on top of it. getPadding adds the shadow padding from setShadowPadding onto the
 * bitmap's padding.
 */
package com.selvetor.android.myservices2.core.theme;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

public class BackgroundDrawable extends GradientDrawable
{
	private int mPaddingT;
	private int mPaddingR;
	private int mPaddingB;
	private int mPaddingL;
	private BitmapDrawable mBitmapDrawable;
	
	public BackgroundDrawable()
	{
		super();
		// Color 0 is fully transparent, and the bitmap constructors chain here, so the fill is
		// clear and the bitmap underneath stays visible.
		this.setColor(0);
	}
	
	public BackgroundDrawable(BitmapDrawable backgroundBitmap)
	{
		this();
		mBitmapDrawable = backgroundBitmap;
	}
	
	public BackgroundDrawable(int backgroundColor)
	{
		super();
		this.setColor(backgroundColor);
	}
	
	public BackgroundDrawable(int strokeColor, int strokeWidth)
	{
		this();
		// setStroke takes the width first and the color second, the reverse of this constructor's
		// parameter order.
		this.setStroke(strokeWidth, strokeColor);
	}
	
	public BackgroundDrawable(BitmapDrawable backgroundBitmap, int strokeColor, int strokeWidth)
	{
		this();
		mBitmapDrawable = backgroundBitmap;
		this.setStroke(strokeWidth, strokeColor);
	}
	
	public BackgroundDrawable(int backgroundColor, int strokeColor, int strokeWidth)
	{
		super();
		this.setStroke(strokeWidth, strokeColor);
		this.setColor(backgroundColor);
	}
	
	public BackgroundDrawable(GradientDrawable.Orientation orientation, int[] colors) 
	{
		super(orientation, colors);
	}
	
	public BackgroundDrawable(GradientDrawable.Orientation orientation, int[] colors, int strokeColor, int strokeWidth) 
	{
		super(orientation, colors);
		this.setStroke(strokeWidth, strokeColor);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		if(mBitmapDrawable != null)
		{
			Paint bgPaint = mBitmapDrawable.getPaint();
	        bgPaint.setShader(new BitmapShader(mBitmapDrawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	        
			// A null source rect takes the whole bitmap and scales it to fill getBounds, whatever
			// the aspect ratio.
			canvas.drawBitmap(mBitmapDrawable.getBitmap(), null, this.getBounds(), bgPaint);
		}
		
		// Runs after the bitmap so that the gradient fill and stroke are painted over it.
		super.draw(canvas);
	}
	
	/**
	 * getPadding reads these values on every call, so a change takes effect on the next layout.
	 * Setting all four to zero or less falls back to the gradient's own padding.
	 */
	public void setShadowPadding(int left, int top, int right, int bottom)
	{
		mPaddingL = left;
		mPaddingR = right;
		mPaddingT = top;
		mPaddingB = bottom;
	}
	
	@Override
	public boolean getPadding(Rect padding) 
	{
		// The result becomes true only when shadow padding was added or the superclass reports
		// padding. The bitmap's padding alone never makes it true.
		boolean result = false;
		
		if(mBitmapDrawable != null)
		{
			mBitmapDrawable.getPadding(padding);
		}
		else
		{
			padding.setEmpty();
		}
		
		// Any positive shadow padding is added onto the bitmap's padding, or onto zero when
		// there is no bitmap, and the gradient's own padding is then ignored.
		if(mPaddingL > 0 || mPaddingR > 0 || mPaddingB > 0 || mPaddingT > 0)
		{
			padding.bottom += mPaddingB;
			padding.left += mPaddingL;
			padding.top += mPaddingT;
			padding.right += mPaddingR;
			result = true;
		}
		else
		{
			result = super.getPadding(padding);
		}
		
		return result;
	}
}
