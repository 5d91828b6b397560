/*
 * Lists every server operation the client can call, each paired with the string sent as the
 * "method" query value. The constant name and the wire name can differ, as with
 * GET_PUBLIC_HOLIDAYS sending "get_year_holidays" and SEARCH_ON_SERVER sending "search". The proxy
 * also uses the constant itself to choose the endpoint, sending UPLOAD_PROFILE_IMAGE to a separate
 * path.
 */
package com.selvetor.android.myservices2.core.manager.controller;

import com.selvetor.android.serverproxy.EMERequestMethodID;

public enum MyServices2MethodIds implements EMERequestMethodID {
	LOGIN("login"), CHECK_FOR_UPDATES("check_for_updates"), GET_CONFIGURATION(
			"get_configuration"), GET_SUB_LINKS("get_sub_links"), GET_APPLICATION_THEME(
			"get_application_theme"), GET_TRANSPORTATION_GUIDE(
			"get_transportation_guide"), GET_ARCHIVED_TIPS("get_archived_tips"), GET_MEDICAL_NETWORK(
			"get_medical_network"), GET_PUBLIC_HOLIDAYS("get_year_holidays"), SEARCH_CONTACTS(
			"search_contacts"), GET_CONTACT("get_contact"), GET_COUNTRIES(
			"get_countries"), SIGN_UP("sign_up"), SEND_VERIFICATION_CODE(
			"send_verification_code"), VERIFY_ACCOUNT("verify_account"), GET_GOVERNORATES(
			"get_governorates"), GET_LANGUAGES("get_languages"), GET_LOCALES(
			"get_locales"), GET_MY_LOCALES("get_my_locales"), GET_MY_PROFILE(
			"get_my_profile"), SET_MY_LOCALES("set_my_locales"), UPDATE_MY_PROFILE(
			"update_my_profile"), CHANGE_PASSWORD("change_password"), SEND_PASSWORD(
			"send_password"), SYNCHRONIZE_CONTACTS("synchronize_contacts"), GET_USERS(
			"get_users"), GET_NOTIFICATIONS_MESSAGES("get_messages"), UPDATE_MESSAGES_STATUS(
			"update_messages_status"), GET_UNREAD_MESSAGE_COUNT(
			"get_unread_messages_count"), SEARCH_ON_SERVER("search"), UPLOAD_PROFILE_IMAGE(
			"update_profile_image"), CHANGE_FRIEND_BLOCK_STATUS(
			"change_friend_block_status");

	private String mMethodName;

	/**
	 * The argument is the wire method name, not a column.
	 */
	private MyServices2MethodIds(String column) {
		this.mMethodName = column;
	}

	@Override
	public String getMethodName() {
		return mMethodName;
	}

	@Override
	public int getMethodValue() {
		// Every constant reports 0; only the name tells methods apart.
		return 0;
	}
}
