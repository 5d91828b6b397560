/*
 * Builds the side drawer. All three constructors funnel into setupSlidingView, which reads the
 * slider configuration, theme manager and side-menu data from the MyServices2Controller singleton,
 * inflates the layout, styles it from the "drawer" theme, and attaches a
 * SideMenuExpandableListAdaptor to the expandable list. The view also listens to its own search
 * box, so each text change passes the query to the adaptor and refilters the groups. The adaptor
 * must be created after inflation, because createListAdaptor gives it mExpandableListView.
 */
package com.selvetor.android.myservices2.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.theme.ColorTheme;
import com.selvetor.android.myservices2.core.theme.StyleTheme;

import java.util.TreeMap;

public class MyServices2SideMenuView extends LinearLayout implements TextWatcher {
	
	/**
	 * Groups in TreeMap key order. Each key is a group link and each value holds that group's
	 * child links. The map is handed to the adaptor in createListAdaptor.
	 */
	protected TreeMap<LinkEntity, LinksBaseEntityList> mSideMenuData;
	protected ExpandableListView mExpandableListView;
	protected EditText mSearchEditText;
	protected TextView mTitleTextView;
	protected BaseExpandableListAdapter mExpandableListAdapter;
	protected SliderLink mSliderLink;
	protected ConfigurationManager mConfigurationManager;
	protected ThemeManager mThemeManager;

	public MyServices2SideMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupSlidingView(context);
	}

	public MyServices2SideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupSlidingView(context);
	}

	public MyServices2SideMenuView(Context context) {
		super(context);
		setupSlidingView(context);
	}

	/**
	 * Order matters here: the views must be inflated and looked up before theming, and the adaptor
	 * must be set on the list before expandAllGroups can expand anything.
	 */
	private void setupSlidingView(Context context) {
		mConfigurationManager = MyServices2Controller.getInstance().getConfigurationManager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		
		mSliderLink = mConfigurationManager.getSliderLink();
		LinkManager linkManager = MyServices2Controller.getInstance().getLinksManager();
		mSideMenuData = linkManager.getSideMenuData();
		
		inflate(context, R.layout.side_menu_layout, this);
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandable_side_list_view);
		mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
		mTitleTextView = (TextView) findViewById(R.id.side_menu_title_text_view);
		
		//start style for the drawer view
		StyleTheme drawerViewTheme = this.mThemeManager.getDefaultTheme("drawer");
		
		// With no "drawer" theme, the background, dividers and title font keep their layout
		// defaults. Only the search box style below is still applied.
		if(drawerViewTheme != null){
			//Set background of the drawer view
			Drawable backgrounDrawable = this.mThemeManager.getBackgrounDrawableFromBackgrounTheme(drawerViewTheme.getBackgroundCode());
			if(backgrounDrawable !=null){
				this.setBackgroundDrawable(backgrounDrawable);
			}
			
			ColorTheme groupDividerColor = this.mThemeManager.findColorThemeWithCode(drawerViewTheme.getPrimaryColorCode());
			ColorTheme childDividerColor = this.mThemeManager.findColorThemeWithCode(drawerViewTheme.getSecondaryColorCode());
			
			// The primary colour drives the group divider. The secondary colour drives the child
			// divider, which falls back to the same group drawable when the secondary code finds
			// no colour.
			if(groupDividerColor != null) {
				GradientDrawable groupDividerDrawable = new GradientDrawable();
				groupDividerDrawable.setColor(groupDividerColor.getColor());
				mExpandableListView.setDivider(groupDividerDrawable);
				
				if(childDividerColor != null){
					GradientDrawable childDividerDrawable = new GradientDrawable();
					childDividerDrawable.setColor(childDividerColor.getColor());
					mExpandableListView.setChildDivider(childDividerDrawable);
				} else {
					mExpandableListView.setChildDivider(groupDividerDrawable);
				}
				
				// Divider height is fixed at 3 pixels whenever a theme colour exists.
				mExpandableListView.setDividerHeight(3);
				
			} else {
				// With no primary colour, both dividers are removed, even when a secondary colour
				// exists.
				mExpandableListView.setDivider(null);
				mExpandableListView.setChildDivider(null);
				mExpandableListView.setDividerHeight(0);
			}
			
			//Font of the title text view 
			this.mThemeManager.setTextViewFont(this.mTitleTextView, drawerViewTheme.getPrimaryFontCode());
		}
		
		//Input box style
		this.mThemeManager.setEditTextStyle(this.mSearchEditText, "drawer_search_textbox", "drawer_search_textbox_highlighted");
		
		//end style for the drawer view
		mExpandableListAdapter = createListAdaptor();
		mExpandableListView.setAdapter(mExpandableListAdapter);
		setVisibility(View.VISIBLE);
		mExpandableListView.setVisibility(View.VISIBLE);
		// The search box is shown and this view is registered as its watcher only when search is
		// enabled. Otherwise the box keeps the visibility set in the layout and typing triggers no
		// filtering.
		if (mSliderLink.isEnableSearch()) {
			mSearchEditText.setVisibility(View.VISIBLE);
			mSearchEditText.addTextChangedListener(this);
		}
		// This cast holds only because createListAdaptor returns a SideMenuExpandableListAdaptor.
		// An override that returns another adapter type would fail here.
		if (!mSliderLink.isCollapsed()) {
			((SideMenuExpandableListAdaptor) mExpandableListAdapter).expandAllGroups();
		}
		// The title starts hidden and is shown only when the slider link asks for it, using its
		// display name.
		mTitleTextView.setVisibility(View.GONE);
		if (mSliderLink.isShowTitle()) {
			mTitleTextView.setText(mSliderLink.getLinkEntity().getDisplayName(true));
			mTitleTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getContext() must be an Activity whose Application is a MyServices2ApplicationClass, or
	 * these casts throw. The typeface stays null when no SideMenuProperties are registered, and
	 * the adaptor then keeps its themed fonts.
	 */
	protected BaseExpandableListAdapter createListAdaptor() {
		SideMenuProperties sideMenuProperties = ((MyServices2ApplicationClass)((Activity)getContext())
				.getApplication()).getSideMenuProperties();
		Typeface typeface = null;
		if(sideMenuProperties!= null){
			typeface = sideMenuProperties.getTypeface(); 
		}
		SideMenuExpandableListAdaptor adaptor = new SideMenuExpandableListAdaptor(getContext(), typeface);
		adaptor.setSideLinks(mSideMenuData);
		adaptor.setRootId(mSliderLink.getId());
		adaptor.setExpandableListView(mExpandableListView);
		return adaptor;
	}
	

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		((SideMenuExpandableListAdaptor) mExpandableListAdapter).setSearchQuery(s.toString());
		((SideMenuExpandableListAdaptor) mExpandableListAdapter).filterData();	
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}
	
}
