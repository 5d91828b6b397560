/*
 * Relies on the base activity for the order of setup. The flags come first, then super.onCreate
 * reads the intent and builds the frame, then the fragment gets the link and addFragmentToView
 * places it.
 */
package com.selvetor.android.myservices2.core.link.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.link.view.fragments.HTMLScreenLinkFragment;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.entity.content.HTMLContent;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

/**
 * Screen of an HTML link: shows the link's content in an HTMLScreenLinkFragment, with share
 * enabled.
 */
public class HTMLLinkActivity extends MyServices2BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The share flags are set before super.onCreate, which reads them while building the
		// footer.
		setIsShownShare(true);
		mShareEnabled = true;
		super.onCreate(savedInstanceState);
		// The fragment is built after super.onCreate, because mLink is read from the intent there.
		mFragmentView = new HTMLScreenLinkFragment();
		((HTMLScreenLinkFragment) mFragmentView).setLink(mLink);
		addFragmentToView();
	}

	@Override
	public void share(View v) {
		// The base share runs first. The sharing options then get the link's content, which must
		// be an HTMLContent for the cast.
		super.share(v);
		MyServices2Controller.getInstance().getSharingManager().sharingOptions((HTMLContent) mLink.getLinkContent(), this);
	}
}
