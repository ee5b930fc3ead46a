/*
 * STAND-IN, not part of the SDK: the open platform's servers, https://api.example/ and
 * https://openapi.example/, which can't be had here. One small HTTPS server on 127.0.0.1 that
 * answers from the apps and accounts it is given, behind a proxy that tunnels a client's CONNECT
 * requests to it (the SDK's https.proxyHost/https.proxyPort setting). Its key and certificate,
 * for both host names, are the ones in the run's trust store (javax.net.ssl.trustStore), which
 * the build makes with keytool.
 */
package com.ixvirio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPlatformServer {
	public static final int BAD_SIGNATURE = 9001;
	public static final int STALE_TIMESTAMP = 9002;
	public static final int EXPIRED_TOKEN = 9007;
	private static final long TS_WINDOW_SECONDS = 5 * 60;

	/** A token the platform issued for an account. expireTime is in seconds. */
	public static class Token {
		public final String token;
		public final String openId;
		public final long expireTime;

		Token(String token, String openId, long expireTime) {
			this.token = token;
			this.openId = openId;
			this.expireTime = expireTime;
		}
	}

	private final long clockOffsetSeconds;
	private final Map<String, String[]> apps = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> nicknames = new ConcurrentHashMap<String, String>();
	private final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	private HttpsServer server;
	private ServerSocket proxy;

	/** clockOffsetSeconds: how far the platform's clock runs ahead of this machine's. */
	public OpenPlatformServer(long clockOffsetSeconds) {
		this.clockOffsetSeconds = clockOffsetSeconds;
	}

	public OpenPlatformServer registerApp(String appKey, String appSecret, String packageName) {
		apps.put(appKey, new String[] { appSecret, packageName });
		return this;
	}

	public OpenPlatformServer addAccount(String openId, String nickname) {
		nicknames.put(openId, nickname);
		return this;
	}

	/** Listens on 127.0.0.1 and returns the port of its proxy. */
	public int start() throws IOException, GeneralSecurityException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		server.createContext("/", this::handle);
		server.start();
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::acceptTunnels);
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers a CONNECT request with 200, then relays the bytes both ways to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket from = client; Socket to = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = from.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				from.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(to.getOutputStream());
					to.shutdownOutput();
				} catch (IOException e) {
					// the tunnel is closed
				}
			});
			to.getInputStream().transferTo(from.getOutputStream());
		} catch (IOException e) {
			// the tunnel is closed
		}
	}

	private long now() {
		return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
	}

	public Token issueToken(String openId, long ttlSeconds) {
		if (!nicknames.containsKey(openId)) {
			throw new IllegalArgumentException("no account " + openId);
		}
		Token token = new Token(UUID.randomUUID().toString().replace("-", ""), openId, now() + ttlSeconds);
		tokens.put(token.token, token);
		return token;
	}

	/**
	 * appsig over the params less appsig: sorted name=value joined with &, then app key, package
	 * name and app secret, MD5 in hex. With an appkey param only that app may have signed.
	 */
	public boolean signatureValid(Map<String, String> params) {
		TreeMap<String, String> signed = new TreeMap<String, String>(params);
		String appsig = signed.remove("appsig");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : signed.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
		}
		for (Map.Entry<String, String[]> app : apps.entrySet()) {
			boolean mayHaveSigned = !signed.containsKey("appkey") || app.getKey().equals(signed.get("appkey"));
			String appSig = app.getKey() + app.getValue()[1] + app.getValue()[0];
			if (mayHaveSigned && md5(text + appSig).equals(appsig)) {
				return true;
			}
		}
		return false;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String target = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
			Map<String, String> params = readForm(exchange.getRequestBody());
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, new JSONObject().put("code", 405));
			} else if (target.equals("api.example/v1/ts_sync")) {
				timeSync(exchange, params);
			} else if (target.equals("openapi.example/v1/sdk/users/get_user_info")) {
				userInfo(exchange, params);
			} else {
				reply(exchange, 404, new JSONObject().put("code", 404));
			}
		} catch (JSONException | RuntimeException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private void timeSync(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
		if (!signatureValid(params)) {
			reply(exchange, 401, new JSONObject().put("code", BAD_SIGNATURE));
			return;
		}
		long timestamp = Long.parseLong(params.get("timestamp"));
		reply(exchange, 200, new JSONObject().put("adjust", now() - timestamp));
	}

	private void userInfo(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
		Token token = tokens.get(String.valueOf(params.get("access_token")));
		if (!signatureValid(params)) {
			reply(exchange, 401, new JSONObject().put("code", BAD_SIGNATURE));
		} else if (params.get("ts") == null || Math.abs(Long.parseLong(params.get("ts")) - now()) > TS_WINDOW_SECONDS) {
			reply(exchange, 400, new JSONObject().put("code", STALE_TIMESTAMP));
		} else if (token == null || token.expireTime <= now()) {
			reply(exchange, 401, new JSONObject().put("code", EXPIRED_TOKEN));
		} else {
			reply(exchange, 200, new JSONObject().put("open_id", token.openId)
					.put("nickname", nicknames.get(token.openId)));
		}
	}

	private static Map<String, String> readForm(InputStream body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		body.transferTo(bytes);
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
