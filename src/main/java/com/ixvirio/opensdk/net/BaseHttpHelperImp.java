/*
 * Contract each HTTP helper fills in: how a relative path becomes a full URL, how parameters are
 * prepared, and hooks for 200 responses on the worker and UI threads.
 */
package com.ixvirio.opensdk.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface BaseHttpHelperImp {
	public abstract String urlConstructor(String url);
	
	public JSONObject constructParams(JSONObject params) throws JSONException;
	
	public abstract void netExecuteInBackground(JSONObject result) throws JSONException;
	
	public abstract void netFinishedInForeground(JSONObject result) throws JSONException;
}
