package com.selvetor.android.myservices2.tip.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds application archived tip details
 * 
 */
public class ArchivedTip implements Serializable {

	private static final long serialVersionUID = 6710709687367998722L;
	private ArrayList<Tip> mArchivedTipList;	
	private Date mLastUpdateDate;
	private TipDisplayStrategy mDisplayStrategy;


	public ArrayList<Tip> getArchivedTipList() {
		return mArchivedTipList;
	}

	public Date getLastUpdateDate() {
		return mLastUpdateDate;
	}

	public void setArchivedTipList(ArrayList<Tip> archivedTipList) {
		mArchivedTipList = archivedTipList;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		mLastUpdateDate = lastUpdateDate;
	}
	
	public TipDisplayStrategy getDisplayStrategy() {
		return mDisplayStrategy;
	}

	public void setDisplayStrategy(TipDisplayStrategy displayStrategy) {
		mDisplayStrategy = displayStrategy;
	}
	
    /**
     * This method is responsible for parsing received json response 
     *
     * @param tipJsonArray json array of tips
     * @return an instance of ArchivedTip, or null if the array is null
     * @throws org.json.JSONException
     */
	public static ArchivedTip parse(JSONArray tipJsonArray) throws JSONException {
		// Stays null when the array is null, so callers must check for null rather than an empty
		// list.
		ArchivedTip archivedTip = null;
		if (tipJsonArray != null) {
			ArrayList<Tip> tipAarrayList = new ArrayList<>();
			// A non-object element, or a tip missing a required field, throws JSONException and
			// the whole archive is discarded.
			for(int i =0; i< tipJsonArray.length(); i++){
				JSONObject tipJsonObject = tipJsonArray.getJSONObject(i);
				Tip tip = new Tip();
				tip.parse(tipJsonObject);
				tipAarrayList.add(tip);
			}
			// Only the list is filled in here; the update date and display strategy are left null
			// for the caller to set.
			archivedTip = new ArchivedTip();
			archivedTip.setArchivedTipList(tipAarrayList);
		}
		return archivedTip;
	}

}
