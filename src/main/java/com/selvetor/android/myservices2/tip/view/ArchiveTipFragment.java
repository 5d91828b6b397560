/*
 * Shows archived tips in an expandable list with one group per day, newest day first. onCreateView
 * creates the shared mGroups/mChilds lists and, if setArchivedTip was called beforehand, fills
 * them: tips are sorted by timestamp, then split into groups, then bound to the inner adapter with
 * every group expanded and collapsing blocked. notifyDataUpdated repeats that build once the view
 * exists and toggles the empty-text view. The adapter reads mGroups and mChilds as parallel lists,
 * where index i of mGroups labels the tips in mChilds at index i.
 */
package com.selvetor.android.myservices2.tip.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.tip.model.ArchivedTip;
import com.selvetor.android.myservices2.tip.model.Tip;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.DateLocalized;
import com.selvetor.android.utils.model.ImageDetails;

import java.util.ArrayList;

public class ArchiveTipFragment extends MyServices2BaseFragment {
	private ExpandableListAdapter mAdapter;
	private ExpandableListView mTipListView;
	/**
	 * Set only through setArchivedTip; if it is null when onCreateView runs, the list stays
	 * unbound until notifyDataUpdated is called with data present.
	 */
	private ArchivedTip mArchivedTip;
	private EMEGATracker mTracker;
	private ThemeManager mThemeManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.tip_list, container, false);
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		mTracker = MyServices2Controller.getInstance().getEMEGATracker();
		// Fresh lists on every view creation, so a recreated view does not append to groups left
		// from an earlier one.
		mGroups = new ArrayList<String>();
		mChilds = new ArrayList<ArrayList<Tip>>();
		mTipListView = (ExpandableListView) fragmentView.findViewById(R.id.expandable_list);
		initialize(fragmentView);
		return fragmentView;
	}

	/**
	 * Binds an adapter only when there is a tip list; otherwise the list view keeps no adapter.
	 */
	private void initialize(View fragmentView) {
		if (mArchivedTip != null && mArchivedTip.getArchivedTipList() != null) {
			setExpandableListData();
			mAdapter = new ExpandableListAdapter(mAttachedActivity, mGroups, mChilds);
			mTipListView.setAdapter(mAdapter);
			mThemeManager.setListStyle(mTipListView);
			setNonActiveExpandableList(mTipListView);
		} 
	}

	/**
	 * One localized date label per group, parallel to mChilds.
	 */
	ArrayList<String> mGroups;
	ArrayList<ArrayList<Tip>> mChilds;

	/**
	 * Appends to mGroups/mChilds without clearing them, so a rebuild must clear both first, as
	 * notifyDataUpdated does. Tips are first insertion-sorted in ascending time, then walked from
	 * the end so the newest come first. Example: Mon 09:00, Tue 08:00, Mon 18:00 sort to [Mon09,
	 * Mon18, Tue08], giving group Tue [Tue08] then group Mon [Mon18, Mon09].
	 */
	private void setExpandableListData() {
		if (mArchivedTip != null) {
			ArrayList<Tip> sortedArrayList = new ArrayList<Tip>();
			ArrayList<Tip> tips = mArchivedTip.getArchivedTipList();
			if (tips != null && tips.size() > 0) {
				Tip tip;
				for (int i = 0; i < tips.size(); i++) {
					tip = tips.get(i);
					addSortedTipByTime(sortedArrayList, tip);
				}

				DateLocalized lastDate = null;
				ArrayList<Tip> child = null;
				for (int i = sortedArrayList.size() - 1; i >= 0; i--) {
					tip = sortedArrayList.get(i);

					// Comparing only with the previous tip's date is enough because the list is
					// sorted, so tips of one date are adjacent. lastDate is null only for the
					// first tip, which guarantees child is created before the first add.
					if (lastDate == null || MyServices2Utils.compareTwoDate(tip.getDate().getValue(), lastDate.getValue()) != 0) {
						lastDate = tip.getDate();
						child = new ArrayList<Tip>();
						mChilds.add(child);
						mGroups.add(lastDate.getDateLocalized());
					}
					child.add(tip);
				}

			}
		}
	}

	/**
	 * Keeps tips in ascending time order by inserting before the first element with a later
	 * timestamp, or appending when none is later. Example: times [10, 20, 30] plus 25 gives [10,
	 * 20, 25, 30].
	 */
	private void addSortedTipByTime(ArrayList<Tip> tips, Tip tip) {
		boolean added = false;
		Tip orderedTip;
		for (int i = 0; i < tips.size(); i++) {
			orderedTip = tips.get(i);
			if (tip.getDate().getValue().getTime() < orderedTip.getDate().getValue().getTime()) {
				tips.add(i, tip);
				added = true;
				break;
			} else if (tip.getDate().getValue().getTime() == orderedTip.getDate().getValue().getTime() && !tips.contains(tip)) {
				tips.add(i, tip);
				added = true;
				break;
			}
		}
		if (!added) {
			tips.add(tip);
		}

	}

	/**
	 * Holds the fragment's lists by reference; each rebuild creates a new adapter rather than
	 * notifying this one.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<String> groups;
		private ArrayList<ArrayList<Tip>> children;

		public ExpandableListAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<Tip>> children) {
			this.context = context;
			this.groups = groups;
			this.children = children;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are positions, which hasStableIds reports as stable.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// Rows are recycled, so each visibility and listener below is set on every bind rather
			// than only when the row is inflated.
			final Tip tip = (Tip) getChild(groupPosition, childPosition);
			View view = convertView;			
			
			if (view == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = infalInflater.inflate(R.layout.tip_child_row, null);
			}
			TextView tipText = (TextView) view.findViewById(R.id.tip_content_layout).findViewById(R.id.tip_text);
			tipText.setEllipsize(null);
			ImageView tipImage = (ImageView) view.findViewById(R.id.tip_content_layout).findViewById(R.id.tip_image);

			ImageView shareView = (ImageView) view.findViewById(R.id.tip_share_img);
			ImageView moreView = (ImageView) view.findViewById(R.id.tip_more_details_img);

			// Icons and theme styles are applied only to freshly inflated rows, because a recycled
			// convertView already carries them.
			if (convertView == null) {
				float width = getResources().getDimension(R.dimen.actionbar_icon_width);
				float height = getResources().getDimension(R.dimen.actionbar_icon_width);
				BitmapDrawable shareDrawable = mThemeManager.getBitmapDrawableByCode("inline_share_small", (int) width, (int) height);
				if (shareDrawable != null) {
					shareView.setImageDrawable(shareDrawable);
				}
				BitmapDrawable detailDrawable = mThemeManager.getBitmapDrawableByCode("more_details_small", (int) width, (int) height);
				if (detailDrawable != null) {
					moreView.setImageDrawable(detailDrawable);
				}
	
				mThemeManager.setTextViewStyle(tipText);
				mThemeManager.setListItemBackgroundStyle(view);
			}
			
			// The text is hidden when it is missing or its value is empty.
			if (tip.getText() != null && !tip.getText().getValue().equals("")) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(tip.getText().getValue());
			} else {
				tipText.setVisibility(View.GONE);
			}

			// An image with no name falls back to the broken_image resource.
			if (tip.getImage() != null) {
				tipImage.setVisibility(View.VISIBLE);
				ImageDetails imageDetails = tip.getImage();
				String iconLocation = imageDetails.getName();
				if (iconLocation != null) {
					int imageDim = getResources().getDimensionPixelSize(R.dimen.tip_image_dimen);
					MyServices2Utils.setLinkIconImage(tipImage, imageDetails, imageDim, imageDim, mAttachedActivity);
				} else {
					tipImage.setImageResource(R.drawable.broken_image);
				}
			} else {
				tipImage.setVisibility(View.GONE);
			}

			// The details button appears only when the tip has a URL. Its click logs the tip text,
			// or an empty label, before opening the URL.
			if (tip.getUrl() != null && !tip.getUrl().equals("")) {
				moreView.setVisibility(View.VISIBLE);
				moreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTracker != null) {
							mTracker.trackEvent(getResources().getString(R.string.ga_tip_of_the_day),
									getResources().getString(R.string.ga_access_url), tip.getText() != null ? tip.getText().getValue() : "");
						}
						MyServices2Utils.openURLBrowser(mAttachedActivity, tip.getUrl().getValue());
					}
				});
			} else {
				moreView.setVisibility(View.GONE);
			}
			
			// The sharing configuration is read on every bind; the share button is hidden when
			// there are no sharing methods.
			ArrayList<SharingMethod> sharingMethodes=MyServices2Controller.getInstance().getConfigurationManager().
					getSharingConfiguration().getSharingMethods();
			
			if (sharingMethodes == null || sharingMethodes.size()==0) {
				shareView.setVisibility(View.GONE);
			} else {
				shareView.setVisibility(View.VISIBLE);
				shareView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyServices2Controller.getInstance().getSharingManager().sharingOptions(tip, mAttachedActivity);
					}
				});
			}
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					mAttachedActivity.showLongPressDialog(tip, getString(R.string.title_archived_tip));
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final String group = (String) getGroup(groupPosition);
			View view = convertView;			
			if (view == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = infalInflater.inflate(R.layout.tip_header_row, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.tip_header);
			
			// The header style is applied only when the row is first inflated.
			if (convertView == null) {
				mThemeManager.setTipHeaderStyle(view, tv);
			}
			tv.setText(group);
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

	}

	/**
	 * Positions 1..count map to group indices 0..count-1, so every group is expanded.
	 */
	private void setNonActiveExpandableList(ExpandableListView listView) {
		// To expand Group by default
		int count = mAdapter.getGroupCount();

		for (int position = 1; position <= count; position++)
			listView.expandGroup(position - 1);

		// To disable group collapse
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the group click stops the list from collapsing a group.
				return true;
			}
		});
	}

	public void setArchivedTip(ArchivedTip archivedTip) {
		mArchivedTip = archivedTip;
	}

	/**
	 * Needs the fragment view to exist, because the empty-text view is looked up through
	 * getView().
	 */
	public void notifyDataUpdated() {
		TextView emptyTV = (TextView) getView().findViewById(android.R.id.empty);
		mThemeManager.setTextViewStyle(emptyTV);
		if (this.mArchivedTip != null && this.mArchivedTip.getArchivedTipList() != null) {
			// Cleared before the rebuild because setExpandableListData only appends.
			mChilds.clear();
			mGroups.clear();
			setExpandableListData();
			mAdapter = new ExpandableListAdapter(mAttachedActivity, mGroups, mChilds);
			mTipListView.setAdapter(mAdapter);
			setNonActiveExpandableList(mTipListView);
			emptyTV.setVisibility(View.GONE);
		}else{
			emptyTV.setVisibility(View.VISIBLE);
		}
	}
}
