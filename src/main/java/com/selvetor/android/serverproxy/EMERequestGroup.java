package com.selvetor.android.serverproxy;

import java.util.HashMap;
import java.util.Vector;

/**
 * The server request group class. You can add multiple requests to a group and you can
 * make a listener to monitor the group execution sequence rather than add it to the requests. All the requests 
 * will be sent in the order in which they were added into the group
 *
 */
public class EMERequestGroup {
	
	/**
	 * The group status
	 */
	public enum EMERequestGroupStatus{
		EME_REQUEST_GROUP_STATUS_PENDING,
		EME_REQUEST_GROUP_STATUS_IN_PROGRESS,
		EME_REQUEST_GROUP_STATUS_COMPLETED_NO_ERRORS,
		EME_REQUEST_GROUP_STATUS_COMPLETED_WITH_ERRORS
	}
	
	/**
	 * The group requests
	 */
	private Vector<EMEServerRequest> mRequests;
	
	/**
	 * Auto stop if one of sequence requests failed
	 */
	private boolean mStopInFailure;
	
	/**
	 * Auto sent next request on current request completion
	 */
	private boolean mAutoSendNextRequest;
	
	/**
	 * Group UI listener
	 */
	private EMEGroupUIListener mGroupListener;
	
	/**
	 * The group ID to distinguish between groups in multi delegates implementation
	 */
	private String mGroupID;
	
	/**
	 * Construct the group object with ID that will be used to differentiate group is the multi delegates environment
	 * @param groupID
	 */
	public EMERequestGroup(String groupID){
		mGroupID = groupID;
		mRequests = new Vector<EMEServerRequest>();
	}
	
	/**
	 * Ask for auto send of next request when the current finished 
	 * @return
	 */
	public boolean isAutoSendNextRequest() {
		return mAutoSendNextRequest;
	}
	
	public void setAutoSendNextRequest(boolean autoSendNextRequest) {
		this.mAutoSendNextRequest = autoSendNextRequest;
	}

	/**
	 * Ask for stop the requests in the group if one request is failed
	 * @return
	 */
	public boolean isStopInFailure() {
		return mStopInFailure;
	}
	
	public void setStopInFailure(boolean stopInFailure) {
		this.mStopInFailure = stopInFailure;
	}

	/**
	 * Return the UI listener for the group
	 * @return
	 */
	public EMEGroupUIListener getGroupListener() {
		return mGroupListener;
	}
	
	/**
	 * Set the UI listener for the group. The group can have one listener only
	 * @param groupListener
	 */
	public void setGroupListener(EMEGroupUIListener groupListener) {
		this.mGroupListener = groupListener;
	}
	
	public String getGroupID() {
		return mGroupID;
	}

	public void addRequest(EMEServerRequest request){
		// Duplicates are dropped so that the index lookup in nextRequest stays unambiguous and the
		// send order stays stable.
		if(!mRequests.contains(request))
			mRequests.add(request);
	}
	
	public boolean hasRequest(EMEServerRequest request){
		return mRequests.contains(request);
	}
	
	public int requestsCount() {
		return mRequests.size();
	}
	
	/**
	 * Returns the first request to be send in the ordered requests
	 * @return
	 */
	public EMEServerRequest firstRequest() {
		return mRequests.size() == 0 ? null : mRequests.elementAt(0);
	}

	/**
	 * Checks if the request is the first requests in the group and will be send first
	 * @param request
	 * @return
	 */
	public boolean isFirstRequest(EMEServerRequest request) {
		// Compares by identity, not equals(), even though contains() in addRequest uses equals().
		return mRequests.size() == 0 ? false : mRequests.elementAt(0) == request;
	}
	
	/**
	 * Checks if the request is the last request in the group and will be send finally
	 * @param request
	 * @return
	 */
	public boolean isLastRequest(EMEServerRequest request) {
		return mRequests.size() == 0 ? false : mRequests.elementAt(mRequests.size() -1) == request;
	}
	
	/**
	 * Return the next request to be send based on the current request
	 * @param current the current request in execution
	 * @return
	 */
	public EMEServerRequest nextRequest(EMEServerRequest current) {
		// Returns null for an empty group, after the last request, or when the current request
		// failed and the group stops on failure. The current request must be non-null because its
		// status is read.
		if(mRequests.size() == 0 || isLastRequest(current) || (current.getStatus() == EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_FAILED && mStopInFailure))
			return null;
		
		// The current request must be in the group. If it is not, indexOf gives -1 and the first
		// request is returned.
		int index = mRequests.indexOf(current);
		return mRequests.elementAt(index + 1);
	}
	
	/**
	 * Check the requests in the group and determine the group state
	 * @return
	 */
	public EMERequestGroupStatus getStatus(){
		
		int failedCount = 0;
		// Starts with every request counted as pending and decrements it for each request that has
		// started. For example, 3 requests where 1 has started leaves 2 pending, which means in
		// progress.
		int pendingCount = mRequests.size();
		
		for (EMEServerRequest request : mRequests) {
			if(request.getStatus() != EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_NOT_STARTED){
				if(request.getStatus() == EMEServerRequest.EMERequestStatus.EME_REQUEST_STATUS_FAILED){
					failedCount++;	
					
					// When the group stops on failure, any failed request ends the group at once,
					// even if later requests have not started.
					if(mStopInFailure)
						return EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_COMPLETED_WITH_ERRORS;
				}
				
					
				pendingCount--;
			}
		}
		
		// An empty group keeps pendingCount and size both at 0, so it reports pending rather than
		// completed.
		if(pendingCount == mRequests.size())
			return EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_PENDING;
		else if(pendingCount == 0 ){
			if(failedCount == 0)
				return EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_COMPLETED_NO_ERRORS;
			else 
				return EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_COMPLETED_WITH_ERRORS;	
		}else
			return EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_IN_PROGRESS;

		
	}
	
	/**
	 * Determine if group is completed 
	 * @return
	 */
	public boolean isCompleted(){
		EMERequestGroupStatus status = getStatus();
		return status == EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_COMPLETED_NO_ERRORS ||
				status == EMERequestGroupStatus.EME_REQUEST_GROUP_STATUS_COMPLETED_WITH_ERRORS;
	}
	
	/**
	 * Return the group requests responses map
	 * @return
	 */
	public HashMap<EMERequestMethodID, Object> getResponses(){
		HashMap<EMERequestMethodID, Object> responses = new HashMap<EMERequestMethodID, Object>();
		
		// Keys are method IDs, so two requests with the same method ID keep only the later
		// request's response.
		for (EMEServerRequest request: mRequests) 
			responses.put(request.getMethodID(), request.getResponse());
		
		return responses; 
	}
	
	/**
	 * Return the  group requests error map
	 * @return
	 */
	public HashMap<EMERequestMethodID, EMEServerErrorInfo> getErrors(){
		HashMap<EMERequestMethodID, EMEServerErrorInfo> errors = new HashMap<EMERequestMethodID, EMEServerErrorInfo>();
		
		// Requests without an error are still put into the map, and their value is whatever
		// getErrorInfo returns, possibly null.
		for (EMEServerRequest request: mRequests) 
			errors.put(request.getMethodID(), request.getErrorInfo());
		
		return errors; 
	}
	
}
