package com.selvetor.android.utils.xml;

import java.io.InputStream;
import java.util.List;

/**
 * Base for XML parsers that read from one input stream given at construction; subclasses turn that
 * stream into a list of items through a handler.
 */
public abstract class EMEBaseXMLParser {

	private InputStream inputStream;
	
	/**
	 * takes inputStream for base XML Parser
	 * 
	 * @param in
	 *            : input stream for xml
	 */
	protected EMEBaseXMLParser(InputStream in) {
		inputStream = in;
	}

	/**
	 * Gets XML inputStream
	 * 
	 * @return XML inputStream
	 */
	protected InputStream getInputStream() {
		return inputStream;
	}
	
	/**
	 * parses the XML inputStream using the given handler
	 * 
	 * @param handler
	 *            : handler to be used to parse the XML file
	 * @return list of objects read
	 */
	protected abstract List<?> parse(EMESaxHandler handler);
}
