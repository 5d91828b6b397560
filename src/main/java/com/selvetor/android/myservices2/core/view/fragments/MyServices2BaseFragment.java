package com.selvetor.android.myservices2.core.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

/**
 * This is the Base MyServices2Fragment, all the other Fragments in the MyServices2 component will be
 * extending this Fragment
 * 
 */
public class MyServices2BaseFragment extends Fragment {

	protected MyServices2BaseActivity mAttachedActivity;

	/**
	 * Assumes every host activity extends MyServices2BaseActivity; any other activity fails the
	 * cast.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAttachedActivity = (MyServices2BaseActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Marks the fragment user-visible before state is saved, so the saved state records it as
		// visible.
		setUserVisibleHint(true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds the fragment's views in its inflated layout. Does nothing here.
	 */
	public void initializeFragmentViews() {
	}

	/**
	 * Fills the fragment's views with their data. Does nothing here.
	 */
	public void initializeFragmentViewsData() {
	}

	/**
	 * Fills the fragment's views with the data of the item at the given index. Does nothing here.
	 */
	public void initializeFragmentViewsData(int index) {
	}

	/**
	 * Applies the application theme to the fragment's views. Does nothing here.
	 */
	public void initializeFragmentViewsTheme() {
	}

	/**
	 * Sets the listeners of the fragment's views. Does nothing here.
	 */
	public void initializeFragmentViewsAction() {
	}

}
