/*
 * Detail screen for one route. It reads the route and a "Title" string from the intent extras. The
 * header shows the title and "code - destination", a RouteDetailsFragment given the route forms
 * the body, and the share button passes the route to the sharing manager.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.transportation.model.TransportationRoute;

public class RouteDetailsActivity extends MyServices2BaseActivity {

    public static final String BUNDLE_TRANSPORTATION_ROUTE = "trans_route";

    private TransportationRoute route;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsShownShare(true);
        mShareEnabled = true;
        super.onCreate(savedInstanceState);
        // Extras must be present and hold the route under BUNDLE_TRANSPORTATION_ROUTE; missing
        // extras throw NullPointerException here.
        route = (TransportationRoute) getIntent().getExtras().get(BUNDLE_TRANSPORTATION_ROUTE);
        title = (String) getIntent().getExtras().get("Title");
        setHeaderData();
        initView();
    }

    /**
     * The route is handed to the fragment before it is added, so the fragment has it when its view
     * is built.
     */
    private void initView() {
        mFragmentView = new RouteDetailsFragment();
        ((RouteDetailsFragment) mFragmentView).setRoute(route);
        addFragmentToView();
    }

    @Override
    protected void setHeaderNames() {

    }

    private void setHeaderData() {
        mTitle.setText(title);
        // The destination must be non-null; code R12 and destination "Airport" give the subtitle
        // "R12 - Airport".
        mSubtitle.setText(route.getId() + " - " + route.getDestination().getValue());
    }

    @Override
    public void share(View view) {
        super.share(view);
        MyServices2Controller.getInstance().getSharingManager().sharingOptions(route, this);
    }
}
