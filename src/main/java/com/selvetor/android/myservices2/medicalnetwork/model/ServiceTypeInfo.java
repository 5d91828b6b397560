/*
 * Parses one service type, a code plus a localized name, from a JSON object; allocServiceTypeInfo
 * is the entry point and returns null instead of throwing when the JSON is malformed.
 */
package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent the type of the service information.
 */
public class ServiceTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    private String mCode;
    private LocalizedString mName; // The name of the service Type.

    /**
     * The instance it is called on is ignored; MedicalNetwork calls it on a new throwaway object
     * for each element of "service_type_list".
     */
    public ServiceTypeInfo allocServiceTypeInfo(JSONObject serviceTypeInfo) {

        ServiceTypeInfo retObject = null;
        try {
            retObject = initServiceTypeInfo(serviceTypeInfo);
        } catch (JSONException e) {
            Log.i("Info", "ServiceTypeInfo : allocServiceTypeInfo");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;

    }  // end allocServiceTypeInfo method

    public static ServiceTypeInfo initServiceTypeInfo(JSONObject serviceTypeInfo) throws JSONException {

        ServiceTypeInfo retObject = new ServiceTypeInfo();

        // Both keys are required: a missing "code" or a "name" that is not a JSON object throws,
        // and the alloc wrapper turns that into null. MedicalNetwork later sorts service types by
        // the name's value.
        retObject.mCode = serviceTypeInfo.getString("code");
        retObject.mName = LocalizedString.loadLocalizedStringObject(serviceTypeInfo.getJSONObject("name"));// the name of the service Type.

        return retObject;

    }  // end initServiceTypeInfo method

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
