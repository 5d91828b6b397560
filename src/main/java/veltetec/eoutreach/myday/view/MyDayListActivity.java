/*
 * Lists the user's days in a MyDayListFragment that it creates once and refreshes on refresh,
 * after each server request, and after an unfavourite. It offers two chained dialogs: an options
 * menu to unfavourite or share the selected day, then a confirmation for the unfavourite. A
 * confirmed unfavourite updates the day, saves it through the "mydays_manager", queues the change
 * with the synchronization manager, and reloads the list. Both dialogs act on the fragment's
 * mySelectedDayItem, read at click time.
 */
package veltetec.eoutreach.myday.view;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.share.manager.SharingManager;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import veltetec.eoutreach.R;
import veltetec.eoutreach.synchronize.manager.SynchronizationManager;

/**
 * 
 * The {@code  MyDayListActivity} Class used populate all created {@code MyDay}
 * 
 * 
 */
public class MyDayListActivity extends MyServices2BaseActivity {

	/**
	 * variable hold alert dialog_id for Favourite options.
	 */
	public static final int FAV_OPTIONS = 1;

	/**
	 * variable hold alert dialog_id for Confirm unfavourite.
	 */
	public static final int CONFIRM_UNFAV = 2;

	private LinearLayout unFavDayLayout, mShareFavLayout;
	private TextView unFavDayTextView, mShareFavTextView;
	private ImageView unFavDayImageView, mShareFavImageView;

	private Button mOkDeletion;
	private Button mCancelDeletion;
	private ImageView mFavIcon;
	private TextView mDeleteTitle;

	/**
	 * Search box text field; it is found after the fragment has been set up.
	 */
	EditText mFilterText;

	private SharingManager mSharingManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selvetor.android.myservices2.core.view.MyServices2BaseActivity#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initialize your activity UI and logic here..

		super.onCreate(savedInstanceState);
		// These flags are set before any fragment work so the base activity shows the search and
		// refresh controls.
		mSearchEnabled = true;
		mRefreshEnabled = true;

