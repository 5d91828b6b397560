package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to represent the region information.
 */
public class RegionInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    private String mCode;
    private LocalizedString mName;  // the name of the region.
    private RegionType mType;		// the type of the region.
    private Vector<RegionInfo> mSubRegions; // the sub-regions due to the region, such as cities.
    
    /**
     * RegionType enum
     *
     */
    public enum RegionType { GOVERNORATE, CITY; 

	/**
	 * Maps the server's numeric type: 1 is CITY, and 0 or any unknown value falls back to
	 * GOVERNORATE, so bad input never fails here.
	 */
	public static RegionType getRegionType(int regionTypeId) {
		
		RegionType type = RegionType.GOVERNORATE;
		
		switch(regionTypeId) {
        case 0:
        	type = RegionType.GOVERNORATE;
                    break;
        case 1:
        	type = RegionType.CITY;
        	break;
        default:
        	type = RegionType.GOVERNORATE;
            break;
		}
		
		return type;
		
	} // end method getRegionType
    	
    } // end enum RegionType

    /**
     * Allocate instance of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     * @param regionInfo the object to be initialized
     * @return the initialized object
     */
    public RegionInfo allocRegionInfo(JSONObject regionInfo) {

        // Returns null instead of throwing when a required key is missing or has the wrong type;
        // the parent still adds that null to its list.
        RegionInfo retObject = null;
        try {
            retObject = initRegionInfo(regionInfo);
        } catch (JSONException e) {
            Log.i("Info", "RegionInfo : allocRegionInfo");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;

    }  // end allocRegionInfo method

    /**
     * "code", "name" and the integer "type" are required and throw JSONException if absent. Only
     * "sub_region_list" is optional.
     */
    public static RegionInfo initRegionInfo(JSONObject regionInfo) throws JSONException {

        RegionInfo retObject = new RegionInfo();

        retObject.mCode = regionInfo.getString("code");
        retObject.mName = LocalizedString.loadLocalizedStringObject(regionInfo.getJSONObject("name"));
        
        int regionTypeId = regionInfo.getInt("type");
        
        retObject.mType = RegionType.getRegionType(regionTypeId);

        if(!regionInfo.isNull("sub_region_list")) {

            JSONArray subRegionsArray = regionInfo.getJSONArray("sub_region_list"); // the sub-regions due to the region, such as cities.
            if(subRegionsArray != null) {
                for (int i = 0; i < subRegionsArray.length(); i++) {
                    JSONObject regionJSON = subRegionsArray.getJSONObject(i);
                    // Sub-regions are parsed with the same method, so nesting can go to any depth.
                    // A failed child becomes a null entry, not a failure of the parent.
                    RegionInfo subRegion = new RegionInfo().allocRegionInfo(regionJSON);
                    retObject.addRegion(subRegion);
                }
            }

        } // end if(!regionInfo.isNull("sub_region_list"))

        return retObject;

    }  // end initRegionInfo method

    public void addRegion(RegionInfo regionInfo) {

        if (mSubRegions == null)
            mSubRegions = new Vector<RegionInfo>();

        mSubRegions.add(regionInfo);

    }  // end addRegion method

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public LocalizedString getName() {
        return mName;
    }

    public void setName(LocalizedString name) {
        mName = name;
    }

    public RegionType getType() {
        return mType;
    }

    public void setType(RegionType type) {
        mType = type;
    }

    public Vector<RegionInfo> getSubRegions() {
        return mSubRegions;
    }

    public void setSubRegions(Vector<RegionInfo> subRegions) {
        mSubRegions = subRegions;
    }

}
