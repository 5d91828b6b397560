/*
 * Shows not-answered challenges as an expandable list grouped by date, with the newest date first
 * and every group expanded. The owning activity supplies the date-to-challenges map through
 * setPendingChallenges. initializeFragmentViewsData then sorts the map's dates into mDates and
 * builds an adapter whose group positions index mDates and whose child positions index the list
 * stored for that date. Answering yes or no on a row records the choice on the challenge, has the
 * challenges manager mark it answered, rebuilds the list and hands the challenge to the
 * synchronization manager. Tapping elsewhere on a row opens that challenge in view mode.
 */
package veltetec.eoutreach.challenges.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

public class ChallengesAlarmFragment extends MyServices2BaseFragment {
    // Views
    private ExpandableListView mChallengesListView;
    private TextView mTitleTV;
    private ExpandableListAdapter mChallengesAdapter;
    /**
     * Root view inflated in onCreateView; the view lookups below read from it.
     */
    private View mFragmentView = null;

    /**
     * Set from outside before the views are filled; a null or empty map shows the empty text
     * instead of the list.
     */
    private Hashtable<Date, ArrayList<Challenge>> mPendingChallenges;
    /**
     * Keys of mPendingChallenges sorted newest first; adapter group position n means the date at
     * index n here.
     */
    private ArrayList<Date> mDates;
    private ChallengesManager mChallengesManager;
    private ThemeManager mThemeManager;

    /**
     * Reloaded from the theme manager each time a child row is built.
     */
    private StyleTheme mListStyle;
    private TextView mEmptyTextView;
    private EMEGATracker mTracker;
	private SynchronizationManager mSynchronizationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        mFragmentView = inflater.inflate(R.layout.user_challenge_alarm_list, container, false);

        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mTracker = MyServices2Controller.getInstance().getEMEGATracker();
        mChallengesManager = (ChallengesManager) MyServices2Controller.getInstance()
                .getCustomManager("user_challenges_manager");
        mSynchronizationManager = (SynchronizationManager) MyServices2Controller.getInstance()
                .getCustomManager("synchronization_manager");

        // Views must be found before data and theme are applied, since both later steps use the
        // fields set here.
        initializeFragmentViews();

        initializeFragmentViewsData();

        initializeFragmentViewsTheme();

