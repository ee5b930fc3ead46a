package com.ixvirio.opensdk.auth;

import org.json.JSONObject;

public interface IRequestListener {
	void onComplete(JSONObject json);
	void onError(FailReason reason);
	void onCancel();
}
