/*
 * Contract for building request URLs and for handling parsed success or error response bodies.
 */
package com.ixvirio.opensdk.api;

import org.json.JSONObject;

public interface ApiHandler {

    public String buildUrl(String apiName);

    public void onSuccess(JSONObject json);

    public void onError(JSONObject json);
}
