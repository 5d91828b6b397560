/*
 * Shows a service link's details with sharing enabled. The share flags and the "remove-actionbar"
 * extra are set before super.onCreate so the parent setup sees them. Then a details fragment gets
 * the link's service content and is added. share runs the parent's share first, then opens the
 * sharing options for that content.
 */
package com.selvetor.android.myservices2.core.link.view;

import android.os.Bundle;
import android.view.View;

import com.selvetor.android.myservices2.core.link.view.fragments.ServiceDetailsFragment;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.entity.content.ServiceContent;

public class ServiceDetailsActiviy extends ServiceDialerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
		setIsShownShare(true);
		mShareEnabled=true;
       	getIntent().putExtra("remove-actionbar", false);
        super.onCreate(savedInstanceState);
        mFragmentView = new ServiceDetailsFragment();
        ((ServiceDetailsFragment)mFragmentView).setServiceContent((ServiceContent) mLink.getLinkContent());
        addFragmentToView();
        
    }
    
    @Override
	public void share(View v) {
		super.share(v);
		MyServices2Controller.getInstance().getSharingManager().sharingOptions((ServiceContent) mLink.getLinkContent(), this);
	}
    
}
