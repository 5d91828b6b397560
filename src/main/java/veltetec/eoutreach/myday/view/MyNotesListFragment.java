/*
 * Lists the days that carry a note, using the state of MyDayListFragment that it inherits (the
 * attached activity, the empty text, the selected day). onCreateView must run first, since it
 * fetches the days manager, the theme and the list view that the other methods use. getMyDayList
 * stores a sorted vector in mNotesList, and updateFragmentViewsData shows whatever was stored
 * last, so it must run after getMyDayList. Each row keeps its MyDay in its tag. The click handlers
 * read the day from that tag into mySelectedDayItem, then either return the note text or ask the
 * activity for a dialog that works on the selected day.
 */
package veltetec.eoutreach.myday.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDaysLocalized;

/**
 * The notes variant of MyDayListFragment: lists the days that carry a note, newest note first. A
 * tap opens the note dialog of MyNotesListActivity, or in pick mode returns the note's text; a long
 * press opens the note options.
 */
public class MyNotesListFragment extends MyDayListFragment {

	private Context mContext;
	/**
	 * False when the fragment has no arguments or the flag is absent.
	 */
	private boolean mPickMode;
	private ListView mNotesListView;
	private NotesAdapter mNotesAdapter;
	/**
	 * Null when the manager holds no days; the adapter treats null as an empty list.
	 */
	private Vector<MyDay> mNotesList;
	private MyDaysManager mMyDayManager;
	private ThemeManager mThemeManager;
	private StyleTheme mListStyle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the layout, so favorit_list must exist in the layout that
		// MyDayListFragment inflates.
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		mPickMode = getArguments() != null && getArguments().getBoolean(MyNotesListActivity.IS_PICK_MODE);
		mMyDayManager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
		// May be null; getView then leaves the row fonts unchanged.
		mListStyle = mThemeManager.getDefaultListStyle();
		mNotesListView = (ListView) fragmentView.findViewById(R.id.favorit_list);
		return fragmentView;
	}

	/**
	 * Reads the days with a note from the days held now, newest note first.
	 */
	@Override
	public void getMyDayList() {
		MyDaysLocalized myDaysLocalized = mMyDayManager.getMyDaysLocalized();
		// Every level of the chain can be null; a missing one leaves mNotesList null, which shows
		// the empty text.
		if (myDaysLocalized != null && myDaysLocalized.getMyDays() != null && myDaysLocalized.getMyDays().getMyDayList() != null) {
			mNotesList = mMyDayManager.getMyDaysNotes(myDaysLocalized.getMyDays().getMyDayList());
			Collections.sort(mNotesList, new Comparator<MyDay>() {
				public int compare(MyDay day1, MyDay day2) {
					// Comparing day2 to day1 reverses the natural order, so the note changed most
					// recently comes first. Every listed day must carry a note with a modification
					// date, because each comparison reads it without a null check.
					return day2.getMyDayNote().getLastModificationDate().compareTo(day1.getMyDayNote().getLastModificationDate());
				}
			});
		} else {
			mNotesList = null;
		}
	}

	/**
	 * Shows the notes, or the empty text when there is none. Search stays off in pick mode.
	 */
	@Override
	public void updateFragmentViewsData() {
		// A new adapter is built on every update, because the adapter keeps the vector it was
		// given and getMyDayList replaces mNotesList with a new one.
		mNotesAdapter = new NotesAdapter(mNotesList);
		mNotesListView.setAdapter(mNotesAdapter);
		boolean hasNotes = mNotesList != null && mNotesList.size() > 0;
		// Search is offered only when there is at least one note and the user is not picking one;
		// invalidateFooter redraws the footer so the new flag takes effect.
		mAttachedActivity.mSearchEnabled = hasNotes && !mPickMode;
		mAttachedActivity.invalidateFooter();
		if (hasNotes) {
			// Click listeners are attached only when there are rows to tap.
			mNotesListView.setOnItemClickListener(this);
			mNotesListView.setOnItemLongClickListener(this);
			mNotesListView.setVisibility(View.VISIBLE);
			mEmptyTV.setVisibility(View.GONE);
		} else {
			mEmptyTV.setText(getResources().getString(R.string.no_notes_found));
			mEmptyTV.setVisibility(View.VISIBLE);
			mNotesListView.setVisibility(View.GONE);
		}
	}

	private class NotesAdapter extends BaseAdapter {

		/**
		 * Holds the same vector the fragment passed in, not a copy.
		 */
		private final Vector<MyDay> items;

		public NotesAdapter(Vector<MyDay> myDays) {
			this.items = myDays;
		}

		@Override
		public int getCount() {
			// A null vector counts as zero rows, so the list never calls getItem or getView for
			// it.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Rows are inflated only when none is recycled; the background style is set only then,
			// because a recycled row already has it.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.my_day_list_item_row, parent, false);
				mThemeManager.setListItemBackgroundStyle(rowView);
			}

			TextView dayOrderTextView = (TextView) rowView.findViewById(R.id.day_order_text);
			TextView noteTextView = (TextView) rowView.findViewById(R.id.day_title_text);
			ImageView noteCellIcon = (ImageView) rowView.findViewById(R.id.my_day_icon);
			// Hidden on every row, recycled ones included, because the shared row layout also has
			// a favourite icon.
			rowView.findViewById(R.id.favorit_icon).setVisibility(View.GONE);

			MyDay myDayItem = items.get(position);
			// click handlers read the day from the row tag
			rowView.setTag(myDayItem);
			noteCellIcon.setImageDrawable(mAttachedActivity.getResizedImageFromResources(R.drawable.note));

			// The day label resource is joined directly to the order number, with no separator
			// added here; for order 3 the text ends in "3". The underline spans the whole text,
			// from 0 to its length.
			SpannableString content = new SpannableString(mContext.getResources().getString(R.string.day) + Integer.toString(myDayItem.getOrder()));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			dayOrderTextView.setText(content);
			noteTextView.setText(myDayItem.getNote());

			// Without a list style the fonts from the layout stay.
			if (mListStyle != null) {
				mThemeManager.setTextViewFont(dayOrderTextView, mListStyle.getPrimaryFontCode());
				mThemeManager.setTextViewFont(noteTextView, mListStyle.getSecondaryFontCode());
			}
			return rowView;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The day comes from the row tag, not from the position, so it is the day the pressed row
		// shows.
		mySelectedDayItem = (MyDay) view.getTag();
		mAttachedActivity.showDialog(MyNotesListActivity.NOTE_OPTIONS);
		// Returning true consumes the long press, so a normal click is not also fired.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mySelectedDayItem = (MyDay) view.getTag();
		if (mPickMode) {
			Intent data = new Intent();
			// In pick mode the note text goes back under PICKED_NOTE with RESULT_OK, and the
			// screen closes without a dialog.
			data.putExtra(MyNotesListActivity.PICKED_NOTE, mySelectedDayItem.getNote());
			mAttachedActivity.setResult(Activity.RESULT_OK, data);
			mAttachedActivity.finish();
		} else {
			mAttachedActivity.showDialog(MyNotesListActivity.NOTE_LIST_DIALOG);
		}
	}
}
