/*
 * Holds a list of link entities parsed from JSON, with a revision number and a last-update time,
 * and merges a newer list into itself. The JSON object constructor hands the "link_list" array to
 * the array constructor, then reads "links_revision". update applies an incoming list only when
 * its revision is higher. Deleted links are removed, lazy menu links also lose their lazy store,
 * known links are updated in place and unknown ones are added.
 */
package com.selvetor.android.myservices2.core.model.list;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;
import com.selvetor.android.myservices2.core.model.entity.content.MenuContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksBaseEntityList extends BaseEntityList implements
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starting at -1 lets any parsed revision of 0 or more win in update; for example, incoming
	 * revision 0 gives -1 < 0, so the list is applied.
	 */
	private int mRevision = -1;
	private Date mLastUpdateTime;

	public LinksBaseEntityList() {
		mLastUpdateTime = new Date();
	}

	public LinksBaseEntityList(Date lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	/**
	 * With a null array no links are added and mLastUpdateTime stays null; any non-null array,
	 * even an empty one, stamps the current time.
	 */
	public LinksBaseEntityList(JSONArray linksArray) throws JSONException {
		if (linksArray != null) {
			for (int i = 0; i < linksArray.length(); i++) {
				JSONObject linkJSON = linksArray.getJSONObject(i);
				LinkEntity link = new LinkEntity(linkJSON);
				addEntity(link);
			}
			mLastUpdateTime = new Date();
		}
	}

	public LinksBaseEntityList(JSONObject jsonObject) throws JSONException {
		// The this(...) call must come first, so the revision is read after the links are parsed;
		// org.json throws JSONException if either key is missing.
		this(jsonObject.getJSONArray("link_list"));
		mRevision = jsonObject.getInt("links_revision");
	}

	public int getRevesion() {
		return mRevision;
	}

	public void setRevision(int revision) {
		this.mRevision = revision;
	}

	public Date getLastUpdateTime() {
		return mLastUpdateTime;
	}

	@Override
	public boolean update(BaseEntityList updatedList) {
		LinksBaseEntityList linksList = (LinksBaseEntityList) updatedList;
		// Equal revisions are skipped; for example, current 3 and incoming 3 leave the list
		// unchanged.
		if (this.mRevision < linksList.getRevesion()) {
			this.mRevision = linksList.getRevesion();
			this.mLastUpdateTime = linksList.getLastUpdateTime();
			ArrayList<LinkEntity> entities = (ArrayList<LinkEntity>) updatedList
					.getEntities();

			for (LinkEntity updatedLink : entities) {
				// Looked up before removal, so the lazy-menu check below still sees the stored
				// entry.
				LinkEntity currentLink = (LinkEntity) getEntityById(updatedLink.getId());
				if (updatedLink.getOperationType() == BaseEntityImpl.OperationType.DELETE) {
					if(currentLink != null && currentLink.getLinkType() == LinkEntity.LinkType.MENU) {
						if(((MenuContent)currentLink.getLinkContent()).isLazy())
							MyServices2Controller.getInstance().getLinksManager().removeLazyMenuLinkStore(currentLink.getId());
					}
					
					removeEntityById(updatedLink.getId());
					
				} else {
					// Existing entries merge the incoming data through their own update; otherwise
					// the incoming entity object itself is stored.
					if (this.contains(updatedLink)) {
						this.getEntityById(updatedLink.getId()).update(
								updatedLink);
					} else {
						addEntity(updatedLink);
					}
				}
			}
			return true;
		}
		return true;
	}

}
