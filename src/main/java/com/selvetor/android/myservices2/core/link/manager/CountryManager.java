/*
 * Reads countries from the bundled country_list XML resource into a cached list and finds a
 * country by international code. loadCountriesList must run before getCountryWithCode, which
 * searches the cached list.
 */
package com.selvetor.android.myservices2.core.link.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.model.CountryInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.Vector;

public class CountryManager {

	private Vector<CountryInfo> mCountryList;
	
	
	/**
	 * Exact, case-sensitive match returning the first country found, or null.
	 */
	public CountryInfo getCountryWithCode(String internationaCode)
	{
		for (CountryInfo country : mCountryList)
		{
			if(country.getInternationalCode().equals(internationaCode))
			{
				return country;
			}
		}
		return null;
	}
	
	public Vector<CountryInfo> loadCountriesList(Context context)
	{
		// Only a non-empty list is reused, so an empty result is parsed again next call.
		if(mCountryList!=null&&mCountryList.size()>0)
		{
			return mCountryList;
		}
		
		try{
			//Read XML data and store it
			XmlResourceParser parser = context.getResources().getXml(R.xml.country_list);
			int eventType = parser.getEventType(); // current event type
			// The field holds a new list before parsing; if parsing throws, it keeps the entries
			// read so far while null is returned.
			mCountryList = new Vector<CountryInfo>();
			
			while(eventType != XmlPullParser.END_DOCUMENT) // keep looping until
			// the end of the
			// document
			{
				switch (eventType) {
				case XmlPullParser.START_TAG:
					
					// Tag names match ignoring case; CountryInfo reads its fields from the parser
					// at that tag.
					if ((parser.getName()).compareToIgnoreCase("country") == 0) {
						CountryInfo countryInfo = new CountryInfo(parser);
						
						mCountryList.add(countryInfo);
					}
					break;
					default:
					break;
				}
				eventType = parser.next(); // get next event type
			}
		}
		catch (Exception e) {
			Log.i("Info", "CountryManager : loadCountriesList");
			e.printStackTrace();
			return null;
		}
		
		return mCountryList;
	}
	
}
