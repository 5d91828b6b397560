package com.selvetor.android.myservices2.core.link.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.model.LinkEntity.LinkType;
import com.selvetor.android.myservices2.core.manager.ConfigurationManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl.OperationType;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.myservices2.core.model.list.LinksBaseEntityList;
import com.selvetor.android.myservices2.core.search.manager.SearchManager;
import com.selvetor.android.myservices2.core.search.manager.SearchResultHandler;
import com.selvetor.android.myservices2.core.search.manager.SearchSessionStatus;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchOnServerResultItem;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity;
import com.selvetor.android.myservices2.notifications.manager.NotificationsManager;
import com.selvetor.android.myservices2.notifications.model.NotificationMessage;
import com.selvetor.android.myservices2.publicholidays.model.Holiday;
import com.selvetor.android.myservices2.sidemenu.SliderLink;
import com.selvetor.android.myservices2.tip.model.Tip;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.utils.ObjectUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class LinkManager implements SearchableContentManager {
	
	public static final String LINK_META_DATA_PARENT ="linkMetaDataParent";
	
	public static final String LINK_META_DATA_ROOT ="linkMetaDataRoot";
	
	
	
	private static final String LAZY_LINK_FILE_NAME_FORMAT = "link_%s.dat";
	
	//Save Application link in this Object
	private LinksBaseEntityList mLinks;
	
	//Save Sliding menu links 
	private LinksBaseEntityList mSlidingLinks;
	
	//Save App Configuration Information
	private ConfigurationManager mConfigurationManager;
	
	private int mNumberOfImagesRequiredInCurrentModule = 0;
	
	/**
	 * Initializes the link manager: registers the configuration update receiver,
	 * loads the cached links (or the initial JSON file) and registers the
	 * searchable content managers.
	 * @param confgurationManager
	 * @param context
	 * @param forceLoadInitialFile
	 */
	public void initLinkManager(ConfigurationManager confgurationManager, Context context, boolean forceLoadInitialFile){
		mConfigurationManager = confgurationManager;
		
		// Register needed receivers
        LocalBroadcastManager.getInstance(context).registerReceiver(mConfigurationUpdatedReceiver, new IntentFilter("com.selvetor.android.myservices2.CONFIGURATION_UPDATED"));
		
		
		// The bundled initial JSON is applied when it is forced, or when no launcher cache could
		// be loaded. Loading fails when the configuration is not loaded yet or the launcher file
		// is missing.
		if (forceLoadInitialFile || !loadApplicationLinkFromFile(confgurationManager, context)) {
			loadInitialJSONFile(context);
        }
		
		SearchManager searchManager = MyServices2Controller.getInstance().getSearchManager();
		
	    // Register the searchable content managers ids
		searchManager.registerSearchableContentManager(LinkEntity.class.getName(), this);
		
    	searchManager.registerSearchableContentManager(MedicalEntity.class.getName(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(TransportationRoute.class.getName(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(Tip.class.getName(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(Holiday.class.getName(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(CustomLinkType.ALICO_NETWORK.name(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(CustomLinkType.TRANSPORTATION_GUIDE.name(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(CustomLinkType.TIP_OF_THE_DAY.name(), MyServices2Controller.getInstance().getMyServices2Manager());
    	searchManager.registerSearchableContentManager(CustomLinkType.PUBLIC_HOLIDAYS.name(), MyServices2Controller.getInstance().getMyServices2Manager());
	    
    	// Notification search is registered only when the configuration is loaded and
    	// notifications are enabled. Later changes are handled by mConfigurationUpdatedReceiver.
    	if (mConfigurationManager.isConfigurationLoaded() && mConfigurationManager.isNotificationMessageEnable()) {
    		    		
		    NotificationsManager notificationManager = MyServices2Controller.getInstance().getNotificationsManager();
		    if (notificationManager != null) {
			    searchManager.registerSearchableContentManager(NotificationMessage.class.getName(), notificationManager);
			    searchManager.registerSearchableContentManager(CustomLinkType.NOTIFICATION.name(), notificationManager);
		    }
    	}
	}
	
	/**
	 * Receiver for the configuration update broadcast
	 */
	private BroadcastReceiver mConfigurationUpdatedReceiver = new BroadcastReceiver() {
		
		/**
		 * This method will be called when a configuration update is broadcast
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			SearchManager searchManager = MyServices2Controller.getInstance().getSearchManager();
			// Keeps notification search in step with the current configuration: both content keys
			// are registered when notifications are enabled and both are removed when they are
			// disabled.
			if (mConfigurationManager.isNotificationMessageEnable()) {
    			    			
	    		NotificationsManager notificationManager = MyServices2Controller.getInstance().getNotificationsManager();
	        	searchManager.registerSearchableContentManager(NotificationMessage.class.getName(), notificationManager);
	        	searchManager.registerSearchableContentManager(CustomLinkType.NOTIFICATION.name(), notificationManager);
        	} else {
        		searchManager.unregisterSearchableContentManager(NotificationMessage.class.getName());
        		searchManager.unregisterSearchableContentManager(CustomLinkType.NOTIFICATION.name());
        	}
		}
	};
	
	
	/**
	 * This method will be used to add sub link to existing list of links 
	 * under the parent Link.
	 * @param parentLinkIDForlink
	 * @param link
	 */
	public void addLink(String parentLinkIDForlink, LinkEntity link){
		// Changes are written to the parent's cache file at once, so the file and the in-memory
		// list stay equal for the launcher and slider roots.
		LinksBaseEntityList storeLink = getStoreLinksWithRootId(parentLinkIDForlink);
		storeLink.addEntity(link);
		String linkFileName = fileNameForLinkId(parentLinkIDForlink);
		saveLinksWithFileName(linkFileName, storeLink);
	}
	
	/**
	 * Remove a link from the parent changes are immediately saved
	 * @param parent The parent Link ID
	 * @param linkID The ID of the link to be removed
	 * @return the removed LinkEntity, null when not existed
	 */
	public LinkEntity removeLink(String parent, String linkID){
		LinksBaseEntityList storeLink = getStoreLinksWithRootId(parent);
		LinkEntity removedLink = (LinkEntity) storeLink.removeEntityById(linkID);
		String linkFileName = fileNameForLinkId(parent);
		saveLinksWithFileName(linkFileName, storeLink);
		return removedLink;
	}
	
	/**
	 * Deletes only the cache file of a lazy menu. Links that refer to it remain in their lists.
	 */
	public boolean removeLazyMenuLinkStore(String id){
		return ObjectUtils.deleteObject(MyServices2Controller.getInstance().getApplicationContext(), fileNameForLinkId(id));
	}
	
	/**
	 * This method will return Link Information belongs to ID.
	 * If the Link was not been found in link list an null will
	 * be returned
	 * @param parentId
	 * @param linkId
	 * @return
	 */
	public LinkEntity findLinkById(String parentId, String linkId){
		LinkEntity returnedLink = null;
		
		//check in case that the requested link is startup
		if (linkId.equals(getStartUpLink().getId())) {
			returnedLink = getStartUpLink();
		} else {
			LinksBaseEntityList parentLink = getStoreLinksWithRootId(parentId);
			returnedLink = (LinkEntity) parentLink.getEntityById(linkId);
		}
		return returnedLink;
	}
	
	public LinkEntity getStartUpLink(){
    	return mConfigurationManager.getLauncherLink();
	}

	/**
	 * This method will return all links with parent matching the passed link id.
	 * @param rootLinkID
	 * @param parent
	 * @return
	 */
	public LinksBaseEntityList getLinks(String rootLinkID, String parent){
		// Returns only the active direct children of parent, taken from the list stored under
		// rootLinkID. A link with a null parent id is never included.
		LinksBaseEntityList children = new LinksBaseEntityList(new Date(0));
		LinksBaseEntityList linksList = getStoreLinksWithRootId(rootLinkID);
		Date currentDate = new Date();
		
		boolean hasCachedLinksUpdated = false;
		
		if (linksList != null) {
			
			children = new LinksBaseEntityList(linksList.getLastUpdateTime());
			ArrayList<LinkEntity> allEntities = new ArrayList<LinkEntity>((ArrayList<LinkEntity>) linksList.getEntities());
			for (int i = 0; i < allEntities.size(); i++) {
				LinkEntity tempItem = allEntities.get(i);
				if (tempItem.getParentId() != null && tempItem.getParentId().equals(parent)){
					boolean isActiveLink = true;
					
					//check on the start date for the LinkEntity 
					if (tempItem.getStartDate() != null && tempItem.getStartDate().getValue() != null 
							&& tempItem.getStartDate().getValue().after(currentDate)) {
						isActiveLink = false;
					}
					
					// Check on the end date for the LinkEntity
					// and delete the hierarchy 
					if (tempItem.getEndDate() != null && tempItem.getEndDate().getValue() != null 
							&& tempItem.getEndDate().getValue().before(currentDate)) {
						isActiveLink = false;
						// Expired links are deleted from the cached list together with their
						// submenu hierarchy, so they stay gone on later reads. Links that have not
						// started yet are only hidden and are kept.
						deleteLink(tempItem, linksList, true);
						hasCachedLinksUpdated = true;
					}
					
					if (isActiveLink) {
						children.addEntity(tempItem);
					}
				}
			}
			
			// The cache file is rewritten only when an expired link was deleted, so a plain read
			// costs no disk write.
			if (hasCachedLinksUpdated) {
				// Save all cached links only if modified
				this.saveLinksWithFileName(fileNameForLinkId(rootLinkID), linksList);
			}
			
			// The returned children carry the cached list's revision and last-update time. A
			// missing list yields an empty result dated at epoch zero.
			children.setRevision(linksList.getRevesion()); 
		}
		
		return children;
	}
	
	/**
	 * This will return the side menu as ordered treeMap
	 * <p> The map kyes are parent LinkEntity and the Map values 
	 * are the sub LinksList </p>
	 * @return
	 */
	public TreeMap<LinkEntity, LinksBaseEntityList> getSideMenuData() {
		TreeMap<LinkEntity, LinksBaseEntityList> menuData = null;
		if (mConfigurationManager.isSliderMenuEnabled()) {
			SliderLink sliderLink = mConfigurationManager.getSliderLink();
			LinksBaseEntityList routersList = getLinks(sliderLink.getId(), sliderLink.getId());
			menuData = new  TreeMap<LinkEntity, LinksBaseEntityList>();
			
			for (int i = 0; i < routersList.getEntities().size(); i++) {
				LinkEntity routeMenuLinkEntity = (LinkEntity) routersList.getEntities().get(i);
				
				// Menus are expanded into their children only when the slider allows expansion.
				// Every other entry maps to an empty list. The map is null when the slider menu is
				// disabled.
				if (sliderLink.isExpandMenuLink() && routeMenuLinkEntity.getLinkType() == LinkType.MENU) {
					//Menu type then insert the slib links in the array list
					menuData.put(routeMenuLinkEntity, getLinks(sliderLink.getId(), routeMenuLinkEntity.getId()));
				} else {
					//custom Link type so the sub link list will be empty
					menuData.put(routeMenuLinkEntity, new LinksBaseEntityList());
				}
			}
		}
		
		return menuData;
	}
	
	/**
	 * this method to return the revision number for Application update
	 * @return
	 */
	public String getApplicationUpdateRevision(){
		if (mLinks != null) {
			return String.valueOf(mLinks.getRevesion());
		}
		// Null means that no launcher links are loaded.
		return null;
	}
	
	/**
	 * Return the Sliding Links Revision
	 * @return
	 */
	public int getSliderLinksRevision() {
		if (mSlidingLinks != null) {
			return mSlidingLinks.getRevesion();
		}
		// -1 means that no slider links are loaded.
		return -1;
	}
	
	/**
	 * This method will save the lazy links;
	 * @param links
	 * @param startupLinkID
	 */
	public void updateLazyLinks(LinksBaseEntityList links, String startupLinkID){
		
		// Applies a delta of links for one root id and persists it.
		LinksBaseEntityList oldCachedLinks = loadLinksWithFileName(fileNameForLinkId(startupLinkID));
		
		if (oldCachedLinks == null) {
			oldCachedLinks = new LinksBaseEntityList();
		}
		
		// Incoming links are merged into whatever is already cached for this root, starting from
		// an empty list when no file exists yet. The in-memory launcher or slider list is then
		// replaced, so later reads see the merged result.
		oldCachedLinks.update(links);
		if (mConfigurationManager.getLauncherLink().getId().equals(startupLinkID)) {
			mLinks = oldCachedLinks;
		} else if (mConfigurationManager.getSliderLink() != null && mConfigurationManager.getSliderLink().getId().equals(startupLinkID)) {
			mSlidingLinks = oldCachedLinks;
		}

		// The merged list is saved for every root id, including lazy menus that are held in no
		// field.
		saveLinksWithFileName(fileNameForLinkId(startupLinkID), oldCachedLinks);
	}
	
	/**
	 * Return true when the contents are loaded from file
	 * @return
	 */
	public boolean isContentsLoaded(){
		return mLinks != null;
	}

	
	
	/**
	 * Marks the icon as a server image before downloading it. When the download returns a new
	 * name, the icon is renamed to it, so the bitmap is loaded from the saved file. The method is
	 * synchronized on the class, so icon downloads run one at a time.
	 */
	synchronized public static Bitmap downloadAndSaveLinkImage(Context context, LinkEntity linkInfo, int width, int height) {
		if(linkInfo == null || linkInfo.getIcon() == null)
			return null;
		linkInfo.getIcon().setIsThemeImage(false);
    	
		Log.i("Info", "downloadAndSaveLinkImage : " + linkInfo.getIcon().getName()+" & "+ linkInfo.getIcon().getIsThemeImage());
		String downlaodedIconName = MyServices2Controller.getInstance().getImageManager().downloadAndSaveServerImage(context, linkInfo.getIcon(), width, height);
		if (downlaodedIconName != null) {
			linkInfo.getIcon().setName(downlaodedIconName);
		}
		
		return MyServices2Controller.getInstance().getImageManager().loadBitmap(context, linkInfo.getIcon());
    }
	
	
	
	/**
	 * Same flow as downloadAndSaveLinkImage, except the image's theme flag is left unchanged and
	 * there is no locking.
	 */
	public static Bitmap downloadAndSaveImage(Context context, ImageDetails imageDetails,int width, int height) {
    	Log.i("Info", "downloadAndSaveLinkImage : " + imageDetails.getName());
		String downlaodedIconName = MyServices2Controller.getInstance().getImageManager().downloadAndSaveServerImage(context, imageDetails, width, height);
		if (downlaodedIconName != null) {
			imageDetails.setName(downlaodedIconName);
		}
		
		return MyServices2Controller.getInstance().getImageManager().loadBitmap(context, imageDetails);
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //											Private methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * This method will load the list for the cached link
	 * @param linksFileName
	 * @return
	 */
	private LinksBaseEntityList loadLinksWithFileName(String linksFileName){
		LinksBaseEntityList linkList = (LinksBaseEntityList) ObjectUtils.loadObject(MyServices2Controller.getInstance().getApplicationContext(), linksFileName);
		return linkList;
	}
	
	/**
	 * This method will save the list for the cached link
	 * @param linksFileName
	 * @param linkList
	 * @return
	 */
	private boolean saveLinksWithFileName(String linksFileName, LinksBaseEntityList linkList){
		return ObjectUtils.saveObject(MyServices2Controller.getInstance().getApplicationContext(), linksFileName, linkList);
	}
	
	/**
	 * This Method will return the linkEntity File Name 
	 * @param linkId
	 * @return
	 */
	private String fileNameForLinkId(String linkId){
		// Each root link id maps to its own cache file, for example id "42" gives "link_42.dat".
		// The launcher list, the slider list and every lazy menu are stored under this one naming
		// rule.
		return String.format(LAZY_LINK_FILE_NAME_FORMAT, linkId);
	}
	
	/**
	 * Launcher and slider lists come from memory; every other root id is read from its cache file
	 * on each call. The result is null when no cache file exists, or when the launcher list has
	 * not been loaded yet.
	 */
	public LinksBaseEntityList getStoreLinksWithRootId(String rootId){
		LinksBaseEntityList linksList = null;
		if (rootId.equals(mConfigurationManager.getLauncherLink().getId())) {
			linksList = mLinks;
		} else if (mConfigurationManager.getSliderLink() != null && rootId.equals(mConfigurationManager.getSliderLink().getId())) {
			linksList = mSlidingLinks;
		} else {
			String linksFileName = fileNameForLinkId(rootId);
			linksList = loadLinksWithFileName(linksFileName);
		}
		return linksList;
	}
	
	/**
	 * This Method will be called during the Application startup
	 * to Check for the Existence of the Application file and
	 * load the Application Link form the local storage.
	 * 
	 * @return
	 */
	private boolean loadApplicationLinkFromFile(ConfigurationManager confgurationManager,Context context){
		boolean loadSuccess = false;
		if (confgurationManager.isConfigurationLoaded()) {
			mLinks = loadLinksWithFileName(fileNameForLinkId(confgurationManager.getLauncherLink().getId()));
			if(confgurationManager.getSliderLink() != null)
				mSlidingLinks = loadLinksWithFileName(fileNameForLinkId(confgurationManager.getSliderLink().getId()));
			if (mLinks != null) {
				loadSuccess = true;
				
			 }
		}
		return loadSuccess;
	}
	
	/**
	 * This method loads the initial JSON updates file from the assets
	 * and applies its contents
	 * @param context
	 */
	private void loadInitialJSONFile(Context context){
		InputStream initialUpdateIS = null;
		
		// A missing or malformed asset file is logged and ignored, so startup continues without
		// initial contents.
		try {
			initialUpdateIS = context.getResources().getAssets().open("initial_updates_file.json");
			JSONObject contentsJSON = ObjectUtils.byteStreamToJSONObject(initialUpdateIS);
			initialUpdateIS.close();
			
			HashMap<String /*updateType*/, Object /*Object*/> updates = MyServices2Utils.parseUpdatesJSON(
					contentsJSON,context);
			MyServices2Utils.updateApplicationContents(updates);
		} catch (Exception e) {
			// do nothing, no need to crash
			Log.i("Info", "LinkManager : loadInitialJSONFile");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes a link and, when removeSubMenu is true and it is a menu, its whole subtree. A lazy
	 * menu keeps its children in its own cache file, so deleting that file drops them. A non-lazy
	 * menu's children sit in the same list, so they are removed recursively by parent id.
	 */
	private void deleteLink(LinkEntity linkEntity, LinksBaseEntityList linksList, boolean removeSubMenu){
		if (linkEntity.getLinkType() == LinkType.MENU && removeSubMenu) {
			MenuContent menuLinkContent = (MenuContent) linkEntity.getLinkContent();
			if (menuLinkContent.isLazy()) {
				ObjectUtils.deleteObject(MyServices2Controller.getInstance().getApplicationContext(), fileNameForLinkId(linkEntity.getId()));
			} else {
				ArrayList<LinkEntity> allEntities = new ArrayList<LinkEntity>((ArrayList<LinkEntity>) linksList.getEntities());
				for (int i = 0; i < allEntities.size(); i++) {
					LinkEntity tempItem = allEntities.get(i);
					if (tempItem.getParentId() != null && tempItem.getParentId().equals(linkEntity.getId())){

						deleteLink(tempItem, linksList, removeSubMenu);
					}
				}
			}
		}
		
		// The link itself is removed last, after its descendants, in every branch.
		linksList.removeEntityById(linkEntity.getId());
	}
	
	@Override
	public void searchFor(String rootId,SearchResultItem parentResultItem,
			String searchQuery, SearchResultHandler resultHandler,
			SearchSessionStatus sessionStatus)  throws InterruptedException {
		// The parent result item is cast to LinkEntity, so this manager must only be called with
		// link items. Only menu and custom links that are inside their date window are searched.
		// Other link types produce no results.
		final LinkEntity parentLink = (LinkEntity) parentResultItem;
		
		if (parentLink.getLinkType() == LinkType.MENU && checkLinkDateForSearch(parentLink)) {
			// Search in the parent link childrens
			BaseEntityList searchLinks = null;
			MenuContent linkContent = (MenuContent) parentLink.getLinkContent();
			// A lazy menu's children live in its own cache file, keyed by the menu's id. A
			// non-lazy menu's children are looked up in the root list.
			if(linkContent.isLazy())
				searchLinks = getStoreLinksWithRootId(parentLink.getId());
			else
				searchLinks = getStoreLinksWithRootId(rootId);
			searchFor(searchQuery, resultHandler, rootId, parentLink, searchLinks, sessionStatus);
		} else if (parentLink.getLinkType() == LinkType.CUSTOM && checkLinkDateForSearch(parentLink)) {
			CustomContent customLinkContent = (CustomContent) parentLink.getLinkContent();
			CustomLinkType linkType = customLinkContent.getType();
			
			// Search the specific modules
			SearchableContentManager contentManager = MyServices2Controller.getInstance().getSearchManager().getContentManagerByContentType(linkType.name());
			if (contentManager != null) {
				contentManager.searchFor(rootId, parentLink, searchQuery, resultHandler, sessionStatus);
			}
		}
		
	}

	/**
	 * Walks the subtree under parentLink depth-first, reporting each direct child that matches. It
	 * then follows menus, either within the same list or into the lazy menu's own file, and hands
	 * custom links to the manager registered for their custom type.
	 */
	private void searchFor(String searchQuery,SearchResultHandler resultHandler, String rootId, final LinkEntity parentLink, BaseEntityList searchLinks, SearchSessionStatus tempSessionStatus)throws InterruptedException {
		if (searchLinks != null && searchLinks.getEntities() != null && searchLinks.getEntities().size() > 0) {
			Enumeration<LinkEntity> linkEnum = Collections.enumeration((ArrayList<LinkEntity>) searchLinks.getEntities());
			while(linkEnum.hasMoreElements()) {
				LinkEntity tempLink = linkEnum.nextElement();

				// Check the parent id
				if (parentLink.getId().equals(tempLink.getParentId())) {
					if(tempLink.isMatchingSearchQuery(this, searchQuery)) {
						resultHandler.handleMatchedItem(this, tempLink);
					}
					
					// Follow the selected link
					if (tempLink.getLinkType() == LinkType.MENU && checkLinkDateForSearch(parentLink)) {
						//check if the link is lazy then get its links from the cached file
						//else search in the current links object
						MenuContent tempLinkContent = (MenuContent) tempLink.getLinkContent();
						if(!tempLinkContent.isLazy())
							searchFor(searchQuery,resultHandler, rootId, tempLink, searchLinks, tempSessionStatus);
						if(tempLinkContent.isLazy())
							searchFor(searchQuery,resultHandler, rootId, tempLink,getStoreLinksWithRootId(tempLink.getId()), tempSessionStatus);
					} else if (tempLink.getLinkType() == LinkType.CUSTOM && checkLinkDateForSearch(parentLink)) {
						CustomContent customLinkContent = (CustomContent) tempLink.getLinkContent();
						CustomLinkType linkType = customLinkContent.getType();
						
						// Search the specific modules
						SearchableContentManager contentManager = MyServices2Controller.getInstance().getSearchManager().getContentManagerByContentType(linkType.name());
						if (contentManager != null) {
							contentManager.searchFor(rootId, tempLink, searchQuery, resultHandler, tempSessionStatus);
						}
					}
				}
				
				// We need to break the loop early in case we had cancelled (status 1)
				if (tempSessionStatus.getSessionStatus() == 1) {
					throw new InterruptedException("Operation Cancelled");
				}
			}
		}
	}	
	

	@Override
	public void searchOnServer(String rootId,SearchResultItem parentResultItem,
			String searchQuery, SearchResultHandler resultHandler) {		
	}

	@Override
	public void openSearchResultItem(Object uiContext,
			SearchResultItem searchResultItem) {
	}

	@Override
	public void clearSearchOnServerResults() {		
	}

	@Override
	public void prepareItemMetaData(String rootId,SearchResultItem parentItem,
			SearchResultItem itemToPrepare) {
		// The parent metadata holds the parent item, or the root id string when there is no parent
		// item. Readers must therefore handle both types.
		itemToPrepare.getSearchResultItemMetaData().put(LINK_META_DATA_PARENT, (parentItem==null ? rootId : parentItem));
		itemToPrepare.getSearchResultItemMetaData().put(LINK_META_DATA_ROOT, rootId);
	}
	
	
	
	public int getNumberOfImagesRequiredInCurrentModule() {
		return mNumberOfImagesRequiredInCurrentModule;
	}

	public void setNumberOfImagesRequiredInCurrentModule(
			int mNumberOfImagesRequiredInCurrentModule) {
		this.mNumberOfImagesRequiredInCurrentModule = mNumberOfImagesRequiredInCurrentModule;
	}


	/**
	 * This method will be used to check the link start and end date for the link
	 * before searching
	 * @param linkEntity
	 * @return
	 */
	public boolean checkLinkDateForSearch(LinkEntity linkEntity) {
		
		Date currentDate = new Date();
		boolean isActiveLink = true;
		
		//check on the start date for the LinkEntity 
		if (linkEntity.getStartDate() != null && linkEntity.getStartDate().getValue() != null 
				&& linkEntity.getStartDate().getValue().after(currentDate)) {
			isActiveLink = false;
		}
		
		// Check on the end date for the LinkEntity
		if (linkEntity.getEndDate() != null && linkEntity.getEndDate().getValue() != null 
				&& linkEntity.getEndDate().getValue().before(currentDate)) {
			isActiveLink = false;
			
		}
		
		return isActiveLink;
	
	}
	
	/**
	 * Null when the package info cannot be read.
	 */
	public String getApplicationVersion() {
		String versionName = null;
		
		try {
			versionName = MyServices2Controller.getInstance().getApplicationContext().getPackageManager().getPackageInfo(MyServices2Controller.getInstance().getApplicationContext().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	
    /**
     * This method will find the link in the mLinks or mSlidingLinks based on the passed linkId
     * @param linkId
     * @return
     */
    public LinkEntity getLink(String linkId) {
    	// The launcher links are searched first, and the slider links only when nothing was found
    	// there.
    	LinkEntity linkEntity = null;
    	if (mLinks != null) {
    		linkEntity = getLink(mLinks , linkId);
    	}
    	
    	if (mSlidingLinks != null && linkEntity == null) {
    		linkEntity = getLink(mSlidingLinks, linkId);
    	}
    	
    	return linkEntity;
    }
    
    /**
     * Linear scan by id. It looks at only the given list, not at lazy menu files.
     */
    private LinkEntity getLink(LinksBaseEntityList linksList, String linkId) {
    	
    	for (int i = 0; i < linksList.getEntities().size(); i++) {
    		LinkEntity tmpLinkEntity = (LinkEntity) linksList.getEntities().get(i);
    		if (tmpLinkEntity.getId().equals(linkId)) {
    			//the Desired link was found
    			return tmpLinkEntity;
    		}
    	}
    	
    	//the linkId is not belong to this linksList
    	return null;
    }
    
    /**
     * Using this method to get the a Link that contains certain type of Custom Link
     * @param customLinkType
     * @return
     */
    public LinkEntity getCustomLink(CustomLinkType customLinkType){
    	LinkEntity linkEntity = null;
    	if (mLinks != null) {
    		linkEntity = getCustomContent(mLinks, customLinkType);
    	}
    	
    	if (mSlidingLinks != null && linkEntity == null) {
    		linkEntity = getCustomContent(mSlidingLinks, customLinkType);
    	}
    	
    	return linkEntity;
    }
    
    /**
     * Returns the first custom link whose custom type equals customLinkType.
     */
    private LinkEntity getCustomContent(LinksBaseEntityList linksList, CustomLinkType customLinkType){
    	for (int i = 0; i < linksList.getEntities().size(); i++) {
    		LinkEntity tmpLinkEntity = (LinkEntity) linksList.getEntities().get(i);
    		if (tmpLinkEntity.getLinkType() == LinkType.CUSTOM) {
    			CustomContent customContent = (CustomContent) tmpLinkEntity.getLinkContent();
    			if (customContent.getType() == customLinkType) {
    				return tmpLinkEntity;
    			}
    		}
    	}
    	
    	return null;
    }

	@Override
	public void openSearchOnServerResultItem(Object uiContext,
			SearchOnServerResultItem resultItem) {
		
	}
	
	/**
	 * This method sets the application links with all thier sub links
	 * @param applicationLinksList
	 * @param launcherIndex
	 * @param sliderIndex
	 * @param launcherId
	 * @param sliderId
	 */
	public void updateApplicationLinks(LinksBaseEntityList applicationLinksList,int launcherIndex,int sliderIndex, String launcherId,String sliderId){
		
		LinksBaseEntityList sliderLinksList = new LinksBaseEntityList();
		
		//removing chat link form the linkList
		for (int  i = 0; i< applicationLinksList.getEntities().size();i++){
			LinkEntity link = (LinkEntity)applicationLinksList.getEntities().get(i);
			
			if (link.getOperation() != OperationType.DELETE) {
				if (link.getLinkType() == LinkType.CUSTOM){
					CustomContent customContent = (CustomContent) link.getLinkContent();
					if (customContent.getType() == CustomLinkType.CHAT) {
						applicationLinksList.removeEntityById(link.getId());
						break;
					}
				}
			}
		}
		
		
		// With a slider id, the slider's subtree is moved out of the application links before
		// saving. This keeps each link in only one of the two cache files.
		if (!(sliderId == null || sliderId.length() == 0))
		{
			// Move the slider menu links out of the application links into sliderLinksList
			extractMenuLinkChildrens(applicationLinksList, sliderLinksList, sliderId);
			
			// The slider list is saved only when it has entries, so an empty extraction leaves the
			// slider cache unchanged.
			if (sliderLinksList.getEntities().size() > 0) {
				sliderLinksList.setRevision(sliderIndex);
				MyServices2Controller.getInstance().getLinksManager().updateLazyLinks(sliderLinksList, sliderId);
			}
			applicationLinksList.setRevision(launcherIndex);
			MyServices2Controller.getInstance().getLinksManager().updateLazyLinks(applicationLinksList, launcherId);
			
		} else {
			applicationLinksList.setRevision(launcherIndex);
			MyServices2Controller.getInstance().getLinksManager().updateLazyLinks(applicationLinksList, launcherId);
		}
	}
	
	/**
	 * This method Extract the Parent Menu Link childrens with any sub hierarchy inside it and save this in separated links list
	 * @param applicationLinksList
	 * @param extractedLinksList
	 * @param parentId
	 */
	public void extractMenuLinkChildrens(LinksBaseEntityList applicationLinksList, LinksBaseEntityList extractedLinksList,
			String parentId) {
		//The extracted links are removed from the application links
		//and kept in the extracted links list.
		
		extractedLinksListRecursivly(applicationLinksList, extractedLinksList, parentId);
		
		// Extracted links are removed only after the walk has finished, so the list is not
		// modified while it is being walked.
		if (extractedLinksList != null && extractedLinksList.getEntities() != null && extractedLinksList.getEntities().size() > 0) {
			//remove all extracted links form the application links
			for (int  i = 0; i< extractedLinksList.getEntities().size();i++) {
				applicationLinksList.removeEntityById(((BaseEntity) extractedLinksList.getEntities().get(i)).getId());
			}
		}
	}

	/**
	 * This method Extract the Parent Menu Link childrens with any sub hierarchy inside it and save this in separated links list
	 * @param applicationLinksList
	 * @param extractedLinksList
	 * @param parentId
	 */	
	public void extractedLinksListRecursivly(LinksBaseEntityList applicationLinksList,LinksBaseEntityList extractedLinksList, String parentId) {

		for (int i = 0; i < applicationLinksList.getEntities().size(); i++) {
			LinkEntity item = (LinkEntity) applicationLinksList.getEntities().get(i);
			if (item.getParentId() != null && item.getParentId().equals(parentId)) {
				extractedLinksList.addEntity(item);
				if (item.getLinkType() == LinkType.MENU) {
					if (!((MenuContent) item.getLinkContent()).isLazy()) {
						extractedLinksListRecursivly(applicationLinksList, extractedLinksList, item.getId());
					}
				}
			}
		}
	}
}
