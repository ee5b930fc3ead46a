/*
 * Runs the example host app end to end under Robolectric. It starts a local HTTPS platform server
 * that knows the host app and one account, and sends HTTPS through that server's proxy port. It
 * fakes an online Wi-Fi network and an installed client app with that account signed in, then
 * creates ExampleActivity. It waits for the SDK to store its clock offset, starts the AuthActivity
 * the SDK asked for and lets the client app answer. Once the screen leaves "Signing in", it checks
 * that the screen shows the open id.
 */
package com.ixvirio.example;

import static org.junit.Assert.assertTrue;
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
import com.ixvirio.stubs.OpenPlatformServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the example host app on Robolectric against the stand-ins in stubs/:
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void signInAndShowProfile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OpenPlatformServer platform = new OpenPlatformServer(3600)
				.registerApp(ExampleActivity.APP_KEY, ExampleActivity.APP_SECRET, app.getPackageName())
				.addAccount("open-id-42", "Ada");
		int port = platform.start();
		// These system properties must be set before the SDK makes its first request, since the
		// SDK's HTTP client picks its route from the JVM default ProxySelector, which reads them.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		try {
			// the phone: online, with the client app installed and its user signed in
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			PackageInfo client = new PackageInfo();
			client.packageName = "com.ixvirio.app";
			shadowOf(app.getPackageManager()).installPackage(client);
			XeaAuthActivity.signIn(platform, "open-id-42");

			ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			// Waits for the clock offset the SDK saves after createOpenApi in
			// ExampleActivity.onCreate; only then is the authorize request waiting to be started.
			waitFor(() -> app.getSharedPreferences("ixvirio_sdk", 0).contains("client_server_adjust"));

			// the system starts the SDK's AuthActivity, which asks the client app to authorize
			Intent started = shadowOf(app).getNextStartedActivity();
			AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started).setup().get();
			XeaAuthActivity.answer(auth);

			// The screen starts as "Signing in...", so any listener callback changes this prefix;
			// waitFor gives up silently after about 10 s, leaving the assertion below to report a
			// timeout.
			waitFor(() -> !host.getScreenText().toString().startsWith("Signing in"));
			System.out.println(host.getScreenText());
			assertTrue(host.getScreenText().toString().contains("open-id-42"));
		} finally {
			// Runs even when an assertion fails, closing the proxy and server; the proxy system
			// properties stay set.
			platform.stop();
		}
	}

	/**
	 * Polls up to 500 times, sleeping 20 ms and then running the tasks queued on the main looper
	 * so that callbacks posted to the main thread can fire; it returns without error after about
	 * 10 s even if done is still false.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
