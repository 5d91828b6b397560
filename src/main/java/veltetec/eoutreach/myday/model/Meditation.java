/*
 * Holds one meditation text read from JSON and exposes it for sharing and search. initMeditation
 * reads only id and content, so day title and day order come only from their setters, and the day
 * title becomes the share title. Every sharing method listed in getSharableContent yields the same
 * plain body built from the content.
 */
package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Meditation extends BaseEntityImpl implements Serializable, SharableItem{
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mContent;
	private String mDayTitle;
	private int mDayOrder;

	/**
	 * Returns null instead of throwing when initMeditation raises a JSONException; it returns a
	 * new object and leaves the receiver unchanged.
	 */
	public Meditation allocMeditation(JSONObject jsonObject) {
		Meditation retObject = null;
		try {
			retObject = initMeditation(jsonObject);
		} catch (JSONException e) {
			Log.i("Info","Meditation : allocMeditation");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	/**
	 * A missing or JSON-null id or content leaves that field null.
	 */
	public static Meditation initMeditation(JSONObject jsonObject) throws JSONException{
		Meditation retObject = new Meditation();

		if (!jsonObject.isNull("id")) {
			retObject.mId = jsonObject.getString("id");
		}

		if (!jsonObject.isNull("content")) {
			retObject.mContent = jsonObject.getString("content");
		}

		return retObject;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public void setId(String mId) {
		this.mId = mId;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getDayTitle() {
		return mDayTitle;
	}

	public void setDayTitle(String mDayTitle) {
		this.mDayTitle = mDayTitle;
	}

	public int getDayOrder() {
		return mDayOrder;
	}

	public void setDayOrder(int mDayOrder) {
		this.mDayOrder = mDayOrder;
	}

	@Override
	public boolean update(BaseEntity updatedEntity) {
		Meditation updatedObject = (Meditation) updatedEntity;
		mId = updatedObject.getId();
		mContent = updatedObject.getContent();
		return true;
	}

	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		SharingContent sharingContent = null;
		
		// All five listed methods share one format; any other value falls to the default and
		// returns null.
		switch (shareOption) {
		case SMS:
		case TWITTER:
		case EMAIL:
		case FACEBOOK:
		case DEVICE:
		
			sharingContent = getSharingString();
			break;
		default:
			break;
		}
		
		return sharingContent;
	}
	
	/**
	 * The body is the content alone, or empty when content is null or empty. The title is the day
	 * title, which stays null unless setDayTitle was called.
	 */
	public SharingContent getSharingString() {
		SharingContent content = new SharingContent();
		StringBuilder data = new StringBuilder();
		if (!MyServices2Utils.isEmpty(mContent)) {
			data.append(mContent);
		}
		
		content.setTitle(mDayTitle);
		content.setBody(data.toString());
		
		return content;
	}

	/**
	 * Case-insensitive substring search over the content only; a null content never matches.
	 */
	public boolean isMatchSearchQuery(String searchQuery) {
		String finalSearchQuery = searchQuery.toLowerCase();
		return mContent != null && mContent.toLowerCase().indexOf(finalSearchQuery) != -1;
	}
}
