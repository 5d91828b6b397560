/*
 * Parses one specialty, a code and a localized name, from an element of the network's
 * "specialty_list"; allocSpecialtyInfo wraps the static parser, logging any JSONException and
 * returning null in its place.
 */
package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent the specialty information.
 */
public class SpecialtyInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mCode;
    private LocalizedString mName; // The name of the specialty.

    /**
     * Called on a new throwaway instance whose own fields stay unset; only the returned object
     * carries the parsed data.
     */
    public SpecialtyInfo allocSpecialtyInfo(JSONObject specialtyInfo) {

        SpecialtyInfo retObject = null;
        try {
            retObject = initSpecialtyInfo(specialtyInfo);
        } catch (JSONException e) {
            Log.i("Info", "SpecialtyInfo : allocSpecialtyInfo");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;

    }  // end allocSpecialtyInfo method

    public static SpecialtyInfo initSpecialtyInfo(JSONObject specialtyInfo) throws JSONException {

        SpecialtyInfo retObject = new SpecialtyInfo();

        // MedicalNetwork.getSpecialtyByCode matches entries with getCode().equals(code) and sorts
        // the list by the name's value, so both fields set here feed those steps; a missing key
        // throws before any object is returned.
        retObject.mCode = specialtyInfo.getString("code");
        retObject.mName = LocalizedString.loadLocalizedStringObject(specialtyInfo.getJSONObject("name"));// the name of the specialty.

        return retObject;

    }  // end initSpecialtyInfo method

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

}
