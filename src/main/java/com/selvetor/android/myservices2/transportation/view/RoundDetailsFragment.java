/*
 * Lists a round's pickup points, each row showing the point's name and its localized time, styled
 * by the shared theme manager. The round must be given through setRound before onCreateView runs,
 * since building the list reads it straight away. When the round has no pickup points, the list is
 * hidden and the layout's android.R.id.empty text view is shown instead. Rows are display-only.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.transportation.model.TransportationPickupPoint;
import com.selvetor.android.myservices2.transportation.model.TransportationRound;

import java.util.Vector;

public class RoundDetailsFragment extends MyServices2BaseFragment {

	private View fragmentView;
	private TransportationRound round;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;

	/**
	 * mThemeManager is fetched before updatePickupPointList because the list styling and each
	 * adapter row use it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(
				R.layout.transportation_round_detail, container, false);

		mThemeManager = MyServices2Controller.getInstance()
				.getThemeManager();
		updatePickupPointList();
		return fragmentView;
	}

	/**
	 * Must be called before the view is created; updatePickupPointList dereferences round without
	 * a null check.
	 */
	public void setRound(TransportationRound round) {
		this.round = round;
	}

	private class PickupPointsAdapter extends BaseAdapter {
		private final Vector<TransportationPickupPoint> items;
		private final Context context;

		public PickupPointsAdapter(Context context,
				Vector<TransportationPickupPoint> pickupPoints) {
			this.context = context;
			items = pickupPoints;
		}

		@Override
		public int getCount() {
			// A null vector yields zero rows, so getView is never asked for a position.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Recycled rows are reused as they are; only newly inflated rows get the background
			// style.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(
						R.layout.transportation_round_detail_row,
						parent, false);
				mThemeManager.setListItemBackgroundStyle(rowView);

			}
			TextView firstLine = (TextView) rowView.findViewById(R.id.pickup_time);
			TextView secLine = (TextView) rowView
					.findViewById(R.id.pickup_place);
			// Fonts and text styles are applied only to newly inflated rows, which recycled rows
			// keep. mListStyle is re-read from the theme manager each time, and styling is skipped
			// when no default list style exists.
			if (convertView == null) {
				mListStyle = mThemeManager.getDefaultListStyle();
				if (mListStyle != null) {
					mThemeManager.setTextViewFont(firstLine,
							mListStyle.getPrimaryFontCode());
					mThemeManager.setTextViewFont(secLine,
							mListStyle.getSecondaryFontCode());
					mThemeManager.setTextViewStyle(firstLine);
					mThemeManager.setTextViewStyle(secLine);
				}
			}

			TransportationPickupPoint pickupPoint = items.get(position);
			if (pickupPoint.getmName() != null) {

				String firstLineString = pickupPoint.getmName().getValue();
				firstLine.setText(firstLineString);
			}

			// Visibility is set in both branches because a recycled row may have hidden the second
			// line for an earlier point with no time.
			if (pickupPoint.getmTime() != null) {
				secLine.setVisibility(View.VISIBLE);
				String secLineString = pickupPoint.getmTime()
						.getDateLocalized();
				secLine.setText(secLineString);
			} else {
				secLine.setVisibility(View.GONE);
			}
			return rowView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false for every position makes all rows non-clickable and non-selectable.
			return false;
		}

	}

	private void updatePickupPointList() {
		ListView pickupListView = (ListView) fragmentView
				.findViewById(R.id.round_list);
		// A null vector and an empty one both take the empty-state branch.
		if (round.getmPickupPoints() != null
				&& round.getmPickupPoints().size() > 0) {
			PickupPointsAdapter pickupPointsAdapter = new PickupPointsAdapter(
					mAttachedActivity, round.getmPickupPoints());
			pickupListView.setAdapter(pickupPointsAdapter);
			mThemeManager.setListStyle(pickupListView);
		} else {
			pickupListView.setVisibility(View.GONE);
			TextView emptyTV = (TextView) fragmentView
					.findViewById(android.R.id.empty);
			emptyTV.setVisibility(View.VISIBLE);
			mThemeManager.setTextViewStyle(emptyTV);
		}
	}

}
