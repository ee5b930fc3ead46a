/*
 * Shared machinery for signed JSON requests run on an AsyncTask. post and get add a timestamp, a
 * locale tag and a signature to the parameters, build an HttpRequest for the subclass's URL, and
 * hand it to NetTask. NetTask calls onStart on the UI thread and runs the request on a worker
 * thread. Back on the UI thread, a 200 status goes to onSuccess and netFinishedInForeground, any
 * other status to handleServerError, and any failure to onError(0). With the Context constructor
 * no HttpResponse exists, so no callbacks fire.
 */
package com.ixvirio.opensdk.net;

import android.accounts.NetworkErrorException;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ixvirio.opensdk.Utils.EncrUtil;
import com.ixvirio.opensdk.Utils.SdkUtils;
import com.ixvirio.opensdk.Utils.TimeUtils;
import com.ixvirio.opensdk.auth.IxvirioSDK;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpHelper implements BaseHttpHelperImp {
	protected Context context;
	protected HttpResponse httpResponse = null;

	/**
	 * Takes its context from the response, so httpResponse must be non-null here.
	 */
	public BaseHttpHelper(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
		this.context = httpResponse.getContext();
	}

	public BaseHttpHelper(Context context) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void post(String url, JSONObject params) throws Exception {
		if (params == null) {
			params = new JSONObject();
		}
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.post(urlConstructor(url), constructParams(params));
		NetTask task = new NetTask();
		// On Honeycomb and later the thread pool executor lets requests run in parallel instead of
		// queuing on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpRequest);
		} else {
			task.execute(httpRequest);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void get(String url, JSONObject params) throws Exception {
		if (params == null) {
			params = new JSONObject();
		}
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.get(urlConstructor(url), constructParams(params));
		NetTask task = new NetTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpRequest);
		} else {
			task.execute(httpRequest);
		}
	}

	protected void handleServerError(JSONObject httpRetJson)
			throws JSONException {
		int code = 0;
		// A body without a code field is reported as 0, the same value used for network and parse
		// failures.
		if (httpRetJson.has("code")) {
			code = httpRetJson.getInt("code");
		}
		if (httpResponse != null) {
			httpResponse.onError(code);
		}
	}

	/**
	 * 增加时间戳、语言和签名
	 * 
	 * @param params
	 */
	@Override
	public JSONObject constructParams(JSONObject params) throws JSONException {
		if (params == null) {
			params = new JSONObject();
		}
		// The passed object is changed in place. ts and lang are added before signing and appsig
		// after, so the signature covers every other field; if the SdkUtils calls return en and
		// US, lang is en_US.
		params.put("ts", TimeUtils.getAdjustCurrentSeconds());
		params.put("lang", SdkUtils.getLanguage() + "_"
				+ SdkUtils.getCountry(IxvirioSDK.getContext()));
		String signParams = EncrUtil.paramsSignature(params);
		params.put("appsig", signParams);
		return params;
	}

	public static String constructUrl4WebView(String url, JSONObject params)
			throws JSONException {
		if (params == null) {
			params = new JSONObject();
		}
		params.put("ts", TimeUtils.getAdjustCurrentSeconds());
		params.put("lang", SdkUtils.getLanguage() + "_"
				+ SdkUtils.getCountry(IxvirioSDK.getContext()));
		String signParams = EncrUtil.paramsSignature(params);
		params.put("appsig", signParams);
		// Same signing steps as constructParams, but the signed fields are added to the given URL
		// through HttpRequest.addParamsToUrl.
		return HttpRequest.addParamsToUrl(url, params);
	}

	public class NetTask extends AsyncTask<HttpRequest, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (httpResponse != null) {
				try {
					httpResponse.onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(HttpRequest... requests) {
			try {
				HttpRequest request = requests[0];

				JSONObject result = request.start();

				// netExecuteInBackground runs on the worker thread only for status 200; if it
				// throws, the result is discarded and null is returned.
				if (result != null && result.getInt("httpStatusCode") == 200) {
					JSONObject httpRetJson = result.getJSONObject("httpRetJson");
					netExecuteInBackground(httpRetJson);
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

			// Every caught exception ends here, and onPostExecute turns the null into onError(0).
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					int statusCode = result.getInt("httpStatusCode");
					// Read before the status check, so a reply of any status without httpRetJson
					// lands in the JSONException branch as onError(0).
					JSONObject httpRetJson = result.getJSONObject("httpRetJson");
					if (statusCode == 200) {
						if (httpResponse != null) {
							// A JSONException thrown by the listener's onSuccess is caught below
							// and also triggers onError(0), so onError can follow a started
							// onSuccess; other exceptions are only printed.
							httpResponse.onSuccess(httpRetJson);
						}

						netFinishedInForeground(httpRetJson);
					} else {
						handleServerError(httpRetJson);
					}
					
				} catch (JSONException e1) {
					if (httpResponse != null) {
						httpResponse.onError(0);
					}
					
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (httpResponse != null) {
					try {
						httpResponse.onError(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			super.onPostExecute(result);
		}

	}

}
