/*
 * Shows the links in mLinkList in one of two ways. With the HTMLLIST layout they appear as stacked
 * HTML or text items in a LinearLayout; with any other layout they appear as rows of a ListView
 * driven by ListLinksAdapter. onCreateView picks the layout: HTMLLIST builds its items straight
 * away, while the list layouts only look up their views and are filled later when
 * notifyDataUpdated calls loadData. Every click hands the chosen LinkEntity to the attached
 * MenuLinkActivity's handleLinkSelection, passing true only from a row's dial icon. WebView items
 * share mLoadingViewsCount, so the activity's loading tip appears with the first pending page load
 * and is hidden once all of them finish.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.MenuLinkActivity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.HTMLContent;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.myservices2.core.model.entity.content.ServiceContent;
import com.selvetor.android.myservices2.core.theme.ColorTheme;
import com.selvetor.android.myservices2.core.theme.StyleTheme;

import java.util.Locale;

/**
 * This class is used to represent the content of {@link MenuContent} as a
 * list of links, either in a ListView or as a list of HTML items.
 * This class encapsulates the communication between the framework and links
 * ListView.
 * 
 */
public class ListMenuFragment extends BaseMenuFragment {

	/**
	 * Set only for the list layouts and stays null under HTMLLIST, which is how notifyDataUpdated
	 * decides whether to call loadData.
	 */
	private ListView mLinksListView;
	private TextView mEmptyTextView;
	/**
	 * Number of WebView items whose page load has started but whose onPageFinished has not yet
	 * run; only showLoading and dismissLoading change it.
	 */
	private Integer mLoadingViewsCount=0;
	/**
	 * Becomes true once onCreateView has returned a view, and notifyDataUpdated waits for it
	 * before rebuilding HTML items.
	 */
	private boolean mViewCreated=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View fragmentView = null;
		
