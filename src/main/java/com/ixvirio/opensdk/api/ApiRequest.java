/*
 * Base class for signed API calls. sendRequest gets the URL from the subclass's buildUrl, adds
 * timestamp, language and signature fields, and posts them as a form from an AsyncTask. The task
 * reports to the ResponseHandler on the UI thread and also calls the subclass's own onSuccess and
 * onError hooks. Between steps, results travel as a wrapper JSON holding httpStatusCode and
 * httpRetJson.
 */
package com.ixvirio.opensdk.api;

import android.accounts.NetworkErrorException;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ixvirio.opensdk.auth.IxvirioSDK;
import com.ixvirio.opensdk.Utils.EncrUtil;
import com.ixvirio.opensdk.Utils.LogUtil;
import com.ixvirio.opensdk.Utils.SdkUtils;
import com.ixvirio.opensdk.Utils.TimeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest implements ApiHandler {


    /**
     * Receives start, success and status callbacks. The constructor already dereferences it, so
     * the null checks below only matter if a subclass later clears the field.
     */
    protected ResponseHandler listener = null;
    protected Context context;

    public ApiRequest(ResponseHandler listener) {
        this.listener = listener;
        this.context = listener.getContext();
    }

    /**
     *
     * @param apiName
     * @param params 带上认证参数
     * @throws JSONException
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void sendRequest(String apiName, JSONObject params) throws JSONException, UnsupportedEncodingException {
        if (params == null) {
            params = new JSONObject();
        }
        String requestUrl = buildUrl(apiName);
        HttpRequest request = new HttpRequest(context);
        // Signing must come after every caller field is in place so appsig covers them; prepare
        // then copies the signed object into the form body.
        params = addSignedParams(params);
        request.prepare(requestUrl, params);
        RequestTask requestTask = new RequestTask();
        // From Honeycomb on, the pool executor lets several requests run at once rather than
        // queuing on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            requestTask.execute(request);
        }
    }

    /**
     * Reads the server's code field from an error body, using 0 when it is absent, and passes it
     * to the listener's status handling.
     */
    protected void onErrorResponse(JSONObject msg) throws JSONException {
        int statusCode = 0;
        if(msg.has("code")) {
            statusCode = msg.getInt("code");
        }

        if(listener != null) {
            listener.handleStatus(statusCode);
        }
    }

    public JSONObject addSignedParams(JSONObject params) throws JSONException {
        if (params == null) {
            params = new JSONObject();
        }
        // Timestamp and lang are put in before the signature so that it is computed over them too.
        params.put("ts", TimeUtils.getAdjustCurrentSeconds());
        // For example, language en and country US give en_US.
        String lang = SdkUtils.getLanguage() + "_" + SdkUtils.getCountry(IxvirioSDK.getContext());
        params.put("lang", lang);
        // only the parameter names are logged, values may hold the access token
        LogUtil.d("================ " + params.names());
        // appsig is added last, so the signature computation never sees appsig itself or any field
        // put after this line.
        params.put("appsig", EncrUtil.paramsSignature(params));
        return params;
    }

    /**
     * Runs one HttpRequest: onPreExecute and onPostExecute run on the UI thread, runRequest on a
     * worker thread.
     */
    public class RequestTask extends AsyncTask<HttpRequest, Void, JSONObject> {

        protected void onPreExecute() {
            if(listener != null) {
                // Listener exceptions are swallowed so a failing onStart does not stop the
                // request.
                try {
                    listener.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(HttpRequest... params) {
            return runRequest(params);
        }

        protected void onPostExecute(JSONObject result) {
            dispatchResult(result);
        }

        /**
         * For status 200 it calls the subclass onSuccess here on the worker thread, then returns
         * the wrapper unchanged. Any exception, including no network or a body that is not JSON,
         * yields null.
         */
        protected JSONObject runRequest(HttpRequest... params) {
            try {
                JSONObject result = params[0].execute();
                if (result != null) {
                    int statusCode = result.getInt("httpStatusCode");
                    if (statusCode == 200) {
                        onSuccess(result.getJSONObject("httpRetJson"));
                    }
                }
                return result;
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Status 200 goes to the listener's onSuccess. Any other status goes to onErrorResponse
         * and then to the subclass onError with the same body. A missing wrapper key or a null
         * result reports status 0 to the listener.
         */
        protected void dispatchResult(JSONObject result) {
            if (result != null) {
                try {
                    int statusCode = result.getInt("httpStatusCode");
                    JSONObject jsonResult = result.getJSONObject("httpRetJson");
                    if (statusCode == 200) {
                        if(listener != null) {
                            listener.onSuccess(jsonResult);
                        }
                    } else {
                        onErrorResponse(jsonResult);
                        onError(jsonResult);
                    }
                } catch (JSONException e) {
                    if(listener != null) {
                        listener.handleStatus(0);
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(listener != null){
                try {
                    listener.handleStatus(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }
}
