/*
 * Serializable RSS item holding a title, description, link, category, a DateLocalized date and a
 * visited flag. The String form of setDate parses an RSS pubDate and stores both the Date and an
 * "MM/dd/yy" display string, falling back to the current time when parsing fails. Items are equal
 * when their link and title match, and RSSDateComparator orders them by date for
 * RSSChannel.addItems.
 */
package com.selvetor.android.utils.rss;

import com.selvetor.android.utils.model.DateLocalized;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RSSFeedItem implements Serializable, Cloneable {

	private static final long serialVersionUID = 218002527392098593L;
	private static final String SIMPLE_DATE_FORMATE = "EEE, dd MMM yyyy HH:mm:ss Z";

	private String mTitle;
	private String mDescription;
	private String mLink;
	private String mCategory;
	private DateLocalized mDate;
	private boolean mFlagVisited;

	public RSSFeedItem() {
	}

	/**
	 * Copies five fields but not mFlagVisited, so the copy starts unvisited. The DateLocalized
	 * reference is shared with the source, not duplicated.
	 */
	public RSSFeedItem(RSSFeedItem feedItem) {
		this.mTitle = feedItem.getTitle();
		this.mDescription = feedItem.getDescription();
		this.mLink = feedItem.getLink();
		this.mCategory = feedItem.getCategory();
		this.mDate = feedItem.getDate();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public DateLocalized getDate() {
		return mDate;
	}

	public void setDate(DateLocalized date) {
		this.mDate = date;
	}
 
	public void setDate(String dateString) {
		// Locale.ENGLISH is needed so day and month names in the feed parse regardless of the
		// device language. A null dateString throws before parsing because of trim.
		SimpleDateFormat formatter = new SimpleDateFormat(SIMPLE_DATE_FORMATE, Locale.ENGLISH);
		Date date;
		try {
			date = formatter.parse(dateString.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable date becomes the current time, so such an item sorts as the newest in
			// its channel.
			date = new Date();
		}
		DateLocalized localizedDate = new DateLocalized();
		// This formatter uses the device's default locale and time zone, so the display string can
		// differ from the day written in the feed.
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yy");
		localizedDate.setDateLocalized(formatter1.format(date));
		localizedDate.setValue(date);
		setDate(localizedDate);
	}

	public boolean isFlagVisited() {
		return mFlagVisited;
	}

	public void setFlagVisited(boolean flagVisited) {
		this.mFlagVisited = flagVisited;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof RSSFeedItem) {
			RSSFeedItem feedItem = (RSSFeedItem) o;
			// Link comparison is case-sensitive but title comparison is not; a missing field
			// equals only a missing one.
			result = (this.mLink == null ? feedItem.getLink() == null : this.mLink.equals(feedItem.getLink()))
					&& (this.mTitle == null ? feedItem.getTitle() == null : this.mTitle.equalsIgnoreCase(feedItem.getTitle()));
		}
		return result;
	}

	/**
	 * Orders items ascending by date value. If either item has no date the result is 0, so undated
	 * items are treated as equal to any other.
	 */
	public static class RSSDateComparator implements Comparator<RSSFeedItem> {
		@Override
		public int compare(RSSFeedItem firstFeedItem, RSSFeedItem secondFeedItem) {
			if (firstFeedItem.getDate() != null && secondFeedItem.getDate() != null)
				return firstFeedItem.getDate().getValue().compareTo(secondFeedItem.getDate().getValue());
			return 0;
		}
	}
}
