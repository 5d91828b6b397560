/*
 * Adds session state to EMEProxy: the token, device and country ids, login credentials and user
 * id, which the proxy stores and sends as headers.
 */
package com.selvetor.android.myservices2.core.manager.controller;

import com.selvetor.android.serverproxy.EMEProxy;

public interface MyServices2Proxy extends EMEProxy {
	String getToken();

	void setToken(String token);

	String getDeviceId();

	void setDeviceId(String deviceID);

	String getCountryId();

	void setCountryId(String countryID);

	void setUsername(String userName);

	String getUsername();

	void setPassword(String password);

	String getPassword();

	void setUserId(String uid);

	String getUserId();
}
