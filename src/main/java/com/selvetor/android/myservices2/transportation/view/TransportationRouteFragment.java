/*
 * Shows transportation routes in a list whose rows open route details on click and a dialog on
 * long press, and narrows the list by destination as the user types in the host activity's search
 * box. The caller passes a vector to setRoutes, then either the view is created or
 * notifyDataUpdated runs; both keep a full copy in mTotalList and rebuild a RoutesAdapter over
 * routes. Typed text reaches the adapter's filter at once or after a one-second pause. The filter
 * searches mTotalList, and publishResults copies the matches into routes and into the adapter's
 * items.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;

import java.util.Vector;

public class TransportationRouteFragment extends MyServices2BaseFragment
{

	private ListView routeListView;
	/**
	 * Vector currently shown; the adapter is built over this same vector, and filtering later
	 * points it at the filter result.
	 */
	private Vector<BaseEntityImpl> routes;
	private RoutesAdapter routesAdapter;
	private StyleTheme mListStyle;
	private ThemeManager mThemeManager;
	private View fragmentView;
	/**
	 * Used only to delay the filter task; each short edit removes the pending task before posting
	 * a new one.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Lives on the fragment, not the adapter, so it is created once and then reused by every
	 * adapter that updateRouteList builds later.
	 */
	private Filter mFilter;
	/**
	 * Unfiltered copy of the routes; performFiltering always searches this vector, never the
	 * filtered routes.
	 */
	private Vector<BaseEntityImpl> mTotalList;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because updateRouteList and getView style views through
		// this manager.
		mThemeManager = MyServices2Controller.getInstance().getThemeManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.transportation_route,container,false);
		routeListView = (ListView) fragmentView.findViewById(R.id.transportation_route_list);
		// Copy the routes into a separate vector so that later filtering, which replaces routes,
		// still has the full set to search. With null or empty routes, the empty view is shown
		// instead and mTotalList is set by notifyDataUpdated once routes arrive.
		if(routes != null && routes.size() > 0){
			mTotalList  = new Vector<BaseEntityImpl>();
			for(int i = 0 ; i < routes.size() ; i++){
				mTotalList.add(routes.get(i));
			}
			
			Log.i("Info", "Size : "+routes.size());
		}
		updateRouteList();
		registerListFilter();	
		return fragmentView;
	}
	
	/**
	 * called to register List Filter (EditText)
	 */
	public void registerListFilter() {

        // Needs mAttachedActivity to be set and its search box to contain search_edit_text before
        // the view is created.
        final EditText filterText = (EditText) mAttachedActivity.getSearchBox().findViewById(R.id.search_edit_text);
        final Runnable mFilterTask= new Runnable() {
                 public void run() {
                	 if(routesAdapter != null && routesAdapter.getFilter() != null){
                		 routesAdapter.getFilter().filter(filterText.getText().toString());  
                	 }                 
                 }
        };
        
        filterText.addTextChangedListener(new TextWatcher() {
                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                         // filter at once, otherwise cancel the pending run
                         // and schedule the runnable to run in a second
                         if(count>=3){
                         	mFilterTask.run();
                         }else{	
                        	 mHandler.removeCallbacks(mFilterTask);
                        	 mHandler.postDelayed(mFilterTask, 1000);
                         }
                 }
                  
                 public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
  
                 public void afterTextChanged(Editable s) {}
         });
	}

	private void updateRouteList()
	{
		// Builds a new adapter on every call, so the list shows whatever routes holds now. The
		// empty TextView is shown only when routes is null or empty.
		if(routes != null && routes.size() > 0){
			routesAdapter = new RoutesAdapter(mAttachedActivity, routes);
			routeListView.setAdapter(routesAdapter);
			routeListView.setVisibility(View.VISIBLE);
			fragmentView.findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
		else{
			routeListView.setVisibility(View.GONE);
			TextView emptyTV = (TextView)fragmentView.findViewById(android.R.id.empty);
			emptyTV.setVisibility(View.VISIBLE);
			mThemeManager.setTextViewStyle(emptyTV);
			
		}
		// Runs in both branches, so the hidden list is styled too.
		mThemeManager.setListStyle(routeListView);
	}
	
	/**
	 * The routes are displayed and included in mTotalList when the view is created, or on the
	 * next notifyDataUpdated.
	 */
	public void setRoutes(Vector<BaseEntityImpl> routes)
	{
		this.routes = routes;
	}
	
	public void notifyDataUpdated()
	{
		if(routes != null){
			// Copies the elements instead of sharing the vector, so filtering, which replaces
			// routes, cannot shrink the full set. A null routes leaves the previous mTotalList in
			// place.
			mTotalList = new Vector<BaseEntityImpl>(routes);
		}
		updateRouteList();
	}
	
	public Vector<BaseEntityImpl> getTotalList(){
		return mTotalList;
	}
	
	private class RoutesAdapter extends BaseAdapter implements Filterable {
		private final Context context;
		private final Vector<BaseEntityImpl> items;

		public RoutesAdapter(Context context, Vector<BaseEntityImpl> routes) {
	
			this.context = context;
			items = routes;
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

			 // New rows are inflated only when the ListView has no recycled row to reuse.
			 if (rowView == null) {
			      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			      rowView =
			          inflater.inflate(R.layout.transportaion_route_row,
			              parent, false);
			 }
			
			final TransportationRoute selectedItem = (TransportationRoute) items.elementAt(position);
			
			ImageView righArrow = (ImageView) rowView.findViewById(R.id.right_arrow_image);
			
			TextView firstLine = (TextView) rowView.findViewById(R.id.first_line);
			TextView secLine = (TextView) rowView.findViewById(R.id.second_line);
			CheckBox favoriteCheckBox = (CheckBox) rowView.findViewById(R.id.favorite_check_box);
			
			// Theme styling runs only for freshly inflated rows. Recycled rows keep the fonts,
			// background, checkbox drawables and arrow they already have, so only text, checked
			// state and listeners are set on every call.
			if(convertView == null){
								
				mListStyle = mThemeManager.getDefaultListStyle();
				
				mThemeManager.setListItemBackgroundStyle(rowView);
				// A false result means the theme had no drawables for the codes "not_favorite" and
				// "favorite", so the bundled images are used for the off and on states.
				boolean isThemUpdated = mThemeManager.setCheckBoxStyle(favoriteCheckBox, "not_favorite", "favorite");
				
				if(!isThemUpdated){
					BitmapDrawable offbitmapDrawable = (BitmapDrawable) (getResources().getDrawable(R.drawable.fav_check_box));
					BitmapDrawable onbitmapDrawable = (BitmapDrawable) (getResources().getDrawable(R.drawable.fav_checked_box));
					
					mThemeManager.setCheckBoxStyle(favoriteCheckBox,offbitmapDrawable,onbitmapDrawable);
				}
				
				if(mListStyle != null){
					mThemeManager.setTextViewFont(firstLine, mListStyle.getPrimaryFontCode());
					mThemeManager.setTextViewFont(secLine, mListStyle.getSecondaryFontCode());
				}
				
				// Dimensions come back in pixels as floats and are cut to int for the drawable
				// lookup. If no drawable exists for "details_small", the layout's arrow image
				// stays.
				float width = getResources().getDimension(R.dimen.right_arrow_width);
				float height = getResources().getDimension(R.dimen.right_arrow_height);
				BitmapDrawable detailsDrawable = mThemeManager.getBitmapDrawableByCode("details_small" , (int)width, (int)height);
				if(detailsDrawable != null){
					righArrow.setImageDrawable(detailsDrawable);
				}
			}
			
			// For example, id 12 with destination "Airport" gives "12 - Airport". The same string
			// is passed as the label of the long-press dialog.
			final String firstLineString = selectedItem.getId()+" - "+selectedItem.getDestination().getValue();
			firstLine.setText(firstLineString);
			
			final String secLineString = selectedItem.getDriverMobileNumber();
			secLine.setText(secLineString);
			
			// Set on every call, because a recycled row still carries the checked state of the
			// route it showed before.
			if(selectedItem.isFavorite()){
				favoriteCheckBox.setChecked(true);
			}else{
				favoriteCheckBox.setChecked(false);
			}
			
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TransportationRouteActivity)mAttachedActivity).openRouteDetails(selectedItem);
					
				}
			});
			
			rowView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					mAttachedActivity.showLongPressDialog(selectedItem, firstLineString);
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			
			return rowView;
		}
		
		@Override
		public Filter getFilter() {
			if (mFilter == null)
			{
				mFilter=new TransportationRoutesFilter();
			}
			return mFilter;
		}
		
		private class TransportationRoutesFilter extends Filter {

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	                // Matching ignores case: "AIR" and "air" both match the destination "Airport".
	                constraint = constraint.toString().toLowerCase();
	                FilterResults result = new FilterResults();
	                if(constraint != null && constraint.toString().length() > 0)
	                {
	                        Vector<BaseEntityImpl> filteredItems = new Vector<BaseEntityImpl>();
	
	                        // Filter runs this on a worker thread, and the loop reads mTotalList,
	                        // not the adapter's current items.
	                        for(int i = 0; i < mTotalList.size(); i++)
	                        {
	                                BaseEntityImpl m = mTotalList.elementAt(i);
	                                if(((TransportationRoute)m).getDestination().getValue().toLowerCase().contains(constraint.toString().toLowerCase()))
	                                {
	                                        filteredItems.add(m);
	                                }
	                        }
	                        result.count = filteredItems.size();
	                        result.values = filteredItems;
	                } 
	                else if(constraint != null && constraint.toString().length() != 0)
	                {
	                        synchronized(this)
	                        {
	                                result.values = items;
	                                result.count = items.size();
	                        }
	                }
	                else
	                {
	                        // an empty constraint restores the full list
	                        Vector<BaseEntityImpl> filteredItems = mTotalList;
	                        result.count = filteredItems.size();
	                        result.values = filteredItems;
	                }
	                return result;
	              }
	
	              @SuppressWarnings("unchecked")
	              @Override
	              protected void publishResults(CharSequence constraint,
	                              FilterResults results) {
	            	  
	            	  	if(routes == null || results==null){
	            	  		return;	
	            	  	}	
	            	  	
	                	// Filter calls this on the UI thread. routes now refers to the result
	                	// vector, while the adapter keeps its own vector object and has its
	                	// contents swapped below.
	                	routes = (Vector<BaseEntityImpl>) results.values;
	                	routesAdapter.notifyDataSetChanged();
	                	
	                	routesAdapter.items.clear();
	                	for(int i = 0; i <routes.size(); i++)
	                	{
	                		routesAdapter.items.add(routes.get(i));
	                	}

	                	// Invalidating after the copy makes the ListView rebuild its rows from the
	                	// new contents of items.
	                	routesAdapter.notifyDataSetInvalidated();
	              }

	    }
	}
}
