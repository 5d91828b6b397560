/*
 * Runs a contact search screen: on creation it opens the search dialog, and loadData or more send
 * the stored keyword to the shared manager, which reports back through requestCompleted. Each
 * successful response either becomes the held Contacts or is merged into it, and entries without a
 * full name are dropped. A fresh SearchContactsFragment is then built over the result, at once
 * when the activity is in the foreground or else on the next onPostResume. The header shows the
 * entry count under a title chosen by whether search or more was pressed.
 */
package com.selvetor.android.myservices2.searchcontacts.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.Contacts;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.ListIterator;

public class SearchContactsActivity extends MyServices2BaseActivity {

    /**
     * Accumulated search results; null means the next response starts a new list rather than being
     * appended.
     */
    private Contacts mContacts;
    private MyServices2Manager mMyServices2Manager;
    private boolean mIsSearchPressed = false;
    private boolean mIsMorePressed = false;
    /**
     * Set when a response arrives while the activity is not in the foreground, so that
     * onPostResume builds the fragment later.
     */
    private boolean mInitializeScreenData = false;
    private String mSearchKeyWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class
        // initialises.
        mSearchEnabled = true;
        super.onCreate(savedInstanceState);
        /**
         * Get instance of MyServices2Manager.
         */
        mMyServices2Manager = MyServices2Controller.getInstance()
                .getMyServices2Manager();

        MyServices2Utils.getSearchContactDialog(this).show();
    }

    public void loadData(String searchKeyword, boolean appendItems) {
        MyServices2Manager.getUsedMemorySize();
        mSearchKeyWord = searchKeyword;
        loadContacts(appendItems);
        // Clearing after the request is sent makes requestCompleted take the coming response as a
        // fresh list instead of merging it into the previous search.
        if (!appendItems) {
            mContacts = null;
        }
    }

    public void loadContacts(boolean appendItems) {
        // The activity is passed as the callback, so results arrive in requestCompleted.
        mMyServices2Manager.searchContacts(mSearchKeyWord, appendItems, this);
    }

    public void requestCompleted(EMERequestMethodID methodID, Object response,
            EMEServerErrorInfo errorInfo) {
        super.requestCompleted(methodID, response, errorInfo);

        if (null == errorInfo) {
            if (null == mContacts) {
                mContacts = (Contacts) response;
            }
            else {
                // Later pages requested by more() are merged into the held list.
                mContacts.addContacts((Contacts) response);
            }

            if (mContacts != null && mContacts.getContactList() != null
                    && mContacts.getContactList().getEntities() != null) {
                ListIterator<? extends BaseEntity> iter = mContacts.getContactList()
                        .getEntities()
                        .listIterator(
                                mContacts.getContactList().getEntities().size());

                // Walks backwards from the end, removing entries through the iterator as it goes.
                // Every entity is cast to Contact, so any other type would throw
                // ClassCastException. Three entries with one blank full name leave two.
                while (iter.hasPrevious()) {
                    if (MyServices2Utils
                            .isEmpty(((Contact) iter.previous()).getFullName())) {
                        iter.remove();
                    }
                }
            }

            if (mContacts != null) {

                /*
                 * Update the fragments views.
                 */
                if (isActivityForeground()) {

                    initialFragmentsData();
                }
                else {

                    mInitializeScreenData = true;
                }

                if (mContacts != null
                        && mContacts.getContactList() != null
                        && mContacts.getContactList().getEntities() != null
                        && !mIsMorePressed) {

                    // The count is the list size after filtering, followed by the contacts string;
                    // for 12 entries it is "12 " plus that string. After more() the activity title
                    // is used instead of getSubtitle().
                    setHeaderNames(
                            getSubtitle(),
                            mContacts.getContactList().getEntities().size()
                                    + " "
                                    + getResources().getString(
                                            R.string.contacts));
                }
                else if (mContacts != null
                        && mContacts.getContactList() != null
                        && mContacts.getContactList().getEntities() != null
                        && mIsMorePressed) {

                    setHeaderNames(
                            getActivityTitle(),
                            mContacts.getContactList().getEntities().size()
                                    + " "
                                    + getResources().getString(
                                            R.string.contacts));
                }
                else {
                    // Reached when the list or its entities are null.
                    setHeaderNames(getSubtitle(), "0 "
                            + getResources().getString(R.string.contacts));
                }
            }
        }
    }

    protected void onPostResume() {
        super.onPostResume();

        if (mInitializeScreenData) {

            // Cleared first so the deferred rebuild runs once per pending response.
            mInitializeScreenData = false;
            initialFragmentsData();
        }

    }

    private void initialFragmentsData() {

        // A new fragment is created on every update, and contacts are set before addFragmentToView
        // so its onCreateView can see them.
        mFragmentView = new SearchContactsFragment();

        if (mContacts != null) {
            ((SearchContactsFragment) mFragmentView).setContacts(mContacts);
        }

        addFragmentToView();
    }

    @Override
    public void search(View v) {

        // From here on getSubtitle() returns the title instead of the subtitle.
        mIsSearchPressed = true;

        MyServices2Utils.getSearchContactDialog(this).show();
    }

    public void more() {

        mIsMorePressed = true;

        // Reuses the stored keyword and asks for items to be appended to the current list.
        loadContacts(true);
    }

    /*
     * Header text to keep as title: the subtitle before a search, the title
     * after one.
     */
    private String getSubtitle() {
        String title;

        if (!mIsSearchPressed) {

            title = mSubtitle.getText().toString();
        }
        else {

            title = mTitle.getText().toString();
        }

        return title;

    }

    public String getActivityTitle() {

        return mTitle.getText().toString();
    }

}
