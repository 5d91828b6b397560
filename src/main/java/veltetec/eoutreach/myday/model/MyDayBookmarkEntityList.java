/*
 * Builds and queries a list of day bookmarks held in the inherited mEntityList. createNewInstance
 * turns each JSON object into a bookmark and keeps only the ones that are not null. indexOf and
 * contains share one matching rule, and removeBookmark depends on it. Lookup by day id returns the
 * first match, and sort orders the list by day id as strings.
 */
package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDayBookmarkEntityList extends BaseEntityList {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -8939268301595965044L;
	
	//Create MyDayBookmarkEntity List
	public static MyDayBookmarkEntityList createNewInstance(JSONArray jsonArray)
	{
		MyDayBookmarkEntityList retObject = new MyDayBookmarkEntityList();
		try {
			retObject.initMyDayBookmarkEntityList(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("Info", "MyDayBookmarkEntityList : createNewInstance");
			retObject = null;
			System.gc();
		}
		return retObject;
	}
	
	public void initMyDayBookmarkEntityList(JSONArray jsonArray) throws JSONException
	{
		if(jsonArray != null)
		{
			int numberOfBookmarks = jsonArray.length();
			JSONObject bookmarkJSON;
			MyDayBookmark bookmarkEntity;
			for(int i =0;i<numberOfBookmarks;i++)
			{
				bookmarkJSON = jsonArray.getJSONObject(i);
				bookmarkEntity =  MyDayBookmark.createNewInstance(bookmarkJSON);
				// A null bookmark is skipped, so positions in the list can differ from positions
				// in the JSON array.
				if (bookmarkEntity != null) {
					this.addEntity(bookmarkEntity);
				}
			}		
		}
	}
	
	//Find the position of the required MyDayBookmark in the list, -1 if it is not found
	public int indexOf(BaseEntityImpl entity)
	{
		// The argument must be a MyDayBookmark, and every stored item needs a non-null client
		// reference number.
		MyDayBookmark myEntityItem = (MyDayBookmark)entity;	
		MyDayBookmark currentItem;
		int listSize = mEntityList.size();
		int containerPosition = -1;
		for(int i=0;i < listSize;i++)
		{
			currentItem = (MyDayBookmark)mEntityList.get(i);
			// An item matches when its id is non-null and equal, or when the client reference
			// numbers are equal. For example, a stored item with a null id and reference "A"
			// matches a query with reference "A".
			if((currentItem.getId() != null && currentItem.getId().equals(myEntityItem.getId())) || currentItem.getClientRefNum().equals(myEntityItem.getClientRefNum()))
			{
				containerPosition = i;
				break;
			}
		}		
		
		return containerPosition;
	}

	
	//Remove required BookMark
	public void removeBookmark(MyDayBookmark myEntityItem){
		
		 int index=indexOf(myEntityItem);
		 // -1 means no match, so the list is left unchanged.
		 if (index != -1) {
			 mEntityList.remove(index);
		 }
	}
	
	//Override contains method to check if the MyDayBookmarkEntityList contains the entity or not
	@Override
	public boolean contains(BaseEntityImpl entity)
	{
		MyDayBookmark myEntityItem = (MyDayBookmark)entity;	
		MyDayBookmark currentItem;
		int listSize = mEntityList.size();
		boolean retValue = false;
		for(int i=0;i < listSize;i++)
		{
			currentItem = (MyDayBookmark)mEntityList.get(i);
			// Same matching rule as indexOf, so this is true exactly when indexOf returns a value
			// other than -1.
			if((currentItem.getId() != null && currentItem.getId().equals(myEntityItem.getId())) || currentItem.getClientRefNum().equals(myEntityItem.getClientRefNum()))
			{
				retValue = true;
				break;
			}
		}		
		
		return retValue;
	}
		
	//Get required MyDayBookmark when passing the DayID
	public MyDayBookmark getMyDayBookmarkByDayId(String dayId) {
		if (mEntityList == null || mEntityList.isEmpty())
			return null;
		int listSize = mEntityList.size();
		MyDayBookmark currentItem;
		for (int i = 0; i < listSize; i++) {
			currentItem = (MyDayBookmark) mEntityList.get(i);
			// A null dayId never matches, and the first match in list order wins.
			if (currentItem.getMyDayID() != null
					&& currentItem.getMyDayID().equals(dayId))
				return currentItem;
		}
		
		return null;
	}
	
	
	//Sort the bookmarks by their MyDay ID
	public void sort(){
		
		Collections.sort(this.mEntityList,new Comparator<BaseEntity>(){

			@Override
			public int compare(BaseEntity object1, BaseEntity object2) {
				
				MyDayBookmark bookmark1=(MyDayBookmark)object1;
				MyDayBookmark bookmark2=(MyDayBookmark)object2;
				// Ordering is string order, so "10" sorts before "9", and every bookmark needs a
				// non-null day id.
				return bookmark1.getMyDayID().compareTo(bookmark2.getMyDayID());
			}
			
		});
		
	}	

}
