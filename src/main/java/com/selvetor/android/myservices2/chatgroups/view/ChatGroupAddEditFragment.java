/*
 * Builds a scrollable two-field form in code, styled by the ThemeManager, and exposes the typed
 * text through getName and getDescription. The hosting code must set the mode, and in EDIT mode
 * the group, before the view is created. onCreateView reads both only once to prefill the fields,
 * so later changes do not update the form. The getters read the EditTexts directly, so they work
 * only after onCreateView.
 */
package com.selvetor.android.myservices2.chatgroups.view;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

/**
 * The form of a chat group: its name and description. In edit mode it starts with the values of
 * the group being edited; the activity reads the entered values when the user saves.
 */
public class ChatGroupAddEditFragment extends MyServices2BaseFragment {

	/**
	 * Whether the screen adds a new group or edits an existing one.
	 */
	public enum ChatGroupActivityMode {
		/**
		 * The numbers let a mode be passed around as an int and turned back into a mode through
		 * getActivityMood.
		 */
		ADD(0), EDIT(1);

		private int mValue;

		private ChatGroupActivityMode(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Any value other than that of EDIT gives ADD.
		 */
		public static ChatGroupActivityMode getActivityMood(int value) {
			// For example, 1 gives EDIT, while 0, 2 or -1 give ADD.
			return (value == EDIT.getValue()) ? EDIT : ADD;
		}
	}

	/**
	 * Left null, it is treated as ADD, since only EDIT prefills the form.
	 */
	private ChatGroupActivityMode mChatGroupActivityMode;

	/**
	 * Needed only in EDIT mode, where its name and description fill the fields.
	 */
	private ChatGroup mChatGroup;

	private EditText mNameEditText;

	private EditText mDescriptionEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
		// The same small margin pads all four sides of the form.
		int margin = getResources().getDimensionPixelSize(R.dimen.margin_small);

		LinearLayout formLayout = new LinearLayout(mAttachedActivity);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.setPadding(margin, margin, margin, margin);

		TextView nameLabel = new TextView(mAttachedActivity);
		nameLabel.setText(R.string.name);
		themeManager.setTextViewStyle(nameLabel);
		formLayout.addView(nameLabel);
		mNameEditText = new EditText(mAttachedActivity);
		mNameEditText.setHint(R.string.name);
		// Keeps the name on one line, so Enter does not insert a line break.
		mNameEditText.setSingleLine(true);
		themeManager.setEditTextStyle(mNameEditText);
		formLayout.addView(mNameEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView descriptionLabel = new TextView(mAttachedActivity);
		descriptionLabel.setText(R.string.description);
		themeManager.setTextViewStyle(descriptionLabel);
		formLayout.addView(descriptionLabel);
		mDescriptionEditText = new EditText(mAttachedActivity);
		mDescriptionEditText.setHint(R.string.description);
		// The multi-line flag lets the description take line breaks, with at least three lines
		// shown.
		mDescriptionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mDescriptionEditText.setMinLines(3);
		themeManager.setEditTextStyle(mDescriptionEditText);
		formLayout.addView(mDescriptionEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// In edit mode the form starts with the group's current values.
		if (mChatGroupActivityMode == ChatGroupActivityMode.EDIT) {
			mNameEditText.setText(mChatGroup.getName());
			mDescriptionEditText.setText(mChatGroup.getDescription());
		}

		// The ScrollView lets the form scroll when it is taller than the space left, for example
		// with the keyboard open.
		ScrollView scrollView = new ScrollView(mAttachedActivity);
		scrollView.addView(formLayout);
		return scrollView;
	}

	public void setChatGroupActivityMode(ChatGroupActivityMode chatGroupActivityMode) {
		mChatGroupActivityMode = chatGroupActivityMode;
	}

	public void setChatGroup(ChatGroup chatGroup) {
		mChatGroup = chatGroup;
	}

	/**
	 * @return the entered group name
	 */
	public String getName() {
		// Returns the text as typed, untrimmed; an empty field gives an empty string.
		return mNameEditText.getText().toString();
	}

	/**
	 * @return the entered group description
	 */
	public String getDescription() {
		return mDescriptionEditText.getText().toString();
	}
}
