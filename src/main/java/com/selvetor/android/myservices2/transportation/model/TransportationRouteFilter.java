package com.selvetor.android.myservices2.transportation.model;

import com.selvetor.android.utils.model.DateLocalized;

import java.io.Serializable;

/**
 * Filter criteria for transportation routes.
 */
public class TransportationRouteFilter implements Serializable {

    /**
     * Every field is optional; a new filter has no criteria set and isFavourite is false.
     */
    private static final long serialVersionUID = 3289023295767339447L;
    private boolean isFavourite;
    private String buildingId;
    private String busNo;
    private String pickupPlace;
    private DateLocalized pickupTime;
    private DateLocalized roundTime;

    /**
     * @return the buildingId
     */
    public String getBuildingId() {
        return buildingId;
    }

    /**
     * @param buildingId
     *            the buildingId to set
     */
    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * @return the busNo
     */
    public String getBusNo() {
        return busNo;
    }

    /**
     * @param busNo
     *            the busNo to set
     */
    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    /**
     * @return the pickupPlace
     */
    public String getPickupPlace() {
        return pickupPlace;
    }

    /**
     * @param pickupPlace
     *            the pickupPlace to set
     */
    public void setPickupPlace(String pickupPlace) {
        this.pickupPlace = pickupPlace;
    }

    /**
     * @return the pickupTime
     */
    public DateLocalized getPickupTime() {
        return pickupTime;
    }

    /**
     * @param pickupTime
     *            the pickupTime to set
     */
    public void setPickupTime(DateLocalized pickupTime) {
        this.pickupTime = pickupTime;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public DateLocalized getRoundTime() {
        return roundTime;
    }

    public void setRoundTime(DateLocalized roundTime) {
        this.roundTime = roundTime;
    }

}
