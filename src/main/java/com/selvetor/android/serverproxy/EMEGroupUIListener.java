package com.selvetor.android.serverproxy;

import java.util.HashMap;

/**
* Callback interface used by a group of server requests to communicate with the object that started the grouped requests.
*/
public interface EMEGroupUIListener
{
	/**
	 * 
	 * This method will be called by the group just before executing a new request, allowing the caller to decide whether it needs to be executed or not.
	 * 
	 * @param groupName name of the group
	 * @param methodID identifier for the request
	 * @return boolean value to indicate whether the proxy should send the next request.
	 */
	public boolean shouldSendNextReuest(String groupName, EMERequestMethodID methodID);


	/**
	 * 
	 * This method is called when the group is about to start.
	 * 
	 * @param groupName name of the group
	 */
	public void requestGroupWillStart(String groupName);

	/**
	 * 
	 * This method will be called when the group is done processing all incoming requests whether it completed or failed, along with the responses and errors so they can be retrieved.
	 * 
	 * @param groupName name of the group
	 * @param responses this map will hold the responses received in the group
	 * @param errors this map will hold the errors received in the group
	 */
	public void requestGroupCompleted(String groupName, HashMap<EMERequestMethodID, Object> responses, HashMap<EMERequestMethodID, EMEServerErrorInfo> errors);

}
