/*
 * Shows the child links of a menu link in a list, grid or HTML-list fragment. Lazy menus and the
 * launcher link can also fetch newer children from the server. onCreate reads the root id from the
 * intent, loads cached children through the link manager, then builds and adds the fragment that
 * matches the menu layout. onResume fetches from the server when the cache is stale, then pushes
 * the children into the fragment. requestCompleted reloads the link and its children after a
 * reply, and replaces the fragment when the layout family changes. A long-click opens a dialog of
 * actions that depends on the link.
 */
package com.selvetor.android.myservices2.core.link.view;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.model.LinkEntity.LinkType;
import com.selvetor.android.myservices2.core.link.view.fragments.BaseMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.ListMenuFragment;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2ApplicationClass;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent.MenuLayout;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.ArrayList;
import java.util.Date;

public class MenuLinkActivity extends MyServices2BaseActivity {

	/**
	 * Intent extra key for the root id; requestCompleted uses that id to find the updated link.
	 */
	public static final String CURRENT_LINK_ROOT = "current-root-id";
	private LinksBaseEntityList mChildrenLinks;
	private String mCurrentLinkRoot;
	/**
	 * Link hit by the latest long-click; the dialog's item handler reads it afterwards.
	 */
	private LinkEntity mContextMenuLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCurrentLinkRoot = getIntent().getStringExtra(CURRENT_LINK_ROOT);

		// Refresh is allowed for lazy menus, HTML-list menus and the launcher link.
		mRefreshEnabled = isRefreshEnable();
		
		mSearchEnabled = true;
		invalidateFooter();
		
		// Children are looked up under the base activity's root id and this link's id; the result
		// may be null.
		mChildrenLinks = mLinkManager.getLinks(mRootId, mLink.getId());
		
		if (mChildrenLinks != null && mChildrenLinks.getEntities() != null) { 
			// Tells the manager to expect one image per child.
			mLinkManager.setNumberOfImagesRequiredInCurrentModule(mChildrenLinks.getEntities().size());
		}
		 
		// Must come after the children are loaded, because it formats their update time.
		setLastUpdateTime();
		
		setMenuFragment();
		
