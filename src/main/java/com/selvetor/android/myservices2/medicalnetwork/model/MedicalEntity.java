package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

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
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>MedicalEntity</code> is represent one item from list of medical
 * entities such hospital, clinic, doctor, etc.
 * 
 * 
 */

public class MedicalEntity extends BaseEntityImpl implements Serializable,
		SearchResultItem, SharableItem {

	private static final long serialVersionUID = 1L;

	private String mCode;
	private LocalizedString mName;
	private AddressInfo mAddress;
	private String mServiceGroupCode;
	private String mServiceTypeCode;
	private ArrayList<String> mSpecialtyCodeList;
	private OperationType mOperationType;
	
	private transient Hashtable metaData;

	/**
	 * Factory method used to create <code>MedicalEntity</code>.
	 * 
	 * @param jsonObject
	 *            : the <code>JSONObject<code> that contains all Medical Entity data.
	 * @return : return <code>MedicalEntity</code> object.
	 */
	public MedicalEntity allocMedicalEntity(JSONObject jsonObject) {
		// Returns null when a required key is missing, so an entity list can receive null entries.
		MedicalEntity retObject = null;
		try {
			retObject = MedicalEntity.initMedicalEntity(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "MedicalEntity : allocMedicalEntity");
			e.printStackTrace();
			System.gc();
		}
		return retObject;
	}
	/**
	 * Factory method used to init <code>MedicalEntity</code>.
	 * 
	 * @param jsonObject
	 *            : the <code>JSONObject<code> that contains all Medical Entity data.
	 * @return : return <code>MedicalEntity</code> object.
	 * @throws JSONException : throw exception if <code>json</code> format is wrong.
	 */
	public static MedicalEntity initMedicalEntity(JSONObject jsonObject)
			throws JSONException {
		// "code", "name", "address", "service_group_code", "service_type_code" and "operation" are
		// required, and getJSONObject throws when any of them is missing or null.
		// "specialty_code_list" is the only optional key here.
		MedicalEntity retObject = new MedicalEntity();
		retObject.mCode = jsonObject.getString("code");
		retObject.mName = LocalizedString.loadLocalizedStringObject(jsonObject
				.getJSONObject("name"));

		// An address that fails to parse is stored as null, without failing the entity.
		JSONObject addressObject = jsonObject.getJSONObject("address");
		if (addressObject != null) {
			retObject.mAddress = new AddressInfo().allocAddressInfo(addressObject);
		}
		retObject.mServiceGroupCode = jsonObject.getString("service_group_code");
		retObject.mServiceTypeCode = jsonObject.getString("service_type_code");
		
		
		if (jsonObject.isNull("specialty_code_list")==false){
			JSONArray specialtyCodesArray = jsonObject.getJSONArray("specialty_code_list");
			if (specialtyCodesArray != null) {
				for(int i=0; i < specialtyCodesArray.length(); i++){
					String specialtyCode = specialtyCodesArray.getString(i);
					// The list is created lazily, so an empty JSON array leaves mSpecialtyCodeList
					// null instead of an empty list. Code that reads the list must check for null.
					if (retObject.mSpecialtyCodeList == null) {
						retObject.mSpecialtyCodeList = new ArrayList<String>();
					}
					retObject.mSpecialtyCodeList.add(specialtyCode);
				}
			}
		}
		// type of integer
		int operationTypeId = jsonObject.getInt("operation");
		// An unknown operation id falls back to CREATE_OR_UPDATE.
		retObject.mOperationType = OperationType.getOperationType(operationTypeId);

		return retObject;

	}
	/**
	 * get the unique code of this network entity item.
	 * @return code
	 */
	public String getCode() {
		return mCode;
	}
	/**
	 * set the code of this network entity item.
	 * @param code
	 */
	public void setCode(String code) {
		this.mCode = code;
	}
	/**
	 * get the name of this network entity item.
	 * 
	 * @return name
	 */
	public LocalizedString getName() {
		return mName;
	}
	/**
	 * set the name of this network entity item.
	 * @param name
	 */
	public void setName(LocalizedString name) {
		this.mName = name;
	}
	/**
	 * get the address of this network entity item.
	 * 
	 * @return address
	 */
	public AddressInfo getAddress() {
		return mAddress;
	}
	/**
	 * set the address of this network entity item.
	 * @param address
	 */
	public void setAddress(AddressInfo address) {
		this.mAddress = address;
	}
	/**
	 * get the serviceGroupCode of this network entity item.
	 * 
	 * @return serviceGroupCode
	 */
	public String getServiceGroupCode() {
		return mServiceGroupCode;
	}
	/**
	 * set the serviceGroupCode of this network entity item.
	 * @param serviceGroupCode
	 */
	public void setServiceGroupCode(String serviceGroupCode) {
		this.mServiceGroupCode = serviceGroupCode;
	}
	/**
	 * get the serviceTypeCode of this network entity item.
	 * 
	 * @return serviceTypeCode
	 */
	public String getServiceTypeCode() {
		return mServiceTypeCode;
	}
	/**
	 * set the serviceTypeCode of this network entity item.
	 * @param serviceTypeCode
	 */
	public void setServiceTypeCode(String serviceTypeCode) {
		this.mServiceTypeCode = serviceTypeCode;
	}
	/**
	 * get the specialtyCodeList of this network entity item.
	 * @return specialtyCodeList
	 */
	public ArrayList<String> getSpecialtyCodeList() {
		return mSpecialtyCodeList;
	}
	/**
	 * set the specialtyCodeList of this network entity item.
	 * @param specialtyCode
	 */
	public void setSpecialtyCodeList(ArrayList<String> specialtyCode) {
		this.mSpecialtyCodeList = specialtyCode;
	}
	/**
	 * get the operationType of this network entity item.
	 * @return operationType
	 */
	public OperationType getOperationType() {
		return mOperationType;
	}
	/**
	 * set the operationType of this network entity item.
	 * @param operationType
	 */
	public void setOperationType(OperationType operationType) {
		this.mOperationType = operationType;
	}

	/**
	 * "*" matches every entity. Otherwise this is a case-insensitive substring match on the name,
	 * for example "hosp" matches "City Hospital".
	 */
	public boolean containsName(String name) {
		boolean retValue = false;

		if (name.equals("*")) {
			retValue = true;
		} else {
			retValue = getName().getValue().toLowerCase()
					.contains(name.toLowerCase());
		}
		return retValue;

	}

	public boolean hasServiceGroupCode(String code) {
		boolean retValue = false;

		if (code.equals("*")) {
			retValue = true;
		} else {
			retValue = getServiceGroupCode().equals(code);
		}
		return retValue;
	}

	public boolean hasServiceTypeCode(String code) {

		boolean retValue = false;

		if (code.equals("*")) {
			retValue = true;
		} else {
			retValue = getServiceTypeCode().equals(code);
		}
		return retValue;

	}

	/**
	 * A single-element argument that contains "*" anywhere, for example "*" or "a*", matches
	 * everything. Otherwise the entity matches when it has at least one of the given codes. An
	 * empty argument, or an entity with no specialties, never matches.
	 */
	public boolean hasSpecialitiesCodes(ArrayList<String> specialityCodes) {
		boolean retValue = false;

		if (specialityCodes.size() == 1 && specialityCodes.get(0).contains("*")) {
			retValue = true;
		} else if (mSpecialtyCodeList != null) {
			for (int i = 0; i < specialityCodes.size(); i++) {
				if (mSpecialtyCodeList.contains(specialityCodes
						.get(i))) {
					retValue = true;
				}
			}
		}
		return retValue;
	}

	public enum OperationType {
		CREATE_OR_UPDATE, DELETE;

		/**
		 * 0 maps to CREATE_OR_UPDATE and 1 maps to DELETE. Any other id falls back to
		 * CREATE_OR_UPDATE.
		 */
		public static OperationType getOperationType(int id) {
			OperationType retValue = CREATE_OR_UPDATE;
			switch (id) {
			case 0:
				retValue = OperationType.CREATE_OR_UPDATE;
				break;
			case 1:
				retValue = OperationType.DELETE;
				break;
			}

			return retValue;

		}
	}

	/**
	 * Returns the entity code only when the name matches ignoring case, and an empty string
	 * otherwise (never null).
	 */
	public String getSpecialtyCodeByName(String name) {
		String retValue = "";
		if (mName.getValue().equalsIgnoreCase(name)) {
			retValue = mCode;
		}
		return retValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.model.base.BaseEntityImpl#getId()
	 */
	@Override
	public String getId() {
		return mCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.model.base.BaseEntityImpl#update
	 * (com.selvetor.android.myservices2.core.model.base.BaseEntity)
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		// The caller must pass a MedicalEntity, or a ClassCastException is thrown. Fields are
		// copied by reference, so the address and the specialty list are shared with
		// updatedEntity.
		MedicalEntity updatedMedicalEntity = (MedicalEntity) updatedEntity;
		this.mCode = updatedMedicalEntity.getCode();
		this.mName = updatedMedicalEntity.getName();
		this.mAddress = updatedMedicalEntity.getAddress();
		this.mServiceGroupCode = updatedMedicalEntity.getServiceGroupCode();
		this.mServiceTypeCode = updatedMedicalEntity.getServiceTypeCode();
		this.mSpecialtyCodeList = updatedMedicalEntity.getSpecialtyCodeList();
		this.mOperationType = updatedMedicalEntity.getOperationType();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.search.model.SearchResultItem#getSearchResultItemName()
	 */
	@Override
	public String getSearchResultItemName() {
		return this.getName().getValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.search.model.SearchResultItem#getSearchResultItemDescription()
	 */
	@Override
	public String getSearchResultItemDescription() {
		// Falls back to "N/A" when there is no address or no address description.
		return (this.getAddress() != null && this.getAddress()
				.getDescription() != null) ? this.getAddress().getDescription()
				.getValue() : "N/A";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.search.model.SearchResultItem#isMatchingSearchQuery
	 * (com.selvetor.android.myservices2.core.search.manager.SearchableContentManager
	 * , java.lang.String)
	 */
	@Override
	public boolean isMatchingSearchQuery(SearchableContentManager contentManager, String searchQuery) {
		// This runs in two stages: a cheap check on the entity's own name and address, then
		// lookups of the linked service type, city, governorate and specialty names in the stored
		// medical network. All comparisons are case-insensitive substring matches.
		boolean isMatchingQuery = false;
		
		//Checking if the medical entity name or address description matches the search query
		if (mName.getValue().toLowerCase().contains(searchQuery.toLowerCase())){
			isMatchingQuery = true;
		} else if (mAddress != null && mAddress.getDescription() != null && mAddress.getDescription().getValue().toLowerCase().contains(searchQuery.toLowerCase())){
			isMatchingQuery = true;
		}
		//Checking if the service type, specialities, city, or governorate which linked to medical entity matches the search query
		if (!isMatchingQuery) {
			// Retreiving the stored medical network object
			MedicalNetwork medicalNetwork = MyServices2Controller.getInstance()
					.getMyServices2Manager().getMedicalNetworkObject(null);

			
			// The service type, city and governorate are tested in order, and only the first one
			// found affects the result. The specialties are checked only when none of those three
			// is found.
			ServiceTypeInfo serviceType = medicalNetwork.getServiceTypeByCode(this.getServiceTypeCode());
			RegionInfo city = null;
			if (this.getAddress() != null && this.getAddress().getCityCode()!= null){
				city = medicalNetwork.getCityByCode(this.getAddress().getCityCode());
			}
			RegionInfo governrate = null;
			if (this.getAddress() != null && this.getAddress().getGovernorateCode() != null){
				governrate = medicalNetwork.getGovernorateByCode(this.getAddress().getGovernorateCode());
			}
			ArrayList<String> specialities = this.getSpecialtyCodeList();
			if (serviceType != null && serviceType.getName().getValue().toLowerCase().contains(searchQuery.toLowerCase())){
				isMatchingQuery = true;
			} else if (city != null && city.getName().getValue().toLowerCase().contains(searchQuery.toLowerCase())){
				isMatchingQuery = true;					
			} else if (governrate != null && governrate.getName().getValue().toLowerCase().contains(searchQuery.toLowerCase())){
				isMatchingQuery = true;					
			} else if (specialities != null){
				for (int i = 0; i < specialities.size(); i++){
					SpecialtyInfo speciality = medicalNetwork.getSpecialtyByCode(specialities.get(i));
					if (speciality != null && speciality.getName().getValue().toLowerCase().contains(searchQuery.toLowerCase())){
						isMatchingQuery = true;
						break;
					}
				}
			}
		}
		
		return isMatchingQuery;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.search.model.SearchResultItem#isSearchOnServer()
	 */
	@Override
	public boolean isSearchOnServer() {
		return false;
	}

	/**
	 * DEVICE shares the same plain-text body as SMS. Any other option returns null.
	 */
	@Override
	public SharingContent getSharableContent(
			SharingMethod.SharingMethodEnum shareOption) {
		SharingContent sharingContent = null;
		switch (shareOption) {
		case EMAIL:
			sharingContent = getShareByEmailString();
			break;
		case DEVICE:
		case SMS:
			sharingContent = getShareBySmsString();
			break;
		default:
			break;
		}
		return sharingContent;
	}

	/**
	 * Builds a plain-text body with the parts in this order: name, specialties, address,
	 * telephones, each ending with "\n". Empty parts are left out entirely.
	 */
	public SharingContent getShareBySmsString() {
		SharingContent sharingContent = new SharingContent();
		StringBuilder bodyText = new StringBuilder();
		String name = "";
		if (this.getName() != null) {
			name += this.getName().getValue() + "\n";
		}
		String address = "";
		String specialtyString = "";
		String telephone = "";
		if (this.getAddress() != null) {
			if (this.getAddress().getDescription() != null
					&& this.getAddress().getDescription().getValue() != null) {
				address = this.getAddress().getDescription().getValue();
			}
			if (this.getAddress().getTelephone1() != null) {
				telephone = this.getAddress().getTelephone1();
			}
			if (this.getAddress().getTelephone2() != null) {
				// The second telephone is prefixed with a separator only when a first telephone
				// exists. For example, "111" and "222" become "111\n222".
				telephone += (telephone.equals("") ? this.getAddress()
						.getTelephone2() : "\n"
						+ this.getAddress().getTelephone2());
			}
		}
		if (this.getSpecialtyCodeList() != null) {
			// Retreiving the stored medical network object
			MedicalNetwork medicalNetwork = MyServices2Controller.getInstance()
					.getMyServices2Manager().getMedicalNetworkObject(null);
			for (int i = 0; i < this.getSpecialtyCodeList().size(); i++) {
				SpecialtyInfo specialtyInfo = medicalNetwork
						.getSpecialtyByCode(this.getSpecialtyCodeList().get(i));
				// A code that does not resolve in the stored network is left out.
				if (specialtyInfo != null) {
					specialtyString += specialtyInfo.getName().getValue() + "\n";
				}
			}
		}
		address = address.equals("") ? "" : address + "\n";
		telephone = telephone.equals("") ? "" : telephone + "\n";
		bodyText.append(name).append(specialtyString).append(address)
				.append(telephone);
		sharingContent.setBody(bodyText.toString());
		return sharingContent;
	}

	/**
	 * The name becomes the title and is not repeated in the body. The body uses "<br/>" as its
	 * separator.
	 */
	public SharingContent getShareByEmailString() {
		SharingContent sharingContent = new SharingContent();
		String name = "";
		if (this.getName() != null) {
			name = this.getName().getValue();
		}
		sharingContent.setTitle(name);
		StringBuilder bodyText = new StringBuilder();
		String address = "";
		String specialtyString = "";
		String telephone = "";
		if (this.getAddress() != null) {
			if (this.getAddress().getDescription() != null
					&& this.getAddress().getDescription().getValue() != null) {
				address = this.getAddress().getDescription().getValue();
			}
			if (this.getAddress().getTelephone1() != null) {
				telephone = this.getAddress().getTelephone1();
			}
			if (this.getAddress().getTelephone2() != null) {
				telephone += (telephone.equals("") ? this.getAddress()
						.getTelephone2() : "<br/>"
						+ this.getAddress().getTelephone2());
			}
		}
		if (this.getSpecialtyCodeList() != null) {
			// Retreiving the stored medical network object
			MedicalNetwork medicalNetwork = MyServices2Controller.getInstance()
					.getMyServices2Manager().getMedicalNetworkObject(null);
			for (int i = 0; i < this.getSpecialtyCodeList().size(); i++) {
				SpecialtyInfo specialtyInfo = medicalNetwork
						.getSpecialtyByCode(this.getSpecialtyCodeList().get(i));
				if (specialtyInfo != null) {
					specialtyString += specialtyInfo.getName().getValue()
							+ "<br/>";
				}
			}
		}
		// Unlike the SMS body, "<br/>" is always inserted between address and telephones, even
		// when the address is empty.
		bodyText.append(specialtyString).append(address).append("<br/>").append(telephone);
		sharingContent.setBody(bodyText.toString());
		return sharingContent;
	}

	@Override
	public Hashtable getSearchResultItemMetaData() {
		// metaData is transient, so it is recreated lazily after deserialization.
		if (metaData == null) {
			metaData = new Hashtable();
		}
		return metaData;
	}
}
