/*
 * Loads the transportation guide and passes its premises to a TransportationGuideFilterFragment,
 * then opens the route list for a chosen filter. onCreate sets the base activity's flags, creates
 * the fragment, and each onResume shows the loading dialog and loads the guide on a background
 * thread, posting the result back on the UI thread. Refresh clears the held guide and fragment
 * data, releases the manager's in-memory guide and loads again with a forced refresh. With a
 * forced load, the loader thread leaves the fragment alone; requestCompleted fills it after a
 * request finishes without error. onDestroy releases the manager's in-memory guide.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.myservices2.transportation.manager.ITransportationGuideManager;
import com.selvetor.android.myservices2.transportation.model.TransportationGuide;
import com.selvetor.android.myservices2.transportation.model.TransportationRouteFilter;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

/**
 * The Class TransportationGuideFilterActivity.
 */
public class TransportationGuideFilterActivity extends MyServices2BaseActivity
{
    
    /** Transportation Manager */
    private ITransportationGuideManager transportationManager;
    
    /** Transportation Guide data */
    private TransportationGuide transportationGuide;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// These flags are set before super.onCreate so they are already in place when the base
    	// class's setup runs.
    	mRefreshEnabled = isRefreshEnable();
		mSearchEnabled=true;
		mIsShownFav=true;
        super.onCreate(savedInstanceState);
        transportationManager = MyServices2Controller.getInstance().getMyServices2Manager();
        Log.i("Info", String.valueOf(mRootId));
        
        initView();
    }
    
    @Override
    public boolean isRefreshEnable()
    {
        return true;
    }
    
    private void initView()
    {
        
        mFragmentView = new TransportationGuideFilterFragment();
        // The root id is passed to the fragment only when one is set.
        if (mRootId != null){
			((TransportationGuideFilterFragment) mFragmentView).setRootId(mRootId);
        }
        addFragmentToView();
    }
    
    /**
     * Opens the route list for the filter, adding the root id under "mRootId"; when a link exists,
     * its display name goes to getStartIntent and the link itself under "link".
     */
    public void startRoutesActivity(TransportationRouteFilter routeFilter, String rootId)
    {
        Intent intent = TransportationRouteActivity.getStartIntent(this, routeFilter,
                mLink != null ? mLink.getDisplayName(true) : null);
        intent.putExtra("mRootId", rootId);
        if (mLink != null) {
            intent.putExtra("link", mLink);
        }
        startActivity(intent);
    }
    
    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo)
    {
        super.requestCompleted(methodID, response, errorInfo);
        
        Log.i("Info", "requestCompleted");
        if (errorInfo == null)
        {
            // After a successful request, the guide is fetched again from the manager; on error
            // the previous guide is kept but not pushed to the fragment.
            transportationGuide = transportationManager.getTransportationGuide(this);
        }
        if (errorInfo == null && transportationGuide != null)
        {
            Log.i("Info", "mMyServices2Manager.getTransportationGuide() != null");
            ((TransportationGuideFilterFragment) mFragmentView).setPremisesVector(transportationGuide.getmPremisesVector(),true );
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        showLoadingTip();
        loadData(false);
    }
    
    @Override
    public void showLoadingTip()
    {
        showDialog(LOADING_DIALOIG);
    }
    
    @Override
    public void dismissLoadingTip()
    {
        dismissDialog(LOADING_DIALOIG);
    }
    
    private void loadData(final boolean forceRrefresh)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                transportationGuide = transportationManager.getTransportationGuide(null, TransportationGuideFilterActivity.this, forceRrefresh);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only a non-forced load that returned a guide fills the fragment and
                        // dismisses the loading dialog here.
                        if (transportationGuide != null && !forceRrefresh)
                        {
                            ((TransportationGuideFilterFragment) mFragmentView).setPremisesVector(transportationGuide.getmPremisesVector(),!forceRrefresh);
                            
                            dismissLoadingTip();
                        }
                    }
                });
            }
        }).start();
    }
    
    @Override
    public void refresh(View view)
    {
        super.refresh(view);
        showLoadingTip();
        // The fragment and the cached guide are cleared before the forced reload starts.
        releaseData(false);
        loadData(true);
    }
    
    private void releaseData(boolean destroyActivity)
    {
        // The fragment is reset only when the activity is not being destroyed; onDestroy passes
        // true and skips it.
        if (!destroyActivity)
        {
            transportationGuide = null;
            ((TransportationGuideFilterFragment) mFragmentView).setPremisesVector(null,false);
            ((TransportationGuideFilterFragment) mFragmentView).resetBuildingSpinnerData();
        }
        // The manager's in-memory guide is released in both cases.
        transportationManager.releaseTransportationGuideFromMemory();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        releaseData(true);
    }
    
    @Override
	public void favorite(View v) {
		super.favorite(v);
		// The event is tracked only when a tracker exists; handleFilter(true) on the fragment runs
		// either way.
		if(mTracker!=null){
			mTracker.trackEvent(getResources().getString(R.string.ga_ui_events), getResources().getString(R.string.ga_show_fav_routes));
	   	  	  }
		  ((TransportationGuideFilterFragment) mFragmentView).handleFilter(true);
	}

}
