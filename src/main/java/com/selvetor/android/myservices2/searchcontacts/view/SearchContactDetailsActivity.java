/*
 * Shows a search contact's details in one fragment, from either a full Contact or a ContactLink
 * carried by the launching intent. A full contact goes to the fragment at once. A link's id is
 * sent to the shared manager, and requestCompleted then stores the returned contact and builds the
 * fragment. Sharing and adding to the address book act only once a contact is held.
 */
package com.selvetor.android.myservices2.searchcontacts.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.ContactLink;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

public class SearchContactDetailsActivity extends MyServices2BaseActivity {

    private MyServices2Manager mMyServices2Manager;
    private Contact mContact;
    private ContactLink mContactLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsShownShare(true);
        mShareEnabled = true;
        mIsShownAddToContact = true;
        super.onCreate(savedInstanceState);
        mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();

        // A Contact extra wins over a ContactLink. If neither is present, nothing is loaded and no
        // fragment is added.
        if (getIntent().hasExtra("Contact")) {
            mContact = (Contact) getIntent().getSerializableExtra("Contact");
        } else if (getIntent().hasExtra("ContactLink")) {
            mContactLink = (ContactLink) getIntent().getSerializableExtra("ContactLink");
        }

        setHeaderNames(getIntent().getStringExtra("Title"), getString(R.string.contact_details));

        // A full contact is shown directly; a link is resolved through the server first
        if (mContact != null) {
            initialFragmentsData();
        } else if (mContactLink != null) {
            loadContact(mContactLink.getId());
        }

    }

    /**
     * The manager gets this activity as its callback, so the answer arrives later in
     * requestCompleted.
     */
    public void loadContact(String id) {
        mMyServices2Manager.getContact(id, this);
    }

    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object result, EMEServerErrorInfo error) {
        super.requestCompleted(methodID, result, error);

        if (error == null) {
            // A contact already held is kept and the result is ignored. Each successful request
            // still rebuilds the fragment. On error nothing is added here.
            if (mContact == null) {
                mContact = (Contact) result;
            }
            initialFragmentsData();
        }
    }

    private void initialFragmentsData() {
        // A fresh fragment is made on each call. If the result was null, it is added without a
        // contact.
        mFragmentView = new SearchContactDetailsFragment();
        if (mContact != null) {
            ((SearchContactDetailsFragment) mFragmentView).setContact(mContact);
        }
        addFragmentToView();
    }

    @Override
    public void addToContact(View view) {
        super.addToContact(view);

        // The tracking event is sent even when no contact is held. Only opening the address book
        // needs one.
        if (mTracker != null) {
            mTracker.trackEvent(getResources().getString(R.string.ga_ui_events),
                    getResources().getString(R.string.ga_add_to_contact_address_book));
        }
        if (mContact != null) {
            MyServices2Utils.openAddToContact(mContact, this);
        }
    }

    @Override
    public void share(View view) {
        super.share(view);
        if (mContact != null) {
            MyServices2Controller.getInstance().getSharingManager().sharingOptions(mContact, this);
        }
    }

    public String getActivityTitle() {
        return mTitle.getText().toString();
    }
}
