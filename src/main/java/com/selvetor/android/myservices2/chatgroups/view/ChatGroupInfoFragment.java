/*
 * Shows one chat group's picture, description, owner, creation date and member list, with each
 * member's presence. The host sets the group, presence list and admin flag through the setters
 * before the view is created, because onCreateView finds the views, fills them from those fields,
 * then applies the theme, in that order. The member list is fed by an adapter that copies the
 * group's members each time it is refreshed. When the user is admin, a long press on a member
 * other than the group admin stores that member's id and asks the hosting ChatGroupInfoActivity to
 * remove members; the activity can read the id through getMemberId.
 */
package com.selvetor.android.myservices2.chatgroups.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.model.ChatPresenceStatus;
import com.selvetor.android.myservices2.chat.model.MyServicesContact;
import com.selvetor.android.myservices2.chatgroups.model.ChatGroup;
import com.selvetor.android.myservices2.chatgroups.model.PresenceStatusList;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.ImageDetails;

public class ChatGroupInfoFragment extends MyServices2BaseFragment implements View.OnLongClickListener{


    /**
     * Must be set before onCreateView; if it is null or has no members,
     * initializeFragmentViewsData leaves every view as inflated and creates no adapter.
     */
    private ChatGroup mChatGroup;
    /**
     * Looked up by subscription ID for each row; when it is null every row shows the n_a status
     * text.
     */
    private PresenceStatusList mPresestanceStatusList;
    private ListView mMembersListView;
    private ImageView mGroupIcon;
    private ProgressBar mProgressBar;
    private TextView mGroupDescription;
    private TextView mOwnedBy;
    private TextView mCreationDate;
    private LinearLayout mMembersLayout;
    private TextView mMembersTV;
    /**
     * Root of the inflated layout; initializeFragmentViews finds every child view inside it, so it
     * has to be assigned first.
     */
    private View mFragmentView = null;
    private ChatGroupAdapter mChatGroupAdapter;
    private ThemeManager mThemeManager;
    private StyleTheme mListStyle;
    /**
     * Decides whether getView attaches the long-press listener to member rows.
     */
    private boolean mIsAdmin;
    private EMEGATracker mTracker;
    private ImageDetails mImageDetails;
    /**
     * Filled by onLongClick just before removeMembers is called on the activity, so it holds the
     * member picked last.
     */
    private String mMemberId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mFragmentView =  inflater.inflate(R.layout.chat_group_info, container, false);
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mTracker = MyServices2Controller.getInstance().getEMEGATracker();

        // Views must be looked up before the data and theme steps use them, or those steps would
        // work on null fields.
        initializeFragmentViews();
        initializeFragmentViewsData();
        initializeFragmentViewsTheme();

