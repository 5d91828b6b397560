/*
 * Exposes SharedStorageManager to JavaScript, one action name per manager method, answering each
 * call synchronously within execute. Single-key actions take the key or a JSON object as argument
 * 0; batch actions take argument 0 as a JSON array in string form. Every known action replies
 * through the callback, and any other name returns false.
 */
package com.selvetor.android.emephonegap.plugins;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedStoragePlugin extends EMECordovaPlugin {
	protected static final String ACTION_SET_VALUE_FOR_KEY= "setValueForKey";
	protected static final String ACTION_READ_VALUE= "readValue";
	protected static final String ACTION_REMOVE_KEY= "removeKey";
	protected static final String ACTION_CONTAINS_KEY= "containsKey";
	protected static final String ACTION_RESET_STORAGE= "resetStorage";
	protected static final String ACTION_GET_KEY_COUNT= "getKeyCount";
	protected static final String ACTION_GET_KEY_LIST= "getKeyList";
	protected static final String ACTION_READ_MULTIPLE_VALUES= "readMultipleValues";
	protected static final String ACTION_SET_VALUES_FOR_KEYS= "setValuesForKeys";
	protected static final String ACTION_REMOVE_MULTIPLE_KEY= "removeMultipleKey";
	
	
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
			throws JSONException {
		// Shared singleton, so values saved here are seen by every plugin instance and any other
		// caller of getInstance.
		SharedStorageManager storageManager = SharedStorageManager.getInstance();
		Context context = cordova.getActivity().getApplicationContext();
		if (ACTION_SET_VALUE_FOR_KEY.equals(action)) {
			// Argument 0 is a JSON object string with key, value and isPersistent; a missing field
			// throws before anything is saved.
			JSONObject jsonObject=new JSONObject(args.getString(0));
			storageManager.saveValue(
					jsonObject.getString(SharedStorageManager.KEY_KEY),
					jsonObject.getString(SharedStorageManager.KEY_VALUE),
					jsonObject.getBoolean(SharedStorageManager.KEY_IS_PERSISTENT),
					context);
			callbackContext.success();
		}else{
			if (ACTION_READ_VALUE.equals(action)) {
				String key = args.getString(0);
				String value = storageManager.readValue(key, context);
				// An absent key makes value null, which is passed on as the success payload.
				callbackContext.success(value);
			}else{
				if (ACTION_REMOVE_KEY.equals(action)) {
					String key = args.getString(0);
					storageManager.removeValue(key, context);;
					callbackContext.success();
				}else{
					if (ACTION_CONTAINS_KEY.equals(action)) {
						String key = args.getString(0);
						if (storageManager.containsKey(key, context)) {
							// Membership is reported as 1 or 0 rather than a boolean.
							callbackContext.success(1);
						}else{
							callbackContext.success(0);
						}
					}else{
						if (ACTION_RESET_STORAGE.equals(action)) {
							storageManager.resetStorage(context);
							callbackContext.success();
						}else{
							if (ACTION_GET_KEY_COUNT.equals(action)) {
								callbackContext.success(storageManager.getKeyCount(context));
							}else{
								if (ACTION_GET_KEY_LIST.equals(action)) {
									List<String> keys=storageManager.getKeyList(context);
									// No keys in either store gives a success with no payload
									// instead of an empty array.
									if (keys == null || keys.isEmpty()) {
										callbackContext.success();
									}else{
										JSONArray jsonArray=new JSONArray();
										for (int i = 0; i < keys.size(); i++) {
											jsonArray.put(keys.get(i));	
										}
										callbackContext.success(jsonArray);
									}
								}else{
									
									if( ACTION_READ_MULTIPLE_VALUES.equals(action)){
										// Argument 0 is a JSON array of keys in string form, for
										// example ["a","b"], turned into a list for the manager.
										JSONArray jsonArray=new JSONArray(args.getString(0));
										List<String> keys=new ArrayList<String>();
										for (int i = 0; i < jsonArray.length(); i++) {
											keys.add(jsonArray.getString(i));
										}
										String [] values=storageManager.readMultipleValues(keys, context);
										// values is null only when the key list was empty;
										// otherwise its length equals the key count and absent
										// keys keep their null slot.
										if (values == null || values.length == 0) {
											callbackContext.success();
										}else{
											JSONArray jsonArrayValues=new JSONArray();
											for (int i = 0; i < values.length; i++) {
												jsonArrayValues.put(values[i]);	
											}
											callbackContext.success(jsonArrayValues);
										}
									}else{
										if( ACTION_SET_VALUES_FOR_KEYS.equals(action)){
											// Each element is read as a string and parsed by
											// setValuesForKeys as an object with key, value and
											// isPersistent.
											JSONArray jsonArray=new JSONArray(args.getString(0));
											List<String> keysAndValues=new ArrayList<String>();
											for (int i = 0; i < jsonArray.length(); i++) {
												keysAndValues.add(jsonArray.getString(i));
											}
											storageManager.setValuesForKeys(keysAndValues, context);
											callbackContext.success();
										}else{
											if( ACTION_REMOVE_MULTIPLE_KEY.equals(action)){
												JSONArray jsonArray=new JSONArray(args.getString(0));
												List<String> keys=new ArrayList<String>();
												for (int i = 0; i < jsonArray.length(); i++) {
													keys.add(jsonArray.getString(i));
												}
												storageManager.removeMultipleKey(keys, context);
												callbackContext.success();
											}else{
												// Only unknown actions reach this, so Cordova
												// reports them as invalid; every other branch falls
												// through to true.
												return false;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
}
