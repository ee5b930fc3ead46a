/*
 * Shared fixture for the SDK tests. Before each test it starts a platform server whose clock runs
 * CLOCK_OFFSET seconds ahead, registers the test app and one account, points HTTPS at the server's
 * proxy, and makes the device online with the client app installed and signed in. After each test
 * it stops the server and clears IxvirioSDK's static instance by reflection. Helpers create a
 * calibrated API, fetch a profile, store tokens directly and play the system starting
 * AuthActivity, waiting by idling the main looper.
 */
package com.ixvirio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixvirio.app.classes.auth.XeaAuthActivity;
import com.ixvirio.opensdk.auth.AuthActivity;
import com.ixvirio.opensdk.auth.FailReason;
import com.ixvirio.opensdk.auth.IRequestListener;
import com.ixvirio.opensdk.auth.IXeaAuthListener;
import com.ixvirio.opensdk.auth.IxvirioSDK;
import com.ixvirio.opensdk.auth.XeaAuth;
import com.ixvirio.opensdk.auth.XeaOpenAPI;
import com.ixvirio.stubs.OpenPlatformServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A host app on a phone that is online, has the client app and a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static final String APP_KEY = "test-app";
	protected static final String APP_SECRET = "test-secret";
	protected static final String OPEN_ID = "open-id-7";
	protected static final long CLOCK_OFFSET = 3600;

	protected Application app;
	protected OpenPlatformServer platform;

	/** What a listener was told: "complete", "failed" or "cancel", with its payload. */
	protected static class Outcome implements IXeaAuthListener, IRequestListener {
		/**
		 * Null until a callback fires; a later callback overwrites an earlier one.
		 */
		public String event;
		public XeaAuth auth;
		public JSONObject profile;
		public FailReason reason;

		/**
		 * One Outcome serves both listener interfaces: both onComplete overloads record
		 * "complete", and onFailed and onError both record "failed".
		 */
		@Override public void onComplete(XeaAuth auth) { event = "complete"; this.auth = auth; }
		@Override public void onComplete(JSONObject profile) { event = "complete"; this.profile = profile; }
		@Override public void onFailed(FailReason reason) { event = "failed"; this.reason = reason; }
		@Override public void onError(FailReason reason) { event = "failed"; this.reason = reason; }
		@Override public void onCancel() { event = "cancel"; }
	}

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		platform = new OpenPlatformServer(CLOCK_OFFSET)
				.registerApp(APP_KEY, APP_SECRET, app.getPackageName())
				.addAccount(OPEN_ID, "Grace");
		System.setProperty("https.proxyHost", "127.0.0.1");
		// The server listens on a new port each time, so the proxy port must be set again for
		// every test.
		System.setProperty("https.proxyPort", String.valueOf(platform.start()));
		setOnline(true);
		PackageInfo client = new PackageInfo();
		client.packageName = "com.ixvirio.app";
		shadowOf(app.getPackageManager()).installPackage(client);
		XeaAuthActivity.signIn(platform, OPEN_ID);
	}

	@After
	public void tearDown() throws Exception {
		platform.stop();
		// Sets the static field named instance to null, so that each test's createOpenApi starts
		// without the previous test's instance.
		Field instance = IxvirioSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the device is made offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** createOpenApi, waiting for its clock calibration to be stored. */
	protected XeaOpenAPI createCalibratedApi() throws InterruptedException {
		XeaOpenAPI api = IxvirioSDK.createOpenApi(app, APP_KEY, APP_SECRET);
		// waitFor gives up silently after about 10 s, so an offset that is never stored shows up
		// only later, as a failing assertion.
		waitFor(() -> storedAdjust() != null);
		return api;
	}

	protected Integer storedAdjust() {
		android.content.SharedPreferences prefs = app.getSharedPreferences("ixvirio_sdk", 0);
		// Returns null rather than 0 so that "not stored yet" differs from a stored offset of 0.
		return prefs.contains("client_server_adjust") ? prefs.getInt("client_server_adjust", 0) : null;
	}

	/** getUserInfo, waiting for its answer. */
	protected Outcome fetch(XeaOpenAPI api) throws InterruptedException {
		Outcome outcome = new Outcome();
		api.getUserInfo(outcome);
		waitFor(() -> outcome.event != null);
		return outcome;
	}

	/** Stores a token the platform issued, as a granted authorization would. */
	protected OpenPlatformServer.Token storeIssuedToken() {
		// The server sets its own expiry from its offset clock, for example local now + 3600 +
		// 3600, while the locally saved expiry below is local now + 3600.
		OpenPlatformServer.Token token = platform.issueToken(OPEN_ID, 3600);
		storeToken(token.token, System.currentTimeMillis() / 1000 + 3600);
		return token;
	}

	protected void storeToken(String token, long expireTime) {
		XeaAuth auth = new XeaAuth();
		auth.setAccessToken(token);
		auth.setOpenId(OPEN_ID);
		auth.setExpiredTime(expireTime);
		// XeaAuth.save writes the auth to where the SDK reads it back, as a granted authorization
		// would.
		auth.save();
	}

	/** The system starting the AuthActivity that the SDK asked for. */
	protected ActivityController<AuthActivity> startAuthActivity() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("the SDK started no activity", started);
		// Confirms that the started activity is AuthActivity before building it from that same
		// intent, so that it sees the SDK's extras.
		assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AuthActivity.class, started).setup();
	}

	/**
	 * Polls up to 500 times at 20 ms, idling the main looper after each sleep so that posted
	 * callbacks run; on timeout it returns silently and leaves the caller's assertions to fail.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
