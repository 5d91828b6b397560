package com.selvetor.android.myservices2.medicalnetwork.manager;

import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntityList;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork;
import com.selvetor.android.serverproxy.EMERequestUIListener;

import java.util.ArrayList;

/**
 * The Interface Medical Network Manager
 */
public interface IMedicalNetworkManager {

	/**
	 * Gets the medical network, asking the server for the lookups requested when none is stored
	 * or when asked to.
	 * 
	 * @param requestRegion
	 *            include the regions
	 * @param requestServiceGroup
	 *            include the service groups
	 * @param requestServiceType
	 *            include the service types
	 * @param requestSpeciality
	 *            include the specialties
	 * @param requestListener
	 *            the request listener
	 * @param retreiveFromServerNeverthless
	 *            ask the server even when a network is stored
	 * @return the stored medical network, may be null
	 */
	public MedicalNetwork getMedicalNetwork(boolean requestRegion, boolean requestServiceGroup,
			boolean requestServiceType, boolean requestSpeciality,
			EMERequestUIListener requestListener, boolean retreiveFromServerNeverthless);

	/**
	 * Gets the medical entities matching the filter.
	 * 
	 * @param name
	 *            the name
	 * @param speciality
	 *            the specialty codes
	 * @param serviceType
	 *            the service type code
	 * @param governorateCode
	 *            the governorate code
	 * @param city
	 *            the city code
	 * @param serviceGroup
	 *            the service group code
	 * @return the matching medical entities
	 */
	public MedicalEntityList filterMedicalNetworkObject(String name, ArrayList<String> speciality,
			String serviceType, String governorateCode, String city, String serviceGroup);

	/**
	 * Releases the medical network from memory
	 */
	public void releaseMedicalNetworkFromMemory();
}
