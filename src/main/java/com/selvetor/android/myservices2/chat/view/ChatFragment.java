/*
 * Hosts three chat tabs (recents, contacts, groups) in a ViewPager with an icon tab indicator and
 * keeps the index of the current tab. onCreateView builds the icons, titles and tab fragments,
 * then attaches the pager adapter. That adapter writes into the same array the instances the
 * FragmentManager actually returns, so later notifications reach the live fragments. Page changes
 * update the host ChatActivity's header and footer and refresh the selected tab. notifyDataChanged
 * forwards to the current tab once it is added.
 */
package com.selvetor.android.myservices2.chat.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.ui.pagination.pageindicator.IconPagerAdapter;
import com.selvetor.android.utils.ui.pagination.pageindicator.TabPageIndicator;

public class ChatFragment extends ChatBaseFragment implements ViewPager.OnPageChangeListener, ChatFragmentUpdater
{
	public static final int RECENTS_TAB_INDEX = 0;
	public static final int CONTACTS_TAB_INDEX = 1;
	public static final int GROUPS_TAB_INDEX = 2;
	
	/**
	 * This must match the three index constants 0 to 2, which every array here is indexed by.
	 */
	private static final int TABS_COUNT = 3;
	/**
	 * It can be set through setCurrentTabIndex before the view exists and is applied in
	 * onCreateView.
	 */
	private int currentTabIndex;
	private ViewPager mPager;
	private Fragment fragments[];
	private Drawable icons[];
	private String titles[];
	private ChatFragmentUpdater mUpdater;
	private ThemeManager mThemeManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		
		// The theme manager must be set before initIcons, which reads tab drawables from it.
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		initIcons();
		initTitles();
		initFragments();
		View rootView = inflater.inflate(R.layout.chat_tabs, container, false);
		FragmentPagerAdapter adapter = new ChatPagerAdapter(getChildFragmentManager(), fragments);
		mPager = (ViewPager) rootView.findViewById(R.id.chat_pager);
		mPager.setAdapter(adapter);
		mPager.setBackgroundColor(getResources().getColor(R.color.chat_bg_color));
		// With three tabs, a limit of 2 keeps all pages alive from any position.
		mPager.setOffscreenPageLimit(2);
		TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.chat_tab_indicator);
		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(this);
		// Restores the tab set through setCurrentTabIndex before the view was created. The pager
		// reports no selection for its current item, so the footer of that tab is set here.
		boolean alreadySelected = mPager.getCurrentItem() == currentTabIndex;
		mPager.setCurrentItem(currentTabIndex);
		if (alreadySelected)
		{
			((ChatActivity)mAttachedActivity).resetFooterForTab(currentTabIndex);
		}
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		notifyDataChanged();
	}
	
	public ViewPager getPager()
	{
		return mPager;
	}
	
	public Fragment getCurrentTabFragment()
	{
		// It returns the entry stored by instantiateItem, which is the live fragment.
		return fragments[mPager.getCurrentItem()];
	}
	
	class ChatPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter
	{
		private Fragment[] tabsFragments;
		
		public ChatPagerAdapter(FragmentManager fm,Fragment []tabsFragments)
		{
			super(fm);
			this.tabsFragments = tabsFragments;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			return tabsFragments[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// After a restore the FragmentManager can return an existing fragment in place of
			// getItem's; tabsFragments is the same array as fragments, so this keeps both pointing
			// at it.
			tabsFragments[position] = fragment;
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			// No titles are given; the indicator uses getIcon.
			return null;
		}
		
		
		@Override
		public int getCount()
		{
			return fragments.length;
		}

		@Override
		public Drawable getIcon(int index)
		{
			return icons[index];
		}
		
	}
	
	@Override
	public void onPageSelected(int position)
	{
		currentTabIndex= position;
		((ChatActivity)mAttachedActivity).setHeaderNames();
		((ChatActivity)mAttachedActivity).resetFooterForTab(currentTabIndex);
		// Each tab fragment must implement ChatFragmentUpdater for this cast to succeed.
		mUpdater = (ChatFragmentUpdater) fragments[position];
		mUpdater.notifyDataChanged();
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		
		
	}
	
	private void initTitles()
	{
		titles = new String[TABS_COUNT];
		titles[RECENTS_TAB_INDEX] = getString(R.string.tab_recents);
		titles[CONTACTS_TAB_INDEX] = getString(R.string.tab_contacts);
		titles[GROUPS_TAB_INDEX] = getString(R.string.tab_groups);
	}
	
	private void initIcons()
	{
		icons = new Drawable[TABS_COUNT];
		// A drawable from the theme takes precedence, with the bundled resource as fallback; the
		// same holds for each tab.
		BitmapDrawable recentTab = mThemeManager.getBitmapDrawableByCode("Recent");
		if (recentTab != null)
		{
			icons[RECENTS_TAB_INDEX] = recentTab;
		}
		else
		{
			icons[RECENTS_TAB_INDEX] = getResources().getDrawable(R.drawable.tab_recents);
		}
		
		BitmapDrawable contactTab = mThemeManager.getBitmapDrawableByCode("Contacts");
		if (contactTab != null)
		{
			icons[CONTACTS_TAB_INDEX] = contactTab;
		}
		else
		{
			icons[CONTACTS_TAB_INDEX] = getResources().getDrawable(R.drawable.tab_contacts);
		}
		
		
		BitmapDrawable groupsTab = mThemeManager.getBitmapDrawableByCode("Groups");

		if (groupsTab != null)
		{
			icons[GROUPS_TAB_INDEX] = groupsTab;
		}
		else
		{
			icons[GROUPS_TAB_INDEX] = getResources().getDrawable(R.drawable.tab_groups);
		}
	}
	private void initFragments()
	{
		fragments = new Fragment[TABS_COUNT];
		fragments[RECENTS_TAB_INDEX] = Fragment.instantiate(mAttachedActivity, ChatRecentsFragment.class.getName());
		fragments[CONTACTS_TAB_INDEX] = Fragment.instantiate(mAttachedActivity, ChatContactsFragment.class.getName());
		fragments[GROUPS_TAB_INDEX] = Fragment.instantiate(mAttachedActivity, ChatGroupsFragment.class.getName());
		for (int i = 0; i < fragments.length; i++)
		{
			// Each tab receives this fragment's arguments, such as the "pick" flag read by
			// ChatContactsFragment.
			fragments[i].setArguments(getArguments());
		}
		
	}
	public int getCurrentTabIndex()
	{
		return currentTabIndex;
	}
	
	public void setCurrentTabIndex(int currentTabIndex)
	{
		// Only the field changes; the pager is not moved, though notifyDataChanged then targets
		// this index.
		this.currentTabIndex = currentTabIndex;
	}

	@Override
	public void notifyDataChanged()
	{
		// Notifications go to the fragment of the current tab once the pager has added it; before
		// that the tab refreshes itself when it resumes.
		if (fragments != null && fragments[currentTabIndex].isAdded())
		{
			mUpdater = (ChatFragmentUpdater) fragments[currentTabIndex];
			mUpdater.notifyDataChanged();
		}
		
	}
	
	
}
