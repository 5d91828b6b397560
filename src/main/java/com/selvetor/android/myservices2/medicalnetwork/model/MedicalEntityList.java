package com.selvetor.android.myservices2.medicalnetwork.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * list of <code>{@link MedicalEntity}</code> component.
 * 
 * 
 */

public class MedicalEntityList extends BaseEntityList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mRevision;

	/**
	 * Factory method used to create <code>{@link MedicalEntityList}</code>
	 * 
	 * @param jsonObject
	 *            : the <code>JSONObject<code> that contains all Medical Entity List data.
	 * @return : return <code>{@link MedicalEntityList}</code> object.
	 */
	public MedicalEntityList allocMedicalEntities(JSONObject jsonObject) {
		// Returns null only when a whole list fails to parse. An entity that fails on its own is
		// added as null.
		MedicalEntityList retObject = null;
		try {
			retObject = MedicalEntityList.initMedicalEntities(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "MedicalEntityList : allocMedicalEntities");
			e.printStackTrace();
			System.gc();
		}

		return retObject;

	}

	/**
	 * Factory method used to init <code>{@link MedicalEntityList}</code>
	 * 
	 * @param jsonObject
	 *            : the <code>JSONObject<code> that contains all Medical Entity List data.
	 * @return : return <code>{@link MedicalEntityList}</code> object.
	 * @throws JSONException : throw exception if <code>json</code> format is wrong.
	 */
	public static MedicalEntityList initMedicalEntities(JSONObject jsonObject)
			throws JSONException {
		// Both keys are optional. A missing revision stays 0 and a missing list yields an empty
		// MedicalEntityList.
		MedicalEntityList retObject = new MedicalEntityList();
		if (jsonObject.isNull("medical_entities_revision")==false){
			retObject.mRevision = jsonObject
					.getInt("medical_entities_revision");
		}
		if (jsonObject.isNull("medical_entity_list")==false){
			JSONArray medicalEntityList = jsonObject
					.getJSONArray("medical_entity_list");
			if (medicalEntityList != null) {
				for (int i = 0; i < medicalEntityList.length(); i++) {
					JSONObject medicalEntityJSON = medicalEntityList
							.getJSONObject(i);
					MedicalEntity medicalEntity = new MedicalEntity()
							.allocMedicalEntity(medicalEntityJSON);
					// allocMedicalEntity can return null, so null entries may be added here.
					retObject.addMedicalEntity(medicalEntity);
				}

			}
		}
		return retObject;

	}

	/**
	 * Add medical entity in <code>{@link MedicalEntityList}</code>
	 * 
	 * @param medicalEntity: {@link MedicalEntity} object.
	 */
	public void addMedicalEntity(MedicalEntity medicalEntity) {
		this.addEntity(medicalEntity);
	}

	/**
	 * get entities by service group code.
	 * 
	 * @param entities: the list of entities.
	 * @param serviceGroupCode : service Group code.
	 * @return <code>Vector</code> of {@link MedicalEntity} objects.
	 */
	public Vector<BaseEntityImpl> getMedicalEntityListByServiceGroupCode(
			Vector<BaseEntityImpl> entities, String serviceGroupCode) {

		Log.i("Info", "getMedicalEntityListByServiceGroupCode");
		Vector<BaseEntityImpl> retList = null;
		
		// This dereferences entities before the null check below, so a null argument throws here.
		Log.i("Info", "mMedicalEntityList : " + entities.size());
		Log.i("Info", serviceGroupCode);
		if (entities != null) {
			for (int i = 0; i < entities.size(); i++) {
				{
					// Every element must be a MedicalEntity with a non-null service group code.
					// The match is exact and case-sensitive.
					if (((MedicalEntity) entities.elementAt(i))
							.getServiceGroupCode().equals(serviceGroupCode)) {
						if (retList == null) {
							retList = new Vector<BaseEntityImpl>();
						}
						retList.add(entities.elementAt(i));
					}
				}
			}
			return retList;
		}
		return retList;
	}
	/**
	 * get the revision of this entity list.
	 * 
	 * @return revision 
	 */
	public int getRevision() {
		return mRevision;
	}
	/**
	 * set the revision of this entity list.
	 * 
	 * @param revision
	 */
	public void setRevision(int revision) {
		this.mRevision = revision;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selvetor.android.myservices2.core.model.base.BaseEntityList#update (com
	 * .selvetor.android.myservices2.core.model.base.BaseEntityList)
	 */
	@Override
	public boolean update(BaseEntityList updatedList) {
		// The revision is copied before the base list merge. The argument must be a
		// MedicalEntityList, or a ClassCastException is thrown.
		this.mRevision = ((MedicalEntityList) updatedList).getRevision();
		return super.update(updatedList);
	}
}
