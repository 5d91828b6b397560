/*
 * Shows one transportation route: its id and destination, the driver's mobile number with dial and
 * SMS actions, a favorite check box, and a list of the route's rounds. The route must be given
 * through setRoute before the view is created, because onCreateView looks up rounds by route id
 * and initialize reads the route's fields directly. onCreateView gathers the manager, tracker and
 * theme manager, then initialize builds the widgets and initializeTheme styles them. On pause, a
 * background thread writes the check box state back to the route through the manager and tracks a
 * favorite or unfavorite event. Tapping a round row opens RoundDetailsActivity, or shows a notice
 * when the round has no pickup points.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.theme.BackgroundDrawable;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.transportation.model.Premises;
import com.selvetor.android.myservices2.transportation.model.TransportationRound;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;
import com.selvetor.android.myservices2.transportation.model.TransportationsBaseEntityList;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.ArrayList;

public class RouteDetailsFragment extends MyServices2BaseFragment {

	private LinearLayout driverInfoLayout;
	private TextView routeName, driverTelNum, roundsTitle;
	private ImageView dialIcon, smsIcon;
	private CheckBox favoriteCheckBox;
	private TransportationRoute route;
	/**
	 * Stays null when no route or route id was set; initializeRoundList then shows the empty view
	 * instead of the list.
	 */
	private TransportationsBaseEntityList<TransportationRound> rounds;
	private MyServices2Manager myServices2Manager;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;
	private EMEGATracker mTracker;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
				R.layout.transportation_route_details, container, false);

		myServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		mTracker =MyServices2Controller.getInstance().getEMEGATracker();
		// Rounds are looked up only for a route with an id; this must happen before initialize,
		// which decides between the list and the empty view.
		if (route != null && route.getId() != null)
			rounds = myServices2Manager.getRoundsByRouteCode(route.getId());
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();

		// initialize must run first: initializeTheme styles the views that initialize looks up,
		// and those fields would still be null otherwise.
		initialize(fragmentView);
		initializeTheme();
		return fragmentView;
	}

	private void initialize(View fragmentView) {
		driverInfoLayout = (LinearLayout) fragmentView
				.findViewById(R.id.driver_info);
		roundsTitle = (TextView) fragmentView.findViewById(R.id.rounds_title);
		routeName = (TextView) fragmentView.findViewById(R.id.first_line);
		// The header joins id and destination, so id "12" and destination "North Gate" give "12 -
		// North Gate".
		String routeNameString = route.getId() + " - "
				+ route.getDestination().getValue();
		routeName.setText(routeNameString);
		favoriteCheckBox = (CheckBox) fragmentView
				.findViewById(R.id.favorite_check_box);
		// The box starts from the stored flag; onPause compares the two to decide whether to save.
		if (route.isFavorite())
			favoriteCheckBox.setChecked(true);
		else
			favoriteCheckBox.setChecked(false);
		driverTelNum = (TextView) fragmentView
				.findViewById(R.id.driver_tel_number);
		driverTelNum.setText(route.getDriverMobileNumber());
		dialIcon = (ImageView) fragmentView
				.findViewById(R.id.contact_dial_image);
		// getDimension returns pixels as a float; the int casts below truncate it for the resize
		// calls.
		float width = getResources().getDimension(
				R.dimen.list_icon_width);
		float height = getResources().getDimension(
				R.dimen.list_icon_height);
		
		BitmapDrawable dialDrawable = mThemeManager.getResizedImage(
				mThemeManager.getDialBitmapDrawable(),
				(int) width,
				(int) height, false);
		// When resizing yields no drawable, the image from the layout stays in place.
		if (dialDrawable != null)
			dialIcon.setImageDrawable(dialDrawable);
		dialIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyServices2Utils.dial(route.getDriverMobileNumber(),
						getActivity());
			}
		});

		smsIcon = (ImageView) fragmentView
				.findViewById(R.id.contact_message_image);
		// The SMS icon is looked up by theme code first; if the theme has none, the bundled
		// action_sms drawable is resized to the same icon size.
		BitmapDrawable smsDrawable = mThemeManager
				.getBitmapDrawableByCode(
						"sms_small", (int)width,(int)height);
		if (smsDrawable==null){
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.action_sms);
			 smsDrawable=mThemeManager.getResizedImage(bitmapDrawable,
							(int) width, (int) height, false);
		}
		if (smsDrawable != null)
			smsIcon.setImageDrawable(smsDrawable);
		smsIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens an SMS to the driver's number with no preset text.
				MyServices2Utils.sendSMS(route.getDriverMobileNumber(), "",
						getActivity());
			}
		});

		initializeRoundList(fragmentView);
	}

	private void initializeRoundList(View fragmentView) {
		// The list is shown only for at least one round; a null or empty list reveals the layout's
		// android.R.id.empty view, styled as text.
		if (rounds != null && rounds.getEntities().size() > 0) {
			// The raw cast requires getEntities to return an ArrayList instance, or it throws
			// ClassCastException.
			RoundAdapter roundAdapter = new RoundAdapter(mAttachedActivity,
					(ArrayList) rounds.getEntities());
			ListView roundListView = (ListView) fragmentView
					.findViewById(R.id.round_list);
			roundListView.setAdapter(roundAdapter);
			mThemeManager.setListStyle(roundListView);
			// Each getBackgrounDrawable call builds a new drawable, so the list and the driver
			// info each get their own instance.
			roundListView.setBackgroundDrawable(getBackgrounDrawable());
		} else {
			TextView emptyTV = (TextView) fragmentView
					.findViewById(android.R.id.empty);
			emptyTV.setVisibility(View.VISIBLE);
			mThemeManager.setTextViewStyle(emptyTV);
		}
	}

	private void initializeTheme() {
		driverInfoLayout.setBackgroundDrawable(getBackgrounDrawable());
		mThemeManager.setTextViewStyle(roundsTitle);
		mThemeManager.setAlertViewHeaderTheme(routeName, routeName);
		mThemeManager.setTextViewStyle(driverTelNum);
		// The returned flag reports whether the theme styled the box; when it is false, the
		// bundled fav_check_box and fav_checked_box drawables are used as the off and on images.
		boolean isThemUpdated = mThemeManager.setCheckBoxStyle(
				favoriteCheckBox, "not_favorite",
				"favorite");
		if (!isThemUpdated) {

			BitmapDrawable offbitmapDrawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.fav_check_box);
			BitmapDrawable onbitmapDrawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.fav_checked_box);

			mThemeManager.setCheckBoxStyle(favoriteCheckBox,
					offbitmapDrawable, onbitmapDrawable);
		}

	}

	/**
	 * Builds a border-only background: transparent fill, stroke color from the screen style's
	 * secondary color code, stroke width from border_width in pixels.
	 */
	private BackgroundDrawable getBackgrounDrawable() {
		int transparentColor = getResources().getColor(
				android.R.color.transparent);

		int strokeColor = mThemeManager.findColorThemeWithCode(
				mThemeManager.getScreenStyle().getSecondaryColorCode())
				.getColor();
		int strokeWidth = getResources().getDimensionPixelSize(
				R.dimen.border_width);
		return new BackgroundDrawable(transparentColor, strokeColor, strokeWidth);
	}
	
	/**
	 * Must be called before the fragment's view is created; onCreateView and initialize both read
	 * this route.
	 */
	public void setRoute(TransportationRoute route) {
		this.route = route;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The non-short-circuit "|" checks both sides; the save is skipped only when the route was
		// not a favorite and the box is still unchecked. A favorite that stays checked is saved
		// and tracked again as a favorite.
		if (favoriteCheckBox.isChecked() | route.isFavorite()) {
			
			// The save runs off the main thread and reads the check box when the thread runs, not
			// at the moment of pausing.
			Thread updateThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// With no tracker the event is skipped, but the favorite status is still saved
					// below.
					if(mTracker!=null){
						if (favoriteCheckBox.isChecked()) {
							mTracker.trackEvent(mAttachedActivity.getResources().getString(R.string.ga_bus_transportation), mAttachedActivity.getResources().getString(R.string.ga_favorite), route.getDestination().getValue());
						}
						else{
							mTracker.trackEvent(mAttachedActivity.getResources().getString(R.string.ga_bus_transportation), mAttachedActivity.getResources().getString(R.string.ga_unfavorite), route.getDestination().getValue());
						}
						
					}
					
					
					// The route's flag is set first so the manager receives the new value.
					route.setFavorite(favoriteCheckBox.isChecked());
					myServices2Manager.updateRouteFavouriteStatus(route);
					}
			});
			updateThread.start();

		}

	}

	/**
	 * Builds the intent for RoundDetailsActivity with the round under "trans_round" and, when the
	 * host activity has a link, that link under "link"; FLAG_ACTIVITY_CLEAR_TOP clears activities
	 * above an existing instance in the task.
	 */
	public Intent getStartIntent(TransportationRound round) {
		Intent intent = new Intent(mAttachedActivity,
				RoundDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("trans_round", round);
		if (mAttachedActivity.getLink() != null)
			intent.putExtra("link", mAttachedActivity.getLink());
		return intent;
	}

	/**
	 * Adapts the rounds list to rows; the item id is simply the position.
	 */
	private class RoundAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<BaseEntity> items;

		public RoundAdapter(Context context, ArrayList<BaseEntity> rounds) {
			this.context = context;
			this.items = rounds;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, and getItem then returns null.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Only freshly inflated rows get the themed background; recycled rows already carry
			// it.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.transportation_rounds_row,
						parent, false);
				mThemeManager.setListItemBackgroundStyle(rowView);
			}

			final TransportationRound round = (TransportationRound) items
					.get(position);
			ImageView righArrow = (ImageView) rowView
					.findViewById(R.id.right_arrow_image);
			TextView roundInfoView = (TextView) rowView
					.findViewById(R.id.first_line);
			
			// Font and arrow image are set once per new row, since a recycled row keeps them from
			// its first binding.
			if (convertView == null) {
				if (mListStyle != null) {
					mThemeManager.setTextViewFont(roundInfoView,
							mListStyle.getPrimaryFontCode());
				}
				float width = getResources().getDimension(R.dimen.right_arrow_width);
				float height = getResources().getDimension(R.dimen.right_arrow_height);
				BitmapDrawable detailDrawable = mThemeManager
						.getBitmapDrawableByCode("details_small", (int)width,(int)height);
				if (detailDrawable != null) {
					righArrow.setImageDrawable(detailDrawable);
				}
			}
			 final String direction;
			// Only DIRECTION_ARRIVE_PREMISES gives the arrive text; every other direction value is
			// shown as a departure.
			if (round.getmDirection() == TransportationRound.DIRECTION_ARRIVE_PREMISES)
				direction = getString(R.string.round_arrive);
			else
				direction = getString(R.string.round_departure);
			// The premises is looked up by code each time a row is bound.
			Premises premises = myServices2Manager.getPremisesByCode(round
					.getmPremisesCode());
			// Joins direction, premises name and localized time with two spaces between each part;
			// the same text is passed to the long-press dialog.
			final String roundInfo = direction + "  " + premises.getmName().getValue()
					+ "  " + round.getmTime().getDateLocalized();
			roundInfoView.setText(roundInfo);
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Details open only when the round has at least one pickup point; otherwise a
					// dialog with no_pickup_point_available is shown, whose button listener does
					// nothing.
					if (round.getmPickupPoints() != null && round.getmPickupPoints().size() > 0){
						Intent intent = getStartIntent(round);
						// The "Title" extra carries the header text shown here, such as "12 -
						// North Gate".
						intent.putExtra("Title", routeName.getText().toString());
						mAttachedActivity.startActivity(intent);
					}else{
						Dialog dialog=MyServices2Utils.getAlertDialog(mAttachedActivity,
								null, getString(R.string.no_pickup_point_available),
								null, null, null, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										
									}
								});
						dialog.show();
						
					}
					
				}
			});
			// The long-press action is attached only to rounds that have pickup points.
			if (round.getmPickupPoints() != null && round.getmPickupPoints().size() > 0){
				rowView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						mAttachedActivity.showLongPressDialog(round, roundInfo);
						
						// Returning true marks the long press as consumed, so no click is
						// delivered after it.
						return true;
					}
				});
			}
			
			return rowView;
		}

	}
}
