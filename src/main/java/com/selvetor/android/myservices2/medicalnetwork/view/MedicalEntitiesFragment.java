package com.selvetor.android.myservices2.medicalnetwork.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.medicalnetwork.model.AddressInfo;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntity;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalEntityList;
import com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment which holds MedicalEntititesAdapter to display list of medical
 * entities depending on some criteria
 */
public class MedicalEntitiesFragment extends MyServices2BaseFragment {

	private MyServices2Manager mMyServices2Manager;
	private EMEGATracker mTracker;

	private ThemeManager mThemeManager;
	private MedicalEntititesAdapter mMedicalEntititesAdapter;
	private StyleTheme mListStyle;
	private Handler mHandler = new Handler();

	private ListView mMedicalEntitiesList;
	private Filter mFilter;
	private MedicalEntityList mMedicalEntities;
	private String mTitle;

	private ArrayList<BaseEntity> mFilteredModelItemsArray;
	private ArrayList<BaseEntity> mTotalList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mMedicalEntities must be set through setMedicalEntities before the view is created;
		// otherwise the empty view is shown.
		View fragmentView = inflater.inflate(
				R.layout.medical_network_service_groups, container, false);
		mMyServices2Manager = MyServices2Controller.getInstance()
				.getMyServices2Manager();
		mThemeManager = MyServices2Controller.getInstance()
				.getThemeManager();
		mTracker = MyServices2Controller.getInstance()
				.getEMEGATracker();
		mMedicalEntitiesList = (ListView) fragmentView
				.findViewById(android.R.id.list);
		if (mMedicalEntities == null || mMedicalEntities.getEntities() == null
				|| mMedicalEntities.getEntities().size() <= 0) {
			mMedicalEntitiesList.setVisibility(View.GONE);
			TextView emptyTV = (TextView) fragmentView
					.findViewById(android.R.id.empty);
			emptyTV.setVisibility(View.VISIBLE);
			mThemeManager.setTextViewStyle(emptyTV);
		} else {
			// Copy of all entities kept for filtering; the adapter's own list is cleared and
			// refilled by each filter result.
			mTotalList = new ArrayList<BaseEntity>();
			for (int i = 0; i < mMedicalEntities.getEntities().size(); i++)
				mTotalList.add((BaseEntity) mMedicalEntities.getEntities()
						.get(i));

			// The adapter sorts and keeps the model's entity list itself, so filtering changes the
			// list held by mMedicalEntities.
			mMedicalEntititesAdapter = new MedicalEntititesAdapter(
					MyServices2Controller.getInstance()
							.getApplicationContext(), (ArrayList<BaseEntity>)mMedicalEntities.getEntities());
			mMedicalEntitiesList.setVisibility(View.VISIBLE);
			mMedicalEntitiesList.setAdapter(mMedicalEntititesAdapter);
			mThemeManager.setListStyle(mMedicalEntitiesList);
			registerListFilter();
		}
		return fragmentView;
	}

	/**
	 * Set any changes for medical entities list on search box control and then
	 * make search about this search text on medical entities list.
	 */
	public void registerListFilter() {
		final EditText filterText = (EditText) mAttachedActivity
				.getSearchBox().findViewById(R.id.search_edit_text);
		final Runnable mFilterTask = new Runnable() {
			public void run() {
				mMedicalEntititesAdapter.getFilter().filter(
						filterText.getText().toString());
			}
		};
		filterText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters just inserted, not the text length: pastes of
				// 3 or more filter at once, single keystrokes are debounced by one second.
				if (count >= 3) {
					mFilterTask.run();
				} else {
					// Removing the pending task first means only the last keystroke in a burst
					// triggers filtering.
					mHandler.removeCallbacks(mFilterTask);
					mHandler.postDelayed(mFilterTask, 1000);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Update all adapter data after any changes applied.
	 */
	public void notifyDataUpdated() {
		if (mMedicalEntititesAdapter != null) {
			mMedicalEntititesAdapter.notifyDataSetChanged();
			// Builds a new adapter over the current entities, re-sorting them; the first
			// notifyDataSetChanged only affects the adapter being replaced.
			mMedicalEntititesAdapter = new MedicalEntititesAdapter(
					MyServices2Controller.getInstance()
							.getApplicationContext(), (ArrayList<BaseEntity>)mMedicalEntities.getEntities());
			mMedicalEntititesAdapter.notifyDataSetChanged();
			mMedicalEntitiesList.setAdapter(mMedicalEntititesAdapter);

		}
	}

	public MedicalEntityList getMedicalEntities() {
		return mMedicalEntities;
	}

	public void setMedicalEntities(MedicalEntityList mMedicalEntities) {
		this.mMedicalEntities = mMedicalEntities;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public ArrayList<BaseEntity> getTotalList() {
		return mTotalList;
	}

	public void setTotalList(ArrayList<BaseEntity> totalList) {
		this.mTotalList = totalList;
	}

	/**
	 * CustomAdapter to handle customized data view for each medical entity.
	 */
	private class MedicalEntititesAdapter extends BaseAdapter
			implements
				Filterable {

		private final Context context;

		private final ArrayList<BaseEntity> items;

		public MedicalEntititesAdapter(Context context,
				ArrayList<BaseEntity> items) {
			this.context = context;
			// Sorting happens in place on the passed list, so the caller's list is reordered too.
			sort(items);
			this.items = items;
		}

		@Override
		public int getCount() {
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
			if (rowView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(
						R.layout.medical_entities_row, parent, false);
				mThemeManager.setListItemBackgroundStyle(rowView);

			}

			TextView name = (TextView) rowView
					.findViewById(R.id.name_textview);

			TextView address = (TextView) rowView
					.findViewById(R.id.address_textview);

			final ImageView dial = (ImageView) rowView
					.findViewById(R.id.contact_dial_image);

			View separator = rowView.findViewById(R.id.separator_id);

			// Assumes every item is a MedicalEntity; another BaseEntity type throws
			// ClassCastException here.
			final MedicalEntity selectedItem = (MedicalEntity) items
					.get(position);
			name.setText(selectedItem.getName().getValue());

			final AddressInfo selectedItemAddress = selectedItem.getAddress();
			if (selectedItemAddress != null
					&& selectedItemAddress.getDescription() != null) {
				address.setText(selectedItemAddress.getDescription()
						.getValue());
			} else {
				address.setText("");
			}
			dial.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mTracker != null
							&& mMyServices2Manager.getMedicalNetworkObject(null) != null) {
						// getServiceTypeByCode may return null for an unknown code, in which
						// case no event is tracked.
						ServiceTypeInfo info = mMyServices2Manager.getMedicalNetworkObject(null)
								.getServiceTypeByCode(selectedItem.getServiceTypeCode());
						if (info != null)
						mTracker.trackEvent(getResources().getString(
								R.string.ga_medical_network), getResources()
								.getString(R.string.ga_call),
								info.getName().getValue());
					}
					// Telephone1 is tried first, then Telephone2; with neither, a tap on the dial
					// icon opens the details screen instead.
					if (selectedItemAddress != null
							&& selectedItemAddress.getTelephone1() != null
							&& !MyServices2Utils
									.isEmpty(selectedItemAddress
											.getTelephone1())) {
						dial(selectedItemAddress.getTelephone1());
					} else {
						if (selectedItemAddress != null
								&& selectedItemAddress.getTelephone2() != null
								&& !MyServices2Utils
										.isEmpty(selectedItemAddress
												.getTelephone2())) {
							dial(selectedItemAddress.getTelephone2());
						} else {
							openSelectedItem(selectedItem);
						}
					}

				}
			});

			mListStyle = mThemeManager
					.getDefaultListStyle();

			if (mListStyle != null) {
				mThemeManager.setTextViewFont(name, mListStyle
						.getPrimaryFontCode());
				mThemeManager.setTextViewFont(address, mListStyle
						.getSecondaryFontCode());
				mThemeManager.setTextViewStyle(name);
				mThemeManager.setTextViewStyle(address);
			}

			if (mThemeManager.getDialBitmapDrawable() != null) {
				dial.setImageDrawable(mThemeManager.getResizedImage(
												mThemeManager.getDialBitmapDrawable(),
												getResources().getDimensionPixelOffset(R.dimen.actionbar_icon_width),
												getResources().getDimensionPixelOffset(R.dimen.actionbar_icon_width),
												true));
			} else {
				// Place a default value.
				dial.setImageDrawable(getResources().getDrawable(R.drawable.dial_icon));
			}

			if (separator != null) {
				int strokeColor = mThemeManager.findColorThemeWithCode(
								mThemeManager.getScreenStyle()
										.getSecondaryColorCode()).getColor();
				separator.setBackgroundColor(strokeColor);
			}

			rowView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					mAttachedActivity.showLongPressDialog(
							selectedItem, selectedItem
									.getName().getValue());
					return true;
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					openSelectedItem(selectedItem);
				}
			});

			return rowView;
		}

		/**
		 * Creates a new instance or return a previously created instance of
		 * {@link MedicalEntitiesFilter} according to whether it is null or not.
		 */
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new MedicalEntitiesFilter();
			return mFilter;
		}

		/**
		 * A filter constrains data with a filtering string. This can be used
		 * to allow filtering/search in a list. For instance, most auto complete
		 * text views use a list adapter which features a filter to restrict the
		 * search terms to those available in the list (typically, words from a
		 * dictionary)
		 */
		private class MedicalEntitiesFilter extends Filter {

			/**
			 * Invoked in a worker thread to filter the data according to the
			 * constraint.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// constraint is lowered before the null check, so a null constraint throws here
				// and the final else branch cannot be reached.
				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					ArrayList<BaseEntity> filteredItems = new ArrayList<BaseEntity>();

					// Filters against mTotalList, the full copy, so narrowing and then widening
					// the query can bring items back.
					for (int i = 0, l = mTotalList.size(); i < l; i++) {
						BaseEntity m = mTotalList.get(i);

						if (((MedicalEntity) m).getName().getValue().toLowerCase()
								.contains(constraint.toString().toLowerCase()))
							filteredItems.add(m);

					}
					// Sort the filtered List
					sort(filteredItems);
					result.count = filteredItems.size();
					result.values = filteredItems;
				} else if (constraint != null
						&& constraint.toString().length() == 0) {
					// No filter implementation we gonna return all the list
					synchronized (this) {
						// This is the same list object as mTotalList, so sorting it also reorders
						// the full copy.
						ArrayList<BaseEntity> filteredItems = mTotalList;

						// Sort The filtered List
						sort(filteredItems);
						result.count = filteredItems.size();
						result.values = filteredItems;
					}
				} else {
					synchronized (this) {
						result.values = items;
						result.count = items.size();
					}
				}
				return result;
			}

			/** Invoked in the UI thread to publish the filtering results in the list. */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				mFilteredModelItemsArray = (ArrayList<BaseEntity>) results.values;
				mMedicalEntititesAdapter.notifyDataSetChanged();
				// When the result is mTotalList itself this clear does not empty it, because the
				// adapter holds the model list, which is a different object.
				mMedicalEntititesAdapter.items.clear();
				for (int i = 0, l = mFilteredModelItemsArray.size(); i < l; i++)
					mMedicalEntititesAdapter.items
							.add(mFilteredModelItemsArray.get(i));
				mMedicalEntititesAdapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Open medical entity details activity.
	 * 
	 * @param selectedEntity
	 *            Selected medical entity
	 */
	private void openSelectedItem(MedicalEntity selectedEntity) {

		Intent nextIntent = new Intent(mAttachedActivity,
						MedicalEntityDetailsActivity.class);
		nextIntent.putExtra("Title", ((MedicalEntitiesActivity) mAttachedActivity).mSubtitle);
		nextIntent.putExtra("Subtitle", selectedEntity.getName().getValue());
		nextIntent.putExtra("MedicalEntity", selectedEntity);
		if (mAttachedActivity.getLink() != null)
			nextIntent.putExtra("link", mAttachedActivity.getLink());
		mAttachedActivity.startActivity(nextIntent);
	}

	/**
	 * Make phone call to medical entity.
	 * 
	 * @param number
	 *            Phone number
	 */
	private void dial(String number) {
		Log.i("Info", "number " + number);
		// The number is URI-encoded so characters such as '#' or spaces stay part of the tel: URI.
		Uri call = Uri.parse("tel:" + Uri.encode(number));
		// ACTION_DIAL opens the dialer with the number filled in rather than calling it, so no
		// call permission is needed.
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, call);
		startActivity(dialIntent);
	}

	/**
	 * Sort medical entities list depends on entity name.
	 * 
	 * @param baseEntities
	 *            Medical entities list
	 */
	private void sort(ArrayList<BaseEntity> baseEntities) {
		Log.i("Info", "Sorting");
		Collections.sort(baseEntities, new Comparator<BaseEntity>() {
			/**
			 * Compares its two arguments for order. Returns a negative
			 * integer, zero, or a positive integer as the first argument is
			 * less than, equal to, or greater than the second.<p>
			 * 
			 * <p>The implementor must ensure that{@code sgn(compare(x, y)) ==
			 * -sgn(compare(y, x))} for all{@code x} and{@code y}. (This implies
			 * that{@code compare(x, y)} must throw an exception if and only if
			 * {@code compare(y, x)} throws an exception.)<p>
			 * 
			 * <p>The implementor must also ensure that the relation is
			 * transitive:{@code ((compare(x, y)>0) && (compare(y,
			 * z)>0))} implies{@code compare(x, z)>0}.<p>
			 * 
			 * Finally, the implementer must ensure that{@code compare(x,
			 * y)==0} implies that{@code sgn(compare(x, z))==sgn(compare(y,
			 * z))} for all{@code z}.
			 * 
			 * @param object1
			 *            the first object to be compared.
			 * @param object2
			 *            the second object to be compared.
			 * @return a negative integer, zero, or a positive integer as the
			 *         first argument is less than, equal to, or greater than
			 *         the second.
			 * @throws ClassCastException
			 *             if the arguments' types prevent them from being
			 *             compared by this Comparator.
			 */
			public int compare(BaseEntity object1, BaseEntity object2) {
				// Plain String.compareTo, so ordering is case-sensitive and by UTF-16 code units:
				// "Zeta" sorts before "alpha". A null name throws.
				int value = ((MedicalEntity) object1).getName().getValue()
						.compareTo(((MedicalEntity) object2)
								.getName().getValue());
				return value;
			}
		});
	}

}
