package com.selvetor.android.serverproxy;

import java.util.Arrays;

/**
 * The error cause object, can be converted to user readable message with the error code and user message 
 * or the full error details with the error cause
 * 
 */
public class EMEServerErrorInfo {
	
	public static final String CONNECTION_ERROR_CODE = "eme-proxy-connection-error-code";
	public static final String CONNECTION_TIMEOUT_CODE = "eme-proxy-connection-timeout-code";
	public static final String CORRUPTED_FILE_ERROR_CODE = "correpted-download-file-error-code";
	
	/**
	 * The error code
	 */
	private String mErrorCode;
	
	/**
	 * The error message to be shown to the user if it should be shown
	 */
	private String mUserMessage;
	
	/**
	 * The detailed message from server or the stack trace in case of exception
	 */
	private String mDetailedMessage;
	
	/**
	 * The exception cause if the request failed from internal exception, 
	 * in case of the server return an error message this object will be null
	 */
	private Exception mCause;
	
	public EMEServerErrorInfo(){
		
	}
	
	public EMEServerErrorInfo(Exception exception){
		this();
		// Every exception-based error is labelled as a connection error, whatever the exception
		// type. The exception must be non-null.
		mErrorCode = CONNECTION_ERROR_CODE;
		// Only the stack frames are kept as detail, not the exception message or the chain of
		// causes.
		mDetailedMessage = Arrays.toString(exception.getStackTrace());
		// The user message comes straight from the exception and may be null.
		mUserMessage = exception.getMessage();
		mCause = exception;
	}
	
	/**
	 * Returns the error code string
	 * @return
	 */
	public String getErrorCode() {
		return mErrorCode;
	}


	public void setErrorCode(String errorCode) {
		this.mErrorCode = errorCode;
	}


	/**
	 * Returns the detailed message or the stack trace in case of corresponding exception
	 * @return
	 */	
	public String getDetailedMessage() {
		return mDetailedMessage;
	}

	public void setDetailedMessage(String detailedMessage) {
		this.mDetailedMessage = detailedMessage;
	}
	
	
	public String getUserMessage() {
		return mUserMessage;
	}

	public void setUserMessage(String userMessage) {
		this.mUserMessage = userMessage;
	}

	/**
	 * Returns the exception cause if the exception is not thrown by server code, this is normally for connection problems
	 * or missing data on the server
	 * @return
	 */
	public Exception getCause() {
		// Has the same name as Throwable.getCause but this class is not a Throwable. It returns
		// null when the error came from a server message.
		return mCause;
	}


	public void setCause(Exception cause) {
		this.mCause = cause;
	}
	
}
