package com.selvetor.android.myservices2.core.model.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonSerializationContext;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class BaseEntityList
 */
public class BaseEntityList implements Serializable {

	private static final long serialVersionUID = 1L;

    protected ArrayList<BaseEntity> mEntityList = new ArrayList<BaseEntity>();

	public BaseEntityList() {
    }
	
	/**
	 * This constructor creates a new BaseEntityList from jsonarray and the Class of entity element
	 * @param json jsonarray to be parsed
	 * @param clz Class of entity
	 * @throws Exception
	 */
    public BaseEntityList(JSONArray json, Class<? extends BaseEntity> clz) throws Exception {

        this();

		for (int i = 0; i < json.length(); i++) {
			// Each element class needs a public constructor taking a JSONObject; otherwise
			// NoSuchMethodException is thrown. Any exception stops the whole list.
			Constructor<?> constructor = clz.getConstructor(JSONObject.class);
			BaseEntity object = (BaseEntity) constructor.newInstance(json.getJSONObject(i));

			addEntity(object);
		}

	}


    /**
     * This constructor creates a new BaseEntityList from JsonArray and the Class of entity element.
     *
     * @param json JsonArray to be parsed
     * @param clz Class of entity
     * @param context Json Deserializer
     */
    public BaseEntityList(JsonArray json, Class<? extends BaseEntity> clz, JsonDeserializationContext context) {

        this();

        for (int i = 0; i < json.size(); i++) {
            BaseEntity object = (BaseEntity) context.deserialize(json.get(i), clz);

            addEntity(object);
        }
    }


    /**
	 * Gets the values.
	 * 
	 * @return the values
	 */
    public ArrayList<? extends BaseEntity> getEntities() {
		return mEntityList;
	}

	/**
	 * Adds the entity if it is not already in the list.
	 * 
	 * @param newObject
	 *            the new object
	 */

    public void addEntity(BaseEntity newObject) {
		// Duplicates are judged with equals, which is identity unless the entity overrides it;
		// this is a linear scan, so adding n items costs O(n²).
		for (int i = 0; i < mEntityList.size(); i++) {
			BaseEntity oldObject = mEntityList.get(i);
			if (oldObject.equals(newObject)) {
				return;
			}
		}
        mEntityList.add(newObject);
	}
	
	/**
	 * This method search for an entity with given id
	 * @param id
	 * @return 
	 */
    public BaseEntity getEntityById(String id){
        BaseEntity baseEntity;
		
        for (int i = 0; i < mEntityList.size(); i++) {
            baseEntity = mEntityList.get(i);

            // Throws NullPointerException if any stored entity has a null id. Returns only the
            // first match.
            if(baseEntity.getId().equals(id)) {

                return baseEntity;
            }
		}
		return null;		
	}

    /**
     * This method removes the object with specific id. If the id is not found it will return null.
     * @param id The ID of the object you want to delete.
     * @return if the returned object is null then it wasn't found.
     */
    public BaseEntity removeEntityById(String id){
        BaseEntity deletedObject = null;

        for(BaseEntity baseEntity: mEntityList){

            if(baseEntity.getId().equals(id)){
                deletedObject = baseEntity;
                break;
            }
        }
        if(deletedObject != null) {
            // Only the first entity with this id is removed.
            mEntityList.remove(deletedObject);
        }
        return deletedObject;
    }


	/**
	 * Determine if Entity is already inside the list or not.
	 * 
	 * @param id
	 *            the id
	 * @return true, if successful
	 */
	public boolean contains(String id) {
		for (int i = 0; i < mEntityList.size(); i++) {
            BaseEntity oldObject = mEntityList.get(i);
			if (oldObject.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine if object already inside the list or not.
	 * 
	 * @param newObject
	 *            the new object
	 * @return true, if successful
	 */
	public boolean contains(BaseEntityImpl newObject) {
		return contains(newObject.getId());
	}

	/**
	 * Updates the list with the entities of the given list
	 * 
	 * @param entityList
	 *            the updated list
	 * @return true, if successful
	 */
    public boolean update(BaseEntityList entityList) {
        // Entries are applied in order. DELETE removes by id, an existing id is merged in place,
        // and an unknown id is appended directly without the equals check of addEntity. Always
        // returns true.
        ArrayList<? extends BaseEntity> entities = entityList.getEntities();

        for (BaseEntity entity: entities){
            if(entity.getOperation() == BaseEntityImpl.OperationType.DELETE){
                removeEntityById(entity.getId());
            }
            else{
                BaseEntity eEntity = getEntityById(entity.getId());

                if(eEntity != null){
                    eEntity.update(entity);
                }
                else{
                    mEntityList.add(entity);
                }
            }
        }
        return true;
	}

    /**
     * This method converts the list to a Json array
     * @return
     */
    public JsonArray toJson(JsonSerializationContext context){

        JsonArray baseContent = new JsonArray();

        for (BaseEntity entity : mEntityList){
            baseContent.add(context.serialize(entity));
		}
		return baseContent;
	}
	
}
