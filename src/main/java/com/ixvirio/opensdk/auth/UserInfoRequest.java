/*
 * Handles the user-info response: it shows a waiting indicator when the request starts and hides
 * it on success or on a status error. It then hands the listener either the JSON response or a
 * FailReason built from the status.
 */
package com.ixvirio.opensdk.auth;

import android.content.Context;

import com.ixvirio.opensdk.api.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoRequest extends ResponseHandler {
	final IxvirioSDK sdk;
	private final IRequestListener listener;

	UserInfoRequest(IxvirioSDK sdk, Context context,
			IRequestListener listener) {
		super(context);
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void onStart() {
		super.onStart();
		sdk.showWaiting("正在获取用户信息", false);
	}

	@Override
	public void onSuccess(JSONObject response) throws JSONException {

		super.onSuccess(response);
		// Hiding first means the indicator is gone before the listener's own handling runs.
		sdk.hideWaiting();
		listener.onComplete(response);
	}

	@Override
	public void handleStatus(int status) {
		// The indicator is hidden on this error path too; the FailReason passed on carries the
		// status code with the message "unknown".
		sdk.hideWaiting();
		super.handleStatus(status);
		listener.onError(new FailReason(status));
	}

}
