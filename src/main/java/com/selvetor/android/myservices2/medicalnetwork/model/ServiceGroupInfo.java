/*
 * Builds a service group from one JSON element of the network's "service_group_list": a code, a
 * localized name and, when an "icon" value is present, an ImageDetails holding code, name text,
 * size and URL. Callers go through allocServiceGroupInfo, which wraps the static parser and turns
 * any JSONException into a null result, so each element yields either a fully parsed group or
 * null.
 */
package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent the service group information.
 */
public class ServiceGroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    private String mCode;
    private LocalizedString mName; // The name of the service group.
    private ImageDetails mImage; // The image details of service group.

    /**
     * The instance this is called on is not used; the result is a new object or null. On a
     * JSONException the error is logged and printed and a garbage collection is requested before
     * null is returned.
     */
    public ServiceGroupInfo allocServiceGroupInfo(JSONObject serviceGroupInfo) {

        ServiceGroupInfo retObject = null;
        try {
            retObject = initServiceGroupInfo(serviceGroupInfo);
        } catch (JSONException e) {
            Log.i("Info", "ServiceGroupInfo : allocServiceGroupInfo");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;

    }  // end allocServiceGroupInfo method

    public static ServiceGroupInfo initServiceGroupInfo(JSONObject serviceGroupInfo) throws JSONException {

        ServiceGroupInfo retObject = new ServiceGroupInfo();

        // getString throws when "code" is absent, so a group without a code is lost entirely
        // through the alloc wrapper.
        retObject.mCode = serviceGroupInfo.getString("code");
        retObject.mName = LocalizedString.loadLocalizedStringObject(serviceGroupInfo.getJSONObject("name"));// the name of the service group.

        // isNull is true both for a missing key and an explicit JSON null, so either case leaves
        // mImage null.
        if(!serviceGroupInfo.isNull("icon")) {

            retObject.mImage = new ImageDetails() ;
            if(serviceGroupInfo.getString("code") != null)
                retObject.mImage.setCode(serviceGroupInfo.getString("code"));

            // The image name gets the string form of the same "name" value that was parsed into
            // mName above.
            if(serviceGroupInfo.getString("name")  != null)
                retObject.mImage.setName(serviceGroupInfo.getString("name"));

            JSONObject imageData = serviceGroupInfo.getJSONObject("icon");

            if(imageData != null) {

                // Once an icon is present its width and height are required; a missing or
                // non-numeric one throws and the whole group is lost.
                retObject.mImage.setWidth(imageData.getInt("width"));
                retObject.mImage.setHeight(imageData.getInt("height"));

                if(imageData.getString("url")  != null) {
                    retObject.mImage.setUrl(imageData.getString("url"));
                    Log.i("Info", "url : " + retObject.mImage.getUrl());
                }

            }

        } // end if(!serviceGroupInfo.isNull("icon"))

        return retObject;

    }  // end initServiceGroupInfo method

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
    
    public ImageDetails getImage() {
        return mImage;
    }
    
    public void setImage(ImageDetails mImage) {
        this.mImage = mImage;
    }

}
