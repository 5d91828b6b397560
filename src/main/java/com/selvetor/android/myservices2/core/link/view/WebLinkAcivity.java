/*
 * Wires the base Cordova screen to a WebLinkFragment. onCreate turns refresh on and redraws the
 * footer, then adds the fragment. The refresh, back and activity-result handlers forward to the
 * fragment. Every handler casts mFragmentView to WebLinkFragment, so they rely on onCreate having
 * set it.
 */
package com.selvetor.android.myservices2.core.link.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.link.view.fragments.WebLinkFragment;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;

/**
 * Screen of an internal web link: hosts a WebLinkFragment showing the link's WebContent in a
 * Cordova web view. Back goes back in the page first, refresh reloads the page, and the file
 * picked for a page's file input (request 2888) is handed back to the page.
 */
public class WebLinkAcivity extends MyServices2CordovaWebActivity {

	/** Request code WebLinkFragment uses when a page asks for a file. */
	private static final int CHOOSE_FILE_REQUEST_CODE = 2888;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isRefreshEnable always returns true here; invalidateFooter follows so the footer built
		// during super.onCreate reflects the flag.
		mRefreshEnabled = isRefreshEnable();
		invalidateFooter();
		// The fragment is built after super.onCreate, because mLink is read from the intent there.
		mFragmentView = new WebLinkFragment();
		((WebLinkFragment) mFragmentView).setWebContent((WebContent) mLink.getLinkContent());
		addFragmentToView();
	}

	@Override
	public boolean isRefreshEnable() {
		return true;
	}

	@Override
	public void refresh(View v) {
		// The base refresh runs first, then the page reloads.
		super.refresh(v);
		((WebLinkFragment) mFragmentView).refresh();
	}

	@Override
	public void onBackPressed() {
		// The page goes back first; only a page with nothing to go back to closes the screen.
		if (!((WebLinkFragment) mFragmentView).goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results with any other request code go to the base activity unchanged.
		if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
			// A cancelled pick hands null to the page, which releases its waiting file input.
			((WebLinkFragment) mFragmentView).handleChooseFile(
					(resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
