/*
 * Models one link item built from a JSON object delivered by the API, together with its content,
 * display data and search behaviour. The constructor always reads the operation type and parent
 * id, and reads everything else only when the operation is not DELETE. update merges a newer
 * parsed entity into an existing one, replacing the icon and swapping or updating the content
 * depending on the link type. compareTo orders links by their order value, and the
 * SearchResultItem methods match a query locally against names, keywords, description and content.
 * Transient fields hold the loaded bitmap and the on-screen rectangle that isItemPressed tests
 * taps against.
 */
package com.selvetor.android.myservices2.core.link.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selvetor.android.myservices2.core.link.view.fragments.OnImageLoadingComplete;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.entity.content.ApplicationContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.HTMLContent;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.myservices2.core.model.entity.content.RSSContent;
import com.selvetor.android.myservices2.core.model.entity.content.ServiceContent;
import com.selvetor.android.myservices2.core.model.entity.content.WebContent;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but the operation type, bitmap, rectangle and metadata table are transient, so a
 * deserialized instance has them null and needs them set again.
 */
public class LinkEntity extends BaseEntityImpl implements Serializable, Comparable<LinkEntity>, SearchResultItem, OnImageLoadingComplete {

    private static final long serialVersionUID = 1L;
    // Link Types
    /* @formatter:off 
     * enum:
     *  --------------------------------
     *  | name                | value  | 
     *  --------------------------------
     *  | web_content         |   0    | 
     *  | html_content        |   1    | 
     *  | service_content     |   2    | 
     *  | menu_content        |   3    | 
     *  | custom_content      |   4    | 
     *  | application_content |   5    | 
     *  | rss_content         |   6    | 
     *  --------------------------------
     */
    /* @formatter:on */

    private transient OperationType mOperationType;
    private String mParentId;
    private int mOrder;
    private LinkType mLinkType;
    private BaseContent mLinkContent;
    private DateLocalized mStartDate;
    private DateLocalized mEndDate;
    private String mSearchKeyWords;
    private ImageDetails mIcon;
    private String mColor;
    private LinkWeight mLinkWeight;
    /**
     * Filled either by setImage or by the setLoadedBitmap callback when image loading completes.
     */
    private transient Bitmap mImage;
    /**
     * Screen bounds of the drawn item, used only by isItemPressed for hit testing.
     */
    private transient Rect mItemRect;
    /**
     * Created lazily by getSearchResultItemMetaData and then reused.
     */
    private transient Hashtable metaData;

    /**
     * getInt and getJSONObject throw JSONException when a required key is missing, so the
     * operation type, and for non-delete items the type, content object and order, must be
     * present. Optional keys are checked with isNull, which is true both for a missing key and for
     * a JSON null.
     */
    public LinkEntity(JSONObject linkDataJsonObject) throws JSONException {
        super(linkDataJsonObject);
        // Set operation type
        int operationTypeInt = linkDataJsonObject.getInt(LinkKeys.OPERATION_TYPE);
        mOperationType = OperationType.getOperationType(operationTypeInt);
        if (!linkDataJsonObject.isNull(LinkKeys.PARENT_ID)) {
            this.mParentId = linkDataJsonObject.getString(LinkKeys.PARENT_ID);
        }

        // A DELETE entry only needs to identify what to remove, so its link type, content, order
        // and display fields stay at null or zero.
        if (mOperationType != OperationType.DELETE) {
            // Set Link Type
            int linkTypeInt = linkDataJsonObject.getInt(LinkKeys.TYPE);
            this.mLinkType = LinkType.getLinkType(linkTypeInt);

            // Set Link Content
            mLinkContent = LinkType.getContent(mLinkType, linkDataJsonObject);

            this.mOrder = linkDataJsonObject.getInt(LinkKeys.ORDER);

            if (!linkDataJsonObject.isNull(LinkKeys.LINK_ICON)) {
                JSONObject icon = linkDataJsonObject.getJSONObject(LinkKeys.LINK_ICON);
                this.mIcon = new ImageDetails(icon);
            }

            if (!linkDataJsonObject.isNull(LinkKeys.START_DATE)) {
                JSONObject startData = linkDataJsonObject.getJSONObject(LinkKeys.START_DATE);
                // Dates are read with a 14-digit pattern of year, month, day, hour, minute and
                // second with no separators.
                this.mStartDate = DateLocalized.parseDateLocalized(startData, "yyyyMMddHHmmss");
            }
            if (!linkDataJsonObject.isNull(LinkKeys.END_DATE)) {
                JSONObject endDate = linkDataJsonObject.getJSONObject(LinkKeys.END_DATE);
                this.mEndDate = DateLocalized.parseDateLocalized(endDate, "yyyyMMddHHmmss");
            }
            if(!linkDataJsonObject.isNull(LinkKeys.SEARCH_KEY_WORDS)){
                this.mSearchKeyWords = linkDataJsonObject.getString(LinkKeys.SEARCH_KEY_WORDS);
            }
            if(!linkDataJsonObject.isNull(LinkKeys.COLOR)){
                this.mColor = linkDataJsonObject.getString(LinkKeys.COLOR);
            }
            // Weight codes other than 1, 2, 4 or 8 become SMALL.
            if (!linkDataJsonObject.isNull(LinkKeys.WEIGHT)) {
                int lkw = linkDataJsonObject.getInt(LinkKeys.WEIGHT);
                mLinkWeight = LinkWeight.getLinkWeight(lkw);
            }
        }
    }

