package com.selvetor.android.myservices2.core.model.entity.content;

import android.content.Context;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.ExpressionInfo;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Service extends from BaseContent to be one of available
 * content types
 * <p>
 * @see BaseContent
 */
public class ServiceContent extends BaseContent implements Serializable, SharableItem {
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The alias. */
	private String mAlias;
	
	/** The service type. */
	private ServiceType mType;
	
	/** The order */
	private int mOrder;
	
	/** The allow edit. */
	private boolean mAllowEdit;

	/** The shortcut */
	private boolean mShortcut;

	/** The Expression Prompt*/
	private LocalizedString mExpressionsPrompt;
	
	/** The service Expressions list. */
	private ArrayList<ExpressionInfo> mExpressions;


	/**
	 * Instantiates a new service using Json object.
	 * @param jsonObject the json object
	 * @throws JSONException the JSON exception
	 */
    public ServiceContent(JSONObject jsonObject) throws JSONException {
        // Required keys ("alias", "type", "allow_edit", "shortcut", "expressions_prompt",
        // "expressions") are read with the strict getters, so a missing key throws JSONException
        // and no object is built.
        super(jsonObject);
		this.mAlias = jsonObject.getString("alias");
		// Any type code outside 0 to 3 falls back to CONTACT in ServiceType.getType, so an unknown
		// server value never fails the parse.
		int type = jsonObject.getInt("type");
		this.mType = ServiceType.getType(type);
		
		// "order" is optional; when absent or JSON null the field keeps the int default of 0.
		if (!jsonObject.isNull("order")) {
			this.mOrder = jsonObject.getInt("order");
		}
		
		this.mAllowEdit = jsonObject.getBoolean("allow_edit");
		this.mShortcut = jsonObject.getBoolean("shortcut");
		this.mExpressionsPrompt = LocalizedString.loadLocalizedStringObject(jsonObject.getJSONObject("expressions_prompt"));

		// expressions list
		JSONArray serviceExpressions = jsonObject.getJSONArray("expressions");
		// Capacity matches the array size and elements are added by index in array order, so the
		// list keeps the server's ordering of expressions; an empty array gives an empty list, not
		// null.
		this.mExpressions = new ArrayList<ExpressionInfo>(serviceExpressions.length());
		for(int i = 0; i < serviceExpressions.length(); i++) {
			JSONObject expressionObject = serviceExpressions.getJSONObject(i);
			this.mExpressions.add(i, new ExpressionInfo(expressionObject));
		}
	}
	
	/**
	 * Gets the alias.
	 * @return the alias
	 */
	public String getAlias() {
		return mAlias;
	}

	/**
	 * Sets the alias.
	 * @param alias the new alias
	 */
	public void setAlias(String alias) {
		this.mAlias = alias;
	}

	/**
	 * Gets the service type.
	 * @return the service type
	 */
	public ServiceType getType() {
		return mType;
	}

	/**
	 * Sets the service type.
	 * @param type the new service type
	 */
	public void setType(ServiceType type) {
		this.mType = type;
	}

	/**
	 * Gets the service order.
	 * @return the order
	 */
	public int getOrder() {
		return mOrder;
	}

	/**
	 * Sets the service order.
	 * @param order the new order
	 */
	public void setOrder(int order) {
		this.mOrder = order;
	}

	/**
	 * Checks if the service allows editing.
	 * @return true, if is allow edit
	 */
	public boolean isAllowEdit() {
		return mAllowEdit;
	}

	/**
	 * Sets the allow edit.
	 *
	 * @param mAllowEdit the new allow edit
	 */
	public void setAllowEdit(boolean mAllowEdit) {
		this.mAllowEdit = mAllowEdit;
	}

	/**
	 * Checks if is the service allow to be shortcut.
	 *
	 * @return true, if is shortcut
	 */
	public boolean isShortcut() {
		return mShortcut;
	}

	/**
	 * Sets the shortcut.
	 *
	 * @param mShortcut the new shortcut
	 */
	public void setShortcut(boolean mShortcut) {
		this.mShortcut = mShortcut;
	}

	/**
	 * Gets the expression prompt.
	 *
	 * @return the expression prompt
	 */
	public LocalizedString getExpressionsPrompt() {
		return mExpressionsPrompt;
	}

	/**
	 * Sets the expression prompt.
	 *
	 * @param mExpressionsPrompt the new expression prompt
	 */
	public void setExpressionsPrompt(LocalizedString mExpressionsPrompt) {
		this.mExpressionsPrompt = mExpressionsPrompt;
	}
	

	/**
	 * Gets the expressions.
	 *
	 * @return the expressions
	 */
	public ArrayList<ExpressionInfo> getExpressions() {
		return mExpressions;
	}

	/**
	 * Sets the expressions.
	 *
	 * @param mExpressions the new expressions
	 */
	public void setExpressions(ArrayList<ExpressionInfo> mExpressions) {
		this.mExpressions = mExpressions;
	}
	