		// The HTML list is built from whatever mLinkList holds at this moment; notifyDataUpdated
		// and refresh rebuild it later.
		if (mMenuLayout == MenuContent.MenuLayout.HTMLLIST) {
			fragmentView = inflater.inflate(R.layout.html_list_menu_fragment, container, false);
			LinearLayout htmlContainer = (LinearLayout) fragmentView.findViewById(R.id.html_list_container);
			addHTMLListToContainer(htmlContainer);
		} else {
			fragmentView = inflater.inflate(R.layout.list_menu_fragment, container, false);
			// The adapter is created here but only attached to the ListView in loadData, and only
			// when it reports at least one item.
			mLinksAdapter = new ListLinksAdapter();
			mLinksListView = (ListView) fragmentView.findViewById(android.R.id.list);
			mEmptyTextView = (TextView) fragmentView.findViewById(android.R.id.empty);
		}
		mViewCreated=true;
		return fragmentView;
	}

	/**
	 * Attaches the adapter, theme, click handling and long-click registration, then shows the
	 * list, but only when the adapter reports items; otherwise it hides the list and shows the
	 * empty text. It relies on the views looked up in onCreateView, so it is only reached for list
	 * layouts after the view exists.
	 */
	private void loadData() {
		
		if (mLinksAdapter != null && mLinksAdapter.getCount() > 0) {
			mLinksListView.setAdapter(mLinksAdapter);
			MyServices2Controller.getInstance().getThemeManager().setListStyle(mLinksListView);
			mLinksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The row position is used as an index into mLinkList, so the adapter rows
					// must follow the list's order.
					LinkEntity selectedLink = mLinkList.get(position);

					// send the selection to the link activity
					((MenuLinkActivity) mAttachedActivity).handleLinkSelection(selectedLink, false);

				}
			});
			
			((MenuLinkActivity) mAttachedActivity).registerForLongClickAction(mLinksListView);
			mEmptyTextView.setVisibility(View.GONE);
			mLinksListView.setVisibility(View.VISIBLE);
		} else {
			mLinksListView.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rebuilds every HTML item from mLinkList. A null container is left as it is; a null or empty
	 * list leaves the container empty.
	 */
	private void addHTMLListToContainer(LinearLayout container) {
		if (container == null) {
			return;
		}

		// Old items are removed first so that repeated calls from notifyDataUpdated or refresh
		// replace the items instead of appending duplicates.
		container.removeAllViews();
		if (mLinkList == null || mLinkList.size() <= 0) {
			return;
		}
		for (int i = 0; i < mLinkList.size(); i++) {
			LinkEntity htmlLink = mLinkList.get(i);
			View htmlView = createHTMLListItemView(htmlLink);
			// createHTMLListItemView returns null for links without HTML content, and those get
			// neither an item nor a divider. Because i still counts them, the tags keep matching
			// mLinkList positions; for example, a skipped link at index 1 leaves the third item
			// tagged 2.
			if (htmlView != null) {
				// The tag holds the link's index so the click listener can find the link from the
				// clicked view alone.
				htmlView.setTag(i);

				((MenuLinkActivity) mAttachedActivity).registerForLongClickAction(htmlView);

				htmlView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						LinkEntity selectedLink = mLinkList.get(position);

						// send the selection to the link activity
						((MenuLinkActivity) mAttachedActivity).handleLinkSelection(selectedLink, false);

					}
				});

				container.addView(htmlView);
				
				// add a divider colored with the list theme after each item
				View separtorView = mAttachedActivity.getLayoutInflater().inflate(R.layout.html_list_divider_view, null); 
				ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
				StyleTheme listTheme = themeManager.getDefaultListStyle(); 
				if (listTheme != null) {
					ColorTheme colorTheme = themeManager.findColorThemeWithCode(listTheme.getPrimaryColorCode()); 
					if (colorTheme != null) {
						GradientDrawable gradientDrawable = new GradientDrawable(); 
						gradientDrawable.setColor(colorTheme.getColor()); 

						separtorView.setBackgroundDrawable(gradientDrawable); 
					} 
				} 
				container.addView(separtorView);
			}
		}
	}

	@Override
	protected void setLinkImage(ImageView iconImage, LinkEntity currentLink) {
		// The icon view is shown and filled by the base class only when mShowLinksIcons is set;
		// otherwise it is removed from the layout.
		if (mShowLinksIcons) {
			iconImage.setVisibility(View.VISIBLE);
			super.setLinkImage(iconImage, currentLink);
		} else {
			// hide the view as this option is not supported.
			iconImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the ListView rows. Service rows in the SERVICE_LIST layout get a description, a
	 * splitter and a dial icon; every other row gets a direction arrow in the dial icon's place.
	 */
	private class ListLinksAdapter extends BaseMenuFragment.LinksAdaptor {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinkEntity currentLink = mLinkList.get(position);
			ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
			View listRow = null;
			// Only newly inflated rows get the themed background; recycled rows already have it.
			if (convertView == null) {
				listRow = mAttachedActivity.getLayoutInflater().inflate(R.layout.menu_service_list_row, null);
				themeManager.setListItemBackgroundStyle(listRow);
			} else {
				listRow = convertView;
			}

			listRow.setTag(position);

			ImageView iconImage = (ImageView) listRow.findViewById(R.id.list_item_icon);
			setLinkImage(iconImage, currentLink);
			StyleTheme listStyle = themeManager.getDefaultListStyle();

			TextView nameTextView = (TextView) listRow.findViewById(R.id.list_item_name_text);
			nameTextView.setText(currentLink.getLinkContent().getName().getValue());
			ImageView dialImage = (ImageView) listRow.findViewById(R.id.list_item_dial_icon);
			// The listener reads the position from the dial icon's tag, set just below, so a
			// recycled row always opens the link it currently shows.
			dialImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					LinkEntity selectedLink = mLinkList.get(position);

					// send the selection to the link activity
					((MenuLinkActivity) mAttachedActivity).handleLinkSelection(selectedLink, true);

				}
			});

			dialImage.setTag(position);

			TextView descTextView = (TextView) listRow.findViewById(R.id.list_item_desc_text);
			// The description is shown only for ServiceContent links under the SERVICE_LIST
			// layout.
			if (mMenuLayout == MenuContent.MenuLayout.SERVICE_LIST && currentLink.getLinkContent() instanceof ServiceContent) {
				String descString = null;
				if (currentLink.getLinkContent().getDescription() != null) {
					descString = currentLink.getLinkContent().getDescription().getValue();
				}
				// A missing description becomes an empty string, so a recycled row does not keep
				// the previous row's text.
				if(descString == null){
					descString = ""; 
				}

				descTextView.setText(descString);
				descTextView.setVisibility(View.VISIBLE);
				if (listStyle != null) {
					themeManager.setTextViewFont(nameTextView, listStyle.getPrimaryFontCode());
					themeManager.setTextViewFont(descTextView, listStyle.getSecondaryFontCode());
				}
				listRow.findViewById(R.id.list_item_splitter_icon).setVisibility(View.VISIBLE);

				// set the dial view
				if (themeManager.getDialBitmapDrawable() != null) {
					dialImage.setImageDrawable(themeManager
							.getResizedImage(themeManager.getDialBitmapDrawable(),
									getResources().getDimensionPixelOffset(R.dimen.actionbar_icon_width),
									getResources().getDimensionPixelOffset(R.dimen.actionbar_icon_width), true));
				} else {
					dialImage.setImageDrawable(getResources().getDrawable(R.drawable.dial_icon));
				}

			} else {
				if (listStyle != null) {
					themeManager.setTextViewFont(nameTextView, listStyle.getPrimaryFontCode());
				}

				// Non-service rows hide the splitter and description that a recycled service row
				// may have left visible.
				listRow.findViewById(R.id.list_item_splitter_icon).setVisibility(View.GONE);
				descTextView.setVisibility(View.GONE);
				// set the arrow view
				BitmapDrawable image; 
				/**
				 * Get current Language.
				 * */
				boolean isRTL = Locale.getDefault().getLanguage().equals("ar");
				if(!isRTL){ 
					image = MyServices2Controller.getInstance() 
							.getThemeManager().getResizedImage( 
									(BitmapDrawable) getResources() 
									.getDrawable(R.drawable.arrow_right), 
									(int) getResources().getDimension( 
											R.dimen.notification_arrow_size), 
											(int) getResources().getDimension( 
													R.dimen.notification_arrow_size), 
													true); 

				}else{
					image = MyServices2Controller.getInstance() 
							.getThemeManager().getResizedImage( 
									(BitmapDrawable) getResources() 
									.getDrawable(R.drawable.arrow_left), 
									(int) getResources().getDimension( 
											R.dimen.notification_arrow_size), 
											(int) getResources().getDimension( 
													R.dimen.notification_arrow_size), 
													true); 
				}

				// The arrow is set only when resizing returns a drawable.
				if (image != null) { 
					dialImage.setImageDrawable(image);
				}
			}

			return listRow;
		}
	}

	@Override
	public void notifyDataUpdated() {
		// The base class runs first, then both renderings are refreshed.
		super.notifyDataUpdated();
		// The list view exists only for the list layouts; the HTML container of HTMLLIST is only
		// looked up once a view has been created.
		if (mLinksListView != null) {
			loadData();
		}
		// Checking mViewCreated together with getView keeps the HTML rebuild from running before
		// onCreateView has finished.
		if (this.getView() != null && this.mViewCreated) {
			addHTMLListToContainer((LinearLayout) this.getView().findViewById(R.id.html_list_container));
		}
	}
	
	/**
	 * Rebuilds only the HTML items; getView must not be null when this is called.
	 */
	public void refresh(){
		addHTMLListToContainer((LinearLayout) this.getView().findViewById(R.id.html_list_container));
		
	}
	
	/**
	 * Builds one item for a link whose content is HTMLContent with a non-null content value, and
	 * returns null for any other link. If a summary is present, the summary goes in a WebView with
	 * an action text that fades in after the page loads. Otherwise HTML-type content goes in a
	 * WebView on its own, and any other type is shown as plain text with the link icon.
	 */
	private View createHTMLListItemView(final LinkEntity currentLink) {
		View convertView = null;
		ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();

		if (currentLink.getLinkContent() instanceof HTMLContent && ((HTMLContent) currentLink.getLinkContent()).getContent() != null
				&& ((HTMLContent) currentLink.getLinkContent()).getContent().getValue() != null) {
			final HTMLContent linkContent = (HTMLContent) currentLink.getLinkContent();

			// The server URL is used as both the base URL and the history URL, so relative
			// references in the HTML resolve against the server.
			String serverAddress = MyServices2Controller.getInstance().getSettingsManager().getServerURL();
			if ((linkContent.getSummary() != null) && ((linkContent.getSummary().getValue() != null))) {
				// show the summary in a web view
				convertView = mAttachedActivity.getLayoutInflater().inflate(R.layout.summary_html_list_item, null);

				final TextView textView = (TextView) convertView.findViewById(R.id.summary_action);
				themeManager.setLinkedTextViewStyle(textView);
				// INVISIBLE rather than GONE keeps the action text's space, so the layout does not
				// jump when it fades in.
				textView.setVisibility(View.INVISIBLE);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						((MenuLinkActivity) mAttachedActivity).handleLinkSelection(currentLink, false);

					}
				});

				WebView htmlView = (WebView) convertView.findViewById(R.id.summary_web_view);
				htmlView.getSettings().setBuiltInZoomControls(false);
				MyServices2Utils.enableHTMLCacheing(htmlView);
				htmlView.loadDataWithBaseURL(serverAddress, linkContent.getSummary().getValue(), "text/html", "utf-8", serverAddress);
				// Each showLoading here is paired with the dismissLoading call in this WebView's
				// onPageFinished.
				showLoading();

				htmlView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The fade-in animation only draws the text; its listener makes the text
						// truly visible when the animation ends and then clears the animation.
						textView.setAnimation(AnimationUtils.loadAnimation(mAttachedActivity, R.anim.set_visible));
						textView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								textView.setVisibility(View.VISIBLE);
								textView.clearAnimation();
							}
						});
						dismissLoading();
					}
				});

			} else if ((linkContent.getHTMLType() == HTMLContent.HTMLType.HTML)) {
				// show the content in a web view
				convertView = mAttachedActivity.getLayoutInflater().inflate(R.layout.html_list_item, null);
				// For this layout the inflated root view is itself the WebView.
				WebView htmlView = (WebView) convertView;
				htmlView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						dismissLoading();

					}
				});

				htmlView.getSettings().setBuiltInZoomControls(false);
				MyServices2Utils.enableHTMLCacheing(htmlView);
				htmlView.loadDataWithBaseURL(serverAddress, linkContent.getContent().getValue(), "text/html", "utf-8", serverAddress);
				showLoading();

			} else {

				convertView = mAttachedActivity.getLayoutInflater().inflate(R.layout.screen_html_list_item, null);
				ImageView iconImage = (ImageView) convertView.findViewById(R.id.list_item_icon);
				setLinkImage(iconImage, currentLink);
				TextView contentView = (TextView) convertView.findViewById(R.id.list_item_text);
				contentView.setText(linkContent.getContent().getValue());
				themeManager.setTextViewStyle(contentView);
			}

		}
		return convertView;
	}
	

	
	/**
	 * Only the first pending load shows the tip. For example, with two WebViews the count goes 0
	 * to 1 (tip shown) and then to 2.
	 */
	private void showLoading() {
		synchronized (mLoadingViewsCount) {
			if(mLoadingViewsCount == 0) {
				mAttachedActivity.showLoadingTip();
			}
			mLoadingViewsCount++;
		}
	
	}
	
	/**
	 * Continuing the example, the count goes 2 to 1 and then to 0, and only that last drop hides
	 * the tip.
	 */
	private void dismissLoading() {
		
		synchronized (mLoadingViewsCount) {	
			mLoadingViewsCount--;
			if(mLoadingViewsCount == 0) {
				mAttachedActivity.dismissLoadingTip();
			}
		}
		
	}

}