        return mFragmentView;
    }

    public void initializeFragmentViews() {
        mChallengesListView = (ExpandableListView) mFragmentView.findViewById(R.id.expandable_list);
        mTitleTV = (TextView) mFragmentView.findViewById(R.id.group_header);
        mEmptyTextView = (TextView) mFragmentView.findViewById(R.id.empty_text_view);
    }

    /**
     * Fills the list with the pending challenges, or shows the empty text if there are none.
     */
    public void initializeFragmentViewsData() {
        // Example: a map with entries for two dates yields two groups. A null or empty map hides
        // the list and shows the empty text.
        if (mPendingChallenges != null && mPendingChallenges.size() > 0) {
            groupDatesList();
            // A fresh adapter is built on each call, so the list always reads the newly sorted
            // mDates.
            mChallengesAdapter = new ExpandableListAdapter();
            mChallengesListView.setAdapter(mChallengesAdapter);
            // Every date group is expanded at once and the group arrow is removed, so all pending
            // questions are visible together.
            setNonActiveExpandableList(mChallengesListView);
            mChallengesListView.setGroupIndicator(null);
        } else {
            mChallengesListView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    public void initializeFragmentViewsTheme() {
        mThemeManager.setListStyle(mChallengesListView);
        mThemeManager.setTextViewStyle(mTitleTV);
    }

    /**
     * Expands every group of the list.
     */
    private void setNonActiveExpandableList(ExpandableListView listView) {
        // The count comes from the adapter, so the adapter must already be set on the list before
        // this runs.
        int count = mChallengesAdapter.getGroupCount();
        for (int position = 0; position < count; position++)
            listView.expandGroup(position);
    }

    /**
     * Marks the challenge as answered, refreshes the list and queues the challenge for synchronization.
     */
    private void updateChallengeAnswer(Challenge challengeItem, int groupPosition, int childPosition) {
        // groupPosition must be a current index into mDates; the key found there selects the map
        // entry the manager updates.
        Date groupKey = mDates.get(groupPosition);
        mChallengesManager.updateAnsweredChallenge(groupKey, challengeItem);
        // If the pending map no longer holds a list for that date, the date is removed from mDates
        // so group positions keep matching the map.
        if ((mPendingChallenges.get(groupKey)) == null)

            mDates.remove(groupPosition);

        mChallengesAdapter.notifyDataSetChanged();
        // Rebuilds mDates from the map and sets a new adapter, or shows the empty text when no
        // dates remain.
        initializeFragmentViewsData();
        // Queued for synchronization after the local update and the list refresh.
        mSynchronizationManager.addChallenge(challengeItem);

    }

    /**
     * Tints the item background with the theme's secondary color (black by default).
     */
    private Drawable getBackgrounDrawable(View view) {
        // The view's background must be a LayerDrawable whose bgItem layer is a GradientDrawable;
        // otherwise these casts throw ClassCastException.
        LayerDrawable rowBackground = (LayerDrawable) view.getBackground();
        GradientDrawable rowBorderShape = (GradientDrawable) rowBackground.findDrawableByLayerId(R.id.bgItem);
        int strokeColor = Color.BLACK;
        // Black is kept unless the screen style and its secondary color code are both present.
        if (mThemeManager.getScreenStyle() != null && mThemeManager.getScreenStyle().getSecondaryColorCode() != null)
            strokeColor = mThemeManager.findColorThemeWithCode(mThemeManager.getScreenStyle().getSecondaryColorCode())
                    .getColor();
        // mutate gives this layer its own state, so the color filter does not spread to other
        // views built from the same drawable resource.
        Drawable d = rowBorderShape.mutate();
        d.setColorFilter(strokeColor, PorterDuff.Mode.SRC_ATOP);
        // The whole layer drawable is returned, with only the bgItem layer tinted.
        return rowBackground;
    }

    public Hashtable<Date, ArrayList<Challenge>> getChallenges() {
        return mPendingChallenges;
    }

    public void setPendingChallenges(Hashtable<Date, ArrayList<Challenge>> pendinghallenges) {
        this.mPendingChallenges = pendinghallenges;
    }

    private void groupDatesList() {
        if (mPendingChallenges != null) {
            // Copies the keys so that sorting leaves the map untouched. With a null map, mDates
            // keeps its previous value.
            mDates = new ArrayList<Date>(mPendingChallenges.keySet());
            Collections.sort(mDates, new Comparator<Date>() {

                @Override
                public int compare(Date a, Date b) {
                    // Arguments are reversed so later dates sort first. An earlier date A and a
                    // later date B become [B, A], which makes the newest date group 0.
                    return b.compareTo(a);
                }

            });
        }
    }

    /**
     * Reads the outer fragment's mPendingChallenges and mDates directly, so it reflects whatever
     * those fields hold when the list asks for rows.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#areAllItemsEnabled()
         */
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChild(int, int)
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Finds the date at groupPosition in mDates, then the item at childPosition in that
            // date's list. Returns null when either field is unset.
            return mPendingChallenges != null && mDates != null ? mPendingChallenges.get(mDates.get(groupPosition))
                    .get(childPosition) : null;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChildId(int, int)
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChildrenCount(int)
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Size of the list stored for the date at groupPosition, or 0 when either field is
            // unset.
            return mPendingChallenges != null && mDates != null ? mPendingChallenges.get(mDates.get(groupPosition))
                    .size() : 0;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroup(int)
         */
        @Override
        public Object getGroup(int groupPosition) {
            return mPendingChallenges != null && mDates != null ? mDates.get(groupPosition) : null;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroupCount()
         */
        @Override
        public int getGroupCount() {
            // One group per date in mDates; 0 until groupDatesList has run.
            return mPendingChallenges != null && mDates != null ? mDates.size() : 0;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroupId(int)
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled header view when one is given and only inflates otherwise.
            if (convertView == null)
                convertView = LayoutInflater.from(mAttachedActivity).inflate(R.layout.user_challenge_group_header_row,
                        null);
            Date group = (Date) getGroup(groupPosition);

            TextView groupTextView = (TextView) convertView.findViewById(R.id.group_header);
            // Shown as a two-digit day, a short month name and a four-digit year, formatted by the
            // shared utility.
            groupTextView.setText(MyServices2Utils.getDateWithFormat(group, "dd MMM yyyy"));
            return convertView;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#hasStableIds()
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#isChildSelectable(int, int)
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Child rows are inflated against the parent without attaching, and recycled rows are
            // reused as they are.
            if (convertView == null)
                convertView = LayoutInflater.from(mAttachedActivity).inflate(R.layout.user_challenge_alarm_item_row,
                        parent, false);

            Challenge challengeItem = (Challenge) this.getChild(groupPosition, childPosition);
            RelativeLayout borderLayout = (RelativeLayout) convertView
                    .findViewById(R.id.challenge_questions_alarm_layout);
            TextView questionTV = (TextView) convertView.findViewById(R.id.questionTV);

            Button yesButton = (Button) convertView.findViewById(R.id.yesBTN);
            Button noButton = (Button) convertView.findViewById(R.id.noBTN);

            questionTV.setText(challengeItem.getQuestion());

            // Rebuilds the row border tint from the current theme on every bind.
            borderLayout.setBackgroundDrawable(getBackgrounDrawable(borderLayout));
            // Apply the style
            mListStyle = mThemeManager.getDefaultListStyle();
            mThemeManager.setTextViewStyle(questionTV);
            mThemeManager.setButtonStyle(yesButton);
            mThemeManager.setButtonStyle(noButton);
            // Font and item background come from the default list style only when one exists; the
            // text and button styles above apply either way.
            if (mListStyle != null) {
                // Set the primary middle label font style and color
                mThemeManager.setTextViewFont(questionTV, mListStyle.getPrimaryFontCode());

                // Set the header and item background
                mThemeManager.setListItemBackgroundStyle(convertView);

            }
            // The challenge and its positions are stored on each button at bind time. The click
            // handler therefore acts on the row the button currently shows, even after the view is
            // recycled.
            yesButton.setTag(R.id.challenge, challengeItem);
            yesButton.setTag(R.id.challenge_group_postion, groupPosition);
            yesButton.setTag(R.id.challenge_child_postion, childPosition);

            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Send GA event
                    if (mTracker != null) {
                        mTracker.trackEvent(getResources().getString(R.string.ga_challenges), getResources().getString(
                                R.string.ga_answer));
                    }

                    Challenge challenge = (Challenge) v.getTag(R.id.challenge);
                    // The tags were set with int values, so these casts unbox the stored
                    // positions.
                    int groupPosition = (Integer) v.getTag(R.id.challenge_group_postion);
                    int childPosition = (Integer) v.getTag(R.id.challenge_child_postion);

                    // The yes choice is recorded on the challenge object before
                    // updateChallengeAnswer passes that same object to the managers.
                    challenge.addYesSelection();
                    updateChallengeAnswer(challenge, groupPosition, childPosition);

                }
            });
            noButton.setTag(R.id.challenge, challengeItem);
            noButton.setTag(R.id.challenge_group_postion, groupPosition);
            noButton.setTag(R.id.challenge_child_postion, childPosition);

            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Send GA event
                    if (mTracker != null) {
                        mTracker.trackEvent(getResources().getString(R.string.ga_challenges), getResources().getString(
                                R.string.ga_answer));
                    }

                    Challenge challenge = (Challenge) v.getTag(R.id.challenge);
                    int groupPosition = (Integer) v.getTag(R.id.challenge_group_postion);
                    int childPosition = (Integer) v.getTag(R.id.challenge_child_postion);

                    // Same path as yes, with the no choice recorded instead.
                    challenge.addNoSelection();
                    updateChallengeAnswer(challenge, groupPosition, childPosition);
                }
            });
            // Tapping anywhere else on the row opens the challenge in view mode. Only its id is
            // passed, for the next screen to look up.
            convertView.setTag(R.id.challenge, challengeItem);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserChallengesAddEditViewActivity.class);
                    intent.putExtra(UserChallengesAddEditViewActivity.VIEW_MODE,
                            UserChallengesAddEditViewFragment.ActivityMode.VIEW.getValue());
                    intent.putExtra(UserChallengesAddEditViewActivity.CHALLENGE_ID, ((Challenge) v
                            .getTag(R.id.challenge)).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

}
