/*
 * Pairs a note's text with the id of the day it belongs to, parsed from a JSON object that has
 * "my_day_id" and "note" keys.
 */
package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNote extends BaseEntityImpl implements Serializable {

	private static final long serialVersionUID = 4243951032396864453L;
	
	private String mMydayID;
	private String mNote;
	
	/**
	 * Unlike the other entities, both keys are required here: getString throws when either is
	 * missing or null. That exception is logged and turned into a null return.
	 */
	public static  UserNote createNewInstance(JSONObject json) {

		UserNote retObj = new UserNote();
		
		try {
			retObj.initUserNoteEntity(json);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("Info", "UserNote : createNewInstance");
			retObj = null;
			System.gc();
		}
		
		return retObj;
	}

	private void initUserNoteEntity(JSONObject json) throws JSONException {
		
		this.mMydayID = json.getString("my_day_id");
		this.mNote = json.getString("note");
		
	}
	
	/**
	 * Copies both fields from the argument, which must be a UserNote or the cast fails. Always
	 * returns true.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {
		
		UserNote updatedObject = (UserNote)updatedEntity;
		
		this.mMydayID = updatedObject.getMydayID();
		this.mNote = updatedObject.getNote();
		
		return true;
	}
	
	public void setMydayID(String mydayID) {
		this.mMydayID = mydayID;
	}
	public String getMydayID() {
		return mMydayID;
	}
	
	public void setNote(String note) {
		this.mNote = note;
	}
	public String getNote() {
		return mNote;
	}
	
	
}
