/*
 * Shows the challenges passed to setChallenges as an expandable list, grouped under the names in a
 * string-array resource, or shows a "no challenges" message when the list is null or empty.
 * onCreateView inflates the layout, finds the views and then builds the data. getChildChallenges
 * fills and sorts one list per group and records the groups that came out empty. removeEmptyGroups
 * then drops those names so that group names and child lists line up by index for the adapter. Row
 * and share-icon clicks reach onClick through view tags holding the challenge.
 */
package veltetec.eoutreach.challenges.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.share.model.SharableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.model.Challenge;

public class UserChallengesFragment extends MyServices2BaseFragment implements
		View.OnClickListener {

	private Context mContext;
	private ArrayList<Challenge> mChallenges;
	private ExpandableListAdapter mChallengesAdapter;
	private ExpandableListView mChallengesListView;
	/**
	 * Set in onClick from the tapped share icon's tag and exposed through getSharableItem.
	 */
	private SharableItem mSharableItem;
	private String[] mGroups;
	/**
	 * One list per non-empty group, in the same order as mGroups once removeEmptyGroups has run.
	 */
	private ArrayList<ArrayList<Challenge>> mChilds;
	private TextView mEmptyTV;
	/**
	 * When true, tapping a row hands the challenge to the hosting activity instead of opening the
	 * view screen.
	 */
	private boolean mPickChallengeMode;

	/**
	 * Names of groups whose filtered list was empty; getChildChallenges fills it and
	 * removeEmptyGroups uses it.
	 */
	private ArrayList<String> mEmptyGroups;

	private View mFragmentView = null;

	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mFragmentView = inflater.inflate(R.layout.user_challenge_list,
				container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();

		// Views must be found first, because the data step toggles mChallengesListView and
		// mEmptyTV.
		initializeFragmentViews();
		initializeFragmentViewsData();
		initializeFragmentViewsTheme();
		return mFragmentView;

	}

	public void initializeFragmentViews() {

		mChallengesListView = (ExpandableListView) mFragmentView
				.findViewById(R.id.expandable_list);
		mEmptyTV = (TextView) mFragmentView.findViewById(R.id.emptyTV);
		mThemeManager.setTextViewStyle(mEmptyTV);

	}

	public void initializeFragmentViewsData() {

		// setChallenges must have been called before this runs, or only the empty message is
		// shown.
		if (mChallenges != null && mChallenges.size() > 0) {
			// Get different Group names
			mGroups = mContext.getResources().getStringArray(
					R.array.challenges_group_list);
			// Recreated on every pass, so repeated notifyDataUpdated calls do not carry over old
			// empty-group names.
			mEmptyGroups = new ArrayList<String>();

			mChilds = getChildChallenges(mGroups);
			// Must follow getChildChallenges. Example: groups [Active, Inactive, Finished] where
			// only Active and Finished have entries give two child lists, and mGroups is trimmed
			// to [Active, Finished]. Without the trim, the adapter would report three groups but
			// have only two lists, so group 2 would index past the end of children.
			removeEmptyGroups();
			mChallengesAdapter = new ExpandableListAdapter(mAttachedActivity,
					mGroups, mChilds);

			mChallengesListView.setAdapter(mChallengesAdapter);
			// Expands every group and blocks header taps, so the list always stays fully open.
			setNonActiveExpandableList(mChallengesListView);
			mChallengesListView.setGroupIndicator(null);
			mChallengesListView.setVisibility(View.VISIBLE);
			mEmptyTV.setVisibility(View.GONE);
		} else {
			mEmptyTV.setText(getResources().getString(
					R.string.no_challenges_found));
			mEmptyTV.setVisibility(View.VISIBLE);
			mChallengesListView.setVisibility(View.GONE);
		}

	}

	public void initializeFragmentViewsTheme() {
	}

	/**
	 * Used to update the challenges view on data updates
	 */
	public void notifyDataUpdated() {
		initializeFragmentViewsData();

	}

	/**
	 * For each group name, scans all challenges and keeps those whose state matches that group.
	 * Finished and Inactive also require isUserChallenge, while Active does not.
	 */
	private ArrayList<ArrayList<Challenge>> getChildChallenges(String[] mGroups) {

		ArrayList<ArrayList<Challenge>> childs = new ArrayList<ArrayList<Challenge>>();
		for (int i = 0; i < mGroups.length; i++) {
			ArrayList<Challenge> childSubList = new ArrayList<Challenge>();
			for (int j = 0; j < mChallenges.size(); j++) {
				Challenge challenge = mChallenges.get(j);
				// Challenges without a start date value are left out of every group, which also
				// keeps the start-date comparator from meeting a null.
				if (challenge.getStartDate() == null
						|| challenge.getStartDate().getValue() == null)
					continue;
				if (mGroups[i].equals(getResources().getString(R.string.finished))
						&& challenge.isFinished() && challenge.isUserChallenge()) {
					childSubList.add(challenge);

				} else if (mGroups[i].equals(getResources().getString(R.string.active))
						&& challenge.isActive()) {
					childSubList.add(challenge);
				} else if (mGroups[i].equals(getResources().getString(R.string.inactive))
						&& challenge.isInactive() && challenge.isUserChallenge()) {
					childSubList.add(challenge);
				}
			}

			// Active challenges are ordered by end date, earliest first. Inactive and finished
			// challenges are ordered by start-date value, earliest first.
			if (mGroups[i].equals(getResources().getString(R.string.active))) {
				Collections.sort(childSubList, new Comparator<Challenge>() {
					public int compare(Challenge c1, Challenge c2) {
						return c1.getEndDate().compareTo(c2.getEndDate());
					}
				});
			} else if (mGroups[i].equals(getResources().getString(R.string.inactive))
					|| mGroups[i].equals(getResources().getString(R.string.finished))) {
				Collections.sort(childSubList, new Comparator<Challenge>() {
					public int compare(Challenge c1, Challenge c2) {
						return c1.getStartDate().getValue()
								.compareTo(c2.getStartDate().getValue());
					}
				});
			}
			// An empty list is not added; its group name is recorded instead, so childs can be
			// shorter than mGroups until removeEmptyGroups runs. A group name matching none of the
			// three strings always ends up here.
			if (childSubList == null || childSubList.size() == 0) {
				mEmptyGroups.add(mGroups[i]);
				continue;
			}

			childs.add(childSubList);
		}

		return childs;

	}

	/**
	 * removeAll drops every occurrence of each empty name, keeping the survivors in their resource
	 * order.
	 */
	private void removeEmptyGroups() {
		ArrayList<String> listOfGrp = new ArrayList<String>();
		Collections.addAll(listOfGrp, mGroups);
		if (mGroups != null && mEmptyGroups != null)
			listOfGrp.removeAll(mEmptyGroups);

		mGroups = new String[listOfGrp.size()];
		mGroups = listOfGrp.toArray(mGroups);
	}

	private void setNonActiveExpandableList(ExpandableListView expandableList) {
		int groupCount = this.mChallengesAdapter.getGroupCount();
		// Expands positions 0 through groupCount - 1.
		for (int i = 1; i <= groupCount; i++) {
			expandableList.expandGroup(i - 1);
		}

		expandableList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the header tap, so the list never collapses or
						// expands a group.
						return true;
					}
				});
	}

	/**
	 * Pairs groups[i] with children.get(i); both arrays must have the same length and order.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private String[] groups;
		private ArrayList<ArrayList<Challenge>> children;

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		public ExpandableListAdapter(Context context, String[] groups,
				ArrayList<ArrayList<Challenge>> children) {
			this.context = context;
			this.groups = groups;
			this.children = children;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return children.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// convertView may be a recycled row, so every field below is set again on each call.
			Challenge challengeItem = (Challenge) getChild(groupPosition,
					childPosition);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.user_challenge_item_row,
						parent, false);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView description = (TextView) convertView
					.findViewById(R.id.description);
			ImageView shareIcon = (ImageView) convertView
					.findViewById(R.id.shareButton);

			ImageView indicator = (ImageView) convertView
					.findViewById(R.id.indicator_image);

			// Hide the share icon if the activity doesn't support sharing
			if (!((MyServices2BaseActivity) getActivity()).isShareAvailable()) {
				shareIcon.setVisibility(View.GONE);
			}

			// Both tags carry the challenge: onClick reads the row tag as a Challenge and casts
			// the share icon tag to SharableItem.
			shareIcon.setTag(challengeItem);
			shareIcon.setOnClickListener(UserChallengesFragment.this);
			title.setText(challengeItem.getTitle());

			description.setText(challengeItem.getDescription());

			// Set the list item definite style from the theme manager
			mThemeManager = MyServices2Controller.getInstance()
					.getThemeManager();
			mThemeManager.setTextViewStyle(title);
			mThemeManager.setTextViewStyle(description);

			// This is to set the default style of the list item weather it has
			// images or not

			mListStyle = mThemeManager.getDefaultListStyle();

			// Fonts and the row background are only applied when the theme has a default list
			// style.
			if (mListStyle != null) {

				mThemeManager.setTextViewFont(title,
						mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(description,
						mListStyle.getSecondaryFontCode());
				mThemeManager.setListItemBackgroundStyle(convertView);

			}
			BitmapDrawable mShareIcon = mThemeManager
					.getActionBarIcon("inline_share_small");
			// When the theme has no such icon, the image from the layout stays.
			if (mShareIcon != null)
				shareIcon.setImageDrawable(mShareIcon);

			Drawable indicatorImage = mThemeManager.getDetailsBitmapDrawable();
			if (indicatorImage != null) {
				indicator.setImageDrawable(indicatorImage);
			}
			convertView.setTag(challengeItem);
			convertView.setOnClickListener(UserChallengesFragment.this);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return children.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {

			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			String group = (String) getGroup(groupPosition);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.user_challenge_group_header_row, null);
			}

			TextView groupTV = (TextView) convertView
					.findViewById(R.id.group_header);
			groupTV.setText(group);

			// Change Headers Background
			if (group.equals(getString(R.string.active))) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.challenges_active_color));
			} else if (group.equals(getString(R.string.inactive))) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.challenges_inactive_color));
			} else if (group.equals(getString(R.string.finished))) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.challenges_finished_color));
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {

			return true;
		}
	}

	public ArrayList<Challenge> getChallenges() {
		return mChallenges;
	}

	public void setChallenges(ArrayList<Challenge> challenges) {
		this.mChallenges = challenges;
	}

	public SharableItem getSharableItem() {
		return mSharableItem;
	}

	public void setSharableItem(SharableItem mSharableItem) {
		this.mSharableItem = mSharableItem;
	}

	public void setPickChallenge(boolean pickChallengeMode) {
		mPickChallengeMode = pickChallengeMode;
	}

	/**
	 * Dispatches on view id. Row taps match R.id.user_challenge_item, so the row layout's root
	 * view must carry that id.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_challenge_item) {

			Challenge challenge = (Challenge) v.getTag();
			// In pick mode the host is cast to UserChallengesActivity and receives the chosen
			// challenge.
			if (mPickChallengeMode) {
				((UserChallengesActivity) mAttachedActivity)
						.handlePickedChallenge(challenge);
			} else {
				Intent intent = new Intent(getActivity(),
						UserChallengesAddEditViewActivity.class);
				// Opens the add/edit screen in view mode for this challenge, identified by its id.
				intent.putExtra("view-mode",
						UserChallengesAddEditViewFragment.ActivityMode.VIEW.getValue());
				intent.putExtra("challenge-id", challenge.getId());
				startActivity(intent);
			}

		} else if (v.getId() == R.id.shareButton) {

			// The item is stored before the host activity's share runs, so getSharableItem returns
			// the tapped item.
			mSharableItem = (SharableItem) v.getTag();
			((UserChallengesActivity) mAttachedActivity).share(v);
		}
	}

}
