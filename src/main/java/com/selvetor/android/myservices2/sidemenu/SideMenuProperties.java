package com.selvetor.android.myservices2.sidemenu;

import android.graphics.Typeface;
import android.view.View;

/**
 * Class <b>SideMenuProperties</b> 
 * <br/>Package: com.selvetor.android.myservices2.sidemenu
 * <br/>Encapsulates the properties needed for the create the side menu 
 * <br/>Methods of this class:
 * <li>getters and setters </li>
 */
public class SideMenuProperties {
	/**
	 * Settings used to build the sliding menu. The left and right views are null until set.
	 */
	private int mMode;
	private View mLeftView;
	private View mRightView;
	private boolean mSlidingEnabled;
	private Typeface mTypeface;
	private int mSlidingStyle;
	
	public SideMenuProperties (int slidingMode , boolean slidingEnable , Typeface typeface){
		this.mMode = slidingMode;
		this.mSlidingEnabled = slidingEnable;
		this.mTypeface = typeface;
		// The sliding style always starts at 1 and is changed only through its setter.
		this.mSlidingStyle = 1;
	}

	/**
	 * @return the mMode
	 */
	public int getMode() {
		return mMode;
	}

	/**
	 * @param mMode the mMode to set
	 */
	public void setMode(int mMode) {
		this.mMode = mMode;
	}

	/**
	 * @return the mLeftView
	 */
	public View getLeftView() {
		return mLeftView;
	}

	/**
	 * @param mLeftView the mLeftView to set
	 */
	public void setLeftView(View mLeftView) {
		this.mLeftView = mLeftView;
	}

	/**
	 * @return the mRightView
	 */
	public View getRightView() {
		return mRightView;
	}

	/**
	 * @param mRightView the mRightView to set
	 */
	public void setRightView(View mRightView) {
		this.mRightView = mRightView;
	}

	/**
	 * @return the mSlidingEnabled
	 */
	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	/**
	 * @param mSlidingEnable the mSlidingEnabled to set
	 */
	public void setSlidingEnabled(boolean mSlidingEnable) {
		this.mSlidingEnabled = mSlidingEnable;
	}

	/**
	 * @return the typeface
	 */
	public Typeface getTypeface() {
		return mTypeface;
	}

	/**
	 * @param mTypeface the typeface to set
	 */
	public void setTypeface(Typeface mTypeface) {
		this.mTypeface = mTypeface;
	}

	/**
	 * @return the mSlidingStyle
	 */
	public int getSlidingStyle() {
		return mSlidingStyle;
	}

	/**
	 * @param mSlidingStyle the mSlidingStyle to set
	 */
	public void setSlidingStyle(int mSlidingStyle) {
		this.mSlidingStyle = mSlidingStyle;
	}
	
	
}
