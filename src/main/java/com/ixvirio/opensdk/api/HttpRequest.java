/*
 * Wraps one HTTP call for the API layer. prepare builds a UTF-8 form POST from a JSON object.
 * execute checks connectivity, sends the request through the shared CustomerHttpClient, and
 * returns the status code and parsed body together. prepare must run before execute, because the
 * POST request is only created there.
 */
package com.ixvirio.opensdk.api;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvirio.opensdk.Utils.LogUtil;
import com.ixvirio.opensdk.net.CustomerHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	private Context context;
	private HttpGet getRequest;
	private HttpPost postRequest;
	private boolean usePost = true;

	public HttpRequest(Context context) {
		this.context = context;
	}

	/**
	 * Non-200 statuses are returned under httpStatusCode rather than thrown. The body must parse
	 * as a JSON object, otherwise a JSONException is thrown, so an empty or HTML error page fails
	 * the whole call.
	 */
	public JSONObject execute() throws NetworkErrorException, UnsupportedEncodingException, ClientProtocolException, IOException, JSONException {
		//先判断网络链接再做请求
		if (!isNetworkAvailable()) {
			throw new NetworkErrorException("网络好像有问题哦");
		}
		HttpResponse responseObj = null;
		String requestStr = "";
		if (usePost) {
			requestStr = postRequest.getURI().toString();
			LogUtil.d("=========== requestUrl:"+requestStr);
			responseObj = CustomerHttpClient.getHttpClient().execute(postRequest);
		} else {
			requestStr = getRequest.getURI().toString();
			LogUtil.d("=========== requestUrl:"+requestStr);
			responseObj = CustomerHttpClient.getHttpClient().execute(getRequest);
		}
		LogUtil.d("========= ");
		JSONObject result = new JSONObject();
		int statusCode = responseObj.getStatusLine().getStatusCode();
		result.put("httpStatusCode", statusCode);
		String retStr = EntityUtils.toString(responseObj.getEntity());
        LogUtil.d("requestUrl:" + requestStr);
        LogUtil.d("result statusCode=" + statusCode + "\n retStr:" + retStr);
		result.put("httpRetJson", new JSONObject(retStr));
		return result;
	}
	
	/**
	 * Returns true only when the system reports an active network that is connected. A missing
	 * service, no active network, or any exception gives false.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each call replaces the previous POST and sets the mode back to POST.
	 */
	public void prepare(String url, JSONObject params) throws UnsupportedEncodingException, JSONException {
		postRequest = new HttpPost(url);
		usePost = true;
		UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(toParams(params), HTTP.UTF_8);
		postRequest.setEntity(postEntity);
	}

	/**
	 * Every value is flattened with getString, so a number such as 42 becomes the text "42". Pair
	 * order follows the JSON object's key iteration.
	 */
	static List toParams(JSONObject params) throws JSONException {
		List formparams = new ArrayList();
		Iterator iterator = params.keys();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = params.getString(key);
			formparams.add(new BasicNameValuePair(key, value));
		}
		return formparams;
	}

}