        return mFragmentView;
    }

    public void initializeFragmentViews(){
        mGroupIcon = (ImageView)mFragmentView.findViewById(R.id.groupIV);
        mGroupDescription = (TextView)mFragmentView.findViewById(R.id.groupDescriptionTV);
        mOwnedBy = (TextView)mFragmentView.findViewById(R.id.ownedByTV);
        mCreationDate = (TextView)mFragmentView.findViewById(R.id.creationDateTV);
        mMembersLayout = (LinearLayout)mFragmentView.findViewById(R.id.members_layout);
        mMembersTV = (TextView)mFragmentView.findViewById(R.id.membersTV);
        mMembersListView = (ListView)mFragmentView.findViewById(R.id.list);
        mProgressBar = (ProgressBar)mFragmentView.findViewById(R.id.group_image_progress);

        // Tapping the group picture logs an analytics event when a tracker exists, then opens the
        // image gallery from the attached activity.
        mGroupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTracker != null){
                    mTracker.trackEvent(getResources().getString(R.string.ga_ui_events), getResources().getString(R.string.ga_change_group_picture));
                }
                MyServices2Utils.openImageGallery(mAttachedActivity);
            }
        });

    }

    public void initializeFragmentViewsData(){
        // Nothing is filled unless the group has at least one member, so an empty group keeps the
        // layout's defaults.
        if(mChatGroup != null && mChatGroup.getMembers() != null && mChatGroup.getMembers().getEntities().size() > 0){
            mImageDetails = mChatGroup.getImage();
            // With no image details the icon keeps the layout's image; with details but no name it
            // falls back to group_default.
            if(mImageDetails!=null){
                String iconLocation=mImageDetails.getName();
                if(iconLocation!=null){
                    MyServices2Utils.setIconImage(mGroupIcon, mImageDetails, mAttachedActivity);
                }
                else{
                    mGroupIcon.setImageResource(R.drawable.group_default);
                }
            }
            mGroupDescription.setText(mChatGroup.getDescription());
            // The first member whose id equals the group's admin id sets the owner line; if none
            // matches, the owner text is left unchanged.
            for (int i = 0; i < mChatGroup.getMembers().getEntities().size(); i++) {
                MyServicesContact myServicesContact = (MyServicesContact)mChatGroup.getMembers().getEntities().get(i);
                if(myServicesContact.getId().equals(mChatGroup.getAdminId())){
                    mOwnedBy.setText(String.format("%s %s",getResources().getString(R.string.owened_by), myServicesContact.getDisplayName()));
                    break;
                }
            }
            if(mChatGroup.getCreationDate() != null){
                // Creation date is printed with day/month/two-digit year and a 12-hour time with
                // AM/PM marker; the line is skipped when there is no date.
                mCreationDate.setText(String.format("%s %s",getResources().getString(R.string.created_by), MyServices2Utils.getDateWithFormat(mChatGroup.getCreationDate().getDateValue(), "dd/MM/yy hh:mm a")));
            }


            // The adapter is created once and reused; later calls ask it to refresh from the
            // current mChatGroup and attach it to a newly inflated list if needed.
            if(mChatGroupAdapter == null){
                mChatGroupAdapter = new ChatGroupAdapter();
                mMembersListView.setAdapter(mChatGroupAdapter);
            }
            else{
                mChatGroupAdapter.notifyDataSetChanged();
                if(mMembersListView.getAdapter() != mChatGroupAdapter){
                    mMembersListView.setAdapter(mChatGroupAdapter);
                }
            }
        }

    }

    public void initializeFragmentViewsTheme(){
        // The theme manager is fetched again here so this method works even when called on its
        // own.
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mListStyle = mThemeManager.getDefaultListStyle();
        mThemeManager.setTextViewStyle(mGroupDescription);
        mThemeManager.setTextViewStyle(mOwnedBy);
        mThemeManager.setTextViewStyle(mCreationDate);
        mThemeManager.setScreenTitleStyle(mMembersTV);

        mThemeManager.setListStyle(mMembersListView);

        // The members area gets the controls_container background only when both that theme and
        // its drawable exist.
        StyleTheme controlsContainerTheme = mThemeManager.getDefaultTheme("controls_container");
        if(controlsContainerTheme != null){
            Drawable blurredBGDrawable = mThemeManager.getBackgrounDrawableFromBackgrounTheme(controlsContainerTheme.getBackgroundCode());
            if(blurredBGDrawable!=null){
                mMembersLayout.setBackgroundDrawable(blurredBGDrawable);
            }
        }
    }

    /**
     * Rebuilds the adapter's member copy from the current group; it expects the adapter to have
     * been created by initializeFragmentViewsData.
     */
    public void notifyDataUpdated(){
        mChatGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search returning the first entry whose subscription ID equals the argument, or null
     * when none does; getView passes each contact's id here.
     */
    public ChatPresenceStatus getPresenceStatus(String subscriptionID){
        for (int i = 0; i < mPresestanceStatusList.getEntities().size(); i++) {
            ChatPresenceStatus presenceStatus = (ChatPresenceStatus)mPresestanceStatusList.getEntities().get(i);
            if(presenceStatus.getSubscriptionID().equals(subscriptionID)){
                return presenceStatus;
            }
        }
        return null;
    }

    public ChatGroup getChatGroup() {
        return mChatGroup;
    }

    /**
     * Only stores the group; the screen shows it after initializeFragmentViewsData or
     * notifyDataUpdated runs.
     */
    public void setChatGroup(ChatGroup chatGroup) {
        this.mChatGroup = chatGroup;
    }

    public PresenceStatusList getPresestanceStatusList() {
        return mPresestanceStatusList;
    }

    public void setPresestanceStatusList(PresenceStatusList presestanceStatusList) {
        this.mPresestanceStatusList = presestanceStatusList;
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.mIsAdmin = isAdmin;
    }

    public String getMemberId() {
        return mMemberId;
    }

    @Override
    public boolean onLongClick(View v) {
        // getView tags each row with its contact, so the pressed row's member is read back from
        // the tag.
        MyServicesContact item = (MyServicesContact) v.getTag();
        // A long press on the admin's own row does nothing; true is returned in both cases,
        // consuming the press so no click follows.
        if (!item.getId().equals(mChatGroup.getAdminId())) {
            mMemberId = item.getId();

            ((ChatGroupInfoActivity) mAttachedActivity).removeMembers();
        }
        return true;
    }

    private class ChatGroupAdapter extends BaseAdapter{

        // The members on show: the manager's worker changes the group's members before the screen is
        // told, so the list keeps its own copy until notifyDataSetChanged.
        private ArrayList<BaseEntity> mShownMembers = new ArrayList<BaseEntity>();

        /**
         * Builds the first member copy at once, so getCount is correct from the first layout pass.
         */
        ChatGroupAdapter() {
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // A new list is made instead of clearing the old one.
            mShownMembers = new ArrayList<BaseEntity>();
            if(mChatGroup!= null && mChatGroup.getMembers() != null && mChatGroup.getMembers().getEntities() != null){
                mShownMembers.addAll(mChatGroup.getMembers().getEntities());
            }
            // Calling the base method is what makes the ListView ask for its rows again.
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mShownMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return mShownMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View fragmentView = convertView;
            // Rows are inflated only when no recycled view is given, and the list-item background
            // is styled only then.
            if(fragmentView == null){
                fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_group_info_row_item, parent, false);
                mThemeManager.setListItemBackgroundStyle(fragmentView);
            }
            MyServicesContact myServicesContact= (MyServicesContact)getItem(position);
            fragmentView.setTag(myServicesContact);
            ImageView selectedImageView = (ImageView) fragmentView.findViewById(R.id.indicator_image);
            // The selection indicator is hidden on every row.
            selectedImageView.setVisibility(View.GONE);

            ImageView contactImageView = (ImageView)fragmentView.findViewById(R.id.contactIV);

            ImageDetails imageDetails=myServicesContact.getImage();
            if(imageDetails!=null){

                String iconLocation=imageDetails.getName();
                if(iconLocation!=null){
                    // The image view's measured size is passed, which is zero for a row that has
                    // not been laid out yet.
                    MyServices2Utils.setLinkIconImage(contactImageView, imageDetails,contactImageView.getMeasuredWidth(), contactImageView.getMeasuredHeight(),mAttachedActivity, false);
                }
                else{
                    contactImageView.setImageResource(R.drawable.contact_default);
                }

            }
            else{
                contactImageView.setImageResource(R.drawable.contact_default);
            }
            // The admin's row always ends with the admin_default picture, replacing the one set
            // just above.
            if(myServicesContact.getId().equals(mChatGroup.getAdminId())){
                contactImageView.setImageDrawable(getResources().getDrawable(R.drawable.admin_default));
            }
            TextView contactNameTV = (TextView)fragmentView.findViewById(R.id.contactNameTV);
            contactNameTV.setText(myServicesContact.getDisplayName());
            TextView contactStatusTV = (TextView)fragmentView.findViewById(R.id.contactStatusTV);
            if(mPresestanceStatusList != null){
                ChatPresenceStatus presanceStatus = getPresenceStatus(myServicesContact.getId());
                // ONLINE shows the online text, any other status with an entry shows its last-seen
                // text, and a contact with no entry shows n_a.
                if(presanceStatus != null && presanceStatus.getStatus()!=null && presanceStatus.getStatus() == ChatPresenceStatus.StatusType.ONLINE){
                    contactStatusTV.setText(getResources().getString(R.string.online));
                }
                else{
                    if(presanceStatus != null){
                        contactStatusTV.setText(presanceStatus.getLastSeenString(mAttachedActivity));
                    }
                    else{
                        contactStatusTV.setText(getResources().getString(R.string.n_a));
                    }
                }
            }
            else{
                contactStatusTV.setText(getResources().getString(R.string.n_a));
            }

            // Names use the list style's primary font and statuses its secondary font, only when a
            // default list style was found.
            if(mListStyle != null){
                mThemeManager.setTextViewFont(contactNameTV, mListStyle.getPrimaryFontCode());
                mThemeManager.setTextViewFont(contactStatusTV, mListStyle.getSecondaryFontCode());
            }

            // add long click listener to member, only if user admin
            if(mIsAdmin) {
                fragmentView.setOnLongClickListener(ChatGroupInfoFragment.this);
            }

            return fragmentView;
        }
    }

    public ImageView getGroupIcon() {
        return mGroupIcon;
    }

    public void setGroupIcon(ImageView mGroupIcon) {
        this.mGroupIcon = mGroupIcon;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }
}