	/**
	 * Gets the expression count for this service
	 *
	 * @return the expressions count
	 */
	public int getExpressionsCount() {
		return mExpressions != null ? mExpressions.size() : 0;
	}

	/**
	 * @see com.selvetor.android.myservices2.core.model.base.BaseContent#update(com.selvetor.android.myservices2.core.model.base.BaseEntity)
	 */
	@Override
	public boolean update(BaseEntity updateServiceEntity) {
        // The cast assumes the update entity is always a ServiceContent; any other BaseEntity
        // subtype throws ClassCastException after the base fields were already updated.
        super.update(updateServiceEntity);
        ServiceContent serviceContentItem = (ServiceContent) updateServiceEntity;
		
		this.mType = serviceContentItem.getType();
		this.mAlias = serviceContentItem.getAlias();
		this.mOrder = serviceContentItem.getOrder();
		this.mShortcut = serviceContentItem.isShortcut();
		this.mAllowEdit = serviceContentItem.isAllowEdit();
		
		// The expressions list and prompt are taken by reference from the update entity, so both
		// objects share the same list afterwards.
		this.mExpressions = serviceContentItem.getExpressions();
		this.mExpressionsPrompt = serviceContentItem.getExpressionsPrompt();
		// Always reports a change, even when every field is equal to the current value.
		return true;
	}

	
	/**
	 * Check if the text entered is found in the service data or not
	 * @param textUsedForSearch
	 * @return  true or false
	 */
	@Override
	public boolean isContentDataContains(String textUsedForSearch) {
		boolean isFound = false;
		// The prompt match short-circuits the expression scan; a search hit on the prompt returns
		// true without visiting the expressions.
		if (mExpressionsPrompt != null && mExpressionsPrompt.getValue().toLowerCase().contains(textUsedForSearch.toLowerCase())) {
			isFound = true;
		} else {
			// Matching is case-insensitive substring search on each expression's action string,
			// then its name; the first hit returns at once.
			for (int i = 0; i < mExpressions.size(); i++) {
				ExpressionInfo ServiceExpressionInfo = mExpressions.get(i);
				//compare action String
				if (ServiceExpressionInfo.getActionString() != null && ServiceExpressionInfo.getActionString().getValue().toLowerCase().
						contains(textUsedForSearch.toLowerCase())) 
				{
					return true;
				}
				//compare name
				if (ServiceExpressionInfo.getName() != null && ServiceExpressionInfo.getName().getValue().toLowerCase().
							contains(textUsedForSearch.toLowerCase())) 
					{
						return true;
					}
			}
		}
		return isFound;
	}
	
