/*
 * Describes a downloadable web package: its version string, how an update should be applied, and
 * the list of update files to fetch. The constructor reads all three from JSON and wraps each
 * update entry in a WebPackageUpdate built with the given Context, storing it as a FileReference.
 */
package com.selvetor.android.myservices2.core.model;

import android.content.Context;

import com.selvetor.android.serverproxy.filemanagement.FileReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPackage implements Serializable
{

	private static final long serialVersionUID = 8418178509750919634L;

	public enum PackageUpdateMode
	{
		/**
		 * Each mode carries the numeric value that getPackageUpdateMode maps back from.
		 */
		FOREGROUND_MANDATORY(0), FOREGROUND_OPTIONAL(1), BACKGROUND_AND_UPDATE(2), BACKGROUND_AND_RESTART(3);

		private final int value;

		private PackageUpdateMode(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * 0 to 3 map to the matching modes in declaration order; any other value, for example 7,
		 * falls back to FOREGROUND_MANDATORY.
		 */
		public static PackageUpdateMode getPackageUpdateMode(int value)
		{
			PackageUpdateMode mode;
			switch (value)
			{
				case 0:
					mode = FOREGROUND_MANDATORY;
					break;
				case 1:
					mode = FOREGROUND_OPTIONAL;
					break;
				case 2:
					mode = BACKGROUND_AND_UPDATE;
					break;
				case 3:
					mode = BACKGROUND_AND_RESTART;
					break;
				default:
					mode = FOREGROUND_MANDATORY;
					break;
			}
			return mode;
		}
	};

	private static String KEY_VERSION = "version";
	private static String KEY_UPDATES = "updates";
	private static String KEY_UPDATE_MODE = "update_mode";

	/** The version code of the package */
	private String mVersion;

	/** List of the package updates */
	private List<FileReference> mUpdates;
	
	/** The update mode of the package */
	private PackageUpdateMode mUpdateMode;

	public WebPackage(JSONObject jsonObject, Context context) throws JSONException
	{
		// All three keys are required: a missing version, update_mode or updates key throws
		// JSONException out of the constructor.
		mVersion = jsonObject.getString(KEY_VERSION);

		int updateMode = jsonObject.getInt(KEY_UPDATE_MODE);
		mUpdateMode = PackageUpdateMode.getPackageUpdateMode(updateMode);

		JSONArray array = jsonObject.getJSONArray(KEY_UPDATES);

		// An empty updates array leaves mUpdates null rather than an empty list, so getUpdates can
		// return null.
		if (array != null && array.length() > 0)
		{
			mUpdates = new ArrayList<FileReference>();
			for (int i = 0; i < array.length(); i++)
			{
				mUpdates.add(new WebPackageUpdate(array.getJSONObject(i), context));
			}

		}

	}

	public String getVersion()
	{
		return mVersion;
	}

	public void setVersion(String version)
	{
		this.mVersion = version;
	}

	public List<FileReference> getUpdates()
	{
		return mUpdates;
	}

	public void setUpdates(List<FileReference> updates)
	{
		this.mUpdates = updates;
	}

	public PackageUpdateMode getUpdateMode()
	{
		return mUpdateMode;
	}

	public void setUpdateMode(PackageUpdateMode mUpdateMode)
	{
		this.mUpdateMode = mUpdateMode;
	}
}
