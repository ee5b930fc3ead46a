/*
 * Prepares one HTTP request from a JSONObject of parameters and then runs it, returning the status
 * code and the parsed JSON body together in one wrapper object. post builds a request with a UTF-8
 * form-encoded body, and get builds a request with the parameters appended to the URL as a query
 * string. Both turn the JSON entries into name/value pairs through buildEntity. The usePostMethod
 * flag set by whichever of them ran last decides which stored request start sends, so one of them
 * must be called before start. start first checks connectivity through the Context.
 */
package com.ixvirio.opensdk.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvirio.opensdk.Utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	private Context context;

	// 请求方式
	private boolean usePostMethod = true;

	private HttpPost httpPostRequest;

	private HttpGet httpGetRequest;

	public static final String HTTPCODE = "httpStatusCode";

	public static final String HTTPRETJSON = "httpRetJson";

	public HttpRequest(Context context) {
		this.context = context;
	}

	/**
	 * 执行请求，返回 httpStatusCode 和解析后的 httpRetJson
	 * 
	 * @throws NetworkErrorException
	 * @throws IOException
	 * @throws ParseException
	 * @throws JSONException
	 */
	public JSONObject start() throws NetworkErrorException, JSONException,
			ParseException, IOException {

		// checkNetworkStatus returns false when there is no connectivity service, no active
		// network, no connection, or any exception, so each of those cases ends here before
		// anything is sent.
		if (!checkNetworkStatus()) {
			throw new NetworkErrorException("网络好像有问题哦");
		}

		org.apache.http.HttpResponse httpResponse = null;
		String requestUrl = "";
		// Only the request from the latest post or get call is sent, and an older request of the
		// other kind stays stored but is ignored.
		if (usePostMethod) {
			requestUrl = httpPostRequest.getURI().toString();
			LogUtil.d("=========== requestUrl:" + requestUrl);
			httpResponse = CustomerHttpClient.getHttpClient().execute(
					httpPostRequest);
		} else {
			requestUrl = httpGetRequest.getURI().toString();
			LogUtil.d("=========== requestUrl:" + requestUrl);
			httpResponse = CustomerHttpClient.getHttpClient().execute(
					httpGetRequest);
		}

		LogUtil.d("========= ");

		// 返回结构
		// {httpStatusCode:statusCode,httpRetJson:json}
		JSONObject resultWrapper = new JSONObject();
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		resultWrapper.put(HTTPCODE, statusCode);

		// The whole body is read as a string before parsing. A body that is not a JSON object
		// makes the constructor below throw JSONException, even for error status codes. A
		// successful call returns, for example, {"httpStatusCode":200,"httpRetJson":{...}}.
		String retStr = EntityUtils.toString(httpResponse.getEntity());

		LogUtil.d("requestUrl:" + requestUrl);
		LogUtil.d("result statusCode=" + statusCode + "\n retStr:" + retStr);

		JSONObject result = new JSONObject(retStr);
		resultWrapper.put(HTTPRETJSON, result);

		return resultWrapper;
	}

	/**
	 * 检测网络状态
	 * 
	 * @return
	 */
	private boolean checkNetworkStatus() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity == null) {
				// 获取不到连接对象
				return false;
			} else {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					return false;
				} else {
					// Past isConnected, this also requires the state to be exactly CONNECTED.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 存在并且连接以上的情况下才可以进行网络操作
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void post(String url, JSONObject param) throws Exception {
		httpPostRequest = new HttpPost(url);
		usePostMethod = true;
		httpPostRequest.setEntity(new UrlEncodedFormEntity(
				HttpRequest.buildEntity(param), "UTF-8"));
	}

	public void get(String url, JSONObject param) throws Exception {
		String finalUrl = addParamsToUrl(url, param);
		usePostMethod = false;
		httpGetRequest = new HttpGet(finalUrl);
	}

	/**
	 * Values are read with getString, which turns numbers and booleans into text, so {"id":5}
	 * becomes the pair id=5. An empty object gives an empty list.
	 */
	static List<NameValuePair> buildEntity(JSONObject param)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		@SuppressWarnings("rawtypes")
		Iterator it = param.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			String value = param.getString(key);
			params.add(new BasicNameValuePair(key, value));
		}
		return params;
	}

	static String addParamsToUrl(String url, JSONObject param)
			throws JSONException {
		StringBuilder sb = new StringBuilder(url);
		if (!url.endsWith("?")) {
			sb.append("?");
		}

		String paramsString = URLEncodedUtils.format(buildEntity(param),
				"UTF-8");
		sb.append(paramsString);

		return sb.toString();
	}

}
