/*
 * Detail screen for one round. It reads the round and a "Title" string from the launching intent
 * and fills the header with that title. The subtitle is the round's premises name and time. A
 * RoundDetailsFragment carrying the round is the body. The share button hands the round to the
 * sharing manager.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.transportation.model.Premises;
import com.selvetor.android.myservices2.transportation.model.TransportationRound;

public class RoundDetailsActivity extends MyServices2BaseActivity {

    public static final String BUNDLE_TRANSPORTATION_ROUND = "trans_round";

    private TransportationRound round;
    private String title;
    private Premises premises;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsShownShare(true);
        mShareEnabled = true;
        super.onCreate(savedInstanceState);
        // The extras must hold the round under BUNDLE_TRANSPORTATION_ROUND; if the intent has no
        // extras at all, this line throws NullPointerException.
        round = (TransportationRound) getIntent().getExtras().get(BUNDLE_TRANSPORTATION_ROUND);
        title = getIntent().getStringExtra("Title");
        // Both steps need round, so they must follow the extras read. The header is filled before
        // the fragment is created and added.
        setHeaderData();
        initView();
    }

    private void initView() {
        mFragmentView = new RoundDetailsFragment();
        ((RoundDetailsFragment) mFragmentView).setRound(round);
        addFragmentToView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void setHeaderNames() {

    }

    private void setHeaderData() {
        MyServices2Manager manager = MyServices2Controller.getInstance().getMyServices2Manager();
        // The premises must exist for the round's premises code. The subtitle joins its name and
        // the localized time with two spaces, e.g. "Main Building  08:30".
        premises = manager.getPremisesByCode(round.getmPremisesCode());
        String subTitle = premises.getmName().getValue() + "  " + round.getmTime().getDateLocalized();
        mTitle.setText(title);
        mSubtitle.setText(subTitle);
    }

    @Override
    public void share(View view) {
        super.share(view);
        // Passes the round itself as the item to share after the base share handling runs.
        MyServices2Controller.getInstance().getSharingManager().sharingOptions(round, this);
    }
}
