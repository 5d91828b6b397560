/*
 * Shows a dialog-styled list of the sharing methods in the application's sharing configuration and
 * hands the user's choice to the sharing manager. onCreate reads the item to share from the
 * launching intent and attaches the inner adapter only when the configuration lists at least one
 * method. The adapter chooses each row's icon and label by the method's enum value and takes its
 * background and font from the theme manager. Tapping a row closes this activity and passes the
 * item, the method and the sharing manager's own activity to handleSelectSharingOption.
 * getStartIntent builds the launching intent that carries the item.
 */
package com.selvetor.android.myservices2.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.SharingConfiguration;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.share.model.SharableItem;

import java.util.ArrayList;

/**
 * Sharing activity for listing sharing methods.
 *
 */
public class SharingActivity  extends MyServices2BaseActivity {
	/**
	 * Extras key that getStartIntent writes the item under and onCreate reads it back from.
	 */
	public static final String BUNDLE_KEY_SHARABLE_ITEM = "sharable_item";
	/**
	 * Set once in onCreate and read by every row's click listener, so all rows share the same
	 * item.
	 */
	private SharableItem sharableItem;
	/**
	 * Kept so getView can style each row without asking the controller again.
	 */
	private ThemeManager themeManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is placed on the intent before super.onCreate, so it is already present while
		// the base class's onCreate runs; this class sets its own layout a few lines below.
		this.getIntent().putExtra("set_content_view", false);
	    super.onCreate(savedInstanceState);
	    // The dialog theme is applied after super.onCreate and before setContentView, so the
	    // layout is inflated with it.
	    this.setTheme (android.R.style.Theme_Dialog);
	    setContentView(R.layout.sharing_list_layout);
	    this.setTitle(getString(R.string.choose_sharing_method));
	    // Reads back the item that getStartIntent stored under the same key.
	    sharableItem = (SharableItem) getIntent().getExtras().get(BUNDLE_KEY_SHARABLE_ITEM);
	    // The configuration may be null; then sharingMethodes stays null and the list gets no
	    // adapter.
	    SharingConfiguration sharingConfiguration=MyServices2Controller.getInstance().getConfigurationManager().getApplicationConfiguration().getSharingConfiguration();
	    ListView listView;
	    ArrayList<SharingMethod> sharingMethodes=null;
	    if(sharingConfiguration!=null){
	    	sharingMethodes=sharingConfiguration.getSharingMethods();
	    	int itemsCount=sharingMethodes.size();
	    }
	    themeManager = MyServices2Controller.getInstance().getThemeManager();
	    
