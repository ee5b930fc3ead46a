/*
 * HTTP helper bound to the open API host that issues the time sync and user info requests; its
 * result hooks do nothing, so responses reach only the HttpResponse.
 */
package com.ixvirio.opensdk.net;

import android.content.Context;

import com.ixvirio.opensdk.auth.XeaAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper extends BaseHttpHelper {
	private static final boolean DEBUG = false;  // 是否是调试环境
	
	private static final String HOST_URL;
	static {
		HOST_URL = "https://openapi.example/";
	}
	
	public HttpHelper(Context context) {
		super(context);
	}
	
	public HttpHelper(HttpResponse httpResponse) {
		super(httpResponse);
	}
	
	@Override
	public JSONObject constructParams(JSONObject params) throws JSONException {
		// Relies on the superclass adding ts, lang and appsig to the given object in place; the
		// object the superclass returns is not used.
		super.constructParams(params);
		return params;
	}

	@Override
	public String urlConstructor(String url) {
		if (url != null) {
			return HOST_URL + url;
		}
		return url;
	}

	@Override
	public void netExecuteInBackground(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public void netFinishedInForeground(JSONObject jsonObject) throws JSONException {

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
	
	public void getUserInfo(String appKey) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Needs a locally stored auth; if reading its token throws, the catch below reports
			// onError(0) and no request is sent.
			jsonObject.put("access_token", XeaAuth.getXeaAuthFromLocal().getAccessToken());
			jsonObject.put("appkey", appKey);
			post("v1/sdk/users/get_user_info", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			if (httpResponse != null) {
				httpResponse.onError(0);
			}
		}
	}
}
