/*
 * A list of transportation entities built from a JSON array and stamped with a data revision and
 * the time it was built. The entity class passed in chooses the parser for each array element.
 * update takes the revision and timestamp from the newer list, then lets the base list merge the
 * entries.
 */
package com.selvetor.android.myservices2.transportation.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportationsBaseEntityList<T extends BaseEntityImpl> extends BaseEntityList implements Serializable {
    private static final long serialVersionUID = 1961416728373413963L;
    private int mRevision;
    private Date mLastUpdateTime;
    private final Class<T> listClass;

    public TransportationsBaseEntityList(JSONArray jsonArray, int dataVersion, Class<T> entityClass) throws JSONException {
        super();
        this.listClass = entityClass;
        this.mRevision = dataVersion;

        // A null array leaves the list empty and mLastUpdateTime null.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entityJSON = jsonArray.getJSONObject(i);
                BaseEntityImpl entity = null;
                // Only TransportationRoute and TransportationRound are parsed; for any other
                // class, and for any element whose parser returns null, nothing is added.
                if (listClass.equals(TransportationRoute.class)) {
                    entity = TransportationRoute.parseRoute(entityJSON);
                } else if (listClass.equals(TransportationRound.class)) {
                    entity = TransportationRound.parseRound(entityJSON);
                }

                if (entity != null) {
                    addEntity(entity);
                }
            }
            // Stamped only after every element parsed; a JSONException partway through aborts
            // construction, so no partial list is returned.
            this.mLastUpdateTime = new Date();
        }
    }

    public int getRevesion() {
        return mRevision;
    }

    public void setRevision(int mRevesion) {
        this.mRevision = mRevesion;
    }

    public Date getLastUpdateTime() {
        return mLastUpdateTime;
    }

    @Override
    public boolean update(BaseEntityList updatedEntity) {
        // The cast requires another TransportationsBaseEntityList. Revision and timestamp are
        // overwritten before the base update merges the entities, and the base result is returned.
        TransportationsBaseEntityList<T> newEntity = (TransportationsBaseEntityList<T>) updatedEntity;
        this.mRevision = newEntity.getRevesion();
        this.mLastUpdateTime = newEntity.getLastUpdateTime();
        return super.update(updatedEntity);
    }
}
