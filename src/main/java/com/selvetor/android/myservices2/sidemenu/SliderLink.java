/*
 * Holds one side-menu entry read from JSON: a nested link object, several display flags and a
 * custom style chosen from an integer code. parse fills every field, and the link it builds also
 * supplies this entry's id.
 */
package com.selvetor.android.myservices2.sidemenu;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the link and the style, each field is a boolean flag. Each one has a getter and
 * setter, so callers can change it after parsing.
 */
public class SliderLink extends BaseEntityImpl {

	private static final long serialVersionUID = 1L;
	private LinkEntity mLinkEntity;
	private boolean mEnableSearch;
	private boolean mExpandMenuLink;
	private boolean mCollapsed;
	private boolean mShowTitle;
	private CustomSlidingMenuStyle mCustomStyle;
	
	public enum CustomSlidingMenuStyle
	{
		DEFAULT,
		AMANA;
		
		/**
		 * Maps the numeric style code from JSON. 1 gives AMANA, and every other value gives
		 * DEFAULT, including 0 and negative or unknown codes.
		 */
		public static CustomSlidingMenuStyle getCustomSyle(int sytle)
		{
			CustomSlidingMenuStyle customStyle;
			
			switch (sytle) {
			case 1:
				customStyle =  AMANA;
				break;
			default:
				customStyle =  DEFAULT;
				break;
			}
			
			return customStyle;
		}
	}

	public SliderLink(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

	}

	@Override
	public boolean update(BaseEntity updatedEntity) {
		// Always reports that nothing changed and ignores the given entity.
		return false;
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		super.parse(jsonObject);
		
		// getJSONObject, getBoolean and getInt throw JSONException when a key is missing or has
		// the wrong type. So "link", "enable_search", "expand_menu_link", "collapsed" and
		// "custom_style" are all required.
		mLinkEntity = new LinkEntity(jsonObject.getJSONObject("link"));
		mEnableSearch = jsonObject.getBoolean("enable_search");
		mExpandMenuLink = jsonObject.getBoolean("expand_menu_link");
		mCollapsed = jsonObject.getBoolean("collapsed");
		int customSyle = jsonObject.getInt("custom_style");
		mCustomStyle = CustomSlidingMenuStyle.getCustomSyle(customSyle);

		// isNull is true both for an absent key and for a JSON null, and either case leaves the
		// title shown. So show_title is the only optional key.
		if (!jsonObject.isNull("show_title")) {
			mShowTitle = jsonObject.getBoolean("show_title");
		} else {
			mShowTitle = true;
		}

	}

	public boolean isEnableSearch() {
		return mEnableSearch;
	}

	public void setEnableSearch(boolean enableSearch) {
		this.mEnableSearch = enableSearch;
	}

	public boolean isExpandMenuLink() {
		return mExpandMenuLink;
	}

	public void setExpandMenuLink(boolean expandMenuLink) {
		this.mExpandMenuLink = expandMenuLink;
	}

	public boolean isCollapsed() {
		return mCollapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.mCollapsed = collapsed;
	}

	public boolean isShowTitle() {
		return mShowTitle;
	}

	public void setShowTitle(boolean mShowTitle) {
		this.mShowTitle = mShowTitle;
	}
	
	
	

	public CustomSlidingMenuStyle getCustomStyle() {
		return mCustomStyle;
	}

	public void setCustomStyle(CustomSlidingMenuStyle customStyle) {
		this.mCustomStyle = customStyle;
	}

	@Override
	public String getId() {
		// The id is taken from the nested link, so mLinkEntity must be set by parse before this is
		// called.
		return mLinkEntity.getId();
	}

	public LinkEntity getLinkEntity() {
		return mLinkEntity;
	}

}
