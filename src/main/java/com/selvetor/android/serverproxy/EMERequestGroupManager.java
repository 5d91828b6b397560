/*
 * A process-wide singleton that the server managers consult. getCurrentGroup tells them whether to
 * collect a request, getRequestGroupForRequest finds the group of a request that ends, and
 * dispatchRequest sends the next request. Only one group collects at a time: calling
 * beginRequestGroup again replaces the collecting group, and the earlier one can no longer be
 * reached from here.
 */
package com.selvetor.android.serverproxy;

import java.util.Vector;

/**
 * Keeps the request groups. Between {@link #beginRequestGroup(String)} and
 * {@link #dispatchCurrentRequestGroup(EMEGroupUIListener)} the requests dispatched by any
 * {@link EMEServerManager EMEServerManager} are added to the current group instead of being sent.
 * Dispatching the group sends its first request; each following request is sent by the manager
 * of the previous one when it ends, so the requests run one after the other.
 */
public class EMERequestGroupManager {
	
	private static EMERequestGroupManager sInstance;
	
	/**
	 * The group collecting the dispatched requests, null when no group was begun
	 */
	private EMERequestGroup mCurrentGroup;
	
	/**
	 * The groups dispatched and not completed yet
	 */
	private Vector<EMERequestGroup> mRequestGroups = new Vector<EMERequestGroup>();
	
	private EMERequestGroupManager(){
	}
	
	public static synchronized EMERequestGroupManager getInstance(){
		if(sInstance == null){
			sInstance = new EMERequestGroupManager();
		}
		return sInstance;
	}
	
	public EMERequestGroup getCurrentGroup() {
		return mCurrentGroup;
	}
	
	/**
	 * Starts collecting the dispatched requests in a new group
	 * @param groupID the group ID, passed back to the group listener
	 */
	public void beginRequestGroup(String groupID){
		mCurrentGroup = new EMERequestGroup(groupID);
	}
	
	/**
	 * Ends collecting requests and sends the first request of the current group
	 * @param groupListener told when the group starts and completes, may be null
	 * @return false when the group holds no request, so nothing was sent
	 */
	public boolean dispatchCurrentRequestGroup(EMEGroupUIListener groupListener){
		EMERequestGroup group = mCurrentGroup;
		// The group is cleared before the checks, so even an empty group stops collecting, and
		// requests dispatched from now on are sent at once.
		mCurrentGroup = null;
		// An empty group never enters mRequestGroups, so its listener is neither set nor called.
		if(group == null || group.requestsCount() == 0){
			return false;
		}
		group.setGroupListener(groupListener);
		// The group is registered before its first request is sent, so getRequestGroupForRequest
		// can find it even if that request ends straight away.
		mRequestGroups.add(group);
		dispatchRequest(group.firstRequest());
		return true;
	}
	
	/**
	 * @return the dispatched group holding the request, or null
	 */
	public EMERequestGroup getRequestGroupForRequest(EMEServerRequest request){
		// This is a linear search in dispatch order; a request found in two groups maps to the
		// earlier one.
		for(EMERequestGroup group : mRequestGroups){
			if(group.hasRequest(request)){
				return group;
			}
		}
		return null;
	}
	
	/**
	 * Sends a request of a group through the manager, proxy and listener it was dispatched with
	 */
	public void dispatchRequest(EMEServerRequest request){
		// The request goes back through its own server manager. Under the collecting rule above, a
		// call made while a new group is collecting would add the request to that group instead of
		// sending it.
		request.getServerManager().dispatchRequest(request, request.getServerProxy(), request.getUIListener());
	}
	
	public void removeRequestGroup(EMERequestGroup group){
		// After removal, lookups of the group's requests return null.
		mRequestGroups.remove(group);
	}
}
