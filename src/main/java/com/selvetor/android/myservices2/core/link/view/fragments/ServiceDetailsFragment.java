/*
 * Builds the service screen from the ServiceContent that is set before the view exists:
 * onCreateView inflates the layout, and initView fills the three texts and adds one themed button
 * per expression. A tap on a button goes through onExpressionSelected, which either hands the
 * expression straight to the hosting ServiceDialerActivity or first collects values in a dialog
 * with one field per value token. Styles come from the controller's ThemeManager, so the
 * controller must be initialized before the view is created.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.view.ServiceDialerActivity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.ExpressionInfo;
import com.selvetor.android.myservices2.core.model.TokenInfo;
import com.selvetor.android.myservices2.core.model.entity.content.ServiceContent;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.utils.model.LocalizedString;
import com.selvetor.android.utils.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Shows a service link's ServiceContent: its name, description and one button per expression
 * (call, SMS, URL, e-mail). Pressing a button asks for the expression's parameters, if it has
 * any, then the hosting ServiceDialerActivity carries the expression out.
 */
public class ServiceDetailsFragment extends MyServices2BaseFragment {

	/**
	 * Null until setServiceContent is called; onCreateView builds the content only when it is set.
	 */
	private ServiceContent mServiceContent;
	/**
	 * Kept so initView can find its child views after onCreateView has inflated it.
	 */
	private View mFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh view is inflated on each onCreateView, so initView never adds buttons to a
		// container that already holds them.
		mFragmentView = inflater.inflate(R.layout.service_details_fragment, container, false);
		// Re-created by the system without setServiceContent: the activity replaces this fragment.
		if (mServiceContent != null) {
			initView();
		}
		return mFragmentView;
	}

	/**
	 * Must be called before the fragment's view is created; without it the view stays empty.
	 */
	public void setServiceContent(ServiceContent serviceContent) {
		mServiceContent = serviceContent;
	}

	private void initView() {
		// Fetched once here and used for the texts and every button below.
		ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();

		TextView nameView = (TextView) mFragmentView.findViewById(R.id.service_name);
		TextView descriptionView = (TextView) mFragmentView.findViewById(R.id.service_description);
		TextView promptView = (TextView) mFragmentView.findViewById(R.id.service_expressions_prompt);
		LinearLayout expressionsContainer = (LinearLayout) mFragmentView
				.findViewById(R.id.service_expressions_container);

		// Each text is set or hidden before it is styled, so a hidden view is still styled but
		// takes no room.
		setTextOrHide(nameView, mServiceContent.getName());
		setTextOrHide(descriptionView, mServiceContent.getDescription());
		setTextOrHide(promptView, mServiceContent.getExpressionsPrompt());
		themeManager.setTextViewStyle(nameView);
		themeManager.setTextViewStyle(descriptionView);
		themeManager.setTextViewStyle(promptView);

		// One button per expression, in list order; the count must agree with the list, since
		// get(i) is indexed by it.
		for (int i = 0; i < mServiceContent.getExpressionsCount(); i++) {
			// Final so the anonymous listener can capture this iteration's expression and not
			// another one.
			final ExpressionInfo expression = mServiceContent.getExpressions().get(i);
			Button expressionButton = new Button(mAttachedActivity);
			expressionButton.setText(getExpressionTitle(expression));
			themeManager.setButtonStyle(expressionButton);
			expressionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onExpressionSelected(expression);
				}
			});
			// Full width with wrapped height, so the buttons stack one under another in the
			// container.
			expressionsContainer.addView(expressionButton, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The button title is the expression's action name, or its name when it has none.
	 */
	private String getExpressionTitle(ExpressionInfo expression) {
		// Example: an action name of "Recharge" wins over any name; with neither set, the title is
		// empty.
		LocalizedString title = expression.getActionString() != null ? expression.getActionString()
				: expression.getName();
		// An empty title still gives a button, only without text.
		return title != null ? title.getValue() : "";
	}

	private void setTextOrHide(TextView textView, LocalizedString text) {
		// Whitespace-only text counts as empty through isEmpty, so the view is hidden and leaves
		// no blank gap.
		if (text != null && !MyServices2Utils.isEmpty(text.getValue())) {
			textView.setText(text.getValue());
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * An expression without parameters is carried out at once; otherwise a dialog asks for one
	 * value per parameter token first.
	 */
	private void onExpressionSelected(final ExpressionInfo expression) {
		// Parsed in the phone's language on every tap, before the method, parameter count and
		// tokens are read.
		expression.parse(PhoneUtils.getPhoneLanguage());
		// E-mail is always carried out at once with no values, whatever its parameter count; the
		// host must be a ServiceDialerActivity, or the cast throws ClassCastException.
		if (expression.getMethod() == ExpressionInfo.ExpressionMethod.EMAIL || expression.getParametersCount() == 0) {
			((ServiceDialerActivity) mAttachedActivity).executeExpression(expression, new Vector<String>());
			return;
		}

		LinearLayout parametersLayout = new LinearLayout(mAttachedActivity);
		parametersLayout.setOrientation(LinearLayout.VERTICAL);
		// Holds the fields in token order, which is the order of the values handed over on OK.
		final ArrayList<EditText> parameterFields = new ArrayList<EditText>();
		for (TokenInfo token : expression.getTokens()) {
			// Literals and arrays are part of the expression itself, every other token is a value
			// the user gives.
			if (token.getType().equalsIgnoreCase(TokenInfo.TYPE_LITERAL)
					|| token.getType().equalsIgnoreCase(TokenInfo.TYPE_PARAMETER_EXPRESSION)) {
				continue;
			}
			EditText parameterField = new EditText(mAttachedActivity);
			// The hint is the token's label, or its raw type when it has no label.
			parameterField.setHint(token.getLabel() != null ? token.getLabel() : token.getType());
			// The phone check comes first, so a phone token gets the phone keypad even if its type
			// is also numeric.
			if (token.isPhoneNumberToken()) {
				parameterField.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if (token.getType().equalsIgnoreCase(TokenInfo.TYPE_PARAMETER_NUMBER)
					|| token.getType().equalsIgnoreCase(TokenInfo.TYPE_PARAMETER_NUMBER_2)) {
				parameterField.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			// Each field is styled before it is added, the same way as the fields of the other
			// dialogs.
			MyServices2Controller.getInstance().getThemeManager().setEditTextStyle(parameterField);
			parametersLayout.addView(parameterField);
			parameterFields.add(parameterField);
		}

		// Cancel has no listener, so it only closes the dialog and the expression is not carried
		// out.
		new AlertDialog.Builder(mAttachedActivity).setTitle(getExpressionTitle(expression))
				.setView(parametersLayout)
				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One value per field, trimmed; an empty field still adds "", so the
						// number of values always equals the number of fields.
						Vector<String> parameters = new Vector<String>();
						for (EditText parameterField : parameterFields) {
							parameters.add(parameterField.getText().toString().trim());
						}
						((ServiceDialerActivity) mAttachedActivity).executeExpression(expression, parameters);
					}
				}).setNegativeButton(getString(R.string.cancel_btn), null).show();
	}
}
