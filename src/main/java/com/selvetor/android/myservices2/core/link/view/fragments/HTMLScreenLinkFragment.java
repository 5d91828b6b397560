/*
 * Shows one HTML-type link as text in a TextView. When the link has an icon name, MyServices2Utils
 * attaches the icon, and the theme manager then styles the view. The link comes from setLink,
 * which must be called before the view is created.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.HTMLContent;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

public class HTMLScreenLinkFragment extends MyServices2BaseFragment {

	private LinkEntity mLink;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.html_screen_fragment_layout, container, false);
		TextView textView = (TextView) fragmentView.findViewById(R.id.html_link_desc);
		// Without a link (e.g. after re-creation by the system) the empty view is returned. The link
		// content must be HTMLContent, or this throws.
		if (mLink == null) {
			return fragmentView;
		}
		HTMLContent htmlContent = ((HTMLContent) mLink.getLinkContent());
		textView.setText(htmlContent.getContent().getValue());

		if (mLink.getIconName() != null) {

			MyServices2Utils.setLinkIconImage(textView, mLink, mAttachedActivity);
		} else {
			// Without an icon name, any compound drawables are cleared so none show around the
			// text.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		}
		// Theme styling is applied last, after the text and drawables are set.
		MyServices2Controller.getInstance().getThemeManager().setTextViewStyle(textView);

		return fragmentView;
	}

	/**
	 * Only stores the reference; a call after onCreateView does not refresh the text already
	 * shown.
	 */
	public void setLink(LinkEntity link) {
		mLink = link;
	}

}
