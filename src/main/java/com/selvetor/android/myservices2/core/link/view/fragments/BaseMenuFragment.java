/*
 * Base for menu fragments that show a list of links. It filters the incoming list, keeps it sorted
 * and feeds it to a subclass's adapter. Callers set the list, the icon flag and the display layout
 * through setters before the view is built. setLinkList stores a filtered copy, so the sorting in
 * notifyDataUpdated never reorders the caller's list. LinksAdaptor reads mLinkList directly, so
 * every adapter sees the current list. setLinkImage fills an ImageView for one link, showing a
 * placeholder first and then the real or broken icon.
 */
package com.selvetor.android.myservices2.core.link.view.fragments;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseMenuFragment extends MyServices2BaseFragment {

    protected boolean mShowLinksIcons;
    /**
     * Filtered copy built by getLinksListForHomeScreen. It stays null until setLinkList is called,
     * and the adapters and notifyDataUpdated check for that.
     */
    protected ArrayList<LinkEntity> mLinkList;
    protected MenuContent.MenuLayout mMenuLayout;
    protected BaseAdapter mLinksAdapter;

    public BaseMenuFragment() {
    }

    public void setLinkList(ArrayList<LinkEntity> linkList) {
        mLinkList = getLinksListForHomeScreen(linkList);
    }

    public void setShowLinksIcons(boolean showLinks) {
        mShowLinksIcons = showLinks;
    }

    public void setDisplayType(MenuContent.MenuLayout menuLayout) {
        mMenuLayout = menuLayout;
    }

    public void notifyDataUpdated() {
        if (mLinkList != null) {
            // Sorts in place by LinkEntity's natural ordering before the adapter is told to
            // redraw, so items appear in sorted order.
            Collections.sort(mLinkList);
        }
        if (mLinksAdapter != null) {
            mLinksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public ArrayList<LinkEntity> getFragmentLinks() {
        return mLinkList;
    }

    protected abstract class LinksAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts from the shared list at call time, so a list replaced by setLinkList is seen
            // without building a new adapter.
            return mLinkList != null ? mLinkList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mLinkList != null ? mLinkList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    protected void setLinkImage(ImageView iconImage, LinkEntity currentLink) {
        // Passes 0 and 0, which pass the non-negative check below and so take the sized call; only
        // negative sizes reach the unsized one.
        setLinkImage(iconImage, currentLink, 0, 0);
    }

    protected void setLinkImage(ImageView iconImage, LinkEntity currentLink,
                                int width, int height) {
        // The loading drawable shows until the utility replaces it. A missing icon, a null name or
        // the literal name "null" switches to the broken image instead.
        iconImage.setImageResource(R.drawable.loading);
        if (currentLink.getIcon() == null
                || currentLink.getIcon().getName() == null
                || currentLink.getIcon().getName().equals("null")) {
            iconImage.setImageResource(R.drawable.broken_image);
        } else {
            Log.i("Info", currentLink.getIcon().getName());
            if (width >= 0 && height >= 0) {
                MyServices2Utils.setLinkIconImage(iconImage, currentLink,
                        mAttachedActivity, width, height);
            } else {
                MyServices2Utils.setLinkIconImage(iconImage, currentLink,
                        mAttachedActivity);
            }
        }
    }

    public ArrayList<LinkEntity> getLinksListForHomeScreen(
            ArrayList<LinkEntity> linksList) {
        ArrayList<LinkEntity> retList = new ArrayList<LinkEntity>();
        for (int i = 0; i < linksList.size(); i++) {
            LinkEntity link = linksList.get(i);
            // A link is kept unless its content is a CustomContent of type CHAT while chat is
            // disabled in the configuration. Order is preserved, and linksList must not be null.
            if (!(link.getLinkContent() instanceof CustomContent)
                    || ((CustomContent) link.getLinkContent()).getType() != CustomLinkType.CHAT
                    || MyServices2Controller.getInstance()
                    .getConfigurationManager().isChatEnabled()) {
                retList.add(link);
            }
        }
        return retList;
    }

}
