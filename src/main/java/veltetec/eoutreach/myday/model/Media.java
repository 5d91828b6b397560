/*
 * Holds one media entry read from a JSON object and turns it into share text and search matches.
 * initMedia copies each present, non-null key into its field, maps the numeric type through
 * MediaType.getMediaType and builds the thumbnail from a nested object, while allocMedia wraps it
 * and returns null when parsing throws. getSharableContent picks one of three formatters by
 * sharing method, and each formatter builds a body from whichever of title, description and link
 * are non-empty. Day title and day order are not read from JSON and are set only through their
 * setters.
 */
package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.ImageDetails;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Media extends BaseEntityImpl implements Serializable,
		SharableItem {

	private static final long serialVersionUID = 1L;

	private String mId;
	private String mTitle;
	private String mLink;
	private MediaType mMediaType;
	private String mDescription;
	private ImageDetails mThumbnail;
	private int mDayOrder;
	private String mDayTitle;

	/**
	 * Maps the numeric type codes 0, 1 and 2 to image, audio and video.
	 */
	public enum MediaType{
		IMAGE,
		AUDIO,
		VIDEO;

		/**
		 * Any code outside 0 to 2, such as 7 or -1, falls to the default and yields IMAGE, so this
		 * never returns null.
		 */
		public static MediaType getMediaType(int mediaTypeId){
			MediaType type = IMAGE;
			switch (mediaTypeId) {
			case 0:
				type = IMAGE;
				break;
			case 1:
				type = AUDIO;
				break;
			case 2:
				type = VIDEO;
				break;
			default:
				type = IMAGE;
				break;
			}
			return type;
		}
	}

	/**
	 * Returns null instead of throwing when initMedia raises a JSONException; the result is a new
	 * object, and the instance this is called on is not filled in.
	 */
	public Media allocMedia(JSONObject jsonObject) {
		Media retObject = null;
		try {
			retObject = initMedia(jsonObject);
		} catch (JSONException e) {
			Log.i("Info","Media : allocMedia");
			e.printStackTrace();
			retObject = null;
			System.gc();
		}
		return retObject;
	}

	/**
	 * isNull is true for both an absent key and a JSON null, so either case leaves the matching
	 * field null; mMediaType in particular stays null when type is missing rather than becoming
	 * IMAGE.
	 */
	public static Media initMedia(JSONObject jsonObject) throws JSONException{
		Media retObject = new Media();

		if (!jsonObject.isNull("id")) {
			retObject.mId = jsonObject.getString("id");
		}

		if (!jsonObject.isNull("title")) {
			retObject.mTitle = jsonObject.getString("title");
		}

		if (!jsonObject.isNull("link")) {
			retObject.mLink = jsonObject.getString("link");
		}

		if (!jsonObject.isNull("type")) {
			// getInt also accepts a numeric string, so a type of "2" maps to VIDEO just like the
			// number 2.
			int mediaType = jsonObject.getInt("type");
			retObject.mMediaType = MediaType.getMediaType(mediaType);
		}

		if (!jsonObject.isNull("description")) {
			retObject.mDescription = jsonObject.getString("description");
		}

		// getJSONObject throws if thumbnail is present but not an object, which ends the whole
		// parse with a JSONException.
		if (!jsonObject.isNull("thumbnail")) {
			JSONObject thumbnailJSON = jsonObject.getJSONObject("thumbnail");
			retObject.mThumbnail = new ImageDetails(thumbnailJSON);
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

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String mLink) {
		this.mLink = mLink;
	}

	public MediaType getMediaType() {
		return mMediaType;
	}

	public void setMediaType(MediaType mMediaType) {
		this.mMediaType = mMediaType;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public ImageDetails getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(ImageDetails mThumbnail) {
		this.mThumbnail = mThumbnail;
	}

	@Override
	public boolean update(BaseEntity updatedEntity) {
		Media updatedObject = (Media) updatedEntity;
		mId = updatedObject.getId();
		mTitle = updatedObject.getTitle();
		mLink = updatedObject.getLink();
		mMediaType = updatedObject.getMediaType();
		mDescription = updatedObject.getDescription();
		return true;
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
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {
		SharingContent sharingContent = null;

		// SMS, Twitter and device sharing use the same plain-text format; any other method falls
		// to the default and yields null, so callers must handle a null result.
		switch (shareOption) {
		case SMS:
		case TWITTER:
		case DEVICE:
			sharingContent = getShareBySMSAndTwitterString();
			break;
		case EMAIL:
			sharingContent = getShareByEmailString();
			break;
		case FACEBOOK:
			sharingContent = getShareByFacebookString();
			break;
		default:
			break;
		}
		return sharingContent;
	}

	/**
	 * Example: title Sunrise and link L give a body of "Sunrise", two newlines, then L; with no
	 * title the body is just the link, and with neither it is empty. The description is not used
	 * here.
	 */
	public SharingContent getShareBySMSAndTwitterString() {
		SharingContent content = new SharingContent();

		StringBuilder data = new StringBuilder();

		if(!MyServices2Utils.isEmpty(mTitle)){
			data.append("\"")
			.append(mTitle)
			.append("\"")
			.append("\n\n");
		}

		if(!MyServices2Utils.isEmpty(mLink)){
			data.append(mLink);
		}

		content.setTitle(mTitle);
		content.setBody(data.toString());

		return content;
	}

	/**
	 * Only the description goes into the body, followed by one newline; the link is passed
	 * separately through setLink, and title and link are set even when null.
	 */
	public SharingContent getShareByFacebookString() {
		SharingContent content = new SharingContent();
		StringBuilder data = new StringBuilder();

		if (!MyServices2Utils.isEmpty(mDescription)) {
			data.append(mDescription).append('\n');
		}

		content.setTitle(mTitle);
		content.setBody(data.toString());
		content.setLink(mLink);

		return content;
	}

	/**
	 * Builds an HTML body: the quoted title and two br tags, then the description and one br tag,
	 * then the link, each part only when non-empty.
	 */
	public SharingContent getShareByEmailString() {
		SharingContent content = new SharingContent();
		StringBuilder data = new StringBuilder();

		if(!MyServices2Utils.isEmpty(mTitle)){
			data.append("\"").append(mTitle).append("\"").append("<br /><br />");
		}

		if(!MyServices2Utils.isEmpty(mDescription)){
			data.append(mDescription).append("<br />");
		}

		if (!MyServices2Utils.isEmpty(mLink)) {
			data.append(mLink);
		}

		content.setTitle(mTitle);
		content.setBody(data.toString());

		return content;
	}

	/**
	 * Case-insensitive substring test on title or description. An empty query matches any item
	 * with a non-null title or description, because indexOf of an empty string is 0.
	 */
	public boolean isMatchSearchQuery(String searchQuery) {
		String finalSearchQuery = searchQuery.toLowerCase();
		return (mTitle != null && mTitle.toLowerCase().indexOf(finalSearchQuery) != -1)
				|| (mDescription != null && mDescription.toLowerCase().indexOf(finalSearchQuery) != -1);
	}

}
