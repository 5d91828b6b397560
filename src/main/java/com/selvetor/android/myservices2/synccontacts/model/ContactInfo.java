/*
 * Holds one address-book contact's names and phone list. Two contacts are treated as equal when
 * the other's first phone contains one of this contact's phones, after both pass through
 * MyServices2Utils.removeIllegalCharactersFromNumber and are trimmed. Contacts sort by display
 * name, ignoring case.
 */
package com.selvetor.android.myservices2.synccontacts.model;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;

import java.util.ArrayList;

public class ContactInfo implements Comparable<ContactInfo> {
	private String mId;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private ArrayList<String> mPhones;
	
	/**
	 * Starts with an empty list so addPhoneNumber can be called at once; the id stays null until
	 * setId.
	 */
	public ContactInfo() {
		mPhones = new ArrayList<String>();
	}
		
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to either side are
	 * shared; the id is left null.
	 */
	public ContactInfo(String mFirstName, String mLastName,
			String mDisplayName, ArrayList<String> mPhones) {
		super();
		this.mFirstName = mFirstName;
		this.mLastName = mLastName;
		this.mDisplayName = mDisplayName;
		this.mPhones = mPhones;
	}
	
	public void addPhoneNumber(String phone){
		// Skips duplicates by exact string match only, so "555 1234" and "5551234" are both kept.
		if(!mPhones.contains(phone)){
			mPhones.add(phone);
		}
	}

	
	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	public String getFirstName() {
		return mFirstName;
	}
	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}
	public String getLastName() {
		return mLastName;
	}
	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	public ArrayList<String> getPhones() {
		return mPhones;
	}
	public void setPhones(ArrayList<String> mPhones) {
		this.mPhones = mPhones;
	}
	
	
	@Override
	public boolean equals(Object o) {
		ContactInfo other = (ContactInfo) o;
		boolean retValue = false;
		if (mPhones != null && other.getPhones() != null && !other.getPhones().isEmpty()) {
			// Matches when the other contact's first phone contains any of this contact's phones
			for (int i = 0; i < mPhones.size(); i++) {
			// Reads the other contact's first phone on every pass; an empty phone list there
			// gives false before the loop.
			String otherPhone = MyServices2Utils.removeIllegalCharactersFromNumber(other.getPhones().get(0));

			otherPhone = otherPhone.trim();

			String ownPhone = MyServices2Utils.removeIllegalCharactersFromNumber(this.getPhones().get(i));

			ownPhone = ownPhone.trim();
			// An empty own phone matches any other phone, since indexOf("") is 0; retValue is
			// never reset to false, so one hit decides the result.
			if (otherPhone.indexOf(ownPhone) != -1)
				retValue = true;
		}
		}

		return retValue;
	}
	
	@Override
	public int compareTo(ContactInfo another) {
		// Both display names must be non-null, or toLowerCase throws a NullPointerException.
		return this.getDisplayName().toLowerCase()
				.compareTo(another.getDisplayName().toLowerCase());
	}
}
