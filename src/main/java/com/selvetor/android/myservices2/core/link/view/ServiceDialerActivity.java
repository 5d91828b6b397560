/*
 * Maps an ExpressionInfo's method to one MyServices2Utils call, building the number or URL from
 * the parameter values. DIAL, SMS and EMAIL uses are recorded in the tracker when one is present.
 */
package com.selvetor.android.myservices2.core.link.view;

import android.os.Bundle;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.ExpressionInfo;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.utils.model.LocalizedString;

import java.util.Vector;

/**
 * Base of the service link screens: it carries out a service expression of the link's
 * ServiceContent, dialing, sending an SMS, opening a URL or writing an e-mail.<br/>
 * The intent extra "remove-actionbar" (true when absent) shows the screen without header and
 * footer, as a dialog activity.
 */
public class ServiceDialerActivity extends MyServices2BaseActivity {

	private static final String REMOVE_ACTIONBAR = "remove-actionbar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which builds the screen with or without header and footer.
		mIsDialogActivity = getIntent().getBooleanExtra(REMOVE_ACTIONBAR, true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Carries out the expression with the values the user gave for its parameters, in the order
	 * of its parameter tokens. The expression must have been parsed.
	 * 
	 * @param expression the service expression to carry out
	 * @param parameters the values of the expression's parameters
	 */
	public void executeExpression(ExpressionInfo expression, Vector<String> parameters) {
		// Used only as the tracking label; a missing name gives an empty label.
		String expressionName = getLocalizedValue(expression.getName());
		// Methods other than these four fall through and do nothing.
		switch (expression.getMethod()) {
		case DIAL:
			// With no tracker the action still runs, untracked.
			if (mTracker != null) {
				mTracker.trackEvent(getString(R.string.ga_ui_events), getString(R.string.ga_call), expressionName);
			}
			// The parameter values fill the expression's tokens in order to give the dialled
			// string.
			MyServices2Utils.dial(expression.createExpressionDialString(parameters), this);
			break;
		case SMS:
			if (mTracker != null) {
				mTracker.trackEvent(getString(R.string.ga_ui_events), getString(R.string.ga_sms), expressionName);
			}
			// The text before ':' in the expression is the number, the rest is the message.
			MyServices2Utils.sendSMS(expression.getExecutionSMSNumber(),
					expression.createExpressionDialString(parameters), this);
			break;
		// Opening a URL sends no tracking event.
		case URL:
			MyServices2Utils.openURLBrowser(this, expression.createExpressionDialString(parameters));
			break;
		case EMAIL:
			if (mTracker != null) {
				mTracker.trackEvent(getString(R.string.ga_ui_events), getString(R.string.ga_email), expressionName);
			}
			// The e-mail takes its address, subject and body from the expression and ignores the
			// parameters; missing parts become empty strings.
			MyServices2Utils.sendEmail(getLocalizedValue(expression.getMailAddress()),
					getLocalizedValue(expression.getMailSubject()), getLocalizedValue(expression.getMailBody()), this);
			break;
		}
	}

	/**
	 * @return the value of the localized string, or "" when there is none
	 */
	private String getLocalizedValue(LocalizedString localizedString) {
		// Handles both a null LocalizedString and a null value inside it.
		String value = (localizedString != null) ? localizedString.getValue() : null;
		return (value != null) ? value : "";
	}
}
