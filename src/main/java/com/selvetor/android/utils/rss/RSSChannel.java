/*
 * Serializable model of an RSS channel that holds its title, description, link, id, a user-defined
 * flag and its feed items. addFeedItem appends an item only when no equal item (by
 * RSSFeedItem.equals) is already stored. addItems merges a batch that way and then sorts the whole
 * list oldest first by date. Two channels are equal when their links match, ignoring case.
 */
package com.selvetor.android.utils.rss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("serial")
public class RSSChannel implements Serializable {

    private String mTitle;
    private String mDescription;
    private String mLink;
    private ArrayList<RSSFeedItem> mFeedItems = new ArrayList<RSSFeedItem>();
    private String mId;
    private boolean mUserDefined;

    private static final long serialVersionUID = 1919638148182962345L;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String name) {
        this.mTitle = name;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public boolean ismUserDefined() {
        return mUserDefined;
    }

    public void setmUserDefined(boolean mUserDefined) {
        this.mUserDefined = mUserDefined;
    }

    /**
     * Each incoming item is deduplicated in turn, then the full list is sorted once with
     * RSSDateComparator. Collections.sort is stable, so undated items, which compare equal to
     * everything, keep their relative order.
     */
    public void addItems(ArrayList<RSSFeedItem> itemsToBeAdded) {
        for (RSSFeedItem rssFeedItem : itemsToBeAdded) {
            addFeedItem(rssFeedItem);
        }
        Collections.sort(mFeedItems, new RSSFeedItem.RSSDateComparator());
    }

    /**
     * A linear scan costs O(n) per insert. A duplicate keeps the stored item and drops the new
     * one, and this method alone never re-sorts.
     */
    public void addFeedItem(RSSFeedItem feedItem) {
        boolean itemFound = false;
        for (int i = 0; i < mFeedItems.size(); i++) {
            if (mFeedItems.get(i).equals(feedItem)) {
                itemFound = true;
                break;
            }
        }

        if (!itemFound) {
            mFeedItems.add(feedItem);
        }
    }

    /**
     * The stored list itself is returned, so changes made by the caller alter this channel.
     */
    public ArrayList<RSSFeedItem> getFeedItems() {
        return mFeedItems;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof RSSChannel) {
            RSSChannel secondRSS = (RSSChannel) o;
            // The other channel's link must be non-null; a null mLink on this side simply gives
            // false.
            equal = secondRSS.getLink().equalsIgnoreCase(mLink);
        }
        return equal;
    }
}
