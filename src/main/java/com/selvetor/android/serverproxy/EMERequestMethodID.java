package com.selvetor.android.serverproxy;

/**
 * Identifies a server method. Usually implemented by an enum, so an id can be compared with
 * {@code ==} and used as a map key.
 */
public interface EMERequestMethodID
{
	/**
	 * @return the method name sent to the server
	 */
	public String getMethodName();

	/**
	 * @return the numeric value of the method
	 */
	public int getMethodValue();
}
