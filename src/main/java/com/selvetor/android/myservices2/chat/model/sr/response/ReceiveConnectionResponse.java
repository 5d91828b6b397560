package com.selvetor.android.myservices2.chat.model.sr.response;

import com.selvetor.android.serverproxy.signalr.EMEServerResponse;

/**
 * The hub's answer to a new connection, filled by Gson: an error code other than 0 tells that the
 * session of the connection was refused.
 */
public class ReceiveConnectionResponse extends EMEServerResponse {
}
