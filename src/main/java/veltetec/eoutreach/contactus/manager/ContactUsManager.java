/*
 * Sends contact-us messages and handles their replies. contactUs builds a request through
 * YBappProxyImp and passes it to dispatchRequest, which logs the method name and then hands off to
 * the base manager. The base manager calls processResponse, which sends CONTACT_US replies to
 * handleContactUs and ignores other method ids. updateManagerContent does nothing, and
 * getCacheFileName gives the base class this manager's cache file.
 */
package veltetec.eoutreach.contactus.manager;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.MyServices2CoreManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2CoreProxy;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Proxy;
import com.selvetor.android.serverproxy.EMERequestUIListener;
import com.selvetor.android.serverproxy.EMEServerRequest;

import veltetec.eoutreach.controller.YBappMethodIds;
import veltetec.eoutreach.controller.YBappProxyImp;

public class ContactUsManager extends MyServices2CoreManager {

	private static final String CACHE_FILE_NAME = "contact-us-manager-cache.dat";

	public ContactUsManager(MyServices2Proxy defaultProxy, Context context) {
		super(defaultProxy, context);
	}

	@Override
	public MyServices2CoreProxy getDefaultProxy() {
		// Looks the proxy up by the YBappProxyImp class rather than returning mDefaultProxy.
		return (MyServices2CoreProxy) getProxy(YBappProxyImp.class);
	}

	@Override
	public void setDefaultProxy(MyServices2Proxy proxy) {
		mDefaultProxy = proxy;
	}

	@Override
	public Object dispatchRequest(EMEServerRequest serverRequest,
			EMERequestUIListener uiListener) {
		Log.d("VelteTec", "   ");
		Log.d("VelteTec", "-------------New Request ["
				+ serverRequest.getMethodID().getMethodName() + "]---------------");
		return super.dispatchRequest(serverRequest, uiListener);
	}

	@Override
	protected void processResponse(EMEServerRequest serverRequest) {
		// The cast requires every request sent through this manager to carry a YBappMethodIds id.
		YBappMethodIds methodId = (YBappMethodIds) serverRequest.getMethodID();
		switch (methodId) {
		case CONTACT_US:
			handleContactUs(serverRequest.getResponse());
			break;
		default:
			break;
		}
	}

	@Override
	public void updateManagerContent(boolean isForceCacheUpdate,
			EMERequestUIListener uiListener) {

	}

	@Override
	protected String getCacheFileName() {
		return CACHE_FILE_NAME;
	}

	public void contactUs(String subject, String message,
			EMERequestUIListener uiListener) {
		Log.i("Info", "Send Contact Us Request");
		// Casts the proxy back to YBappProxyImp, so getDefaultProxy must return that
		// implementation.
		EMEServerRequest contactUsRequest = ((YBappProxyImp) getDefaultProxy())
				.createContactUsRequest(subject, message);
		dispatchRequest(contactUsRequest, uiListener);

	}

	/**
	 * Receives the CONTACT_US reply; it currently leaves the reply unused.
	 */
	private void handleContactUs(Object response) {

	}

}
