/*
 * Holds one transportation route read from JSON and keyed by its route code, which getId also
 * returns. parseRoute builds a route and fills in its destination, optional driver number and
 * operation type. update copies those three fields from a newer copy of the same route. The route
 * also acts as a search result matched locally against its destination, code and driver number,
 * and as sharable content. The email share text pulls the route's rounds, and each round's
 * premises, from the shared manager to list arrival and departure times.
 */
package com.selvetor.android.myservices2.transportation.model;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportationRoute extends BaseEntityImpl implements Serializable, SearchResultItem, SharableItem {

    private static final long serialVersionUID = 484661606697926778L;

    private String mCode;
    private LocalizedString mDestination;
    private String mDriverMobileNumber;
    /**
     * Neither parseRoute nor update sets this flag; it changes only through setFavorite.
     */
    private boolean isFavorite;

    /**
     * Transient, so the table is not serialized and is null after deserialization;
     * getSearchResultItemMetaData recreates it on first use.
     */
    private transient Hashtable<String, Object> mMetaData;

    public static final int OPERATION_CREATE_OR_UPDATE = 0;
    public static final int OPERATION_DELETE = 1;

    private OperationType mOperation;




    /**
     * Passes the JSON to the base entity and reads the required "code" key; getString throws
     * JSONException when the key is missing.
     */
    public TransportationRoute(JSONObject object) throws JSONException {
    	super(object);
    	this.mCode = object.getString("code");
    }
    
    /**
     * The route code doubles as the entity id, so getRoundsByRouteCode(getId()) in the email share
     * looks up rounds by this same value.
     */
    @Override
    public String getId() {
    	return this.mCode;
    }
    
    /**
     * @param mCode
     *            the mCode to set
     */
    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    /**
     * @return the mDestination
     */
    public LocalizedString getDestination() {
        return mDestination;
    }

    /**
     * @param mDestination
     *            the mDestination to set
     */
    public void setDestination(LocalizedString mDestination) {
        this.mDestination = mDestination;
    }

    /**
     * @return the mDriverMobileNumber
     */
    public String getDriverMobileNumber() {
        return mDriverMobileNumber;
    }

    /**
     * @param mDriverMobileNumber
     *            the mDriverMobileNumber to set
     */
    public void setDriverMobileNumber(String mDriverMobileNumber) {
        this.mDriverMobileNumber = mDriverMobileNumber;
    }

    /**
     * @return the mOperation
     */
    public OperationType getOperation() {
        return mOperation;
    }

    /**
     * @param mOperation
     *            the mOperation to set
     */
    public void setOperation(OperationType mOperation) {
        this.mOperation = mOperation;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    /**
     * Returns null for a null object, otherwise a filled route. "code", the "destination" object
     * and the integer "operation" are required and throw JSONException when absent; the driver
     * number is optional. For example,
     * {"code":"R12","destination":{...},"driver_mobile_number":null,"operation":1} gives a route
     * with id R12, no driver number, and whatever OperationType.getOperationType maps 1 to.
     */
    public static TransportationRoute parseRoute(JSONObject jsonObject) throws JSONException {
        TransportationRoute route = null;

        if (jsonObject != null) {
            route = new TransportationRoute(jsonObject);
            route.setCode(jsonObject.getString("code"));
            LocalizedString destination = LocalizedString.loadLocalizedStringObject(jsonObject.getJSONObject("destination"));
            route.setDestination(destination);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the driver number null.
            if (!jsonObject.isNull("driver_mobile_number")) {
                route.setDriverMobileNumber(jsonObject.getString("driver_mobile_number"));
            }
            route.setOperation(OperationType.getOperationType(jsonObject.getInt("operation")));
        }

        return route;
    }

    @Override
    public boolean update(BaseEntity updatedEntity) {
        // The cast requires the argument to be a TransportationRoute, or a ClassCastException is
        // thrown. Code and favorite flag are kept, and the method always reports true.
        TransportationRoute updatedRoute = (TransportationRoute) updatedEntity;
        this.mDestination = updatedRoute.getDestination();
        this.mDriverMobileNumber = updatedRoute.getDriverMobileNumber();
        this.mOperation = updatedRoute.getOperation();
        return true;
    }

    /**
     * Joins code and destination with a hyphen, e.g. code "R12" and destination "Airport" give
     * "R12-Airport"; the destination must be set, because getValue is called on it.
     */
    @Override
    public String getSearchResultItemName() {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(mCode);
        nameBuilder.append("-");
        nameBuilder.append(mDestination.getValue());
        return nameBuilder.toString();
    }

    @Override
    public String getSearchResultItemDescription() {
        return "N/A";
    }

    @Override
    public Hashtable<String, Object> getSearchResultItemMetaData() {
        if (mMetaData == null) {
            mMetaData = new Hashtable<String, Object>();
        }
        return mMetaData;
    }

    /**
     * The query must not be null. It is lowercased once, and the first match wins. The destination
     * check uses LocalizedString.contains. The code is compared in lowercase. The driver number is
     * compared as stored and skipped when null. For example "AIR" becomes "air" and matches
     * destination "Airport" if contains finds it; otherwise code "air12" would match next.
     */
    @Override
    public boolean isMatchingSearchQuery(SearchableContentManager searchableContentManager, String query) {
        boolean matching = false;
        String searchString = query.toLowerCase();
        if (mDestination.contains(searchString)) {
            matching = true;
        } else if (mCode.toLowerCase().indexOf(searchString) != -1) {
            matching = true;
        } else if (mDriverMobileNumber != null && mDriverMobileNumber.indexOf(searchString) != -1) {
            matching = true;
        }

        return matching;
    }

    /**
     * false keeps matching on the device through isMatchingSearchQuery rather than a server query.
     */
    @Override
    public boolean isSearchOnServer() {
        return false;
    }

    @Override
    public SharingContent getSharableContent(SharingMethod.SharingMethodEnum method) {
        SharingContent sharingData = null;
        // SMS and DEVICE share the plain-text format; any other method falls to default and
        // returns null.
        switch (method) {
            case EMAIL:
                sharingData = getShareByEmailString();
                break;
            case SMS:
            case DEVICE:
                sharingData = getShareBySmsString();
                break;

            default:
                break;
        }
        return sharingData;
    }

    /**
     * Puts each non-null field on its own line and leaves missing fields out entirely; code R12,
     * destination "Airport" and no driver number give "R12\nAirport\n".
     */
    public SharingContent getShareBySmsString() {
        SharingContent sharingData = new SharingContent();
        String routeCode = "";
        if (getId() != null) {
            routeCode = getId() + "\n";
        }
        String routeDestination = "";
        if (getDestination() != null) {
            routeDestination = getDestination().getValue() + "\n";
        }
        String driverNumber = "";
        if (getDriverMobileNumber() != null) {
            driverNumber = getDriverMobileNumber() + "\n";
        }
        sharingData.setBody(routeCode + routeDestination + driverNumber);
        return sharingData;
    }

    /**
     * Builds the title "code - destination" and an HTML body joined with <br/>. The body is the
     * driver number line, then one line per round. Null fields become empty strings, so a route
     * with no driver number starts the body with a bare "<br/>".
     */
    public SharingContent getShareByEmailString() {
        SharingContent sharingData = new SharingContent();
        String routeCode = "";
        if (getId() != null) {
            routeCode = getId();
        }
        String routeDestination = "";
        if (getDestination() != null) {
            routeDestination = getDestination().getValue();
        }
        String driverNumber = "";
        if (getDriverMobileNumber() != null) {
            driverNumber = getDriverMobileNumber();
        }
        sharingData.setTitle(routeCode + " - " + routeDestination);
        String sharingBody = driverNumber + "<br/>";

        // When the manager has no rounds for this code, the body holds only the driver number
        // line.
        TransportationsBaseEntityList<TransportationRound> rounds = MyServices2Controller.getInstance().getMyServices2Manager()
                .getRoundsByRouteCode(getId());
        if (rounds != null && rounds.getEntities() != null) {
            Context context = MyServices2Controller.getInstance().getApplicationContext();
            for (int i = 0; i < rounds.getEntities().size(); i++) {
                TransportationRound round = (TransportationRound) rounds.getEntities().get(i);
                String roundType = "";
                // Every direction other than DIRECTION_ARRIVE_PREMISES is labelled as a departure.
                if (round.getmDirection() == TransportationRound.DIRECTION_ARRIVE_PREMISES) {
                    roundType = context.getString(R.string.arrival);
                } else {
                    roundType = context.getString(R.string.departure);
                }
                // Each round's premises is looked up by code and must exist. The line reads label,
                // premises name and localized time separated by two spaces, e.g. "Arrival  Main
                // Building  08:30<br/>".
                Premises premises = MyServices2Controller.getInstance().getMyServices2Manager().getPremisesByCode(round.getmPremisesCode());
                sharingBody += roundType + "  " + premises.getmName().getValue() + "  " + round.getmTime().getDateLocalized() + "<br/>";
            }
        }

        sharingData.setBody(sharingBody);
        return sharingData;
    }
}
