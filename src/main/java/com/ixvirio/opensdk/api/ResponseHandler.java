/*
 * Default listener for ApiRequest callbacks. Subclasses override onStart and onSuccess, while
 * handleStatus classifies codes through isSuccessCode.
 */
package com.ixvirio.opensdk.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {

	private Context context;
	
	public ResponseHandler(Context context) {
		this.context = context;
	}

	public void onStart(){
        
    }
	
	public void onSuccess(JSONObject rsp) throws JSONException {
		
	}
	
	public void handleStatus(int status) {
		try {
			if(!isSuccessCode(status)) {
				if (context instanceof Activity) {
					Activity act = (Activity) context;
					if(!act.isFinishing()) {
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Only -1, 10001 and 10002 count as success. Status 0, which callers pass for local failures,
	 * does not.
	 */
	private boolean isSuccessCode(int status) {
		return status == -1 || (status > 10000 && status <= 10002);
	}
	
}