    /**
     * Leaves every field at null or zero, including the operation type; createWebLink uses this
     * and sets only id, type and content.
     */
    public LinkEntity() {
        super();
    }

    /**
     * @return the parentId
     */
    public String getParentId() {
        return mParentId;
    }

    /**
     * @return the operationType
     */
    public OperationType getOperationType() {
        return mOperationType;
    }

    /**
     * @return the linkType
     */
    public LinkType getLinkType() {
        return mLinkType;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return mOrder;
    }

    /**
     * @return the linkContent
     */
    public BaseContent getLinkContent() {
        return mLinkContent;
    }

    /**
     * @return the icon
     */
    public ImageDetails getIcon() {
        return mIcon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(ImageDetails icon) {
        this.mIcon = icon;
    }

    /**
     * @return the icon name
     */
    public String getIconName() {
        // Null when there is no icon or the icon has no name.
        return mIcon != null && mIcon.getName() != null ? mIcon.getName() : null;
    }

    /* (non-Javadoc)
     * @see com.selvetor.android.myservices2.core.model.base.BaseEntity#update(com.selvetor.android.myservices2.core.model.base.BaseEntity)
     */
    @Override
    public boolean update(BaseEntity entity) {
        // Throws ClassCastException if the entity is not a LinkEntity.
        LinkEntity updatedLink = (LinkEntity) entity;

        // Copy link data
        mOperationType = updatedLink.getOperationType();
        // Fields are copied as they stand, so a null in the update (no color, no end date) clears
        // this entity's value rather than keeping the old one.
        mOrder = updatedLink.getOrder();
        mParentId = updatedLink.getParentId();
        mStartDate = updatedLink.getStartDate();
        mEndDate = updatedLink.getEndDate();
        mSearchKeyWords = updatedLink.getSearchKeyWords();
        mColor = updatedLink.getColor();
        mLinkWeight = updatedLink.getLinkWeight();

        // if the old icon name is different from new one then remove the old icon name to load the new one.
        if(updatedLink.getIconName() == null || getIconName() == null || !getIconName().equals(updatedLink.getIconName())){

            // Remove old icon if it's different
            MyServices2Controller.getInstance().getImageManager().removeImageWithName(getIconName());
            // Runs when either name is null or the names differ, so the old image is removed and
            // the new icon taken; for example old "a.png" and new "a.png" keep the current icon,
            // while old "a.png" and new null drop it.
            this.setIcon(updatedLink.getIcon());

        }

        // Get new link type
        LinkType newlinkType = updatedLink.getLinkType();

        // If it's the same link type then update the content
        if (newlinkType == mLinkType) {
            // Same type: the existing content object updates itself from the new one, keeping its
            // identity.
            mLinkContent.update(updatedLink.getLinkContent());
        } else {
            // If it's a different type then copy the content
            mLinkType = newlinkType;
            // Different type: this entity now holds the other entity's content object itself,
            // shared between both.
            mLinkContent = updatedLink.getLinkContent();
        }
        // Always reports that an update took place.
        return true;
    }

    @Override
    public int compareTo(LinkEntity another) {

        // Returns the difference of the orders, for example 3 against 5 gives -2, so links with a
        // smaller order sort first.
        return mOrder - another.getOrder();
    }

    /**
     * With getFullName false the short name is tried first and the full name is the fallback; with
     * true the order is reversed. If neither has a value the result is an empty string. For
     * example short "Pay" and full "Bill payment" give "Pay" for false and "Bill payment" for
     * true.
     */
    public String getDisplayName(boolean getFullName) {
        String retName = "";
        if (!getFullName) {
            // Give Highest priority to short name in list of menu item
            // Get Short name first
            if (mLinkContent.getShortName() != null && mLinkContent.getShortName().getValue() != null) {
                retName = mLinkContent.getShortName().getValue();
            } else if (mLinkContent.getName() != null && mLinkContent.getName().getValue() != null) {
                retName = mLinkContent.getName().getValue();
            }
        } else {
            // If full name is requested then get it first then get short
            // name
            if (mLinkContent.getName() != null && mLinkContent.getName().getValue() != null) {
                retName = mLinkContent.getName().getValue();
            } else if (mLinkContent.getShortName() != null && mLinkContent.getShortName().getValue() != null) {
                retName = mLinkContent.getShortName().getValue();
            }

        }

        return retName;
    }

    /**
     * @return the startDate
     */
    public DateLocalized getStartDate() {
        return mStartDate;
    }

    /**
     * @return the endDate
     */
    public DateLocalized getEndDate() {
        return mEndDate;
    }

    /**
     * @return the searchKeyWords
     */
    public String getSearchKeyWords() {
        return mSearchKeyWords;
    }

    // Keys from API
    static class LinkKeys {
        public static final String OPERATION_TYPE = "operation_type";
        public static final String PARENT_ID = "parent_id";
        public static final String TYPE = "type";
        public static final String ORDER = "order";
        public static final String LINK_ICON = "icon";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String SEARCH_KEY_WORDS = "search_keywords";
        public static final String COLOR = "color";
        public static final String WEIGHT = "weight";

    }

    /**
     * Declaration order matches the numeric codes in the table above, WEB being 0 and RSS being 6.
     */
    public enum LinkType {
        WEB, HTML, SERVICE, MENU, CUSTOM, APPLICATION_LAUNCHER, RSS;

        public static LinkType getLinkType(int typeInt) {
            LinkType linkType;
            switch (typeInt) {
            case 0:
                linkType = LinkType.WEB;
                break;
            case 1:
                linkType = LinkType.HTML;
                break;
            case 2:
                linkType = LinkType.SERVICE;
                break;
            case 3:
                linkType = LinkType.MENU;
                break;
            case 4:
                linkType = LinkType.CUSTOM;
                break;
            case 5:
                linkType = LinkType.APPLICATION_LAUNCHER;
                break;
            case 6:
                linkType = LinkType.RSS;
                break;

            // An unrecognised code, such as 9, is treated as a web link.
            default:
                linkType = LinkType.WEB;
                break;
            }
            return linkType;
        }

        /**
         * Picks the JSON sub-object named after the type and builds the matching content class;
         * getJSONObject throws when that sub-object is missing.
         */
        public static BaseContent getContent(LinkType linkType, JSONObject linkData) throws JSONException {
            JSONObject contentJsonObject;
            BaseContent content;
            switch (linkType) {
            case WEB:
                contentJsonObject = linkData.getJSONObject("web_content");
                content = new WebContent(contentJsonObject);
                break;
            case HTML:
                contentJsonObject = linkData.getJSONObject("html_content");
                content = new HTMLContent(contentJsonObject);
                break;
            case SERVICE:
                contentJsonObject = linkData.getJSONObject("service_content");
                content = new ServiceContent(contentJsonObject);
                break;
            case MENU:
                contentJsonObject = linkData.getJSONObject("menu_content");
                content = new MenuContent(contentJsonObject);
                break;
            case CUSTOM:
                contentJsonObject = linkData.getJSONObject("custom_content");
                content = new CustomContent(contentJsonObject);
                break;
            case APPLICATION_LAUNCHER:
                contentJsonObject = linkData.getJSONObject("application_content");
                content = new ApplicationContent(contentJsonObject);
                break;
            case RSS:
                contentJsonObject = linkData.getJSONObject("rss_content");
                content = new RSSContent(contentJsonObject);
                break;
            default:
                contentJsonObject = linkData.getJSONObject("web_content");
                content = new WebContent(contentJsonObject);
                break;
            }
            return content;
        }

    }

    @Override
    public OperationType getOperation() {
        return mOperationType;
    }

    @Override
    public String getSearchResultItemName() {

        // Uses only the full name, without the short-name fallback that getDisplayName has.
        return this.getLinkContent().getName().getValue();

    }

    @Override
    public String getSearchResultItemDescription() {

        // Falls back to the literal "N/A" when there is no description value.
        return this.getLinkContent().getDescription() != null && this.getLinkContent().getDescription().getValue() != null ? this.getLinkContent()
                .getDescription().getValue() : "N/A";

    }

    @Override
    public Hashtable getSearchResultItemMetaData() {
        // The same table is returned on every call, so entries put by callers persist for the life
        // of this instance.
        if (metaData == null) {
            metaData = new Hashtable();
        }
        return metaData;
    }

    @Override
    public boolean isMatchingSearchQuery(SearchableContentManager manager, String searchQuery) {
        // Case-insensitive substring checks tried in order: name, short name, search keywords,
        // description, then the content's own data. The first match makes the result true; for
        // example the query "PAY" matches the name "Bill payment".
        boolean retBool = false;

        if (getLinkContent().getName() != null
                && getLinkContent().getName().getValue().toLowerCase().contains(searchQuery.toLowerCase())) {
            retBool = true;
        } else if (getLinkContent().getShortName() != null
                && getLinkContent().getShortName().getValue().toLowerCase().contains(searchQuery.toLowerCase())) {
            retBool = true;
        } else if (getSearchKeyWords() != null && getSearchKeyWords().length() > 0
                && getSearchKeyWords().toLowerCase().indexOf(searchQuery.toLowerCase()) != -1) {
            retBool = true;
        } else if (getLinkContent().getDescription() != null
                && getLinkContent().getDescription().getValue().toLowerCase().contains(searchQuery.toLowerCase())) {
            retBool = true;
        } else if (getLinkContent().isContentDataContains(searchQuery.toLowerCase())) {
            retBool = true;

        }

        return retBool;
    }

    @Override
    public boolean isSearchOnServer() {
        // Search for links runs against local data only.
        return false;
    }

    /**
     * @param mLinkType the linkType to set
     */
    public void setLinkType(LinkType mLinkType) {
        this.mLinkType = mLinkType;
    }

    /**
     * @param mLinkContent the linkContent to set
     */
    public void setLinkContent(BaseContent mLinkContent) {
        this.mLinkContent = mLinkContent;
    }

    /**
     * @return the mColor
     */
    public String getColor() {
        return mColor;
    }

    /**
     * @param mColor the color to set
     */
    public void setColor(String mColor) {
        this.mColor = mColor;
    }

    public LinkWeight getLinkWeight() {
        return mLinkWeight;
    }

    public void setLinkWeight(LinkWeight mLinkWeight) {
        this.mLinkWeight = mLinkWeight;
    }

    public Bitmap getImage() {
        return mImage;
    }
    public void setImage(Bitmap mImage) {
        this.mImage = mImage;
    }

    public Rect getItemRect() {
        return mItemRect;
    }

    public void setItemRect(Rect mItemRect) {
        this.mItemRect = mItemRect;
    }

    /**
     * The rectangle is treated as half-open: left and top are inclusive, right and bottom
     * exclusive. With a rect of (0, 0, 100, 50) the point (99, 49) is pressed but (100, 10) is
     * not. Without a rectangle the result is always false.
     */
    public boolean isItemPressed(int x, int y){
        boolean x_range = false;
        boolean y_range = false;
        if(mItemRect != null){
            if(x>=mItemRect.left && x<mItemRect.right){
                x_range = true;
            }
            if(y>=mItemRect.top && y<mItemRect.bottom){
                y_range = true;
            }
        }

        return x_range && y_range;

    }

    @Override
    public void setLoadedBitmap(Bitmap retBitmap) {
        // Image-loading callback; stores the bitmap in the same field that getImage returns.
        mImage = retBitmap;

    }

    /**
     * Builds a WEB link without JSON. The URL and display name are stored under the "en" locale,
     * and the short name is the same object as the name. Operation type, order, parent id, icon
     * and weight are left unset.
     */
    public static LinkEntity createWebLink(String entityId, String URL, String linkDisplayName, boolean internalURL, boolean zoomControl){
        LinkEntity retLink = new LinkEntity();
        retLink.setId(entityId);
        retLink.setLinkType(LinkType.WEB);
        // Create Content
        LocalizedString urlLocalized = new LocalizedString("en", URL);
        WebContent.URLType urlType = internalURL ? WebContent.URLType.INTERNAL : WebContent.URLType.EXTERNAL ;
        WebContent content = new WebContent(urlLocalized, urlType, zoomControl);
        content.setName(new LocalizedString("en", linkDisplayName));
        content.setShortName(content.getName());
        retLink.setLinkContent(content);
        return retLink;
    }
}
