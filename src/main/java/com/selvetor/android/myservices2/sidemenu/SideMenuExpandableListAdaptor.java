/*
 * Presents side-menu links as an expandable list. Each group is a TreeMap entry: its key link is
 * the group row and its value list supplies the child rows. When enabled in the application
 * configuration and matched by the current search text, About and Logout rows are appended after
 * the link groups; they have no backing entry. Two entry lists are kept: mOriginalLinksEntrys
 * holds everything, and mSliderLinksEntrys is the filtered view that every position lookup reads
 * and that filterData rebuilds. Each row view is tagged with its type and positions, so the single
 * onClick handler can tell whether to open a link, toggle a group, or run about or logout.
 */
package com.selvetor.android.myservices2.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SideMenuExpandableListAdaptor extends BaseExpandableListAdapter implements
		View.OnClickListener {

	// Data Members
	private static final int TYPE_CHILD_VIEW = 0;
	/**
	 * The four type codes are stored under the R.id.side_menu_view_type tag of each row and read
	 * back in onClick to choose the action.
	 */
	private static final int TYPE_GROUP_VIEW = 1;
	private static final int TYPE_ABOUT_VIEW = 2;
	private static final int TYPE_LOGOUT_VIEW = 3;
	/**
	 * The query starts empty, so filterData run before any typing restores the full list. An empty
	 * query also matches every About or Logout label.
	 */
	private String mSearchQuery = "";

	/**
	 * The filtered groups. getGroup, getChild, the counts and the row views all index into this
	 * list.
	 */
	protected ArrayList<Map.Entry<LinkEntity, LinksBaseEntityList>> mSliderLinksEntrys;
	/**
	 * The unfiltered groups. filterData reads this list and never changes it, so clearing
	 * mSliderLinksEntrys loses nothing.
	 */
	protected ArrayList<Map.Entry<LinkEntity, LinksBaseEntityList>> mOriginalLinksEntrys;
	protected Context mContext;
	protected ExpandableListView mExpandableListView;
	/**
	 * The handler is created on the constructing thread and passed to the icon loader in
	 * getLinkItemView.
	 */
	protected Handler mHandler;
	/**
	 * The root id passed to handleLinkSelection on every link click.
	 */
	protected String mRootId;
	protected SliderLink mSliderLink;
	protected ConfigurationManager mConfigurationManager;
	protected ThemeManager mThemeManager;
	/**
	 * When set, this typeface is applied after the theme font, so it replaces the theme font on
	 * every title.
	 */
	private Typeface mTypeface;

	public SideMenuExpandableListAdaptor(Context context, Typeface typeFace) {
		mContext = context;
		mHandler = new Handler();
		mConfigurationManager = MyServices2Controller.getInstance().getConfigurationManager();
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mTypeface = typeFace;
		mSliderLink = mConfigurationManager.getSliderLink();

	}

	/**
	 * @param sliderLinks
	 *            the side menu links to set
	 */
	public void setSideLinks(TreeMap<LinkEntity, LinksBaseEntityList> sliderLinks) {
		// Two separate lists are built from one entry set. Filtering can then clear and refill the
		// first while the second keeps every group.
		mSliderLinksEntrys = new ArrayList<Map.Entry<LinkEntity, LinksBaseEntityList>>(
				sliderLinks.entrySet());
		mOriginalLinksEntrys = new ArrayList<Map.Entry<LinkEntity, LinksBaseEntityList>>(
				sliderLinks.entrySet());
	}

	/**
	 * @param mRootId
	 *            the mRootId to set
	 */
	public void setRootId(String mRootId) {
		this.mRootId = mRootId;
	}

	/**
	 * @param mExpandableListView
	 *            the mExpandableListView to set
	 */
	public void setExpandableListView(ExpandableListView mExpandableListView) {
		this.mExpandableListView = mExpandableListView;
	}

	/**
	 * @param searchQuery
	 *            the mSearchQuery to set
	 */
	public void setSearchQuery(String searchQuery) {
		this.mSearchQuery = searchQuery;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public LinkEntity getChild(int groupPosition, int childPosition) {
		// Returns null for a position past the filtered groups, such as an About or Logout row, or
		// for a child index past the group's list.
		Map.Entry<LinkEntity, LinksBaseEntityList> groupEntry = getGroup(groupPosition);
		if (groupEntry != null) {
			LinksBaseEntityList childData = groupEntry.getValue();
			if (childData.getEntities().size() > childPosition) {
				return (LinkEntity) childData.getEntities().get(childPosition);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0. hasStableIds returns false, so the list does not rely on these ids.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getChildView(int, int,
	 * boolean, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Inflation, the click listener and the background are done only for new views. Recycled
		// child views keep them, while the text, font and tags are rewritten on every bind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.side_menu_child_view, null);
			convertView.setOnClickListener(this);
			//set theme for sub item 
			Drawable subItemDrawable = this.mThemeManager.getListItemBackgroundDrawable("drawer_sub_item" , "drawer_sub_item_selected" , "drawer_sub_item_highlighted");
			if(subItemDrawable!=null){
				convertView.setBackgroundDrawable(subItemDrawable);
			}
		}

		LinkEntity link = getChild(groupPosition, childPosition);

		// Set child title
		TextView title = (TextView) convertView.findViewById(R.id.child_title_text);
		title.setText(link.getDisplayName(true));

		//Set font for sub item 
		StyleTheme subItemTheme = this.mThemeManager.getDefaultTheme("drawer_sub_item");
		if(subItemTheme != null){
			this.mThemeManager.setTextViewFont(title, subItemTheme.getPrimaryFontCode());
		}
		// The typeface is applied after the theme font so that it wins when both exist.
		if (mTypeface != null) {
			title.setTypeface(mTypeface);
		}

		// set tag for the view
		convertView.setTag(R.id.side_menu_view_type, TYPE_CHILD_VIEW);
		// The positions are stored on the view so onClick can find the child. They are retagged on
		// each bind because a recycled view may have shown another child.
		convertView.setTag(R.id.side_menu_group_position, groupPosition);
		convertView.setTag(R.id.side_menu_child_position, childPosition);

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getChildrenCount
	 * (int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives 0 for About and Logout positions, because getGroup returns null there.
		Map.Entry<LinkEntity, LinksBaseEntityList> groupEntry = getGroup(groupPosition);
		int count = 0;
		if (groupEntry != null) {
			LinksBaseEntityList childData = groupEntry.getValue();
			count =  childData.getEntities().size();
		}
		return count;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Map.Entry<LinkEntity, LinksBaseEntityList> getGroup(int groupPosition) {
		Map.Entry<LinkEntity, LinksBaseEntityList> groupEntry = null;
		if (mSliderLinksEntrys != null) {
			if (mSliderLinksEntrys.size() > groupPosition) {
				groupEntry = mSliderLinksEntrys.get(groupPosition);
			}
		}
		return groupEntry;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		// The synthetic rows count only when enabled and matched by the query. For example, 5
		// filtered groups plus both extras gives 7.
		int count = 0;
		if (mSliderLinksEntrys != null) {
			count = mSliderLinksEntrys.size();

			if (shouldAddLogout()) {
				count++;
			}
			if (shouldAddAbout()) {
				count++;
			}
		}
		return count;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#getGroupView(int,
	 * boolean, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		// About always sits right after the link groups. Logout takes that position only when
		// About is absent, and otherwise the next one. For example, with 5 groups and both extras,
		// position 5 is About and 6 is Logout. Both synthetic rows ignore convertView and build a
		// fresh view.
		if (shouldAddAbout() && groupPosition == mSliderLinksEntrys.size()) {
			return getAboutItemView();
		} else if (shouldAddLogout() && (groupPosition == mSliderLinksEntrys.size()
				|| groupPosition == mSliderLinksEntrys.size() + 1)) {
			return getLogoutItemView();
		} else {
			return getLinkItemView(groupPosition, isExpanded, convertView, parent);
		}
	}
	
	private View getLinkItemView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		
		// All group rows share one layout and the default single view type, so convertView may be
		// a former About or Logout row. Every field it uses is rewritten below, including the type
		// tag.
		if (convertView == null) {
			convertView =  this.createGroupView();
		}
		
		Map.Entry<LinkEntity, LinksBaseEntityList> groupEntry = getGroup(groupPosition);
		LinkEntity link = groupEntry.getKey();

		// Set group title
		TextView title = (TextView) convertView.findViewById(R.id.group_title_text);
		title.setText(link.getDisplayName(true));
		//Font of the title
		StyleTheme groupTheme = this.mThemeManager.getDefaultTheme("drawer_item");
		if(groupTheme != null){
			this.mThemeManager.setTextViewFont(title, groupTheme.getPrimaryFontCode());
		}
		if (mTypeface != null) {
			title.setTypeface(mTypeface);
		}

		// Set group indicator
		ImageView indicator = (ImageView) convertView.findViewById(R.id.collapse_indicator_image);
		// The expand or collapse arrow appears only for groups with children. The themed image is
		// used when available, with a built-in drawable as fallback.
		int count = groupEntry.getValue().getEntities().size();
		if (count > 0) {
			if (isExpanded) {
				Drawable expandGroupDrawable = this.mThemeManager.getBitmapFromImageTheme(
						this.mThemeManager.getDefaultImageThemeCode("drawer_item_expand"));
				if(expandGroupDrawable != null){
					indicator.setImageDrawable(expandGroupDrawable);
				}else{
					indicator.setImageResource(R.drawable.side_menu_group_opened);
				}
			} else {
				Drawable collapseGroupDrawable = this.mThemeManager.getBitmapFromImageTheme(
						this.mThemeManager.getDefaultImageThemeCode("drawer_item_collapse"));
				if(collapseGroupDrawable != null){
					indicator.setImageDrawable(collapseGroupDrawable);
				}else{
					indicator.setImageResource(R.drawable.side_menu_group_closed);
				}
			}
			indicator.setVisibility(View.VISIBLE);

		} else {
			indicator.setVisibility(View.GONE);
		}

		// Set group icon
		int imageSize = mContext.getResources()
				.getDimensionPixelOffset(R.dimen.group_image_width_height_dimen);
		ImageView icon = (ImageView) convertView.findViewById(R.id.group_indicator_image);
		if (link.getIcon() != null) {
			icon.setImageResource(R.drawable.loading);
			MyServices2Utils.setSideLinkIconImage(icon, link.getIcon(), imageSize, imageSize,
					mContext, mHandler);
		} else {
			icon.setImageResource(R.drawable.broken_image_side);
		}
		// The selected state mirrors expansion. onClick reads it to choose between collapseGroup
		// and expandGroup.
		convertView.setSelected(isExpanded);

		// set tag for the view
		convertView.setTag(R.id.side_menu_view_type, TYPE_GROUP_VIEW);
		convertView.setTag(R.id.side_menu_group_position, groupPosition);

		return convertView;
	}

	/**
	 * No position tag is set, because onClick handles the About row from its type alone.
	 */
	private View getAboutItemView() {
		View convertView =  this.createGroupView();
		
		// Set group title
		TextView title = (TextView) convertView.findViewById(R.id.group_title_text);

		title.setText(mContext.getResources().getString(R.string.about));
		//Font of the title
		StyleTheme groupTheme = this.mThemeManager.getDefaultTheme("drawer_item");
		if(groupTheme != null){
			this.mThemeManager.setTextViewFont(title, groupTheme.getPrimaryFontCode());
		}
		if (mTypeface != null) {
			title.setTypeface(mTypeface);
		}

		// Set group indicator
		ImageView indicator = (ImageView) convertView.findViewById(R.id.collapse_indicator_image);
		indicator.setVisibility(View.GONE);

		// Set group icon
		ImageView icon = (ImageView) convertView.findViewById(R.id.group_indicator_image);
		icon.setImageResource(R.drawable.drawer_about);
		convertView.setTag(R.id.side_menu_view_type, TYPE_ABOUT_VIEW);

		return convertView;
	}

	/**
	 * Built like the About row. Only the type tag is needed, for onClick to call logout.
	 */
	private View getLogoutItemView() {
		View convertView =  this.createGroupView();
		
		// Set group title
		TextView title = (TextView) convertView.findViewById(R.id.group_title_text);

		title.setText(mContext.getResources().getString(R.string.logout));
		//Font of the title
		StyleTheme groupTheme = this.mThemeManager.getDefaultTheme("drawer_item");
		if(groupTheme != null){
			this.mThemeManager.setTextViewFont(title, groupTheme.getPrimaryFontCode());
		}
		if (mTypeface != null) {
			title.setTypeface(mTypeface);
		}

		// Set group indicator
		ImageView indicator = (ImageView) convertView.findViewById(R.id.collapse_indicator_image);
		indicator.setVisibility(View.GONE);

		// Set group icon
		ImageView icon = (ImageView) convertView.findViewById(R.id.group_indicator_image);
		icon.setImageResource(R.drawable.logout);
		convertView.setTag(R.id.side_menu_view_type, TYPE_LOGOUT_VIEW);

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.BaseExpandableListAdapter#onGroupCollapsed
	 * (int)
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.BaseExpandableListAdapter#onGroupExpanded
	 * (int)
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// The ids from getGroupId and getChildId are all 0, which this value keeps from being
		// treated as identities.
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.BaseExpandableListAdapter#
	 * isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows also carry their own click listener, which performs the link selection.
		return true;
	}

	/**
	 * To expandAllGroups
	 */
	public void expandAllGroups() {

		// The loop runs over getGroupCount, which includes the synthetic rows, so the size check
		// skips them. Groups without children are never expanded. setSideLinks and
		// setExpandableListView must have been called first.
		for (int i = 0; i < getGroupCount(); i++) {
			if (i < mSliderLinksEntrys.size() && mSliderLinksEntrys.get(i).getValue().getEntities().size() > 0) {
				mExpandableListView.expandGroup(i);
			}
		}

	}

	/**
	 * This mirrors expandAllGroups, with the same guards.
	 */
	public void collapseAllGroups() {
		for (int i = 0; i < getGroupCount(); i++) {
			if (i < mSliderLinksEntrys.size() && mSliderLinksEntrys.get(i).getValue().getEntities().size() > 0) {
				mExpandableListView.collapseGroup(i);
			}
		}
	}

	/**
	 * Method to Filter search result
	 *
	 */
	public void filterData() {
		// Matching is a lowercase substring test against both forms of getDisplayName. For query
		// "pay": a group "Payments" with children A and B keeps both; a group "Home" with "Pay
		// bills" and "News" keeps only "Pay bills"; a childless group "Paypoint" is kept as is; a
		// childless group "Help" is dropped.
		String query = mSearchQuery.toLowerCase();

		mSliderLinksEntrys.clear();
		if (query.isEmpty()) {
			mSliderLinksEntrys.addAll(mOriginalLinksEntrys);
		} else {
			Map.Entry<LinkEntity, LinksBaseEntityList> groupEntery;

			for (Iterator<Map.Entry<LinkEntity, LinksBaseEntityList>> iterator = mOriginalLinksEntrys
					.iterator(); iterator.hasNext();) {
				groupEntery = iterator.next();
				LinksBaseEntityList groupEnteryList = groupEntery.getValue();
				LinksBaseEntityList matchedLinks = new LinksBaseEntityList();
				// If the group name matches, all of its children are kept, and the group itself
				// stays even when it has no children.
				boolean groupMatches = groupEntery.getKey().getDisplayName(false).toLowerCase().contains(query)
						|| groupEntery.getKey().getDisplayName(true).toLowerCase().contains(query);
				for (int i = 0; i < groupEnteryList.getEntities().size(); i++) {
					LinkEntity link = (LinkEntity) groupEnteryList.getEntities().get(i);
					if (groupMatches
							|| link.getDisplayName(false).toLowerCase().contains(query)
							|| link.getDisplayName(true).toLowerCase().contains(query)) {
						matchedLinks.addEntity(link);
					}
				}
				// A one-entry TreeMap gives a Map.Entry that pairs the original group key with
				// only its matching children. The original entry and its list stay untouched for
				// later searches.
				if (matchedLinks.getEntities() != null && matchedLinks.getEntities().size() > 0) {
					TreeMap<LinkEntity, LinksBaseEntityList> matchedLinkeList = new TreeMap<LinkEntity, LinksBaseEntityList>();
					matchedLinkeList.put(groupEntery.getKey(), matchedLinks);
					mSliderLinksEntrys.add(matchedLinkeList.firstEntry());

				} else if (groupMatches) {
					mSliderLinksEntrys.add(groupEntery);
				}

			}
		}
		// The refresh also re-evaluates the About and Logout rows, because shouldAddAbout and
		// shouldAddLogout compare their labels with the new query.
		notifyDataSetChanged();

	}

	/**
	 * The configuration and label are read on every call, and getGroupCount and getGroupView call
	 * this for each layout pass.
	 */
	private boolean shouldAddLogout() {
		if (MyServices2Controller.getInstance().getConfigurationManager()
				.getApplicationConfiguration().isLogoutEnabled()) {
			if (mContext.getResources().getString(R.string.logout).toLowerCase()
					.contains(mSearchQuery.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private boolean shouldAddAbout() {
		if (MyServices2Controller.getInstance().getConfigurationManager()
				.getApplicationConfiguration().isShowAbout()) {
			if (mContext.getResources().getString(R.string.about).toLowerCase()
					.contains(mSearchQuery.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// mContext must be a MyServices2BaseActivity. The type tag must be present, as set by
		// every row builder in this class.
		MyServices2BaseActivity activity = (MyServices2BaseActivity) mContext;
		MyServices2ApplicationClass applicationClass = (MyServices2ApplicationClass) activity
				.getApplication();

		int type = (Integer) view.getTag(R.id.side_menu_view_type);
		switch (type) {
		// A group without children behaves like a link: it is opened and then the sliding menu is
		// closed. Otherwise the click toggles expansion based on the selected state set in
		// getLinkItemView.
		case TYPE_GROUP_VIEW:
			int groupPosition = (Integer) view.getTag(R.id.side_menu_group_position);
			Map.Entry<LinkEntity, LinksBaseEntityList> groupEntry = getGroup(groupPosition);
			LinkEntity link = groupEntry.getKey();
			if (groupEntry.getValue().getEntities().size() == 0) {
				applicationClass.handleLinkSelection(mRootId,
						mSliderLink.getLinkEntity().getDisplayName(true), link,
						(Activity) mContext, true);
				((MyServices2BaseActivity) mContext).getSlidingMenu().toggle(false);
			} else {
				if (view.isSelected()) {
					mExpandableListView.collapseGroup(groupPosition);
				} else {
					mExpandableListView.expandGroup(groupPosition);
				}
			}
			break;
		// The positions come from the tags written in getChildView and are resolved against the
		// current filtered list.
		case TYPE_CHILD_VIEW:
			int childPosition = (Integer) view.getTag(R.id.side_menu_child_position);
			groupPosition = (Integer) view.getTag(R.id.side_menu_group_position);
			link = getChild(groupPosition, childPosition);
			applicationClass.handleLinkSelection(mRootId,
					mSliderLink.getLinkEntity().getDisplayName(true), link, (Activity) mContext,
					true);
			((MyServices2BaseActivity) mContext).getSlidingMenu().toggle(false);
			break;

		// The About and Logout rows call the activity with a null view argument.
		case TYPE_ABOUT_VIEW:
			activity.about(null);
			break;

		case TYPE_LOGOUT_VIEW:
			activity.logout(null);
			break;

		}

	}
	
	/** 
	 * Create new instance of group view 
	 */
	private View createGroupView(){
		//Get the view from the xml
		LayoutInflater infalInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent returns the layout's own root. Every group row, including
		// About and Logout, gets this adaptor as its click listener and the themed or fallback
		// background.
		View convertView = infalInflater.inflate(R.layout.side_menu_group_view, null);
		convertView.setOnClickListener(this);
		
		//Set the theme
		Drawable groupItemDrawable;
		groupItemDrawable = this.mThemeManager.getListItemBackgroundDrawable("drawer_item" , "drawer_item_selected" , "drawer_item_highlighted");
		if(groupItemDrawable!=null){
			convertView.setBackgroundDrawable(groupItemDrawable);
		}else{
			convertView.setBackgroundResource(R.drawable.sliding_menu_group_drawable);
		}
		return convertView;
	}

}
