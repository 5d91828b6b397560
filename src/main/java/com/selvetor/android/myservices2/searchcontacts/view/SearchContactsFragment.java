/*
 * Shows the contacts handed over by SearchContactsActivity as a themed list whose rows carry the
 * name, the position and a dial icon. The list is built once in onCreateView from whatever
 * setContacts stored beforehand, so contacts must be set before the view is created. Each row and
 * its dial icon are tagged with their Contact, and the listeners read it back from that tag. The
 * dial icon calls the first non-empty number or else opens the details screen, and a row tap opens
 * the details screen. When the result says more exist, a footer button routes through onClick to
 * the activity's more().
 */
package com.selvetor.android.myservices2.searchcontacts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.searchcontacts.model.Contact;
import com.selvetor.android.myservices2.searchcontacts.model.Contacts;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.ArrayList;

public class SearchContactsFragment extends MyServices2BaseFragment implements
        OnClickListener {

    /**
     * Set by the activity through setContacts; null or an empty entity list leads to the empty
     * view.
     */
    private Contacts mContacts;
    private StyleTheme mListStyle;
    private ThemeManager mThemeManager;

    private ListView mContactsList;
    private EMEGATracker mTracker;
    private View mEmptyView;
    private TextView mHasMoreResultText;
    private Button mMoreDetailsButton;

    private SearchContactsAdapter mSearchContactsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.search_contact_fragment,
                container, false);

        mThemeManager = MyServices2Controller.getInstance().getThemeManager();

        mTracker = MyServices2Controller.getInstance().getEMEGATracker();

        mContactsList = (ListView) fragmentView.findViewById(android.R.id.list);

        mHasMoreResultText = (TextView) fragmentView.findViewById(R.id.has_more);

        /*
         * Instantiate empty view, in case the list is empty.
         */
        mEmptyView = inflater.inflate(
                R.layout.medical_network_service_groups_empty_view, container,
                false);

        // Created in code rather than inflated; it is added as a list footer only when more
        // results exist, and this fragment handles its click.
        mMoreDetailsButton = new Button(mAttachedActivity);
        mMoreDetailsButton.setText(R.string.more_details_button);

        mThemeManager.setButtonStyle(mMoreDetailsButton);

        mMoreDetailsButton.setOnClickListener(this);

        if (mContacts != null && mContacts.getContactList() != null
                && mContacts.getContactList().getEntities() != null
                && mContacts.getContactList().getEntities().size() > 0) {

            // Runs before setAdapter below, so any footer is added before the adapter is set, the
            // order older ListView versions require.
            setMoreDetailsLabel();

            mSearchContactsAdapter = new SearchContactsAdapter(
                    MyServices2Controller.getInstance()
                            .getApplicationContext(), (ArrayList<BaseEntity>) mContacts.getContactList()
                            .getEntities());
            mContactsList.setVisibility(View.VISIBLE);
            mContactsList.setAdapter(mSearchContactsAdapter);

            mThemeManager.setListStyle(mContactsList);
        }
        else {

            // With no contacts no adapter is set, and the list relies on the registered empty
            // view.
            mContactsList.setEmptyView(mEmptyView);
        }

        return fragmentView;
    }

    public void notifyDataUpdated() {

        // Does nothing unless onCreateView built an adapter, which only happens when the list was
        // non-empty at that time.
        if (mSearchContactsAdapter != null) {

            mSearchContactsAdapter.notifyDataSetChanged();
            // Builds a new adapter over the current entity list, so items merged into mContacts
            // since creation become visible.
            mSearchContactsAdapter = new SearchContactsAdapter(
                    MyServices2Controller.getInstance()
                            .getApplicationContext(), (ArrayList<BaseEntity>) mContacts.getContactList()
                            .getEntities());

            mSearchContactsAdapter.notifyDataSetChanged();

            mContactsList.setAdapter(mSearchContactsAdapter);

            setMoreDetailsLabel();
        }
    }

    private void setMoreDetailsLabel() {

        if (mContacts != null) {

            if (mContacts.isHasMore()) {

                // The footer is the more-details button, whose click reaches onClick and then the
                // activity's more().
                mContactsList.addFooterView(mMoreDetailsButton);

                mHasMoreResultText.setVisibility(View.VISIBLE);
                // The message is formatted with the current entry count, for example 25 when 25
                // contacts are loaded.
                mHasMoreResultText.setText(getString(
                        R.string.search_result_has_more_contacts,
                        mContacts.getContactList().getEntities().size()));
            }
            else {

                mHasMoreResultText.setVisibility(View.GONE);
                // Hides the text and also clears it when no more results exist.
                mHasMoreResultText.setText("");
            }
        }
    }

    /**
     * Adapter over the raw entity list; every item is read as a Contact.
     */
    private class SearchContactsAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<BaseEntity> items;

        public SearchContactsAdapter(Context context, ArrayList<BaseEntity> items) {

            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {

            // A null list counts as empty instead of throwing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int index) {

            return items != null ? items.get(index) : null;
        }

        @Override
        public long getItemId(int position) {

            // Uses the position as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // Only new rows are inflated and given the background style; recycled rows keep
            // theirs.
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.medical_entities_row,
                        parent, false);

                mThemeManager.setListItemBackgroundStyle(rowView);
            }

            TextView name = (TextView) rowView
                    .findViewById(R.id.name_textview);
            TextView title = (TextView) rowView
                    .findViewById(R.id.address_textview);

            ImageView dial = (ImageView) rowView
                    .findViewById(R.id.contact_dial_image);

            View separator = rowView
                    .findViewById(R.id.separator_id);

            Contact selectedItem = (Contact) items.get(position);

            // The row and the dial icon are tagged with the contact so their listeners find it
            // from the clicked view.
            rowView.setTag(selectedItem);

            /*
             * Set a listener for the entity dial icon.
             */

            name.setText(selectedItem.getFullName());
            // Starts empty so a recycled row never keeps the previous contact's position text.
            String contactTitle = "";
            if (!MyServices2Utils.isEmpty(selectedItem.getPosition())) {
                contactTitle += selectedItem.getPosition();
            }

            title.setText(contactTitle);

            dial.setTag(selectedItem);
            dial.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Contact selectedItem = (Contact) v.getTag();

                    if (mTracker != null) {

                        mTracker.trackEvent(getResources().getString(
                                R.string.ga_address_book), getResources()
                                .getString(R.string.ga_call), selectedItem
                                .getFullName());
                    }

                    // Tries mobile, then work, then home phone. A contact with an empty mobile and
                    // a set work phone dials the work phone, and one with no number opens the
                    // details screen instead.
                    if (selectedItem != null
                            && !MyServices2Utils
                                    .isEmpty(selectedItem.getMobile())) {

                        MyServices2Utils.dial(selectedItem.getMobile(),
                                mAttachedActivity);
                    }
                    else if (selectedItem != null
                            && !MyServices2Utils.isEmpty(selectedItem
                                    .getWorkPhone())) {

                        MyServices2Utils.dial(selectedItem.getWorkPhone(),
                                mAttachedActivity);
                    }
                    else if (selectedItem != null
                            && !MyServices2Utils.isEmpty(selectedItem
                                    .getHomePhone())) {

                        MyServices2Utils.dial(selectedItem.getHomePhone(),
                                mAttachedActivity);
                    }
                    else {

                        openSelectedItem(selectedItem);
                    }

                }
            });

            // The theme manager and default list style are fetched again for every row bound.
            mThemeManager = MyServices2Controller.getInstance()
                    .getThemeManager();

            mListStyle = mThemeManager.getDefaultListStyle();

            if (mListStyle != null) {

                mThemeManager.setTextViewFont(name,
                        mListStyle.getPrimaryFontCode());
                mThemeManager.setTextViewFont(title,
                        mListStyle.getSecondaryFontCode());

                mThemeManager.setTextViewStyle(name);
                mThemeManager.setTextViewStyle(title);
            }

            // A custom dial image is resized to a square whose sides are both the action bar icon
            // width; otherwise the bundled dial icon is used.
            if (mThemeManager.getDialBitmapDrawable() != null) {

                /*
                 * Custom drawable exists, apply it!
                 */
                dial.setImageDrawable(mThemeManager.getResizedImage(
                        mThemeManager.getDialBitmapDrawable(),
                        getResources().getDimensionPixelOffset(
                                R.dimen.actionbar_icon_width), getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.actionbar_icon_width),
                        true));
            }
            else {

                // Default
                dial.setImageDrawable(getResources().getDrawable(
                        R.drawable.dial_icon));
            }

            if (separator != null) {
                // The separator takes the screen style's secondary color.
                int strokeColor = mThemeManager.findColorThemeWithCode(
                        mThemeManager.getScreenStyle()
                                .getSecondaryColorCode()).getColor();
                separator.setBackgroundColor(strokeColor);
            }

            // Listeners are set on every bind, replacing those left from the row's previous item.
            rowView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    Contact selectedItem = (Contact) view.getTag();
                    // Shows the activity's long-press dialog for the contact, with its full name.
                    mAttachedActivity.showLongPressDialog(selectedItem,
                            selectedItem.getFullName());

                    // Returning true consumes the long press.
                    return true;
                }
            });

            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Contact selectedItem = (Contact) v.getTag();
                    openSelectedItem(selectedItem);
                }
            });

            return rowView;
        }

    }

    public Contacts getContacts() {

        return mContacts;
    }

    /**
     * Only stores the reference; the view shows it only if this is called before onCreateView or
     * followed by notifyDataUpdated.
     */
    public void setContacts(Contacts contacts) {

        mContacts = contacts;
    }

    /*
     * Open the selected contact in the details view
     */
    private void openSelectedItem(Contact selectedEntity) {

        Intent nextIntent = new Intent(mAttachedActivity,
                SearchContactDetailsActivity.class);

        // The host must be a SearchContactsActivity or this cast fails.
        nextIntent.putExtra("Title", ((SearchContactsActivity) mAttachedActivity).getActivityTitle());

        nextIntent.putExtra("Subtitle",
                selectedEntity.getFullName());
        // Contact is passed whole as an extra, so it has to be serializable or parcelable to fit
        // an Intent.
        nextIntent.putExtra("Contact",
                selectedEntity);

        // The link extra is added only when the host activity has one.
        if (mAttachedActivity.getLink() != null) {

            nextIntent.putExtra("link", mAttachedActivity.getLink());
        }
        mAttachedActivity.startActivity(nextIntent);
    }

    /**
     * The more-details footer button is the only view given this listener, so any click here
     * requests the next page.
     */
    @Override
    public void onClick(View v) {
        ((SearchContactsActivity) getActivity()).more();

    }

}
