/*
 * Tracks the delivery state of one message and converts between the integer codes used in JSON and
 * an enum. A status is either read from JSON or created locally from a message id and a date.
 * Setting the status to READ or DELIVERED raises a flag that stays up until resetStatusChanged is
 * called. The object can be written back as JSON with the date in either a device form or a server
 * form.
 */
package com.selvetor.android.myservices2.notifications.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStatus extends BaseEntityImpl {

	
	public enum MessageStatusEnum{
		PENDING,
		SENT,
		DELIVERED,
		READ;
		
		/**
		 * Codes 0, 1, 3 and 4 map to PENDING, SENT, DELIVERED and READ. Any other code, including
		 * 2, falls back to DELIVERED, so reading 2 and writing it back gives 3.
		 */
		public static MessageStatusEnum getMessageStatus(int messageStatus){
			switch (messageStatus) {
			case 0:
				return PENDING;
				
			case 1:
				return SENT;
				
			case 3:
				return DELIVERED;
				
			case 4:
				return READ;

			default:
				return DELIVERED;
			}
		}
		
		/**
		 * Reverse of the mapping above: each of the four constants returns its own code from
		 * inside the switch.
		 */
		public static int getMessageStatus(MessageStatusEnum messageStatus){
			switch (messageStatus) {
			case DELIVERED:
				return 3;
				
			case PENDING:
				return 0;
				
			case READ:
				return 4;
				
			case SENT:
				return 1;
			}
			return 2;
		}
	}
	
	private static final long serialVersionUID = 1L;

	private String mDestinationSubId;
	
	private MessageStatusEnum mStatus;
	
	private DateLocalized mLastChangedDate;
	
	private boolean mStatusChanged;
	
	/**
	 * Stores the date both as a Date and as a fourteen-digit yyyyMMddHHmmss string. The status
	 * goes through setStatus, so READ or DELIVERED raises the changed flag immediately.
	 */
	public MessageStatus(String messageId, MessageStatusEnum messageStatus, Date date){
		mId = messageId;
		mLastChangedDate = new DateLocalized();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		mLastChangedDate.setValue(date);
		mLastChangedDate.setDateLocalized(sdf.format(date));
		setStatus(messageStatus);
	}
	
	public MessageStatus(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		if(!jsonObject.isNull("destination_sub_id"))
			mDestinationSubId = jsonObject.getString("destination_sub_id");
		
		int status = jsonObject.getInt("status");
		// Assigned directly rather than through setStatus, so a status loaded from JSON leaves the
		// changed flag false.
		mStatus = MessageStatusEnum.getMessageStatus(status);

		mLastChangedDate = DateLocalized.parseDateLocalized(jsonObject.
				getJSONObject("date"), "yyyyMMddHHmmss");
		
	}

	/**
	 * Get destination sub Id
	 * @return
	 */
	public String getDestinationSubId() {
		return mDestinationSubId;
	}

	/**
	 * Set destination sub Id
	 * @param destinationSubId
	 */
	public void setDestinationSubId(String destinationSubId) {
		this.mDestinationSubId = destinationSubId;
	}

	/**
	 * Get message status
	 * @return
	 */
	public MessageStatusEnum getStatus() {
		return mStatus;
	}

	/**
	 * Set message status
	 * @param status
	 */
	public void setStatus(MessageStatusEnum status) {
		// The flag is only raised here, never lowered. Setting PENDING or SENT leaves an earlier
		// true value in place.
		if(status == MessageStatusEnum.READ || status == MessageStatusEnum.DELIVERED){
			mStatusChanged = true;
		}
		this.mStatus = status;
	}

	/**
	 * Get last changed date
	 * @return
	 */
	public DateLocalized getLastChangedDate() {
		return mLastChangedDate;
	}

	/**
	 * Set last change date
	 * @param lastChangedDate
	 */
	public void setLastChangedDate(Date lastChangedDate) {
		mLastChangedDate = new DateLocalized();
		mLastChangedDate.setValue(lastChangedDate);
		// Unlike the constructor, this display string uses day, abbreviated month name, hours and
		// minutes, formatted for the US locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm", Locale.US);
		mLastChangedDate.setDateLocalized(sdf.format(lastChangedDate));
	}

	public void resetStatusChanged(){
		mStatusChanged = false;
	}
	
	public boolean isStatusChanged(){
		return mStatusChanged;
	}
	
	public JSONObject getMessageStatusJSON(boolean forDevice) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("message_id", mId);
		jo.put("status", MessageStatusEnum.getMessageStatus(mStatus));
		
		// forDevice writes the raw Date through DateUtils with a time zone. Otherwise the stored
		// DateLocalized is written with the fourteen-digit pattern.
		if(forDevice){
			jo.put("date", DateUtils.getLocalizedDateJSONWithTimeZone(mLastChangedDate.getValue()));
		}
		else{
			jo.put("date", DateLocalized.getLocalizedDataJSON(mLastChangedDate, "yyyyMMddHHmmss"));
		}
		return jo;
	}
	
	@Override
	public boolean update(BaseEntity updatedEntity) {
		return false;
	}
}
