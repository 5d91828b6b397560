/*
 * Holds one parsed transportation guide: a revision number, the premises, and entity lists of
 * routes and rounds. parse builds it from a JSON object. The three lookup methods scan those
 * collections in order and return the first match or null. Update folds a newer guide into this
 * instance. The route and round lists are built with the guide revision, so the revision has to be
 * read before them.
 */
package com.selvetor.android.myservices2.transportation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportationGuide implements Serializable{


	private static final long serialVersionUID = -3811635357223543046L;
	
	private Vector<Premises> mPremisesVector;
	private TransportationsBaseEntityList<TransportationRound> mTransportationRounds;
	private TransportationsBaseEntityList<TransportationRoute> mTransportationRoutes;
	private int mTransportationGuideRevision;
	
	public Vector<Premises> getmPremisesVector() {
		return mPremisesVector;
	}
	public void setmPremisesVector(Vector<Premises> mPremisesVector) {
		this.mPremisesVector = mPremisesVector;
	}
	public TransportationsBaseEntityList<TransportationRoute> getmTransportationRoutes() {
		return mTransportationRoutes;
	}
	public void setmTransportationRoutes(
			TransportationsBaseEntityList<TransportationRoute> mTransportationRoutes) {
		this.mTransportationRoutes = mTransportationRoutes;
	}
	public TransportationsBaseEntityList<TransportationRound> getmTransportationRounds() {
		return mTransportationRounds;
	}
	public void setmTransportationRounds(
			TransportationsBaseEntityList<TransportationRound> mTransportationRounds) {
		this.mTransportationRounds = mTransportationRounds;
	}
	public int getmTransportationGuideRevision() {
		return mTransportationGuideRevision;
	}
	public void setmTransportationGuideRevision(int mTransportationGuideRevision) {
		this.mTransportationGuideRevision = mTransportationGuideRevision;
	}

	/**
	 * Returns the TransportationRoute with the route code
	 * 
	 * @param routeCode
	 * @return TransportationRoute
	 */
	public TransportationRoute getRouteByCode(String routeCode){
		TransportationRoute route;
		if(mTransportationRoutes!=null && mTransportationRoutes.getEntities()!= null){
			// The cast requires getEntities to return an ArrayList; any other list type throws
			// ClassCastException here.
			ArrayList<TransportationRoute> list = (ArrayList<TransportationRoute>)mTransportationRoutes.getEntities();
			for (int i = 0; i < list.size(); i++) {
				route = list.get(i);
				// The scan stops at the first route whose id equals routeCode, so a later route
				// with the same id is never returned.
				if(route.getId().equals(routeCode)){
					return route;
				}
			}
		}
		// Null covers both a missing route list and no matching id, so callers that use the result
		// must handle it.
		return null;
	}

	/**
	 * Returns the TransportationRound with the round code
	 * 
	 * @param roundCode
	 * @return TransportationRound
	 */
	public TransportationRound getRoundByCode(String roundCode){
		TransportationRound round;
		if(mTransportationRounds!=null && mTransportationRounds.getEntities()!=null){
			ArrayList<TransportationRound> list = (ArrayList<TransportationRound>)mTransportationRounds.getEntities();
			for (int i = 0; i < list.size(); i++) {
				round = list.get(i);
				// Round ids are the code and route code joined by a hyphen, so roundCode must have
				// that form: code "7" on route "12" is found only with "7-12".
				if(round.getId().equals(roundCode)){
					return round;
				}
			}
		}
		return null;
	}

	public Premises getPremisesByCode(String premisesCode){
		Premises premises;
		if(mPremisesVector!=null && mPremisesVector.size() > 0){
			for (int i = 0; i < mPremisesVector.size(); i++) {
				premises = mPremisesVector.get(i);
				// Premises are matched on their code field, not an id, and every premises in the
				// vector needs a non-null code for this comparison.
				if(premises.getmCode().equals(premisesCode)){
					return premises;
				}
			}
		}
		return null;
	}

	/**
	 * Returns TransportationGuide JSON Object
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static TransportationGuide parse(JSONObject json) throws JSONException {
		TransportationGuide transportationGuide = null;
		if(json != null){
			transportationGuide = new TransportationGuide();
			// The revision and premises_list are required: getInt and getJSONArray throw
			// JSONException if either key is missing, whereas route_list and round_list below are
			// optional.
			transportationGuide.setmTransportationGuideRevision( json.getInt("transportation_guide_revision") );

			//Premises list
			JSONArray premisesJsonArray       = json.getJSONArray("premises_list");
			int premisesJsonArrayLength       = premisesJsonArray.length();
			// The premises keep the order of the JSON array.
			Vector<Premises> premisesVector   = new Vector<Premises>(premisesJsonArrayLength);
			for (int i = 0; i < premisesJsonArrayLength; i++) {
				Premises premises = Premises.parse( premisesJsonArray.getJSONObject(i));
				premisesVector.add(premises);
			}
			transportationGuide.setmPremisesVector(premisesVector);

			//Routes list
			if(!json.isNull("route_list")){
				JSONArray routeJsonArray       = json.getJSONArray("route_list");
				// The revision read above is handed to the route list, which is why it must be set
				// before this point; a null or absent route_list leaves the routes null.
				TransportationsBaseEntityList<TransportationRoute> routeBaseEntityList   = new TransportationsBaseEntityList<TransportationRoute>(routeJsonArray, transportationGuide.getmTransportationGuideRevision(), TransportationRoute.class);
				transportationGuide.setmTransportationRoutes(routeBaseEntityList);
			}
			
			//Rounds list
			if(!json.isNull("round_list")){
				JSONArray roundJsonArray       = json.getJSONArray("round_list");
				TransportationsBaseEntityList<TransportationRound> roundBaseEntityList   = new TransportationsBaseEntityList<TransportationRound>(roundJsonArray, transportationGuide.getmTransportationGuideRevision(), TransportationRound.class);
				transportationGuide.setmTransportationRounds(roundBaseEntityList);
			}
		}
		// Null input gives a null guide rather than an empty one.
		return transportationGuide;
	}

	/**
	 * Revision and premises are replaced outright, while rounds and routes are merged into the
	 * existing lists. A current list that is null is replaced by the updated list.
	 */
	public void Update(TransportationGuide updatedTrans) {
		//update transportation guide revision
		this.mTransportationGuideRevision=updatedTrans.getmTransportationGuideRevision();
		//Premises list
		this.mPremisesVector=updatedTrans.getmPremisesVector();
		//rounds list
		if(this.mTransportationRounds == null){
			// With no current rounds, the updated guide's list object is adopted as it is, so both
			// guides then share it.
			this.mTransportationRounds = updatedTrans.getmTransportationRounds();
		} else {
			// Otherwise merging is left to the list's own update, which receives the other guide's
			// list even when that list is null.
			this.getmTransportationRounds().update(updatedTrans.getmTransportationRounds());
		}
		//routes list
		if(this.mTransportationRoutes == null){
			this.mTransportationRoutes = updatedTrans.getmTransportationRoutes();
		} else {
			this.getmTransportationRoutes().update(updatedTrans.getmTransportationRoutes());
		}
	}

}
