/*
 * Key-value store shared by the storage plugin, holding each entry either in an in-memory
 * Hashtable that lasts as long as the process keeps the singleton, or in a private
 * SharedPreferences file that survives restarts. Reads, membership checks, counts and key lists
 * combine both stores, with the memory copy checked first; removal and reset touch both. The batch
 * methods loop over the single-key ones, and every call needs a Context to reach the preferences
 * file.
 */
package com.selvetor.android.emephonegap.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedStorageManager {
	/**
	 * Field names expected in each JSON item given to setValuesForKeys and to the plugin's single
	 * set action.
	 */
	public static final String KEY_KEY = "key";
	public static final String KEY_VALUE = "value";
	public static final String KEY_IS_PERSISTENT = "isPersistent";
	private static final String SHARED_PREFERENCES_KEY = "shared-storage";
	/**
	 * Used to store non persist data and its life cycle is for the same
	 * application cycle
	 */
	protected Hashtable<String, String> mTemporaryCache;

	/**
	 * Created lazily by getInstance; all callers share this one object and its memory cache.
	 */
	private static SharedStorageManager storageManager = null;

	private SharedStorageManager() {
		mTemporaryCache = new Hashtable<String, String>();
	}

	public static SharedStorageManager getInstance() {
		if (storageManager == null) {
			storageManager = new SharedStorageManager();
		}
		return storageManager;
	}

	public void saveValue(String key, String value, boolean isPersistent,
			Context context) {
		// A null value deletes the key from both stores instead of storing it.
		if (value == null) {
			removeValue(key, context);
		} else {
			if (isPersistent) {
				SharedPreferences sharedPreferences = context.getSharedPreferences(
						SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(key, value);
				editor.commit();
			} else {
				// Only the memory cache is written; a persistent entry under the same key stays
				// and is hidden by this one until removed.
				mTemporaryCache.put(key, value);
			}
		}
	}

	public void removeValue(String key, Context context) {
		mTemporaryCache.remove(key);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences.contains(key)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public String readValue(String key, Context context) {
		// Memory wins: a key in both stores returns the non-persistent value.
		String value = mTemporaryCache.get(key);
		if (value == null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			value = sharedPreferences.getString(key, null);
		}
		return value;
	}

	public void resetStorage(Context context) {
		mTemporaryCache.clear();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// clear drops every entry of the preferences file, not just one key.
		editor.clear();
		editor.commit();

	}

	public boolean containsKey(String key, Context context) {
		boolean contains = mTemporaryCache.containsKey(key);
		if (!contains) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			contains = sharedPreferences.contains(key);
		}
		return contains;
	}

	public int getKeyCount(Context context) {
		int count = mTemporaryCache.size();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Sizes are added, so a key present in both stores counts twice: one memory entry plus the
		// same key persisted gives 2.
		count += sharedPreferences.getAll().size();
		return count;
	}

	public String[] readMultipleValues(List<String> keys, Context context) {
		String[] values = null;
		// Null or empty input gives null rather than an empty array; an absent key yields a null
		// slot at its index.
		if (keys != null && !keys.isEmpty()) {
			values = new String[keys.size()];
			for (int i = 0; i < keys.size(); i++) {
				values[i] = readValue(keys.get(i), context);
			}
		}
		return values;
	}

	public void setValuesForKeys(List<String> keysAndValues, Context context)
			throws JSONException {
		if (keysAndValues == null || keysAndValues.isEmpty()) {
			return;
		}
		for (int i = 0; i < keysAndValues.size(); i++) {
			// Each item is a JSON object string; items are saved in order, and a malformed one
			// throws after earlier ones are already stored.
			JSONObject jsonObject = new JSONObject(keysAndValues.get(i));
			saveValue(jsonObject.getString(SharedStorageManager.KEY_KEY),
					jsonObject.getString(SharedStorageManager.KEY_VALUE),
					jsonObject.getBoolean(SharedStorageManager.KEY_IS_PERSISTENT),
					context);
		}
	}

	public void removeMultipleKey(List<String> keys, Context context) {
		if (keys == null || keys.isEmpty()) {
			return;
		}
		for (int i = 0; i < keys.size(); i++) {
			removeValue(keys.get(i), context);
		}
	}

	public List<String> getKeyList(Context context) {
		List<String> keys = new ArrayList<String>();
		Enumeration<String> tempKeys = mTemporaryCache.keys();
		while (tempKeys.hasMoreElements()) {
			keys.add(tempKeys.nextElement());
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// A key held in both stores is listed twice.
		Iterator<String> sharedPreferencesKeys = sharedPreferences.getAll().keySet().iterator();
		while (sharedPreferencesKeys.hasNext()) {
			keys.add(sharedPreferencesKeys.next());
		}
		// An empty result is returned as null, not an empty list.
		if (keys.isEmpty()) {
			keys = null;
		}
		return keys;
	}
}