		// setMenuFragment has just created mFragmentView, so there is something to add here.
		addFragmentToView();
	
	}

	@Override
	public boolean isRefreshEnable() {
		MenuContent menuContent = (MenuContent) mLink.getLinkContent();
		return menuContent.isLazy()|| menuContent.getMenuLayout() == MenuLayout.HTMLLIST|| mLink.getId().equals(
				MyServices2Controller.getInstance().getConfigurationManager().getLauncherLink().getId());

	}

	/**
	 * Passing true creates a fresh fragment for the layout; passing false only reconfigures the
	 * current one. Both paths set the display type and the icon flag.
	 */
	protected void initMenuFragment(MenuContent menuContent , boolean isNewFragment) {
		
		if(isNewFragment){
			mFragmentView  = MenuLayout.getMenuFragment(menuContent.getMenuLayout());
		}
		((BaseMenuFragment)mFragmentView).setDisplayType(menuContent
				.getMenuLayout());
		((BaseMenuFragment)mFragmentView).setShowLinksIcons(menuContent.isChildrenHasIcons());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(autoCheckForUpdate()){
			updateLinksFromServer();
		}
		
		if(mChildrenLinks != null) {
			mChildrenLinks.getEntities().size();
		}
	
		updateFragmentLinks();
	}

	/**
	 * Returns true only for lazy menus or the launcher link, and only when the children are
	 * missing, empty or older than the auto-update interval. Example: last update at 1,000,000 ms
	 * with a 60,000 ms interval gives true once the clock passes 1,060,000 ms.
	 */
	public boolean autoCheckForUpdate(){
		ConfigurationManager configurationManager = MyServices2Controller.getInstance().getConfigurationManager();
		boolean check = ((MenuContent) mLink.getLinkContent()).isLazy() || mLink.getId().equals(
				configurationManager.getLauncherLink().getId());
		
		check = check && (mChildrenLinks == null || mChildrenLinks.getEntities().size() == 0||
				mChildrenLinks.getLastUpdateTime().getTime() +
				MyServices2Controller.getInstance().getConfigurationManager().getAutoUpdateInterval()< new Date().getTime()
				);
		
		return check;
	}
	
	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object data,
			EMEServerErrorInfo errorInfo) {
		super.requestCompleted(methodID, data, errorInfo);
		
		// A failed request leaves the links and the fragment untouched.
		if(errorInfo == null ) {
		
			LinkEntity updatedLink = mLinkManager.findLinkById(mCurrentLinkRoot, mLink.getId());
			if(updatedLink != null){
			Log.i("Info", "updatedLink.getDisplayName() : " + updatedLink.getDisplayName(false));
			MenuContent oldLinkContent = (MenuContent)this.mLink.getLinkContent();
			Log.i("Info", "oldLinkContent.getName().getValue() : " + oldLinkContent.getName().getValue());
			MenuContent updatedLinkContent = (MenuContent)updatedLink.getLinkContent();
			Log.i("Info", "updatedLinkContent.getName().getValue() : " + updatedLinkContent.getName().getValue());
			// Moving between the list and grid families, or to or from HTMLLIST, needs a different
			// fragment. Any other change reuses the current fragment.
			if(
					(MenuLayout.isListLayout(oldLinkContent.getMenuLayout()) && MenuLayout.isGridLayout(updatedLinkContent.getMenuLayout())) ||
					(MenuLayout.isGridLayout(oldLinkContent.getMenuLayout()) && MenuLayout.isListLayout(updatedLinkContent.getMenuLayout())) ||
					(oldLinkContent.getMenuLayout() == MenuLayout.HTMLLIST) ||
					(updatedLinkContent.getMenuLayout() == MenuLayout.HTMLLIST) 
			){
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				// The old fragment is removed before initMenuFragment replaces mFragmentView, so
				// the transaction removes the old instance and adds the new one.
				fragmentTransaction.remove(mFragmentView);
				initMenuFragment(updatedLinkContent,true);
				fragmentTransaction.add(R.id.menu_fragment_container, mFragmentView);
				fragmentTransaction.commit();
			}else{
				initMenuFragment(updatedLinkContent,false);
			}
			// mLink changes only after the old content has been compared with the new.
			mLink = updatedLink;
			}
			
			// Children are reloaded even when the updated link was not found.
			mChildrenLinks = mLinkManager.getLinks(mRootId, mLink.getId());

			
			if (mChildrenLinks != null && mChildrenLinks.getEntities() != null) { 
				mLinkManager.setNumberOfImagesRequiredInCurrentModule(mChildrenLinks.getEntities().size());
			}
			
			setLastUpdateTime();
			
			updateFragmentLinks();
		}


	}

	/**
	 * Delegates to the application class, passing the root id and this menu's display name as
	 * context.
	 */
	public void handleLinkSelection(LinkEntity link , boolean isControlDown){
		((MyServices2ApplicationClass) getApplication()) 
		 .handleLinkSelection(mRootId, mLink.getDisplayName(true), link, this, isControlDown);
	}
	 
	
	/**
	 * Does nothing unless the context menu is enabled. A ListView gets an item long-click listener
	 * that receives the row view. A GridView or any other view gets a long-click listener on
	 * itself. Each listener forwards to mLongClickListener and returns true to consume the event.
	 */
	public void registerForLongClickAction(View view){
		 if(mConfigurationManager.isEnableContextMenu()){
				if(view instanceof ListView) {
					((ListView)view).setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
							mLongClickListener.onLongClick(view);
							return true;
						}
					});
				} else if(view instanceof GridView) {
					((GridView)view).setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							mLongClickListener.onLongClick(v);
							return true;
						}
					});
				} else {
					view.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							mLongClickListener.onLongClick(v);
							return true;
						}
					});
				}
	 	}
		 
	}
	 
	
	/**
	 * The view's tag must be an Integer position into the fragment's links. Actions are built in
	 * order: Dial for services or Open for others; then Details when the description is not blank;
	 * then Share for service, HTML or web links when sharing is available. Example: a web link
	 * with a description, with sharing on, gives Open, Details, Share. Without a description it
	 * gives Open, Share.
	 */
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			int position = (Integer)view.getTag();
			mContextMenuLink = ((BaseMenuFragment)mFragmentView).getFragmentLinks().get(position);
			
			String title = mContextMenuLink.getLinkContent().getName().getValue();
			
			String item1 = null, item2 = null, item3 = null;
			if (mContextMenuLink.getLinkType() == LinkType.SERVICE) {
				item1 =  getString(R.string.main_menu_dial);
			} else {
				item1 =  getString(R.string.main_menu_open);
			}
			
			if (mContextMenuLink.getLinkContent().getDescription() != null) {
				String description = mContextMenuLink.getLinkContent().getDescription().getValue();
				if(description != null && description.trim().length() > 0) {
					item2 = getString(R.string.main_menu_details);
				}
			}
			
			if(isShareAvailable()
					&& (mContextMenuLink.getLinkType() == LinkType.SERVICE
					 || mContextMenuLink.getLinkType() == LinkType.HTML
					 || mContextMenuLink.getLinkType() == LinkType.WEB))
			{
				if(item2 == null) {
					item2 = getString(R.string.action_label_share);
				}else{
					item3 = getString(R.string.action_label_share);
				}
			}

			// item3 is set only when item2 is already set, so the array holds exactly the non-null
			// labels.
			String [] actions = null;
			if (item3 != null) {
				 actions = new String[]{item1 ,item2,item3};
			} else if (item2 != null) {
				actions = new String[]{item1 ,item2 };
			} else {
				actions = new String[]{item1};
			}
			
			Dialog dialog = MyServices2Utils.getListAlertDialog(MenuLinkActivity.this, title, null, null, null, null, 
				actions,
					new OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// Actions are matched by their displayed text against the string
							// resources, so these labels must stay distinct.
							String item = ((TextView)view).getText().toString();
							if(item.equals(getString(R.string.main_menu_open))||item.equals(getString(R.string.main_menu_dial))){
								handleLinkSelection(mContextMenuLink,false);
							}else if(item.equals(getString(R.string.main_menu_details))){
								MyServices2Utils.showDescriptionForLink(MenuLinkActivity.this, mContextMenuLink.getLinkContent());
								
							}else if(item.equals(getString(R.string.action_label_share))){
								// Content that is not a SharableItem is silently skipped.
								if(mContextMenuLink.getLinkContent() instanceof SharableItem){
									MyServices2Controller.getInstance().getSharingManager().sharingOptions((SharableItem)mContextMenuLink.getLinkContent(), MenuLinkActivity.this);
								
								}
							}

						}
				}, false);
		
			dialog.show();
			return true;
		}
	};
	
	/**
	 * Sends the cached revision, or null when nothing is cached. This activity is the callback, so
	 * the reply arrives in requestCompleted.
	 */
	private void updateLinksFromServer() {
		
		String currentRevision = null;
		
		if (mChildrenLinks != null) {
			currentRevision = String.valueOf(mChildrenLinks.getRevesion());
		}
		
		MyServices2Controller.getInstance().getMyServices2Manager().getSupLinks(mLink.getId(), currentRevision, this);
		
	}
	
	/**
	 * Requires mChildrenLinks to be non-null. It replaces the fragment's list and then tells the
	 * fragment to redraw.
	 */
	private void updateFragmentLinks() {
		((BaseMenuFragment)mFragmentView).setLinkList((ArrayList) mChildrenLinks.getEntities());
		((BaseMenuFragment)mFragmentView).notifyDataUpdated();
		
	}
	
	private void setMenuFragment() {
		
		MenuContent menuContent = (MenuContent) mLink.getLinkContent();
		initMenuFragment(menuContent,true);
	}

	private void setLastUpdateTime() {
		if(mChildrenLinks != null) {
			// Uses a 12-hour clock with AM/PM. When no children are loaded, the previous value is
			// kept.
			this.mLastUpdateTime = (String) DateFormat.format("EEE, d MMM yyyy hh:mm a", mChildrenLinks.getLastUpdateTime());

		}
	}



	@Override
	public void refresh(View v) {
		super.refresh(v);
		// Uses the same lazy-or-launcher test as autoCheckForUpdate, but without the staleness
		// check, so a manual refresh always asks the server. Otherwise mFragmentView is cast to
		// ListMenuFragment.
		if(((MenuContent) mLink.getLinkContent()).isLazy()||
		   mLink.getId().equals(MyServices2Controller.getInstance().getConfigurationManager().getLauncherLink().getId())){
				updateLinksFromServer();
		}else if(mFragmentView!=null){
			// other menus only refresh the displayed fragment
			((ListMenuFragment)mFragmentView).refresh();
		}
	}
	
}
