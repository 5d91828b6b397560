/*
 * Lets the user pick an address-book contact and packs its details into a JSON string that becomes
 * the attachment content, with no file involved. grabAttachment starts the system contact picker.
 * On success the base result handler calls handleGrabbedAttachment, which reads the picked row,
 * then queries the contacts Data table for company, website and structured name, and the phone and
 * email tables for all numbers and addresses. The attachment's source ID is set to the user's own
 * subscription ID, and getActions compares against it to offer either viewing or saving the
 * contact.
 */
package com.selvetor.android.myservices2.chat.attachments.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.actions.Action;
import com.selvetor.android.myservices2.chat.actions.ContactSaveAction;
import com.selvetor.android.myservices2.chat.actions.ContactViewAction;
import com.selvetor.android.myservices2.chat.actions.ForwardAction;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.attachments.models.AttachmentType;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.Profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a contact and sends its details as a JSON attachment
 */
public class ContactAttachmentManager extends AttachmentManager {
		// Keys for JSON
		public static final String FIRST_NAME = "first_name";
		/**
		 * TITLE serves two roles: the display name at the top level of the JSON, and the label
		 * inside each phone or email entry.
		 */
		public static final String LAST_NAME = "last_name";
		public static final String FAMILY_NAME = "family_name";
		public static final String CONTACT_ID = "contact_id";
		public static final String COMPANY_NAME = "company_name";
		public static final String WEBSITE = "website";
		public static final String TITLE = "title";
		public static final String EMAIL_ADDRESS = "email";
		public static final String PHONE_NUMBER = "phone";
		/**
		 * PHONES_LIST and EMAIL_LIST each hold an array of objects built from TITLE plus
		 * PHONE_NUMBER or EMAIL_ADDRESS.
		 */
		public static final String PHONES_LIST = "phones";
		public static final String EMAIL_LIST = "emails";
		/**
		 * Passed to the picker; handleGrabbedAttachment does not check it.
		 */
		public static final int PICK_CONTACT = 1;

		/** The activity used to open the different UIs */
		private Activity mActivity;

		/**
		 * @param attachmentType
		 *            The type of the attachment managed by this manager
		 */
		public ContactAttachmentManager(AttachmentType attachmentType) {
			super(attachmentType);
		}

		@Override
		public void grabAttachment(Activity aActivity, AttachmentListener aListener) {
			// Runs first so the base class holds the activity and listener for the result
			// handling.
			super.grabAttachment(aActivity, aListener);

			// Own field hiding the base one; the tracker call and every query below read it.
			mActivity = aActivity;

			// ACTION_PICK returns the chosen contact's Uri in the result data.
			Intent tmpIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			aActivity.startActivityForResult(tmpIntent, PICK_CONTACT);

		}

