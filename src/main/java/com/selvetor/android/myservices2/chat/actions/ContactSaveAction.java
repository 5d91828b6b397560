/*
 * Chat action that turns a shared contact attachment, held as JSON text in the attachment content,
 * into a system contacts intent the user can save. It logs an analytics event and parses the JSON.
 * It picks a show-or-create intent keyed on the first phone, or else the first email, and falls
 * back to a plain insert intent. It then copies name, company, phones and emails into intent
 * extras. A contact with neither phones nor emails only shows a toast, and JSON that cannot be
 * parsed is printed and otherwise ignored.
 */
package com.selvetor.android.myservices2.chat.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.attachments.models.Attachment;
import com.selvetor.android.myservices2.chat.manager.ChatManager;
import com.selvetor.android.myservices2.chat.model.ChatMessageEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSaveAction extends ActionImpl {
    @Override
    public String actionName(Context context) {
        return context.getString(R.string.save);
    }

    @Override
    public void invokeAction(MyServices2BaseActivity activity, ChatManager cm,
            ChatMessageEntity messageWithAttachment) {
        // The tracker can be absent, so the analytics event is sent only when the controller
        // returns one.
        EMEGATracker mTracker = MyServices2Controller
                .getInstance().getEMEGATracker();
        if (mTracker != null) {
            mTracker.trackEvent(
                    activity.getResources().getString(R.string.ga_attachement),
                    activity.getResources().getString(R.string.ga_download_attachement));
        }
        Attachment attachment = messageWithAttachment.getAttachment();
        try {
            // Content that is empty or is not a JSON object throws JSONException here. Control
            // then jumps to the catch block, so nothing is shown to the user.
            JSONObject jsonObjectContact = new JSONObject(
                    attachment.getContent());
            JSONArray jsonArrayPhones = null;
            JSONArray jsonArrayEmails = null;
            Intent intent = null;
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the array null.
            if (!jsonObjectContact.isNull("phones")) {
                // A phones value that is present but is not an array throws JSONException and ends
                // the method through the catch.
                jsonArrayPhones = jsonObjectContact.getJSONArray("phones");
            }
            if (!jsonObjectContact.isNull("emails")) {
                jsonArrayEmails = jsonObjectContact.getJSONArray("emails");
            }

            // At least one non-empty array is required. An object that has only a title and a
            // company goes to the toast branch.
            if ((jsonArrayEmails != null && jsonArrayEmails.length() > 0)
                    || (jsonArrayPhones != null && jsonArrayPhones.length() > 0)) {

                // Phones take priority. When any phone entry exists, emails are never used to
                // choose the intent, even if that first phone entry has no number.
                if (jsonArrayPhones != null && jsonArrayPhones.length() > 0) {
                    JSONObject jsonObjectPhone = jsonArrayPhones
                            .getJSONObject(0);
                    if (!jsonObjectPhone.isNull("phone")) {
                        // If the first entry lacks its phone or email field, no lookup intent is
                        // created here and a plain insert intent is used instead.
                        intent = new Intent(
                                ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                                Uri.parse("tel:"
                                        + jsonObjectPhone.getString("phone")));
                    }
                } else {
                    if (jsonArrayEmails != null && jsonArrayEmails.length() > 0) {
                        JSONObject jsonObjectEmail = jsonArrayEmails
                                .getJSONObject(0);
                        if (!jsonObjectEmail.isNull("email")) {
                            intent = new Intent(
                                    ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                                    Uri.parse("mailto:"
                                            + jsonObjectEmail.getString("email")));
                        }
                    }
                }

                // Reached when the first chosen entry had no phone or email value. The insert
                // action opens a new-contact editor prefilled from the extras below.
                if (intent == null) {
                    intent = new Intent(ContactsContract.Intents.Insert.ACTION,
                            ContactsContract.Contacts.CONTENT_URI);
                }

                // The contact's title field becomes the contact name.
                if (!jsonObjectContact.isNull("title")) {
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            jsonObjectContact.getString("title"));
                }

                if (!jsonObjectContact.isNull("company_name")) {
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                            jsonObjectContact.getString("company_name"));
                }

                // This isNull test is the same one that filled jsonArrayPhones above, so the array
                // is non-null inside. Intent extras are keyed by name, so each pass replaces PHONE
                // and PHONE_TYPE. With phones [{"phone":"1"},{"phone":"2"}], only 2 is sent. A
                // type from an earlier entry stays if a later entry has no title.
                if (!jsonObjectContact.isNull("phones")) {
                    for (int i = 0; i < jsonArrayPhones.length(); i++) {
                        JSONObject jsonObjectPhone = jsonArrayPhones
                                .getJSONObject(i);
                        // The phone entry's title string is passed as the phone type.
                        if (!jsonObjectPhone.isNull("title")) {
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                    jsonObjectPhone.getString("title"));
                        }
                        if (!jsonObjectPhone.isNull("phone")) {
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                                    jsonObjectPhone.getString("phone"));
                        }
                    }
                }

                // The same keyed replacement applies here: the last email entry that has a value
                // is the one sent, along with the most recent email title.
                if (!jsonObjectContact.isNull("emails")) {
                    for (int i = 0; i < jsonArrayEmails.length(); i++) {
                        JSONObject jsonObjectEmail = jsonArrayEmails
                                .getJSONObject(i);
                        if (!jsonObjectEmail.isNull("title")) {
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                                    jsonObjectEmail.getString("title"));
                        }
                        if (!jsonObjectEmail.isNull("email")) {
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                                    jsonObjectEmail.getString("email"));
                        }
                    }
                }

                // If no contacts app handles the intent, startActivity throws
                // ActivityNotFoundException, which the JSONException catch below does not cover.
                activity.startActivity(intent);
            } else {
                // Shown when the phone and email arrays are both absent, null or empty.
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.contact_is_empty), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (JSONException e) {
            // Parse errors give no feedback to the user. The stack trace is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected String getActionImageThemeKey() {
        return null;
    }

    @Override
    protected int getActionImageDefaultImageId() {
        return 0;
    }
}
