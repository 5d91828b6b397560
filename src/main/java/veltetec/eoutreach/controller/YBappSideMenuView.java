/*
 * Trims the side menu before its list adapter is built: below API level 11 it deletes the custom
 * bookmarks entry from the inherited mSideMenuData map, then lets the base class build the adapter
 * from what remains.
 */
package veltetec.eoutreach.controller;

import android.content.Context;
import android.os.Build;
import android.widget.BaseExpandableListAdapter;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.model.entity.content.CustomContent;
import com.selvetor.android.myservices2.core.model.entity.content.CustomLinkType;
import com.selvetor.android.myservices2.sidemenu.MyServices2SideMenuView;

import java.util.Set;

public class YBappSideMenuView extends MyServices2SideMenuView {

    public YBappSideMenuView(Context context) {
        super(context);
    }

    @Override
    protected BaseExpandableListAdapter createListAdaptor() {
        // Bookmarks are not offered on Android versions below API 11
        if(Build.VERSION.SDK_INT < 11) {
            LinkEntity entityToRemove = null;
            Set<LinkEntity> sideMenuKeys = mSideMenuData.keySet();
            // Only the first CUSTOM entry whose content type is BOOKMARKS is taken. Removal waits
            // until after the loop because removing from a standard Java map while iterating its
            // key set throws ConcurrentModificationException.
            for(LinkEntity entity : sideMenuKeys) {
                if(entity.getLinkType() == LinkEntity.LinkType.CUSTOM) {
                    CustomContent content = (CustomContent) entity.getLinkContent();
                    if(content.getType() == CustomLinkType.BOOKMARKS) {
                        entityToRemove = entity;
                        break;
                    }
                }
            }
            if(entityToRemove != null) {
                mSideMenuData.remove(entityToRemove);
            }
        }
    
        return super.createListAdaptor();
    }
}