	    listView = (ListView)findViewById(R.id.sharing_list);
	    // With a null or empty method list no adapter is set, so the dialog shows only its title
	    // over an empty list.
	    if (sharingMethodes != null && sharingMethodes.size() > 0) {
	        SharingListAdapter adapter = new SharingListAdapter(this, sharingMethodes);
	        listView.setAdapter(adapter);
	    }
	}
	
	/**
	 * Static method for referencing the Intent
	 * @return The Start Intent
	 */
	public static Intent getStartIntent(SharableItem sharableItem, Activity currentActivity) {
		Intent intent=null;
		intent = new Intent(currentActivity, SharingActivity.class);
		// prevent multiple instances of the same Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Stored under the key that onCreate reads back.
		intent.putExtra(SharingActivity.BUNDLE_KEY_SHARABLE_ITEM, sharableItem);
		return intent;
	}
	
	/**
	 * SharingListAdapter is the Adapter for the Sharing items.
	 */
	private class SharingListAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Holds the caller's list itself, so changes to that list show up in the rows.
		 */
		private final ArrayList<SharingMethod> items;
		
		/**
		 * Sharing list adapter constructor
		 * @param context
		 * @param sharingMethods
		 */
		public SharingListAdapter(Context context, ArrayList<SharingMethod> sharingMethods) {
			this.context = context;
			this.items = sharingMethods;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows, so getView is never asked for a row.
			return items != null ? items.size() : 0;
		}
	
		@Override
		public Object getItem(int position) {
			// The position must lie within the list, or get throws IndexOutOfBoundsException.
			return items != null ? items.get(position) : null;
		}
	
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow list order rather than identifying a
			// method.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when the ListView has none to
			// offer.
			View rowView = convertView;
			if (rowView == null) {
			    LayoutInflater inflater = (LayoutInflater) context
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    rowView = inflater.inflate(R.layout.sharing_method_row, parent, false);
			}
			    // only newly inflated rows get the list selector background
			    if(convertView==null){
				    // A recycled row already carries this background from when it was inflated, so
				    // fetching it again is skipped.
				    Drawable listSelector = themeManager.getListItemBackgroundDrawable("popup_list", "popup_item_pressed", "popup_list_item_highlighted");
					rowView.setBackgroundDrawable(listSelector);}
				    // The method is looked up on every call, so a recycled row shows and acts on
				    // its current position, not the one it was first built for.
				    final SharingMethod sharingMethod = items.get(position);

			    ImageView iconImageView = (ImageView) rowView.findViewById(R.id.list_item_icon);
			    TextView shareMethodView = (TextView)rowView.findViewById(R.id.list_item_name_text);
			    Drawable shareIcon = getShareIcon(sharingMethod.getMethod());
			    iconImageView.setImageDrawable(shareIcon);
			    String methodName = getShareMethodName(sharingMethod.getMethod());
			    shareMethodView.setText(methodName);
			    // A fresh listener replaces the previous one on each bind, capturing this row's
			    // method.
			    rowView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// This activity closes first; the sharing manager receives its own
							// stored activity rather than this dialog.
							finish();
							MyServices2Controller.getInstance().getSharingManager().handleSelectSharingOption(sharableItem, sharingMethod.getMethod(), MyServices2Controller.getInstance().getSharingManager().getActivity(), true);
						}
					});
			    // The font is applied on every bind, recycled rows included; with no list style
			    // the row keeps its layout font.
			    StyleTheme listStyle = themeManager.getDefaultAlertViewListStyle();
				if (listStyle != null) {
					themeManager.setTextViewFont(shareMethodView, listStyle.getPrimaryFontCode());
				}
			    return rowView;
		}
		
		/**
		 * Loads the icon for one enum value and resizes it to the list icon size; values without a
		 * case give null, and a null methode throws NullPointerException at the switch.
		 */
		private Drawable getShareIcon(SharingMethod.SharingMethodEnum methode){
			Drawable image=null;
			// getDimension returns pixels as a float; the int casts below truncate, so 36.75
			// becomes 36.
			float width = MyServices2Controller.getInstance().getApplicationContext().getResources().getDimension(R.dimen.list_icon_width);
			float height = MyServices2Controller.getInstance().getApplicationContext().getResources().getDimension(R.dimen.list_icon_height);
			ThemeManager mThemeManager=MyServices2Controller.getInstance().getThemeManager();
			switch (methode) {
			case SMS:
				if(image==null){
					// The cast requires this resource to be a bitmap image, otherwise a
					// ClassCastException is thrown.
					BitmapDrawable bitmapDrawable = (BitmapDrawable)MyServices2Controller.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.sms);
					image = mThemeManager.getResizedImage(bitmapDrawable, (int)width, (int)height, false);
				}
				break;
			case EMAIL:
				if(image==null){
					BitmapDrawable bitmapDrawable = (BitmapDrawable)MyServices2Controller.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.email);
					image = mThemeManager.getResizedImage(bitmapDrawable, (int)width, (int)height, false);
				}
				
			break;
			case FACEBOOK:
				if(image==null){
					BitmapDrawable bitmapDrawable = (BitmapDrawable)MyServices2Controller.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.facebook);
					image = mThemeManager.getResizedImage(bitmapDrawable, (int)width, (int)height, false);
			}
				
			break;
			case TWITTER:
				if(image==null){
					BitmapDrawable bitmapDrawable = (BitmapDrawable)MyServices2Controller.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.twitter);
					image = mThemeManager.getResizedImage(bitmapDrawable, (int)width, (int)height, false);
			}
			break;
			case DEVICE:
				if(image==null){
					// DEVICE uses a platform icon rather than one of the app's own drawables.
					BitmapDrawable bitmapDrawable = (BitmapDrawable)MyServices2Controller.getInstance().getApplicationContext().getResources().getDrawable(android.R.drawable.ic_menu_more);
					image = mThemeManager.getResizedImage(bitmapDrawable, (int)width, (int)height, false);
			}
				break;
			}
			
			return image;
			
		}
		
	}
	
	/**
	 * Maps an enum value to its label from the application context's strings; values without a
	 * case return null, which leaves the row's text empty.
	 */
	private String getShareMethodName(SharingMethod.SharingMethodEnum methode){
		String shareMethodName=null;
		switch (methode) {
		case SMS:
			shareMethodName=MyServices2Controller.getInstance().getApplicationContext().getString(R.string.SHARE_SMS);
			break;
		case EMAIL:
			shareMethodName=MyServices2Controller.getInstance().getApplicationContext().getString(R.string.SHARE_EMAIL);
		break;
		case FACEBOOK:
			shareMethodName=MyServices2Controller.getInstance().getApplicationContext().getString(R.string.SHARE_FACEBOOK);
			break;
		case TWITTER:
			shareMethodName=MyServices2Controller.getInstance().getApplicationContext().getString(R.string.SHARE_TWITTER);
			break;
		case DEVICE:
			shareMethodName=MyServices2Controller.getInstance().getApplicationContext().getString(R.string.SHARE_DEVICE);
			break;
		}
		return shareMethodName;
	}
}
