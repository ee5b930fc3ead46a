/*
 * Lazily builds one Apache HttpClient that every caller shares. The first call, under the class
 * lock, configures HTTP/1.1 with UTF-8 and no Expect: continue, 10 s connect and pool-wait
 * timeouts and a 20 s read timeout. It registers http on 80 and https on 443, pools connections
 * with a thread-safe manager and routes through the JVM's proxy settings. Later calls return the
 * same instance.
 */
package com.ixvirio.opensdk.net;

import java.net.ProxySelector;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 全局共用的 HttpClient（线程安全，请求在 AsyncTask 线程池里执行），按系统代理设置选路
 */
public class CustomerHttpClient {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static HttpClient customerHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, false);
			// This is how long a request waits for a free pooled connection, separate from the
			// socket connect timeout set next.
			ConnManagerParams.setTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);

			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			DefaultHttpClient client = new DefaultHttpClient(
					new ThreadSafeClientConnManager(params, schemes), params);
			// The route planner asks the default ProxySelector, captured once here, for each
			// request; that is how the https.proxyHost and https.proxyPort system properties take
			// effect.
			client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
			customerHttpClient = client;
		}
		return customerHttpClient;
	}
}