	/**
	 * @see com.selvetor.android.myservices2.share.model.SharableItem#getSharableContent(com.selvetor.android.myservices2.core.model.SharingMethod.SharingMethodEnum)
	 */
	@Override
	public SharingContent getSharableContent(SharingMethod.SharingMethodEnum SharingMethodEnum) {
		SharingContent sharingContent = null;
		// DEVICE shares the same plain-text body as SMS and Twitter; any method not listed here
		// yields null, so callers must handle a null result.
		switch (SharingMethodEnum) {
			case DEVICE:
			case SMS:
			case TWITTER:
				sharingContent = getShareBySmsAndTwitterString();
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
	 * Gets the share by Facebook string.
	 *
	 * @return the share Facebook string
	 */
	public SharingContent getShareByFacebookString() {
		SharingContent facebookContent = new SharingContent();
		String compactURLString = "";
		// Facebook text lists every expression that is neither SMS nor EMAIL, including ones with
		// an empty dial string, one per line as "name : dial".
		for (int i = 0; i < mExpressions.size(); i++) {
			ExpressionInfo serviceExpressionInfo = mExpressions.get(i);
			if(serviceExpressionInfo.getMethod() != ExpressionInfo.ExpressionMethod.SMS && 
					serviceExpressionInfo.getMethod() != ExpressionInfo.ExpressionMethod.EMAIL) {
				compactURLString += serviceExpressionInfo.getName().getValue() + " : " + serviceExpressionInfo.getDialString() + "\n"; 
			}
		}
		
		// Missing name or description become empty strings but their newlines are kept, so the
		// body always starts with two line breaks in that case.
		String description = 
				(this.getName() != null ? this.getName().getValue() : "") + "\n" +
				(this.getDescription() != null ? this.getDescription().getValue() : "") + "\n" +
				(compactURLString);
		
		facebookContent.setBody(description);
		return facebookContent;
	}

	/**
	 * Gets the expression string to be shared via SMS and Twitter
	 *
	 * @return the expression string for Twitter and SMS sharing
	 */
	public SharingContent getShareBySmsAndTwitterString() {
		// The application context is fetched up front because EMAIL expressions need the localized
		// "mail to" label.
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		SharingContent smsContent = new SharingContent();
		String compactURLString = "";
		for (int i = 0; i < mExpressions.size(); i++) {
			ExpressionInfo serviceExpressionInfo = mExpressions.get(i);
			// Dial expressions are listed only when their dial string is non-empty; EMAIL
			// expressions contribute a "mail to" line only when the address is non-blank after
			// trimming.
			if(serviceExpressionInfo.getMethod() != ExpressionInfo.ExpressionMethod.SMS && 
					serviceExpressionInfo.getMethod() != ExpressionInfo.ExpressionMethod.EMAIL &&
					!MyServices2Utils.isEmpty(serviceExpressionInfo.getDialString().getValue())) {
				compactURLString += serviceExpressionInfo.getName().getValue() + " : " + serviceExpressionInfo.getDialString() + "\n"; 
			} else if (serviceExpressionInfo.getMethod() == ExpressionInfo.ExpressionMethod.EMAIL) {
				String emailText = "";
				if(serviceExpressionInfo.getMailAddress() != null && serviceExpressionInfo.getMailAddress().getValue() != null && 
						serviceExpressionInfo.getMailAddress().getValue().trim().length() > 0) {
					emailText += context.getString(R.string.mail_to) + serviceExpressionInfo.getMailAddress().getValue() + "\n";
				}
				if(emailText.trim().length() > 0) 
					compactURLString += emailText;
			}
		}
		// Unlike the Facebook text, a missing name adds no leading line break here, while a
		// missing description still leaves one.
		String description = 
				(this.getName() != null && this.getName().getValue() != null? this.getName().getValue() + "\n" : "") +
				(this.getDescription() != null ? this.getDescription().getValue() : "") + 
				"\n" + (compactURLString);
		
		
		smsContent.setBody(description);
		return smsContent;
	}
	
	/**
	 * Gets the expression string to be shared via email
	 *
	 * @return the expression string for email sharing
	 */
	public SharingContent getShareByEmailString() {
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		SharingContent emailContent = new SharingContent();
		String compactURLString = "";
		for (int i = 0; i < mExpressions.size(); i++) {
			ExpressionInfo ServiceExpressionInfo = mExpressions.get(i);
			// Same selection as the SMS text, but lines end with "<br/>" because the email body is
			// built as HTML.
			if(ServiceExpressionInfo.getMethod() != ExpressionInfo.ExpressionMethod.SMS && 
					ServiceExpressionInfo.getMethod() != ExpressionInfo.ExpressionMethod.EMAIL &&
					!MyServices2Utils.isEmpty(ServiceExpressionInfo.getDialString().getValue())) {
				compactURLString += ServiceExpressionInfo.getName().getValue() + " : " + ServiceExpressionInfo.getDialString() + "<br/>"; 
			} else if (ServiceExpressionInfo.getMethod() == ExpressionInfo.ExpressionMethod.EMAIL) {
				String emailText = "";
				if(ServiceExpressionInfo.getMailAddress() != null && ServiceExpressionInfo.getMailAddress().getValue() != null && 
						ServiceExpressionInfo.getMailAddress().getValue().trim().length() > 0) {
					emailText += context.getString(R.string.mail_to) + ServiceExpressionInfo.getMailAddress().getValue() + "<br/>";
				}
				// Subject and body are trimmed before output; each label line appears only when
				// its value is non-blank, and an EMAIL expression with all three blank adds
				// nothing.
				if(ServiceExpressionInfo.getMailSubject() != null && ServiceExpressionInfo.getMailSubject().getValue() != null && 
						ServiceExpressionInfo.getMailSubject().getValue().trim().length() > 0) {
					emailText += context.getString(R.string.mail_subject) + ServiceExpressionInfo.getMailSubject().getValue().trim() + "<br/>";
				}
				if(ServiceExpressionInfo.getMailBody() != null && ServiceExpressionInfo.getMailBody().getValue() != null && 
						ServiceExpressionInfo.getMailBody().getValue().trim().length() > 0) {
					emailText += context.getString(R.string.mail_body) + ServiceExpressionInfo.getMailBody().getValue().trim() + "<br/>";
				}
				if(emailText.trim().length() > 0) 
					compactURLString += emailText;
			}
		}
		// The service name goes into the email title, so the body starts with the description
		// rather than the name.
		emailContent.setTitle(this.getName() != null ? this.getName().getValue() : "");
		String description = (
				(this.getDescription() != null ? this.getDescription().getValue() : "") + 
						"<br/>" + compactURLString);
		
		emailContent.setBody(description);
		return emailContent;
	}

	/**
	 * The Enum ServiceType.
	 */
	public enum ServiceType {
		CONTACT, SHORT, CONFIGURATION, INTERNATIONAL;

		/**
		 * Gets the type.
		 * @param type the type
		 * @return the type
		 */
		public static ServiceType getType(int type) {
			// Defaulting to CONTACT makes every unmapped code, including negatives, read as
			// CONTACT.
			ServiceType ret = CONTACT;
			switch (type) {
			case 0:
				ret = CONTACT;
				break;
			case 1:
				ret = SHORT;
				break;
			case 2:
				ret = CONFIGURATION;
				break;
			case 3:
				ret = INTERNATIONAL;
				break;
			}
			return ret;
		}
	}
	
}
