/*
 * Callback contract for a request: its JSON result, a failure, or cancellation.
 */
package com.ixvirio.opensdk.auth;

import org.json.JSONObject;

/**
 * 请求返回结果的回调
 */
public interface IRequestListener {
	void onComplete(JSONObject obj);

	void onError(FailReason failReason);

	void onCancel();
}
