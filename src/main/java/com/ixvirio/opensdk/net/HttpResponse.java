/*
 * Base callback for request outcomes whose start, success and error hooks are left empty for
 * subclasses. The Context it keeps lets error handling check whether an owning Activity is
 * finishing.
 */
package com.ixvirio.opensdk.net;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
	private Context context;

	public HttpResponse(Context context) {
		this.context = context;
	}

	public void onStart() {

	}

	public void onSuccess(JSONObject jsonObject) throws JSONException {

	}

	public void onError(int error_code) {
		try {
			if (!isSpecialCode(error_code) && context instanceof Activity) {
				if (((Activity) context).isFinishing())
					return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onError(HttpErrMsg msg) {

	}

	public Context getContext() {
		return context;
	}

	/**
	 * True only for -1, 10001 and 10002, and for those codes onError skips the finishing check.
	 */
	private boolean isSpecialCode(int code) {
		return code == -1 || (10000 < code && code <= 10002);
	}
}
