package com.selvetor.android.serverproxy;

/**
* A server proxy, see {@link EMEProxy EMEProxy}.
*/
public interface EMEServerProxy extends EMEProxy
{
}
