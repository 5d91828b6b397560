/*
 * Models one scheduled run on a route: its direction toward or away from premises, a time, an
 * ordered list of pick-up points and the operation carried with it. parseRound reads it from JSON
 * and sorts the pick-up points by time as they arrive. update copies a newer round's fields into
 * this one when lists are merged. The search and sharing methods build text by looking up the
 * parent route and premises through the global controller's guide, so that guide must already hold
 * this round's route and premises.
 */
package com.selvetor.android.myservices2.transportation.model;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.DateLocalized;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportationRound extends BaseEntityImpl implements Serializable,SearchResultItem,SharableItem
{
	private static final long serialVersionUID = 1782021573667794843L;
	
	/**
	 * Any direction value other than DIRECTION_ARRIVE_PREMISES is shown as a departure by the
	 * search and sharing text.
	 */
	public static final int DIRECTION_ARRIVE_PREMISES = 0;
	public static final int DIRECTION_DEPART_PREMISES = 1;
	/**
	 * parseRound reads the operation through OperationType.getOperationType rather than comparing
	 * it with these ints.
	 */
	public static final int OPERATION_CREATE_OR_UPDATE = 0;
	public static final int OPERATION_DELETE = 1;

	private int mDirection;
	private String mCode;
	/**
	 * Cached composite id; once getId has run, later changes to the code or route code do not
	 * change it.
	 */
	private String mId;
	private DateLocalized mTime;
	private Vector<TransportationPickupPoint> mPickupPoints;
	private String mPremisesCode;
	private String mRouteCode;
	/**
	 * Transient, so it is not serialized; after deserialization getSearchResultItemMetaData
	 * creates a new, empty table.
	 */
	private transient Hashtable<String, Object> mMetaData;

	private OperationType mOperation;

	/**
	 * Sets only the code; the route code stays null until parseRound sets it, so calling getId on
	 * a round built only this way caches an id like "7-null".
	 */
	public TransportationRound(JSONObject json) throws JSONException {
		super(json);
		mCode = json.getString("code");

	}

	@Override
	/**
	 * Returns ID for Round: Code + Route Code
	 */
	public String getId(){
		// Built once from the code and route code: code "7" and route "12" give "7-12", the form
		// that TransportationGuide.getRoundByCode expects.
		if(mId == null){
			mId = String.format( "%s-%s", mCode, mRouteCode);
		}
		return mId;

	}
	public String getmPremisesCode() {
		return mPremisesCode;
	}
	public void setmPremisesCode(String mPremisesCode) {
		this.mPremisesCode = mPremisesCode;
	}
	public void setmCode(String mCode) {
		this.mCode = mCode;
	}
	public String getmRouteCode() {
		return mRouteCode;
	}
	public void setmRouteCode(String mRouteCode) {
		this.mRouteCode = mRouteCode;
	}
	public int getmDirection() {
		return mDirection;
	}
	public void setmDirection(int mDirection) {
		this.mDirection = mDirection;
	}
	public DateLocalized getmTime() {
		return mTime;
	}
	public void setmTime(DateLocalized mTime) {
		this.mTime = mTime;
	}
	public Vector<TransportationPickupPoint> getmPickupPoints() {
		return mPickupPoints;
	}
	public void setmPickupPoints(Vector<TransportationPickupPoint> mPickupPoints) {
		this.mPickupPoints = mPickupPoints;
	}

	@Override
	public OperationType getOperation() {
		return mOperation;
	}
	public void setmOperation(OperationType mOperation) {
		this.mOperation = mOperation;
	}

	@Override
	public boolean isSearchOnServer() {
		return false;
	}
	public static TransportationRound parseRound(JSONObject json) throws JSONException {
		TransportationRound round = null;
		if(json != null){
			round = new TransportationRound(json);
			round.setmCode( json.getString("code") );
			// The route code is set here, before anything calls getId, so the cached id includes
			// it.
			round.setmRouteCode( json.getString("route_code") );
			round.setmDirection( json.getInt("direction") );
			round.setmPremisesCode(json.getString("premises_code"));
			// The time is a JSON object read with the yyyyMMddHHmmss pattern; its date is then
			// replaced in place by the result of setToDefaultDateKeepHourMinute.
			DateLocalized time = DateLocalized.parseDateLocalized(json.getJSONObject("time"), "yyyyMMddHHmmss");
			Date date =  MyServices2Utils.setToDefaultDateKeepHourMinute(time.getValue());
			time.setValue(date);
			
			round.setmTime( time );

			JSONArray pickupPointsJson =  json.getJSONArray("pickup_points");
			int pickupPointsJsonLength = pickupPointsJson.length();
			//Pick-up points are kept sorted by time
			Vector<TransportationPickupPoint> pickupPoints = new Vector<TransportationPickupPoint>(pickupPointsJsonLength);
			for (int i = 0; i < pickupPointsJsonLength; i++) {
				TransportationPickupPoint pickupPoint = TransportationPickupPoint.parse( pickupPointsJson.getJSONObject(i));
				// Each point is inserted into the vector that is already ordered, so building the
				// list takes up to n squared comparisons for n points.
				addSortedPickupPointByTime(pickupPoints,pickupPoint);
			}
			round.setmPickupPoints(pickupPoints);

			// operation is required; a missing key throws JSONException and no round is returned.
			round.setmOperation(OperationType.getOperationType(json.getInt("operation")));
		}
		return round;
	}

	/**
	 * This method orders the pick up point list acording to thier time 
	 * @param pickupPoints
	 * @param pickupPoint
	 */
	private static void addSortedPickupPointByTime(
			Vector<TransportationPickupPoint> pickupPoints,
			TransportationPickupPoint pickupPoint) {

		// Inserts before the first point with a strictly later time, or before the first point
		// with an equal time when the vector does not already contain this point. With 08:00 and
		// 09:00 present, a new 08:30 lands at index 1, and a new 09:00 also lands at index 1,
		// ahead of the existing 09:00. Positions where either time is null are skipped.
		boolean inserted = false;
		TransportationPickupPoint orderedPoint;
		for (int i = 0; i < pickupPoints.size(); i++) {
			orderedPoint = pickupPoints.get(i);
			if(pickupPoint.getmTime()!=null && orderedPoint.getmTime()!=null)
			{
				if(pickupPoint.getmTime().getValue().getTime() < orderedPoint.getmTime().getValue().getTime() )
				{
					pickupPoints.add(i, pickupPoint);
					inserted = true;
					break;
				}else if (pickupPoint.getmTime().getValue().getTime() == orderedPoint.getmTime().getValue().getTime() && !pickupPoints.contains(pickupPoint))
				{
					pickupPoints.add(i, pickupPoint);
					inserted = true;
					break;
				}
			}
		}
		// Reached when no later or equal-time slot was found. A new point without a time always
		// comes here and goes to the end.
		if(!inserted)
		{
			pickupPoints.add(pickupPoint);
		}
	}

	@Override
	public boolean update(BaseEntity entity) {
		// The entity must be a TransportationRound or the cast throws. The code and the cached id
		// are not copied, so the round keeps its identity. The pick-up vector is shared by
		// reference, and the result is always true.
		TransportationRound updatedRound= (TransportationRound)entity;
		this.mDirection=updatedRound.getmDirection();
		this.mOperation=updatedRound.getOperation();
		this.mPickupPoints=updatedRound.getmPickupPoints();
		this.mRouteCode=updatedRound.getmRouteCode();
		this.mTime=updatedRound.getmTime();
		this.mPremisesCode=updatedRound.getmPremisesCode();
		return true;
	}

	@Override
	public String getSearchResultItemName() {
		// Looks up this round's route in the global guide by route code and names the item as
		// route code, hyphen, destination, for example "12-North"; the route must exist in the
		// guide.
		TransportationRoute route = MyServices2Controller.getInstance().getMyServices2Manager().getTransportationGuide(null).getRouteByCode(this.mRouteCode);
		return this.mRouteCode+"-"+route.getDestination().getValue();
	}

	@Override
	public String getSearchResultItemDescription() {
		Context context =  MyServices2Controller.getInstance().getApplicationContext();
		String direction;
		if(getmDirection()==TransportationRound.DIRECTION_ARRIVE_PREMISES)
		{
			direction = context.getString(R.string.round_arrive);
		}
		else
		{
			direction = context.getString(R.string.round_departure);
		}
		
		// The description is the direction label, a space and the localized round time.
		return direction + " "+this.mTime.getDateLocalized();
	}

	@Override
	public Hashtable<String, Object> getSearchResultItemMetaData() {
		if (mMetaData == null)
			mMetaData = new Hashtable<String, Object>();
		return mMetaData;
	}

	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager searchManager, String searchQuery) {
		// Only the query is lowercased. The round code is compared ignoring case. Pick-up point
		// names are searched as-is, while their times are lowercased first.
		searchQuery=searchQuery.toLowerCase();
		// The code must equal the whole query, while times are matched as substrings; the round's
		// own time string is not lowercased before it is searched.
		if(this.mCode.equalsIgnoreCase(searchQuery) || this.mTime.getDateLocalized().indexOf(searchQuery)!=-1 ){
			return true;
		}
		else
		{
			// mPickupPoints must be non-null here, which parseRound ensures by always setting a
			// vector.
			for (int i = 0; i < this.mPickupPoints.size(); i++) {
				TransportationPickupPoint pickupPoint = this.mPickupPoints.elementAt(i);
				if((pickupPoint.getmName()!=null && pickupPoint.getmName().contains(searchQuery)) || (pickupPoint.getmTime()!=null && pickupPoint.getmTime().getDateLocalized().toLowerCase().indexOf(searchQuery)!=-1)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		SharingContent sharingContent = null;
		// SMS and DEVICE share the same plain-text content; any other option returns null.
		switch (shareOption) {

		case EMAIL:
			sharingContent = getRoundShareByEmailString();
			break;
		case SMS:
		case DEVICE:
			sharingContent = getRoundShareBySmsString();
			break;
		default:
			break;
		}
		return sharingContent;
	}
	/**
	 * This method creates the content which will be sent using the sms /device sharing methods
	 * @return
	 */
	public SharingContent getRoundShareBySmsString(){
		
		// Requires the route and premises to be found in the guide; a null route id, driver number
		// or destination becomes an empty string instead.
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		String shareContent = "";
		SharingContent sharing = new SharingContent();
		TransportationRoute route = MyServices2Controller.getInstance().getMyServices2Manager().getTransportationGuide(null).getRouteByCode(mRouteCode);
		String routeCode = route.getId() != null ? route.getId() : "";
		String driverMobileNumber = route.getDriverMobileNumber() != null ? route.getDriverMobileNumber() : "";
		Premises premises = MyServices2Controller.getInstance().getMyServices2Manager().getPremisesByCode(mPremisesCode);
		String destination = route.getDestination() != null ? route.getDestination().getValue() : "";
		// The direction sentence comes from a string resource filled in with the premises name and
		// the destination.
		String strDirection = this.getmDirection() == TransportationRound.DIRECTION_ARRIVE_PREMISES ? context.getString(R.string.round_arrival_direction_string, premises.getmName(), destination)  : context.getString(R.string.round_departure_direction_string, premises.getmName(), destination);
		//Route code \n direction \n driver mobile number \n round time
		shareContent = new StringBuilder(routeCode).append("\n").append(strDirection).append("\n").append(driverMobileNumber).append("\n").append(this.mTime.getDateLocalized()).toString();
		sharing.setBody(shareContent);
		
		return sharing;
	}
	
	/**
	 * This method creates the content for sharing by email
	 * @return
	 */
	public SharingContent getRoundShareByEmailString(){
		
		// Produces text with <br/> breaks, unlike the SMS variant, which separates its lines with
		// newlines.
		SharingContent sharingContent = new SharingContent();
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		TransportationRoute route = MyServices2Controller.getInstance().getMyServices2Manager().getTransportationGuide(null).getRouteByCode(mRouteCode);
		Premises premises = MyServices2Controller.getInstance().getMyServices2Manager().getPremisesByCode(mPremisesCode);
		
		String strRouteCode = route.getId() != null ? route.getId() : "";
		String strDestination = route.getDestination() != null ?route.getDestination().getValue() : "";
		String driverMobileNumber = route.getDriverMobileNumber() != null ? route.getDriverMobileNumber():"";
		String strDirection = "";
		
		if(this.getmDirection() == TransportationRound.DIRECTION_ARRIVE_PREMISES)
			strDirection = context.getString(R.string.round_arrival_direction_string, premises.getmName(), strDestination);
		else
			strDirection = context.getString(R.string.round_departure_direction_string, premises.getmName(), strDestination);
		
		// Pick-up points with their times
		String strPickPoints = "";
		for(int i=0;i<this.getmPickupPoints().size();i++)
		{
			TransportationPickupPoint pickupPoint=this.getmPickupPoints().elementAt(i);
			// A point without a time adds only "name : " and no break, so the next point follows
			// on the same line: A at 08:10, B with no time and C at 08:30 give "A : 08:10<br/>B :
			// C : 08:30<br/>".
			String strTempPickPoint = pickupPoint.getmName().getValue() + " : ";
			if (pickupPoint.getmTime()!=null && pickupPoint.getmTime().getDateLocalized()!=null)
				strTempPickPoint += pickupPoint.getmTime().getDateLocalized()+"<br/>";
			strPickPoints += strTempPickPoint;

		}
		
		//Title = Route code - Direction
		sharingContent.setTitle(strRouteCode+" - "+strDirection);
		
		//Body = Round time <br/> Driver mobile number <br/> pick up points and their times
		sharingContent.setBody(this.getmTime().getDateLocalized()+"<br/>"+driverMobileNumber+"<br/>"+strPickPoints);
		
		return sharingContent;

	}

}
