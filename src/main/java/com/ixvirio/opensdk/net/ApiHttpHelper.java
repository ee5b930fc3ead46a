/*
 * HTTP helper bound to the API host, used here to sync the clock with the server; its result hooks
 * do nothing, so responses reach only the HttpResponse.
 */
package com.ixvirio.opensdk.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHttpHelper extends BaseHttpHelper {
	private static final String HOST_URL;
	private static final boolean DEBUG = true;

	static {
		HOST_URL = "https://api.example/";
	}

	public ApiHttpHelper(HttpResponse httpResponse) {
		super(httpResponse);
	}
	
	public ApiHttpHelper(Context context){
		super(context);
	}

	@Override
	public String urlConstructor(String url) {
		// A relative path such as v1/ts_sync is appended to the fixed host; null passes through
		// unchanged.
		if (url != null) {
			return HOST_URL + url;
		}
		return url;
	}
	@Override
	public void netExecuteInBackground(JSONObject jsonObject)
			throws JSONException {
		
	}

	@Override
	public void netFinishedInForeground(JSONObject jsonObject)
			throws JSONException {
		
	}
	

	public void syncTimestamp() {
		try {
			JSONObject params = new JSONObject();
			params.put("timestamp", System.currentTimeMillis()/1000);
			post("v1/ts_sync", params);
		} catch (Exception e) {
			e.printStackTrace();
			if (httpResponse != null) {
				httpResponse.onError(0);
			}
		}
	}
}
