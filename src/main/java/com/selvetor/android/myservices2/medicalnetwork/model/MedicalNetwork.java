package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The medical network model
 */
public class MedicalNetwork implements Serializable {

    /**
     * Each list stays null until its first element is added, so a network parsed from JSON with no
     * entries for a list keeps null there rather than an empty Vector; every reader below checks
     * for null first.
     */
    private static final long serialVersionUID = -3962569292731197832L;
    private Vector<RegionInfo> mRegionInfoList;
    private Vector<ServiceGroupInfo> mServiceGroupInfoList;
    private Vector<ServiceTypeInfo> mServiceTypeInfoList;
    private Vector<SpecialtyInfo> mSpecialtyInfoList;
    private MedicalEntityList mMedicalEntity;

    /**
     * Allocate an instance of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork}
     * @param medicalNetwork the JSON object to be intialized
     * @return the initialized instance
     */
    public static MedicalNetwork allocMedicalNetwork(JSONObject medicalNetwork) {

        // Any JSONException anywhere in the tree makes the whole network null, not a partly filled
        // one, so callers must check the result for null.
        MedicalNetwork retObject = null;
        try {
            retObject = initMedicalNetwork(medicalNetwork);
        } catch (JSONException e) {
            Log.i("Info", "MedicalNetwork : allocMedicalNetwork");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;

    }  // end allocMedicalNetwork method

    /**
     * Initialize the instance of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork}
     * @param medicalNetwork the JSON object to be intialized 
     * @return the initialized instance
     */
    public static MedicalNetwork initMedicalNetwork(JSONObject medicalNetwork) throws JSONException {

        // An empty JSON object yields a network whose four lists and entity list are all null.
        MedicalNetwork retObject = new MedicalNetwork();

        // isNull is true both for a missing key and for an explicit JSON null, so either one skips
        // the list without throwing.
        if(!medicalNetwork.isNull("region_list")) {
            JSONArray regionList = medicalNetwork.getJSONArray("region_list");
            if(regionList != null) {
                for (int i = 0; i < regionList.length(); i++) {
                    JSONObject regionJSON = regionList.getJSONObject(i);
                    // allocRegionInfo returns null on a malformed region, and that null is still
                    // added, so the list can hold null entries that the sorts and lookups will
                    // dereference.
                    RegionInfo regionInfo = new RegionInfo().allocRegionInfo(regionJSON);
                    retObject.addRegion(regionInfo);
                }
            }
        } // end if(!medicalNetwork.isNull("region_list"))

        if(!medicalNetwork.isNull("service_group_list")) {
            JSONArray serviceGroupList = medicalNetwork.getJSONArray("service_group_list");
            if(serviceGroupList != null) {
                for (int i = 0; i < serviceGroupList.length(); i++) {
                    JSONObject serviceGroupJSON = serviceGroupList.getJSONObject(i);
                    ServiceGroupInfo serviceGroupInfo = new ServiceGroupInfo().allocServiceGroupInfo(serviceGroupJSON);
                    retObject.addServiceGroup(serviceGroupInfo);
                }
            }
        } // end if(!medicalNetwork.isNull("service_group_list"))

        if(!medicalNetwork.isNull("service_type_list")) {
            JSONArray serviceTypeList = medicalNetwork.getJSONArray("service_type_list");
            if(serviceTypeList != null) {
                for (int i = 0; i < serviceTypeList.length(); i++) {
                    JSONObject serviceTypeJSON = serviceTypeList.getJSONObject(i);
                    ServiceTypeInfo serviceTypeInfo = new ServiceTypeInfo().allocServiceTypeInfo(serviceTypeJSON);
                    retObject.addServiceType(serviceTypeInfo);
                }
            }
        } // end if(!medicalNetwork.isNull("service_type_list"))

        if(!medicalNetwork.isNull("specialty_list")) {
            JSONArray specialtyList = medicalNetwork.getJSONArray("specialty_list");
            if(specialtyList != null) {
                for (int i = 0; i < specialtyList.length(); i++) {
                    JSONObject specialtyJSON = specialtyList.getJSONObject(i);
                    SpecialtyInfo specialtyInfo = new SpecialtyInfo().allocSpecialtyInfo(specialtyJSON);
                    retObject.addSpecialtyInfo(specialtyInfo);
                }
            }
        } // end if(!medicalNetwork.isNull("specialty_list"))

        // Unlike the other keys this one holds an object, not an array, and is parsed whole by
        // MedicalEntityList.
        if(!medicalNetwork.isNull("medical_entities")) {
            JSONObject medicalEntity = medicalNetwork.getJSONObject("medical_entities");
            if(medicalEntity != null) {
                retObject.mMedicalEntity = new MedicalEntityList().allocMedicalEntities(medicalEntity);
            }

        } // end if(!medicalNetwork.isNull("medical_entities"))

        // Sorting runs after every list is filled, so lookups by position see name order rather
        // than the JSON order. Service groups are not sorted here; sortServiceGroup exists but is
        // not called, so they keep server order.
        if (retObject.mSpecialtyInfoList != null)
            sortSpecialities(retObject.mSpecialtyInfoList);

        if (retObject.mServiceTypeInfoList != null)
            sortServiceType(retObject.mServiceTypeInfoList);

        if (retObject.mRegionInfoList != null)
            sortRegionInfo(retObject.mRegionInfoList);

        return retObject;

    }  // end initMedicalNetwork method

    /**
     * add the given object to the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     * @param regionInfo the given object
     */
    public void addRegion(RegionInfo regionInfo) {

        // The list is created lazily on the first add, which is why an absent list stays null
        // rather than empty.
        if (mRegionInfoList == null)
            mRegionInfoList = new Vector<RegionInfo>();

        mRegionInfoList.add(regionInfo);

    }  // end addRegion method

    /**
     * add the given object to the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo}
     * @param serviceGroupInfo the given object
     */
    public void addServiceGroup(ServiceGroupInfo serviceGroupInfo) {

        if (mServiceGroupInfoList == null)
            mServiceGroupInfoList = new Vector<ServiceGroupInfo>();

        mServiceGroupInfoList.add(serviceGroupInfo);

    }  // end addServiceGroup method

    /**
     * add the given object to the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo}
     * @param serviceTypeInfo the given object
     */
    public void addServiceType(ServiceTypeInfo serviceTypeInfo) {

        if (mServiceTypeInfoList == null)
            mServiceTypeInfoList = new Vector<ServiceTypeInfo>();

        mServiceTypeInfoList.add(serviceTypeInfo);

    }  // end addServiceType method

    /**
     * Adds to the specialty list, creating it on first use; it accepts null entries unchanged.
     */
    public void addSpecialtyInfo(SpecialtyInfo specialtyInfo) {

        if (mSpecialtyInfoList == null)
            mSpecialtyInfoList = new Vector<SpecialtyInfo>();

        mSpecialtyInfoList.add(specialtyInfo);

    }  // end addSpecialtyInfo method

    /**
     * get the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     */
    public Vector<RegionInfo> getRegionInfoList() {
        return mRegionInfoList;
    }

    /**
     * set the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     * @param mRegionInfoList the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     */
    public void setRegionInfoList(Vector<RegionInfo> mRegionInfoList) {
        this.mRegionInfoList = mRegionInfoList;
    }

    /**
     * get the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo}
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo}
     */
    public Vector<ServiceTypeInfo> getServiceTypeInfoList() {
        return mServiceTypeInfoList;
    }

    /**
     * set the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo}
     * @param serviceTypeInfoList the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo}
     */
    public void setServiceTypeInfoList(Vector<ServiceTypeInfo> serviceTypeInfoList) {
        this.mServiceTypeInfoList = serviceTypeInfoList;
    }

    /**
     * get the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo}
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo}
     */
    public Vector<SpecialtyInfo> getSpecialtyInfoList() {
        return mSpecialtyInfoList;
    }

    /**
     * set the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo}
     * @param specialtyInfoList the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo}
     */
    public void setSpecialtyInfoList(Vector<SpecialtyInfo> specialtyInfoList) {
        this.mSpecialtyInfoList = specialtyInfoList;
    }

    /**
     * get the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo}
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo}
     */
    public Vector<ServiceGroupInfo> getServiceGroupInfoList() {
        return mServiceGroupInfoList;
    }

    /**
     * set the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo}
     * @param serviceGroupInfoList the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo}
     */
    public void setServiceGroupInfoList(Vector<ServiceGroupInfo> serviceGroupInfoList) {
        this.mServiceGroupInfoList = serviceGroupInfoList;
    }

    /**
     * get the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity}
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity}
     */
    public MedicalEntityList getMedicalEntity() {
        return mMedicalEntity;
    }

    /**
     * set the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity}
     * @param medicalEntity the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity}
     */
    public void setMedicalEntity(MedicalEntityList medicalEntity) {
        this.mMedicalEntity = medicalEntity;
    }

    /**
     * get the list of the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity}
     * @return the list of the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity}
     */
    public ArrayList<MedicalEntity> getMedicalEntityList(){
        // The cast assumes getEntities returns an ArrayList; any other List type would throw
        // ClassCastException here.
        return getMedicalEntity() != null
                ? (ArrayList<MedicalEntity>) getMedicalEntity().getEntities()
                : null;
    }

    /**
     * get the {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntityList} that belongs to specific service group code
     * @param serviceGroupCode the service group code
     * @return  the {@link com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntityList}
     */
    public MedicalEntityList getMedicalEntitiesByServiceGroupCode(String serviceGroupCode) {

        // The result is never null; with no entities or no match it is an empty MedicalEntityList.
        // The retList vector is created but never read.
        MedicalEntityList retObject = new MedicalEntityList();
        Vector<BaseEntityImpl> retList = null;

        if(getMedicalEntityList() != null) {

            for (int i = 0; i < getMedicalEntityList().size(); i++) {

                // An entity with a null service group code throws NullPointerException here. A
                // null serviceGroupCode simply matches nothing.
                if(getMedicalEntityList().get(i).getServiceGroupCode().equals(serviceGroupCode)) {
                    if (retList == null)
                        retList = new Vector<BaseEntityImpl>();

                    retObject.addEntity(getMedicalEntityList().get(i));
                }
            }

        } // end if(getMedicalEntityList() != null)

        return retObject;

    }  // end getMedicalEntitiesByServiceGroupCode method

    /**
     * get {@link com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo} according to the given code
     * @param code the code
     * @return the matching specialty, or null
     */
    public SpecialtyInfo getSpecialtyByCode(String code) {

        SpecialtyInfo retObject = null;

        if(getSpecialtyInfoList() != null) {
            for (int i = 0; i < getSpecialtyInfoList().size(); i++) {
                // Returns the first match in name-sorted order, so with duplicate codes the
                // earlier name wins.
                if(getSpecialtyInfoList().elementAt(i).getCode().equals(code)) {
                    retObject = getSpecialtyInfoList().elementAt(i);
                    break;
                }
            }
        }// end if(getSpecialtyInfoList() != null)

        return retObject;

    }  // end getSpecialtyByCode method

    /**
     * get {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo} according to the given code
     * @param code the code
     * @return the matching service type, or null
     */
    public ServiceTypeInfo getServiceTypeByCode(String code) {

        ServiceTypeInfo retObject = null;

        if(getServiceTypeInfoList() != null) {
            for (int i = 0; i < getServiceTypeInfoList().size(); i++) {
                if(getServiceTypeInfoList().elementAt(i).getCode().equals(code)) {
                    retObject = getServiceTypeInfoList().elementAt(i);
                    break;
                }
            }
        }// end if(getServiceTypeInfoList() != null)

        return retObject;

    }  // end getServiceTypeByCode method

    /**
     * get {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo} according to the given code
     * @param code the code
     * @return the matching region, or null
     */
    public RegionInfo getGovernorateByCode(String code) {

        RegionInfo retObject = null;

        if(getRegionInfoList() != null) {
            for (int i = 0; i < getRegionInfoList().size(); i++) {

                if(getRegionInfoList().elementAt(i).getCode().equals(code)) {
                    retObject = getRegionInfoList().elementAt(i);
                    break;
                }

            }
        }// end if(getRegionInfoList() != null)

        return retObject;

    }  // end getGovernorateByCode method

    /**
     * Matches on the localized name's value and returns the code of the first region with that
     * name. It returns "*" when no region matches or the match has no code, so callers get a
     * string rather than null.
     */
    public String getGovernorateCodeByName(String name) {

        RegionInfo retObject = null;

        if(getRegionInfoList() != null) {
            for (int i = 0; i < getRegionInfoList().size(); i++) {

                if(getRegionInfoList().elementAt(i).getName().getValue().equals(name)) {
                    retObject = getRegionInfoList().elementAt(i);
                    break;
                }

            }
        }// end if(getRegionInfoList() != null)

        return (retObject == null || retObject.getCode() == null) ? "*" : retObject.getCode();
    	
    } // end getGovernorateCodeByName method
    
    /**
     * get the city {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo} (a sub-region) with the given code
     * @param code the city code
     * @return the city, or null
     */
    public RegionInfo getCityByCode(String code) {

        // Only direct sub-regions are searched.
        RegionInfo retObject = null;

        if(getRegionInfoList() != null) {
            for (int i = 0; i < getRegionInfoList().size(); i++) {
                if(getRegionInfoList().elementAt(i).getSubRegions() != null && getRegionInfoList().elementAt(i).getSubRegions().size() > 0) {

                    for (int j = 0; j < getRegionInfoList().elementAt(i).getSubRegions().size(); j++) {

                        // There is no break, so when several regions contain the code, the last
                        // one in the list is returned.
                        if(getRegionInfoList().elementAt(i).getSubRegions().elementAt(j).getCode().equals(code)) {
                            retObject = getRegionInfoList().elementAt(i).getSubRegions().elementAt(j);
                        }
                    }
                }
            }
        }// end if(getRegionInfoList() != null)

        return retObject;

    }  // end getCityByCode method

    /**
     * get {@link com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo} according to the given code
     * @param code the code
     * @return the matching service group, or null
     */
    public ServiceGroupInfo getServiceGroupByCode(String code) {

        ServiceGroupInfo retObject = null;

        if(getServiceGroupInfoList() != null) {
            for (int i = 0; i < getServiceGroupInfoList().size(); i++) {
                if(getServiceGroupInfoList().elementAt(i).getCode().equals(code)) {
                    retObject = getServiceGroupInfoList().elementAt(i);
                    break;
                }
            }
        }// end if(getServiceGroupInfoList() != null)

        return retObject;

    }  // end getServiceGroupByCode method

    /**
     * get the list of governorate {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     */
    public Vector<RegionInfo> getGovernorateList() {
        // Returns null, not an empty vector, when no region is a governorate.
        Vector<RegionInfo> retList = null;

        if(getRegionInfoList() != null) {
            for (int i = 0; i < getRegionInfoList().size(); i++) {
                if(getRegionInfoList().elementAt(i).getType() == RegionInfo.RegionType.GOVERNORATE ) {
                    if (retList == null)
                        retList = new Vector<RegionInfo>();

                    retList.add(getRegionInfoList().elementAt(i));
                }
            }
        } //  end if(getRegionInfoList() != null)

        return retList;
    }  // end getGovernorateList method

    /**
     * get the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo} according to the given code
     * @param code the code
     * @return the list of {@link com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo}
     */
    public Vector<RegionInfo> getCityListByGovernorateCode(String code) {

        // Collects the sub-regions of every governorate with this code, so duplicate governorate
        // codes merge their cities. It returns null when nothing matches and an empty vector when
        // a match has an empty sub-region list.
        Vector<RegionInfo> retList = null;

        if(getRegionInfoList() != null) {

            for (int i = 0; i < getRegionInfoList().size(); i++) {

                if(getRegionInfoList().elementAt(i).getType() == RegionInfo.RegionType.GOVERNORATE &&
                        getRegionInfoList().elementAt(i).getSubRegions() != null && getRegionInfoList().elementAt(i).getCode().equals(code)) {

                    if (retList == null)
                        retList = new Vector<RegionInfo>();

                    for (int j = 0; j < getRegionInfoList().elementAt(i).getSubRegions().size(); j++) {
                        retList.add(getRegionInfoList().elementAt(i).getSubRegions().elementAt(j));
                    }

                }
            }
        } // end if(getRegionInfoList() != null)

        return retList;

    }  // end getCityListByGovernorateCode method

    /**
     * Throws NullPointerException when the network was parsed without "medical_entities".
     */
    public int getRevision() {

        return mMedicalEntity.getRevision();

    }  // end getRevision method

    private static void sortSpecialities(Vector<SpecialtyInfo> items) {

        Log.i("Info", "sortSpecialities");

        Collections.sort(items, new Comparator<SpecialtyInfo>() {

            @Override
            public int compare(SpecialtyInfo object1,
                               SpecialtyInfo object2) {

                // compareTo is case-sensitive and ordinal, so "b" sorts after "Z". A null name or
                // name value throws during the sort and aborts initMedicalNetwork.
                int value = object1.getName().getValue().compareTo(object2.getName().getValue());

                return value;
            }
        });

    }  // end sortSpecialities method

    private static void sortServiceType(Vector<ServiceTypeInfo> items) {

        Log.i("Info", "sortServiceType");

        Collections.sort(items, new Comparator<ServiceTypeInfo>() {

            @Override
            public int compare(ServiceTypeInfo object1,
                               ServiceTypeInfo object2) {

                int value = object1.getName().getValue().compareTo(object2.getName().getValue());

                return value;
            }
        });

    }  // end sortServiceType method

    private static void sortServiceGroup(Vector<ServiceGroupInfo> items) {

        Log.i("Info", "sortServiceGroup");

        Collections.sort(items, new Comparator<ServiceGroupInfo>() {

            @Override
            public int compare(ServiceGroupInfo object1,
                               ServiceGroupInfo object2) {

                int value = object1.getName().getValue().compareTo(object2.getName().getValue());

                return value;
            }
        });

    }  // end sortServiceGroup method

    private static void sortRegionInfo(Vector<RegionInfo> items) {

        Log.i("Info", "sortRegionInfo");

        Collections.sort(items, new Comparator<RegionInfo>() {

            @Override
            public int compare(RegionInfo object1,
                               RegionInfo object2) {

                int value = object1.getName().getValue().compareTo(object2.getName().getValue());

                return value;
            }
        });

    }  // end sortRegionInfo method

    /**
     * Entities are merged through update, while the four lookup lists are replaced by reference; a
     * null list in the update clears the local one. mMedicalEntity must be non-null here.
     */
    public void updateMedicalLookups(MedicalNetwork updatedMedicalNetwork) {

        mMedicalEntity.update(updatedMedicalNetwork.getMedicalEntity());
        mRegionInfoList = updatedMedicalNetwork.getRegionInfoList();
        mServiceGroupInfoList = updatedMedicalNetwork.getServiceGroupInfoList();
        mServiceTypeInfoList = updatedMedicalNetwork.getServiceTypeInfoList();
        mSpecialtyInfoList = updatedMedicalNetwork.getSpecialtyInfoList();

    }  // end updateMedicalLookups method

}
