package com.selvetor.android.utils.model;

import com.selvetor.android.utils.utils.PhoneUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used for any  fields that holds any localized string.
 */
public class LocalizedString implements Serializable {

	/**
	 * The object serial version unique id.
	 */
	private final static long serialVersionUID = 1L;
	
	/**
	 * Maps a language code to its text. Hashtable rejects null keys and values, so setValue with
	 * either one null throws.
	 */
	private  Hashtable<String, String> localizedStrings = new Hashtable<String, String>();
	
	private  String defaultLocal = "en";
	
	/**
	 * This local used for ENGLISH 
	 */
	public static final String ENGLISH_LOCAL = "en";

	/**
	 * This local used for ARABIC 
	 */
	public static final String ARABIC_LOCAL = "ar";
	
	//Constructor
	public LocalizedString() {}
	
	//Constructor
	public LocalizedString(String defaultLocal){
		this();
		this.defaultLocal = defaultLocal;
	}
	
	//Constructor
	public LocalizedString(String local , String value){
		this();
		setValue(local, value);
	}

	//setters
	/**
	 * This method is used to set value for any Language
	 * @param local - String
	 * @param String value
	 */
	public void setValue(String local , String value){
		localizedStrings.put(local, value);
	}
	
	/**
	 * This method is used to set value for current local
	 * @param String value
	 */
	public void setValue(String value){
		// Stores the value under the device's current language code.
		localizedStrings.put(PhoneUtils.getPhoneLanguage(), value);
	}
	
	//Getters
	/**
	 * This method is used to get the value for passed local
	 * If this local not contains the default local value returned 
	 * IF default is absent then the first value added to localizedStrings will returned
	 * @param locale - String
	 * @return String value  
	 */
	public String getValue(String locale) {
		String value = localizedStrings.get(locale);//Try to get value for this local
		if(value == null){
			value = localizedStrings.get(defaultLocal);//Try to get default value
		}
		if(value == null && localizedStrings.size() > 0){
			Enumeration<String> enumeration = localizedStrings.elements(); 
			value = enumeration.nextElement();//Try to get first value added to localizedStrings hashtable
		}
		return value;//if no value not found it will return null.
	}

	/**
	 * This method is used to get the value for current locale of the phone
	 * If this local not contains the default local value returned 
	 * IF default is absent then the first value added to localizedStrings will returned
	 * @return String value  
	 */
	public String getValue() {
		String locale = PhoneUtils.getPhoneLanguage();
		return getValue(locale);
	}
	
	/**
	 * This method is used to set the system default local
	 * @param defaultLocal
	 */
	public void setDefaultLocal(String defaultLocal){
		this.defaultLocal = defaultLocal;
	}
	
	/**
	 * This method is replacement for getValue()
	 */
	public String toString() {
		return getValue();
	}
	
	/**
	 * Output shape: {"default": defaultLocal, "value": [{"lang": code, "text": text}, ...]}. Array
	 * order follows the Hashtable and is not stable.
	 */
	public JSONObject toJSON() throws JSONException{
	    JSONObject jsonObject = new JSONObject();
	    jsonObject.put(EMEUtilitiesConstants.DEFAULT, defaultLocal);
	    JSONArray jArray = new JSONArray();
	    JSONObject object;
	    Set<String> keys = localizedStrings.keySet();
	    for(String key : keys){
	        object = new JSONObject();
	        object.put(EMEUtilitiesConstants.VALUE_LANG, key);
            object.put(EMEUtilitiesConstants.VALUE_TEXT, localizedStrings.get(key));
	        jArray.put(object);
	    }
	    jsonObject.put(EMEUtilitiesConstants.VALUE, jArray);
	    return jsonObject;
	}
	
	 /**
     * This method is used to load the data that's related to the localized strings of the passed object.
     * @param parser The parser used to parse the object values from.
     * @param currentTag The tag to be used to detect the end of parsing the current object.
     * @return The localized string object mapped to the passed data.
     * @throws XmlPullParserException Thrown if a parsing error occurs.
     * @throws IOException Thrown if problem occurs while parsing the data. 
     */
    public static LocalizedString loadLocalizedStringFromXMLElement(XmlPullParser parser, String currentTag) throws XmlPullParserException, IOException {
        
        //Create the object to hold the parsed data
        LocalizedString string = new LocalizedString();
        
        // The default language is read from the start tag's attribute, so the parser must be on
        // that tag when this is called.
        string.setDefaultLocal(parser.getAttributeValue(null,EMEUtilitiesConstants.DEFAULT));
        
        int event = parser.next();
        while( event != XmlPullParser.END_DOCUMENT ) {
            switch( event ) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    //Each value element holds the text of one language
                    if (name.compareToIgnoreCase(EMEUtilitiesConstants.VALUE) == 0) {
                        String lang = parser.getAttributeValue(null, EMEUtilitiesConstants.VALUE_LANG);
                        String value = parser.nextText();
                        if(value != null)
                            string.setValue(lang, value);
                                                
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String tag = parser.getName();
                    // Stops at the first end tag whose name matches currentTag ignoring case.
                    // Without one, parsing runs to the end of the document.
                    if (tag.compareToIgnoreCase(currentTag) == 0) {
                        //finished parsing the object, return.
                        return string;
                    }
                    break;
                default:
                    break;
            }
            //take next event
            event = parser.next();
        }
        return string;
    }

    /**
     * This method is used to load the localized strings of the specified name from the passed JSON Object.
     * @param jSONObject The JSON object to load the required value from it.
     * @return The loaded object wih the required values loaded.
     * @throws JSONException Thrown if problem occurs while parsing the data.
     */
    public static LocalizedString loadLocalizedStringObject(JSONObject jSONObject) throws JSONException {
        //Create the object to hold the parsed data
        LocalizedString localizedString = new LocalizedString();
        
        localizedString.setDefaultLocal(jSONObject.getString(EMEUtilitiesConstants.DEFAULT));
        if (!jSONObject.isNull(EMEUtilitiesConstants.VALUE)) {
            JSONArray jArray = jSONObject.getJSONArray(EMEUtilitiesConstants.VALUE);
            for (int j = 0; j < jArray.length(); j++) {
                JSONObject langObject = (JSONObject)jArray.get(j);
                if (!langObject.isNull(EMEUtilitiesConstants.VALUE_TEXT)) {
                    String lang = langObject.getString(EMEUtilitiesConstants.VALUE_LANG);
                    String text = langObject.getString(EMEUtilitiesConstants.VALUE_TEXT);
                    localizedString.setValue(lang, text);
                }
             }
            if (localizedString.localizedStrings.size() == 0) {
                localizedString = null;
            }
        } else {
            localizedString = null;
        }
        return localizedString;
    }
    
    /**
     * Whether any of the values holds s, ignoring case.
     */
    public boolean contains(String s){
        Enumeration<String> enumeration = localizedStrings.elements(); 
        while(enumeration.hasMoreElements()){
            String val = enumeration.nextElement().toLowerCase();
                if (val != null && val.toLowerCase().indexOf(s.toLowerCase()) != -1){
                    return true;
                }
        }
        return false;
    }
	
	
}
