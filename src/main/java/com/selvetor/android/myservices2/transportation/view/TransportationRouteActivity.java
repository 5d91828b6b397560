/*
 * Shows the bus routes that match a TransportationRouteFilter from the starting intent. It asks
 * the transportation manager for the matching routes and hands them to a
 * TransportationRouteFragment. The list is filtered again on resume, and after a request completes
 * without error, whenever the manager has a transportation guide. A route opens
 * RouteDetailsActivity, and a deep search hands the fragment's total list to SearchResultActivity
 * through the static searchList field.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.view.SearchResultActivity;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.transportation.manager.ITransportationGuideManager;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;
import com.selvetor.android.myservices2.transportation.model.TransportationRouteFilter;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.Vector;

public class TransportationRouteActivity extends MyServices2BaseActivity {
    private ITransportationGuideManager transportationManager;
    private TransportationRouteFilter routeFilter;
    private Vector<BaseEntityImpl> routes;
    private String title;
    /**
     * Intent extra key for the filter, written by getStartIntent and read in onCreate.
     */
    public final static String BUNDLE_TRANSPORTATION_ROUTE_FILTER = "trans_route_filter";
    /**
     * Static; doDeepSearch fills it just before SearchResultActivity starts, and it outlives this
     * activity, holding the last list set.
     */
    public static Vector<BaseEntityImpl> searchList;
    public static String transModuleRoorId;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags are set before super.onCreate so they already hold these values while the base
        // setup runs.
        mRefreshEnabled = isRefreshEnable();
        mSearchEnabled = true;
        super.onCreate(savedInstanceState);

        // Both extras come from getStartIntent; an intent with no extras makes getExtras return
        // null, and this line then throws.
        routeFilter = (TransportationRouteFilter) getIntent().getExtras().get(BUNDLE_TRANSPORTATION_ROUTE_FILTER);
        title = (String) getIntent().getExtras().get("Title");
        // Get Transportation Manager
        transportationManager = MyServices2Controller.getInstance().getMyServices2Manager();
        // getStartIntent does not add mRootId, so this stays null unless the caller adds it.
        transModuleRoorId = getIntent().getStringExtra("mRootId");
        // setHeaderData needs title and routeFilter from the lines above, so it must run after
        // them.
        setHeaderData();
        initView();
    }

    @Override
    public boolean isRefreshEnable() {
        return true;
    }

    private void initView() {

        mFragmentView = new TransportationRouteFragment();
        // Routes are read at once from the manager's current data; later updates arrive through
        // onResume and requestCompleted.
        routes = transportationManager.getRoutesBySearchCriteria(routeFilter);
        ((TransportationRouteFragment) mFragmentView).setRoutes(routes);
        addFragmentToView();
    }

    @Override
    public void showLoadingTip() {

        showDialog(LOADING_DIALOIG);
    }

    @Override
    public void dismissLoadingTip() {

        dismissDialog(LOADING_DIALOIG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {

        super.requestCompleted(methodID, response, errorInfo);
        Log.i("Info", "requestCompleted");
        // Routes are replaced only for a response without error while the manager has a guide; the
        // loading tip is dismissed in every case.
        if (errorInfo == null && transportationManager.getTransportationGuide(this) != null) {
            Log.i("Info", "mMyServices2Manager.getTransportationGuide() != null");
            Vector<BaseEntityImpl> results = transportationManager.getRoutesBySearchCriteria(routeFilter);
            ((TransportationRouteFragment) mFragmentView).setRoutes(results);
            ((TransportationRouteFragment) mFragmentView).notifyDataUpdated();

        }
        dismissLoadingTip();
    }

    public static Intent getStartIntent(Activity currentActivity, TransportationRouteFilter routeFilter, String title) {

        Intent intent = new Intent(currentActivity, TransportationRouteActivity.class);
        // If this activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BUNDLE_TRANSPORTATION_ROUTE_FILTER, routeFilter);
        intent.putExtra("Title", title);
        
        return intent;
    }

    @Override
    protected void setHeaderNames() {

        // don't do anything here leave the default
    }

    /**
     * setting header data (Title and Subtitle)
     */
    private void setHeaderData() {

        mTitle.setText(title);
        // A favourites filter and a criteria filter get different subtitles; the title is the one
        // from the intent.
        if (routeFilter.isFavourite()) {
            mSubtitle.setText(R.string.favorite_busses);
        } else {
            mSubtitle.setText(R.string.filtered_busses);
        }
    }

    protected void openRouteDetails(TransportationRoute route) {

        // The current subtitle becomes the title of the details screen.
        Intent intent = getStartIntent(route, (String) mSubtitle.getText());
        if (mLink != null)
            intent.putExtra("link", mLink);
        startActivity(intent);
    }

    @Override
    public void refresh(View arg0) {

        super.refresh(arg0);
        // Asks the manager to reload the guide with this activity as listener; requestCompleted
        // then filters the routes again.
        transportationManager.getTransportationGuide(null, this, true);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Filtering again on every resume keeps the list in step with guide data that changed
        // while this screen was hidden.
        if (transportationManager.getTransportationGuide(this) != null) {
            Log.i("Info", "mMyServices2Manager.getTransportationGuide() != null");
            Vector<BaseEntityImpl> results = transportationManager.getRoutesBySearchCriteria(routeFilter);
            ((TransportationRouteFragment) mFragmentView).setRoutes(results);
            ((TransportationRouteFragment) mFragmentView).notifyDataUpdated();

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selvetor.android.myservices2.core.view.MyServices2BaseActivity#doDeepSearch()
     */
    @Override
    public void doDeepSearch() {

        // Stored in the static field before startActivity, so it is already set when the search
        // screen starts.
        searchList = ((TransportationRouteFragment) mFragmentView).getTotalList();

        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("mRootId", transModuleRoorId);
        intent.putExtra("force", true);
        intent.putExtra("search_query", ((EditText) mSearchBox.findViewById(R.id.search_edit_text)).getText().toString());
        intent.putExtra("class", getClass().getName());
        startActivity(intent);
    }


    /**
     * Instance overload for route details; unlike the static getStartIntent, it adds the link when
     * one is set.
     */
    public Intent getStartIntent(TransportationRoute route, String title) {
        Intent intent = new Intent(this, RouteDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("trans_route", route);
        intent.putExtra("Title", title);
        if (mLink != null)
            intent.putExtra("link", mLink);
        return intent;
    }

}
