/*
 * Exposes the zone-aware date pattern under a model class; the private constructor keeps it from
 * being instantiated.
 */
package com.selvetor.android.utils.model;

/**
 * Date patterns of the values exchanged with the servers.
 */
public final class EMEDateFormat
{
	/**
	 * Full timestamp with a numeric zone offset, for example 20240101120000+0200.
	 */
	public static final String TIME_ZONE_DATE_FORMAT = EMEUtilitiesConstants.TIME_ZONE_DATE_FORMAT;

	private EMEDateFormat()
	{
	}
}
