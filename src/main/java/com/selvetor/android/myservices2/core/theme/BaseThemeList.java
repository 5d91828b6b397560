/*
 * Holds themes in a map keyed by their code, filled one by one or by reflection from a JSON array.
 * A theme whose code is already present replaces the earlier one, and removal goes by code alone.
 */
package com.selvetor.android.myservices2.core.theme;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseThemeList implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, BaseTheme> mThemesMap;
	
	public BaseThemeList()
	{
		mThemesMap = new HashMap<String, BaseTheme>();
	}
	
	/**
	 * themeClass must have a public constructor that takes one JSONObject. Reflection failures and
	 * errors thrown by that constructor leave here as the declared Exception. An entry with a
	 * duplicate code overwrites the earlier one.
	 */
	public BaseThemeList(JSONArray themesJSONArray, Class<? extends BaseTheme> themeClass) throws Exception
	{
		mThemesMap = new HashMap<String, BaseTheme>();
		
		for(int index=0; index<themesJSONArray.length(); index++)
		{
			Constructor<? extends BaseTheme> cont = themeClass.getConstructor(JSONObject.class);
			BaseTheme theme = (BaseTheme)cont.newInstance(themesJSONArray.getJSONObject(index));
			mThemesMap.put(theme.getCode(), theme);
		}
	}
	
	public void addTheme(BaseTheme roleTheme)
	{
		if(roleTheme!=null)
		{
			mThemesMap.put(roleTheme.getCode(), roleTheme);
		}
	}
	
	public void removeTheme(BaseTheme theme)
	{
		if(theme!=null)
		{
			mThemesMap.remove(theme.getCode());
		}
	}
	
	public BaseTheme findThemeByCode(String themeCode)
	{
		if(themeCode == null)
			return null;
		
		return mThemesMap.get(themeCode);
	}

	public ArrayList<BaseTheme> getAllThemes() 
	{
		// Returns a new list, so changing it leaves the map alone. The order follows HashMap
		// iteration, not the source array.
		return new ArrayList<BaseTheme>(mThemesMap.values());
	}
}
