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

}
