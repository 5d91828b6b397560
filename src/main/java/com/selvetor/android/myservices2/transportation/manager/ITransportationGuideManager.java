package com.selvetor.android.myservices2.transportation.manager;

import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.transportation.model.Premises;
import com.selvetor.android.myservices2.transportation.model.TransportationGuide;
import com.selvetor.android.myservices2.transportation.model.TransportationRound;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;
import com.selvetor.android.myservices2.transportation.model.TransportationRouteFilter;
import com.selvetor.android.myservices2.transportation.model.TransportationsBaseEntityList;
import com.selvetor.android.serverproxy.EMERequestUIListener;

import java.util.Vector;

/**
 * The Interface Transportation Guide Manager
 */
public interface ITransportationGuideManager {

	/**
	 * Gets the transportation guide.
	 * 
	 * @param requestListener
	 *            the request listener
	 * @return the transportation guide
	 */
	public TransportationGuide getTransportationGuide(
			EMERequestUIListener requestListener);

	/**
	 * Gets the transportation guide.
	 * 
	 * @param guideCode
	 *            the guide code
	 * @param requestListener
	 *            the request listener
	 * @param isUpdate
	 *            the is update
	 * @return the transportation guide
	 */
	public TransportationGuide getTransportationGuide(String guideCode,
			EMERequestUIListener requestListener, boolean isUpdate);

	/**
	 * Gets the routes by search criteria.
	 * 
	 * @param filter
	 *            the filter
	 * @return the routes by search criteria
	 */
	public Vector<BaseEntityImpl> getRoutesBySearchCriteria(
			TransportationRouteFilter filter);

	/**
	 * Gets the rounds by route code.
	 * 
	 * @param routeCode
	 *            the route code
	 * @return the rounds by route code
	 */
	public TransportationsBaseEntityList<TransportationRound> getRoundsByRouteCode(
			String routeCode);

	/**
	 * Gets the premises by code.
	 * 
	 * @param premisesCode
	 *            the premises code
	 * @return the premises by code
	 */
	public Premises getPremisesByCode(String premisesCode);

	/**
	 * Releases the the transportation Guide from memory
	 */
	public void releaseTransportationGuideFromMemory();

	/**
	 * Updates the favourite status of the given route.
	 */
	public void updateRouteFavouriteStatus(TransportationRoute route);
	
	/** The Constant TRANSPORTATION_GUIDE_KEY. */
	public static final String TRANSPORTATION_GUIDE_KEY = "transportation_guide_key";
}