		@Override
		protected Attachment handleGrabbedAttachment(int requestCode, Intent data) {
			if (mTracker != null) {
				mTracker.trackEvent(mActivity.getResources().getString(R.string.ga_attachement), mActivity.getResources().getString(R.string.ga_add_attachement),
						mActivity.getResources().getString(R.string.ga_contact));
			}
			Attachment tmpAttachment = new Attachment(mAttachmentType);
			
			/**
			 * Contact Data
			 */
			JSONObject mJsonContactData = new JSONObject();
			
			Uri uri = data.getData();
			Cursor cursor = mActivity.managedQuery(uri, null, null, null, null);

			// When the Uri matches no row, the JSON stays empty and the content becomes "{}".
			if (cursor.moveToFirst()) {
				String mName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				
				try {
					
					// Title Contact ( Name)
					if(mName != null){
						mJsonContactData.put(TITLE, mName);
					}

					// getColumnIndexOrThrow throws IllegalArgumentException if _ID is absent,
					// which the JSONException catch below does not handle.
					String fContactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					// This ID is the selection argument for every query that follows.
					mJsonContactData.put(CONTACT_ID, fContactID);
					
					// Get Company Name
					String fCompanyWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					// Restricts Data rows to this contact and one MIME type; website and name use
					// the same pattern with their own type.
					String[] fCompanyParams = new String[] { fContactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

					// The cursor variable is reused for each detail query, and only the first
					// matching row is read.
					cursor = mActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, fCompanyWhere, fCompanyParams, null);
					
					if (cursor.moveToFirst()) {
						String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
						if(company != null){
							mJsonContactData.put(COMPANY_NAME, company);
						}
					}
					
					// Begin - Get WebSite
					String fWebsiteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					// Set the query parameters
					String[] fWebsiteParams = new String[] { fContactID, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };
					cursor = mActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, fWebsiteWhere, fWebsiteParams, null);
					if (cursor.moveToFirst()) {
						String website = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
						if(website != null){
							mJsonContactData.put(WEBSITE, website);
						}
					}
					
					// Begin - Get Full Name
					String fStructedWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					// Set the query parameters
					String[] fStructedParams = new String[] { fContactID, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };

					cursor = mActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, fStructedWhere, fStructedParams, null);
					if (cursor.moveToFirst()) {
						String middleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
						if(middleName != null){
							// The middle name is stored under the LAST_NAME key, and the family
							// name under FAMILY_NAME.
							mJsonContactData.put(LAST_NAME, middleName);
						}
						String givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						if(givenName != null){
							mJsonContactData.put(FIRST_NAME, givenName);
						}
						String familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
						if(familyName != null){
							mJsonContactData.put(FAMILY_NAME, familyName);
						}
						
					}
					
					// ------------------- Phone Numbers --------------------
					Cursor phones = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { fContactID }, null);
					phones.moveToFirst();
					JSONArray contactsArray = new JSONArray();
					// The phones key is written only when there is at least one row; e.g. two
					// numbers, one without a custom label, give
					// "phones":[{"title":"<label>","phone":"<n1>"},{"phone":"<n2>"}].
					if (phones.getCount() > 0) {
						do {
							String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							String phoneTitle = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

							JSONObject jsonPhone = new JSONObject();
							if(phoneTitle != null){
								jsonPhone.put(TITLE, phoneTitle);
							}
							if(phoneNumber != null){
								jsonPhone.put(PHONE_NUMBER, phoneNumber);
							}
							
							contactsArray.put(jsonPhone);
						} while (phones.moveToNext());
						phones.close();
						mJsonContactData.put(PHONES_LIST, contactsArray);
					}
					// ----------- Email Addresses
					Cursor emailCur = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { fContactID }, null);
					emailCur.moveToFirst();
					JSONArray emailsArray = new JSONArray();
					// Unlike phones, the emails key is always written, as an empty array when the
					// contact has no addresses.
					if (emailCur.getCount() > 0) {
						do {
							String emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							String emailTitle = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
							JSONObject jsonEmail = new JSONObject();
							if(emailTitle != null){
								jsonEmail.put(TITLE, emailTitle);
							}
							if(emailAddress != null){
								jsonEmail.put(EMAIL_ADDRESS, emailAddress);
							}
							emailsArray.put(jsonEmail);
						} while (emailCur.moveToNext());
					}
					emailCur.close();
					
					// ----------------
					cursor.close();
					
					mJsonContactData.put(EMAIL_LIST, emailsArray);
					
				} catch (JSONException e) {
					// Keys put before the exception stay in the JSON, and the attachment is still
					// returned.
					e.printStackTrace();
				}

			}
			
			String userSubscriptionId = null;
			// now adding my subscription ID as the source
			Profile tmpProfile = MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject();
			// With no profile loaded the source ID stays null.
			if (tmpProfile != null) {
				userSubscriptionId = tmpProfile.getSubscriptionId();
			}
			// Marks the contact as sent by this user so getActions can offer viewing instead of
			// saving.
			tmpAttachment.setSourceID(userSubscriptionId);
			// No local reference is set, so the base size check always lets this attachment
			// through.
			tmpAttachment.setContent(mJsonContactData.toString());
			
			return tmpAttachment;
		}

		@Override
		protected String getAttachmentFolderName() {
			// This manager never builds a file path, so it has no folder or extension.
			return null;
		}

		@Override
		protected String getAttachmentFileExtension() {
			return null;
		}

		/**
		 * The picker flow keeps no pending state, so there is nothing to reset.
		 */
		@Override
		protected void handleAttachmentCancelled() {

		}

		@Override
		public ArrayList<Action> getActions(Context aContext, Attachment attachment) {
			ArrayList<Action> returnActionsList = new ArrayList<Action>();

			// get my subscriptionID
			String userSubscriptionId = null;
			// now adding my Subs ID
			Profile tmpProfile = MyServices2Controller.getInstance().getMyServices2Manager().getMyProfileObject();
			// Without a profile, no attachment can match the sender test below.
			if (tmpProfile != null) {
				userSubscriptionId = tmpProfile.getSubscriptionId();
			}
			// Forward Action for All
			ForwardAction tmpAction = new ForwardAction();
			// Forward always comes first in the list.
			returnActionsList.add(tmpAction);

			// If the contact was sent by me or refers to a local contact add the view contact button,
			// otherwise add the save to phone button
			if ((userSubscriptionId != null && attachment.getSourceID() != null && attachment.getSourceID().equals(userSubscriptionId))
					|| (attachment.getLocalReference() != null && Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(attachment.getLocalReference())) != null)) {
				// View Contact
				ContactViewAction viewAction = new ContactViewAction();
				// Reached when the source ID equals the user's own non-null subscription ID, or
				// when the attachment carries a local reference.
				returnActionsList.add(viewAction);
			} else {
				// Save
				ContactSaveAction saveAction = new ContactSaveAction();
				// Reached for contacts from another subscription with no local reference; e.g. a
				// received contact yields [Forward, Save].
				returnActionsList.add(saveAction);
			}

			return returnActionsList;
		}

}
