/*
 * Requests user info for an app key and sends the locally stored access token with it. Signing,
 * posting and dispatch come from ApiRequest, and this class's own success and error hooks are
 * empty.
 */
package com.ixvirio.opensdk.api;

import com.ixvirio.opensdk.auth.XeaAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoApi extends ApiRequest {

	private static final String baseUrl = "https://openapi.vendor.example/";

	public UserInfoApi(ResponseHandler listener) {
		super(listener);
	}

	/**
	 * Relies on the parent filling the given object in place, and returns that same object rather
	 * than the parent's return value.
	 */
	@Override
	public JSONObject addSignedParams(JSONObject params) throws JSONException {
		super.addSignedParams(params);
		return params;
	}

	public void onSuccess(JSONObject json) {
	}

	public void onError(JSONObject json) {
	}

	/**
	 * A null name is returned as null; otherwise the name is appended to the fixed base URL.
	 */
	@Override
	public String buildUrl(String apiName) {
		if(apiName != null) {
			return baseUrl + apiName;
		} else {
			return apiName;
		}
	}

	/**
	 * Any exception while reading the token or sending is reported to the listener as status 0
	 * rather than thrown.
	 */
	public void fetchUserInfo(String appKey) {
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", XeaAuth.getXeaAuthFromLocal().getAccessToken());
			params.put("appkey", appKey);
			sendRequest("v1/sdk/users/get_user_info", params);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.handleStatus(0);
			}
		}
	}
}