		mSharingManager = MyServices2Controller.getInstance()
				.getSharingManager();

		
		updateFragmentWithData();
		mFilterText = (EditText) mSearchBox.findViewById(R.id.search_edit_text);

	}

	/**
	 * Closing the search box also clears the filter state and hides the filter button.
	 */
	@Override
	public void cancel(View v) {
		super.cancel(v);
		mIsShownFilter = false;
		mFilterButton.setVisibility(View.GONE);
		
	}

	/**
	 * Creates and adds the fragment on the first call. Later calls only ask the existing fragment
	 * to rebind its views with fresh data.
	 */
	protected void updateFragmentWithData() {
		boolean shoudAddFragment = false;

		if (mFragmentView == null) {
			// create your sub Fragment here..
			mFragmentView = new MyDayListFragment();
			shoudAddFragment = true;
		}

		if (shoudAddFragment) {
			addFragmentToView();
		} else {
			// call update fragment view with the fresh data to reset all views
			// you can use any public method from your sub fragment
			((MyDayListFragment) mFragmentView).updateFragmentViewsData();
		}
	}

	@Override
	public void refresh(View view) {
		super.refresh(view);

		((MyDayListFragment) mFragmentView).getMyDayList();
		((MyDayListFragment) mFragmentView).updateFragmentViewsData();
	}

	@Override
	public void requestCompleted(EMERequestMethodID methodID, Object response,
			EMEServerErrorInfo errorInfo) {
		super.requestCompleted(methodID, response, errorInfo);
		// Every finished request, successful or not, refreshes the list.
		updateFragmentWithData();
	}

	@Override
	public void requestWillStart(EMERequestMethodID methodID) {
		super.requestWillStart(methodID);

		((MyDayListFragment) mFragmentView).mEmptyTV
				.setText(R.string.alert_loading_contents);
	}

	/**
	 * Both custom dialogs are built from shared layouts and styled with the theme's default
	 * alert-dialog background. Any other id goes to the base activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		final Dialog dialogConfirm;
		switch (id) {
		case FAV_OPTIONS: {

			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The notes options layout is reused here; its delete row is relabelled "unfavorite"
			// and given the not-favourite icon.
			dialog.setContentView(R.layout.notes_options_alert);
			dialog.setCancelable(true);
			unFavDayLayout = (LinearLayout) dialog
					.findViewById(R.id.delete_layout);
			unFavDayTextView = (TextView) dialog
					.findViewById(R.id.delet_text_view);
			unFavDayImageView = (ImageView) dialog
					.findViewById(R.id.delete_icon);

			unFavDayTextView.setText(getResources().getString(
					R.string.unfavorite));

			mShareFavLayout = (LinearLayout) dialog
					.findViewById(R.id.share_layout);

			mShareFavTextView = (TextView) dialog
					.findViewById(R.id.share_text_view);
			mShareFavImageView = (ImageView) dialog
					.findViewById(R.id.share_icon);

			unFavDayImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.not_favorite));

			mThemeManager.setTextViewStyle(unFavDayTextView);
			mThemeManager.setTextViewStyle(mShareFavTextView);

			// The share row keeps its layout icon unless the base activity provides mShareIcon.
			if (mShareIcon != null) {

				mShareFavImageView.setImageDrawable(mShareIcon);

			}

			// A final copy is needed so the click listeners can dismiss this dialog.
			final Dialog finalFavOptionsDialog = dialog;
			unFavDayLayout.setOnClickListener(new OnClickListener() {

				// The options dialog is closed before the confirmation opens, so only one is on
				// screen at a time.
				@Override
				public void onClick(View v) {
					finalFavOptionsDialog.dismiss();
					showDialog(CONFIRM_UNFAV);

				}
			});

			mShareFavLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selected day is read from the fragment at click time, so the share acts
					// on the current selection, not the one at dialog creation.
					finalFavOptionsDialog.dismiss();
					mSharingManager
							.sharingOptions(((MyDayListFragment) mFragmentView).mySelectedDayItem
									, MyDayListActivity.this);

				}
			});

			StyleTheme dialogTheme = mThemeManager
					.getDefaultAlertDialogTheme();
			Drawable dialogBackground = mThemeManager
					.getBackgrounDrawableFromBackgrounTheme(dialogTheme
							.getBackgroundCode());

			dialog.getWindow().setBackgroundDrawable(dialogBackground);
			mThemeManager.setAlertViewHeaderTheme(unFavDayTextView,
					unFavDayTextView);
			mThemeManager.setAlertViewHeaderTheme(mShareFavTextView,
					mShareFavTextView); 

			break;
		}

		case CONFIRM_UNFAV: {

			dialogConfirm = new Dialog(this);
			dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogConfirm.setContentView(R.layout.confirm_dialog);
			// Not cancelable, so only Cancel or OK can close the confirmation.
			dialogConfirm.setCancelable(false);
			dialogConfirm.getWindow()
					.setLayout(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
			mCancelDeletion = (Button) dialogConfirm
					.findViewById(R.id.cancel_deletion_btn);
			mFavIcon = (ImageView) dialogConfirm
					.findViewById(R.id.my_notes_icon);
			mOkDeletion = (Button) dialogConfirm
					.findViewById(R.id.ok_deletion_btn);
			mDeleteTitle = (TextView) dialogConfirm
					.findViewById(R.id.confirm_dialog_title);

			mDeleteTitle.setText(getResources().getString(
					R.string.are_you_sure_you_want_to_unfavorite));

			mFavIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.favourites));

			mCancelDeletion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogConfirm.dismiss();

				}
			});

			mOkDeletion.setOnClickListener(new OnClickListener() {

				// The favourite flag is cleared, then persisted, then queued for the server with
				// the day id. After that the list is reloaded and the views are rebound, so the
				// day drops out of the favourites display.
				@Override
				public void onClick(View v) {
					dialogConfirm.dismiss();

					((MyDayListFragment) mFragmentView).mySelectedDayItem
							.setIsFavorite(false);
					// saved and queued for synchronization, as the favourite icons do
					MyServices2Controller.getInstance().getCustomManager("mydays_manager").savePersistentDataToFile();
					((SynchronizationManager) MyServices2Controller.getInstance().getCustomManager("synchronization_manager"))
							.addFavoritStatus(((MyDayListFragment) mFragmentView).mySelectedDayItem.getId(), false);
					((MyDayListFragment) mFragmentView).getMyDayList();
					((MyDayListFragment) mFragmentView)
							.updateFragmentViewsData();
				}
			});

			StyleTheme dialogTheme = mThemeManager
					.getDefaultAlertDialogTheme();
			Drawable dialogBackground = mThemeManager
					.getBackgrounDrawableFromBackgrounTheme(dialogTheme
							.getBackgroundCode());

			dialogConfirm.getWindow().setBackgroundDrawable(dialogBackground);

			mThemeManager.setAlertViewButtonStyle(mCancelDeletion);
			mThemeManager.setAlertViewButtonStyle(mOkDeletion);

			mThemeManager.setAlertViewHeaderTheme(mDeleteTitle, mDeleteTitle);

			// Assigned to the shared return variable so both cases return through the same line.
			dialog = dialogConfirm;

			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}
}
