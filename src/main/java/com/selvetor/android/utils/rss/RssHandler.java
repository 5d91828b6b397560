/*
 * SAX handler that builds a list of RSSChannel objects from an RSS document. startElement opens a
 * new channel or item and sets currentllyParsing. endElement then sends the finished element's
 * text to parseChannel or parseFeedItem based on that state, and clears the inherited builder.
 * Closing an item adds it to the current channel and returns to channel state; closing a channel
 * adds it to channels and returns to none. startDocument creates a fresh list for each parse, and
 * getItems returns it.
 */
package com.selvetor.android.utils.rss;

import com.selvetor.android.utils.xml.EMESaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RssHandler extends EMESaxHandler {

    private RSSChannel currentChannel;
    private RSSFeedItem currentFeedItem;

    private List<RSSChannel> channels;

    protected static final String TITLE = "title";

    protected static final String CHANNEL = "channel";
    protected static final String DESCRIPTION = "description";
    protected static final String LINK = "link";

    protected static final String ITEM = "item";
    protected static final String PUB_DATE = "pubDate";
    protected static final String CATEGORY = "category";
    /**
     * Parser state: NONE before the first channel and after one closes, CHANNEL inside a channel
     * but outside items, and ITEM inside an item. Tag names are matched on localName, ignoring
     * case.
     */
    private int currentllyParsing = CURRENTllY_PARSING_NONE;
    protected static final int CURRENTllY_PARSING_NONE = 0;
    protected static final int CURRENTllY_PARSING_CHANNEL = 1;
    protected static final int CURRENTllY_PARSING_ITEM = 2;

    @Override
    public List<RSSChannel> getItems() {
        return channels;
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (currentllyParsing == CURRENTllY_PARSING_ITEM) {
            parseFeedItem(localName);
        } else if (currentllyParsing == CURRENTllY_PARSING_CHANNEL) {
            parseChannel(localName);
        }
        // Clearing after every end tag means the builder holds only text read since the previous
        // end tag. For example, for a title element containing "  News ", the setter receives
        // "News" after trim.
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        channels = new ArrayList<RSSChannel>();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase(CHANNEL)) {
            // A later channel element replaces currentChannel; the earlier one is kept only if its
            // closing tag already added it to channels.
            currentChannel = new RSSChannel();
            currentllyParsing = CURRENTllY_PARSING_CHANNEL;
        } else if (localName.equalsIgnoreCase(ITEM)) {
            currentFeedItem = new RSSFeedItem();
            currentllyParsing = CURRENTllY_PARSING_ITEM;
        }
    }

    /**
     * Only title, description and link update the channel; other tags closing in channel state are
     * ignored.
     */
    private void parseChannel(String localName) {
        if (localName.equalsIgnoreCase(TITLE)) {
            currentChannel.setTitle(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
            currentChannel.setDescription(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(LINK)) {
            currentChannel.setLink(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(CHANNEL)) {
            channels.add(currentChannel);
            currentllyParsing = CURRENTllY_PARSING_NONE;
        }
    }

    /**
     * The state routes the same tag name to the right owner, so an item's title or link never
     * overwrites the channel's.
     */
    private void parseFeedItem(String localName) {
        if (localName.equalsIgnoreCase(TITLE)) {
            currentFeedItem.setTitle(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(LINK)) {
            currentFeedItem.setLink(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
            currentFeedItem.setDescription(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(PUB_DATE)) {
            // Parsed by RSSFeedItem.setDate(String), which falls back to the current time on a bad
            // value.
            currentFeedItem.setDate(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(CATEGORY)) {
            currentFeedItem.setCategory(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(ITEM)) {
            // addFeedItem drops an item whose link and title match one already stored, and does
            // not sort.
            currentChannel.addFeedItem(currentFeedItem);
            currentllyParsing = CURRENTllY_PARSING_CHANNEL;
        }
    }
}
