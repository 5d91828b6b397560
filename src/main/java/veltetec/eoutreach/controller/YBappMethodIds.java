/*
 * Gives each server call the method name string it carries, returned by getMethodName; the string
 * can differ from the constant name, as GET_MY_DAY_BY_ID gives get_my_day.
 */
package veltetec.eoutreach.controller;

import com.selvetor.android.serverproxy.EMERequestMethodID;

public enum YBappMethodIds implements EMERequestMethodID {

	// eoutreach methods ids.
	GET_MY_DAYS("get_my_days"),
	GET_USER_CHALLENGES("get_user_challenges"),
	GET_VERSE_OF_THE_DAY("get_verse_of_the_day"), CONTACT_US("contact_us"),

	UPLOAD_USER_DATA("upload_user_data"),

	RATE_MYDAY("rate_day"), GET_OVERALL_MYDAY_RATE("get_day_overall_rate"),
	GET_MY_DAY_BY_ID("get_my_day"),
	
	NOTIFY_CONTACTS_UPON_SIGN_UP("notify_contacts_upon_sign_up");

	private String mMethodName;

	private YBappMethodIds(String methodName) {
		mMethodName = methodName;
	}

	@Override
	public String getMethodName() {

		return mMethodName;
	}

	/**
	 * Every constant returns 0 here.
	 */
	@Override
	public int getMethodValue() {

		// DO NOTHING.
		return 0;
	}

}
