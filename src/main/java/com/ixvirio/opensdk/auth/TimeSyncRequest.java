/*
 * Handles a time-sync response by storing the server-supplied adjust value in SdkPrefs under the
 * key client_server_adjust.
 */
package com.ixvirio.opensdk.auth;

import android.content.Context;

import com.ixvirio.opensdk.api.ResponseHandler;
import com.ixvirio.opensdk.storage.SdkPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class TimeSyncRequest extends ResponseHandler {
	final IxvirioSDK sdk;

	TimeSyncRequest(IxvirioSDK sdk, Context context) {
		super(context);
		this.sdk = sdk;
	}

	@Override
	public void onSuccess(JSONObject response) throws JSONException {
		super.onSuccess(response);
		// getInt throws JSONException if adjust is missing or not numeric, so nothing is saved in
		// that case.
		int serverTimeAdjust = response.getInt("adjust");
		SdkPrefs.saveInt("client_server_adjust", serverTimeAdjust);
	}
}
