package com.selvetor.android.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class EMESaxParser extends EMEBaseXMLParser {
	/**
	 * takes string that represent the XML for the sax parser
	 * 
	 * @param xmlString:
	 *            string of xml data
	 */
	public EMESaxParser(String xmlString) {
		// getBytes() with no argument encodes with the platform default charset, so the parser
		// sees those bytes rather than the string's characters.
		super(new ByteArrayInputStream(xmlString.getBytes()));
	}

	/**
	 * Initializes the SaxParser with the given data inputStream
	 * 
	 * @param in
	 *            : inputStream of XML data
	 */
	public EMESaxParser(InputStream in) {
		super(in);
	}

	/**
	 * parses the XML data using the given handler
	 * 
	 * @return object read from the data
	 */
	@Override
	public List<?> parse(EMESaxHandler handler) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// handlers match elements by their local name, which only a namespace-aware parser gives
		spf.setNamespaceAware(true);
		try {
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(getInputStream(), handler);
			return handler.getItems();
		} catch (Exception e) {
			// Any parsing or configuration failure, including an unsupported feature, is rethrown
			// unchecked, so callers never get a partial list back.
			throw new RuntimeException(e);
		}
	}
}
