/*
 * Collects element text across SAX characters calls, which may split one run of text into several
 * pieces, so a subclass reads the whole text when the element ends.
 */
package com.selvetor.android.utils.xml;

import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers given to {@link EMEBaseXMLParser#parse(EMESaxHandler)}: it gathers the
 * text of the elements in {@link #builder}, which subclasses read when an element ends and clear
 * themselves, and it gives the items read.
 */
public abstract class EMESaxHandler extends DefaultHandler {

	/**
	 * The text read since the subclass last cleared it.
	 */
	protected StringBuilder builder = new StringBuilder();

	/**
	 * @return the items read from the document
	 */
	public abstract List<?> getItems();

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// a handler used again starts with no text left from the previous document
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Nothing here clears the text between elements, so a subclass that does not clear it at
		// each end sees earlier elements' text too.
		builder.append(ch, start, length);
	}
}
