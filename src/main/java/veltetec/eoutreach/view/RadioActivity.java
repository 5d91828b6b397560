/*
 * Finishes this web-link screen on a force-close signal, but only when the core layer has already
 * handled it.
 */
package veltetec.eoutreach.view;

import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;

public class RadioActivity extends WebLinkAcivity {

	@Override
	protected void onForceCloseReceiverReceived(boolean handledByMyServices2CoreAlready) {
		if(handledByMyServices2CoreAlready){
			this.finish();
		}
	}
	
}
