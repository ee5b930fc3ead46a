/*
 * Posts the device's current time in whole epoch seconds to the time-sync endpoint, relying on
 * ApiRequest for signing and dispatch. Its own success and error hooks do nothing.
 */
package com.ixvirio.opensdk.api;

import org.json.JSONObject;

public class TimeSyncApi extends ApiRequest {

     private static final String baseUrl = "https://api.qas.vendor.example/";

    public TimeSyncApi(ResponseHandler listener) {
        super(listener);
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
     * Any exception while building or sending is reported to the listener as status 0 rather than
     * thrown. The division truncates, so 1500 ms becomes 1.
     */
    public void syncTimestamp() {
        try {
            JSONObject params = new JSONObject();
            params.put("timestamp", System.currentTimeMillis() / 1000);
            sendRequest("v1/ts_sync", params);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.handleStatus(0);
            }
        }
    }
}
