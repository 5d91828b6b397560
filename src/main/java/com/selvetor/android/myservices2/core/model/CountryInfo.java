/*
 * Holds the code of one country from the bundled country list. The constructor reads it from the
 * parser's current element, so the caller must place the parser on a country start tag first.
 */
package com.selvetor.android.myservices2.core.model;

import android.content.res.XmlResourceParser;

/**
 * A country of the bundled country list (res/xml/country_list.xml), read from the attributes of
 * one &lt;country&gt; element, for example
 * &lt;country international_code="EG"/&gt;.
 */
public class CountryInfo
{
	private String mInternationalCode;

	/**
	 * @param parser
	 *            a parser standing on the start tag of a country element
	 */
	public CountryInfo(XmlResourceParser parser)
	{
		// The null namespace matches the attribute by its plain name. An element without the
		// attribute leaves the code null, because XmlPullParser returns null for an attribute that
		// is not there.
		mInternationalCode = parser.getAttributeValue(null, "international_code");
	}

	public String getInternationalCode()
	{
		return mInternationalCode;
	}
}
