package com.selvetor.android.utils.rss;

import static org.junit.Assert.assertEquals;

import com.selvetor.android.utils.xml.EMESaxParser;

import java.util.List;

import org.junit.Test;

public class RssFeedParsingTest {

	/**
	 * A feed file read through the SAX parser into its channel and items; a repeated item is kept once, and an item
	 * without a link is kept with the items after it.
	 */
	@Test
	public void feedIsReadIntoChannelAndItems() {
		List<?> channels = new EMESaxParser(getClass().getResourceAsStream("feed.xml")).parse(new RssHandler());

		assertEquals(1, channels.size());
		RSSChannel channel = (RSSChannel) channels.get(0);
		assertEquals("Outreach News", channel.getTitle());
		assertEquals("http://127.0.0.1/news", channel.getLink());
		assertEquals("News of the outreach teams", channel.getDescription());

		List<RSSFeedItem> items = channel.getFeedItems();
		assertEquals(4, items.size());
		RSSFeedItem first = items.get(0);
		assertEquals("Winter shelter opens", first.getTitle());
		assertEquals("http://127.0.0.1/news/1", first.getLink());
		assertEquals("Beds for 40 people from Monday.", first.getDescription());
		assertEquals("Shelter", first.getCategory());
		assertEquals(1136214245000L, first.getDate().getValue().getTime());
		RSSFeedItem second = items.get(1);
		assertEquals("Volunteers & food drive", second.getTitle());
		assertEquals("Bring <b>tinned</b> food.", second.getDescription());
		assertEquals(1136278800000L, second.getDate().getValue().getTime());
		assertEquals("Prayer evening", items.get(2).getTitle());
		assertEquals("Soup kitchen", items.get(3).getTitle());
	}
}
