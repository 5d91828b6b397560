package com.selvetor.android.myservices2.core.model.entity.content;

import com.selvetor.android.myservices2.core.link.view.fragments.BaseMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.GridMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.ListMenuFragment;
import com.selvetor.android.myservices2.core.link.view.fragments.MetroGridMenuFragment;
import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application Menu wrapper object
 * holds the json data for the Menu
 */
public class MenuContent extends BaseContent implements Serializable
{
	/**
	 *  SerialVersionUID for object serialization
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Menu Presentation layout
	 */
	private MenuLayout mMenuLayout;
	
	/**
	 * Menu display children icons flag
	 */
	private boolean mChildrenHasIcons;
	
	/**
	 * Menu children lazy childs loading flag
	 */
	private boolean mLazy;
	
	/**
	 * Custom menu type, null when none is set
	 */
	private CustomMenuType mCustomMenuType = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param theMenuContent json data
	 * @throws JSONException
	 */
	public MenuContent(JSONObject theMenuContent) throws JSONException
	{
		super(theMenuContent);
		if(!theMenuContent.isNull("layout"))
		{
			// The value is read as a string and parsed, so both 3 and "3" are accepted; a
			// non-numeric string throws NumberFormatException, not JSONException.
			int lMenuLayout = Integer.parseInt(theMenuContent.getString("layout"));
			this.mMenuLayout = MenuLayout.getLayout(lMenuLayout);
		}
		if(!theMenuContent.isNull("icons"))
		{
			// Boolean.parseBoolean gives true only for "true" in any case; any other text leaves
			// the flag false.
			this.mChildrenHasIcons = Boolean.parseBoolean(theMenuContent.getString("icons"));
		}
		if(!theMenuContent.isNull("lazy"))
		{
			this.mLazy = Boolean.parseBoolean(theMenuContent.getString("lazy"));
		}
		// A missing or null custom_type leaves the field at its null default.
		if(!theMenuContent.isNull("custom_type"))
		{
			int lCustomMenuType = Integer.parseInt(theMenuContent.getString("custom_type"));
			// Zero and negative values mean no custom type; only positive values are looked up.
			if(lCustomMenuType > 0){
				this.mCustomMenuType = CustomMenuType.getType(lCustomMenuType);
			}
			else {
				this.mCustomMenuType = null;
			}
		}
	}

	/**
	 * Get Menu Layout
	 * 
	 * @return Menu presentation layout
	 */
	public MenuLayout getMenuLayout()
	{
		return mMenuLayout;
	}

	/**
	 * Set Menu Layout
	 * 
	 * @param theMenuLayout Menu presentation layout
	 */
	public void setMenuLayout(MenuLayout theMenuLayout)
	{
		this.mMenuLayout = theMenuLayout;
	}

	/**
	 * Check does Menu children display icons
	 * 
	 * @return children icons flag
	 */
	public boolean isChildrenHasIcons()
	{
		return mChildrenHasIcons;
	}

	/**
	 * Set menu children display icons flag
	 * 
	 * @param theChildrenHasIcons children icons flag
	 */
	public void setChildrenHasIcons(boolean theChildrenHasIcons)
	{
		this.mChildrenHasIcons = theChildrenHasIcons;
	}

	/**
	 * Check does children loaded lazily
	 * 
	 * @return lazy loading flag
	 */
	public boolean isLazy()
	{
		return mLazy;
	}

	/**
	 * Set children lazy loading flag
	 * @param theLazy lazy loading flag
	 */
	public void setLazy(boolean theLazy)
	{
		this.mLazy = theLazy;
	}
	
	/**
	 * Get Menu Custom Type
	 * 
	 * @return mCustomMenuType
	 */
	public CustomMenuType getCustomMenuType() 
	{
		return mCustomMenuType;
	}

	/**
	 * Set Menu Custom Type
	 * 
	 * @param mCustomMenuType custom menu type
	 */
	public void setCustomMenuType(CustomMenuType mCustomMenuType)
	{
		this.mCustomMenuType = mCustomMenuType;
	}

	@Override
	public boolean update(BaseEntity theObject)
	{
		super.update(theObject);
		// Assumes the caller passes a MenuContent; the cast throws ClassCastException otherwise,
		// after the base fields were updated.
		MenuContent lMenuContent = (MenuContent)theObject;
		this.mLazy = lMenuContent.isLazy();
		this.mMenuLayout = lMenuContent.getMenuLayout();
		this.mChildrenHasIcons = lMenuContent.isChildrenHasIcons();
		this.mCustomMenuType = lMenuContent.getCustomMenuType();
		
		return true;
	}

	@Override
	public boolean isContentDataContains(String theSearchFor)
	{
		return false;
	}
	
	/**
	 * Enumerator holds the possible menu layout values
	 */
	public enum MenuLayout
	{
		VERTICAL_GRID,LIST,HTMLLIST,SERVICE_LIST,HORIZONTAL_GRID,VERTICAL_METRO_GRID,HORIZONTAL_METRO_GRID;
		
		public static MenuLayout getLayout(int theLayout)
		{
			// Values outside 0 to 6 fall back to VERTICAL_GRID, so a layout read from JSON is
			// never null. It stays null only when "layout" is absent.
			MenuLayout lReturnedMenuLayout;
			switch(theLayout)
			{
			case 0:
				lReturnedMenuLayout = VERTICAL_GRID; 
				break;
			case 1:
				lReturnedMenuLayout = LIST;
				break;
			case 2:
				lReturnedMenuLayout = HTMLLIST;
				break;
			case 3:
				lReturnedMenuLayout = SERVICE_LIST;
				break;
			case 4: 
				lReturnedMenuLayout = HORIZONTAL_GRID;
				break;
			case 5:
				lReturnedMenuLayout = VERTICAL_METRO_GRID;
				break;
			case 6:
				lReturnedMenuLayout = HORIZONTAL_METRO_GRID;
				break;
			default:
				lReturnedMenuLayout = VERTICAL_GRID;
				break;
			}
			return lReturnedMenuLayout;
		}
		
		public static BaseMenuFragment getMenuFragment(MenuLayout theLayout)
		{
			BaseMenuFragment lMenuFragment = null; 
			// Switching on a null layout throws NullPointerException, so callers must pass a
			// value, for example from getLayout.
			switch(theLayout)
			{
			case VERTICAL_GRID:
			case HORIZONTAL_GRID:
			// Grid is the fallback for any layout not listed below.
			default :
				lMenuFragment = new GridMenuFragment();
				break;
			case LIST: 
			case HTMLLIST:
			case SERVICE_LIST:
				lMenuFragment = new ListMenuFragment();
				break;
			case VERTICAL_METRO_GRID:
			case HORIZONTAL_METRO_GRID:
				lMenuFragment = new MetroGridMenuFragment();
				break;
			}
			return lMenuFragment;
		}
		
		public static boolean isListLayout(MenuLayout theLayout)
		{
			// The three list layouts here match the ones mapped to ListMenuFragment above.
			return theLayout == LIST || theLayout == HTMLLIST || theLayout == SERVICE_LIST;
		}
		
		public static boolean isGridLayout(MenuLayout theLayout)
		{
			// Metro grid layouts are not counted as grid layouts here, even though they use their
			// own grid fragment.
			return theLayout == HORIZONTAL_GRID || theLayout == VERTICAL_GRID;
		}
	}
}
