/*
 * Unchecked, with a fixed message, so screens can throw it from lifecycle methods without
 * declaring it.
 */
package com.selvetor.android.myservices2.core.manager.utils;

/**
 * Thrown by a screen that is created while the controller is not initialized yet, for example when
 * Android restores a screen after the process was killed. ExceptionHandler restarts the
 * application from its launcher screen when this is the cause of a crash.
 */
public class ControllerInitializationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ControllerInitializationException()
	{
		super("The controller is not initialized");
	}
}
