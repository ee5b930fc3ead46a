/*
 * Tests XeaOpenAPI.authorize. Each test calls authorize on a calibrated API, plays the system by
 * starting the AuthActivity the SDK requested, then either lets the client app's screen answer
 * through XeaAuthActivity.answer or delivers a result or broadcast by hand. An Outcome records
 * which listener callback fired. The cases cover results that succeed, cancel or fail, and check
 * what auth.dat and certificateValid show afterwards.
 */
package com.ixvirio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvirio.app.classes.auth.XeaAuthActivity;
import com.ixvirio.opensdk.Utils.DiskUtil;
import com.ixvirio.opensdk.auth.AuthActivity;
import com.ixvirio.opensdk.auth.IxvirioSDK;
import com.ixvirio.opensdk.auth.XeaOpenAPI;
import com.ixvirio.stubs.OpenPlatformServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AuthorizeTest extends SdkTestBase {
	/**
	 * The client app's signature permission, which a sender of the authorize broadcast must hold.
	 * Robolectric hands a broadcast to a receiver registered with a permission only when it is sent
	 * with that permission, so sending with it plays a sender that holds it.
	 */
	private static final String CLIENT_APP_PERMISSION = "com.ixvirio.app.permission.AUTHORIZE";

	@Test
	public void clientAppGrantsTokenThatIsSavedEncrypted() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		api.authorize(outcome);
		// The assertions follow without waitFor, so the result must reach the listener while
		// answer delivers it.
		XeaAuthActivity.answer(startAuthActivity().get());

		assertEquals("complete", outcome.event);
		String token = outcome.auth.getAccessToken();
		assertEquals(OPEN_ID, outcome.auth.getOpenId());
		String saved = new String(Files.readAllBytes(DiskUtil.getCommonFile("auth.dat").toPath()), StandardCharsets.UTF_8);
		// Checks only that the token string is absent from the saved file, not how it was encoded.
		assertFalse(saved.contains(token));
		assertTrue(api.certificateValid());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void storedUnexpiredTokenCompletesWithoutAuthActivity() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		String token = storeIssuedToken().token;
		Outcome outcome = new Outcome();
		api.authorize(outcome);

		assertEquals("complete", outcome.event);
		assertEquals(token, outcome.auth.getAccessToken());
		// No started activity means the stored unexpired token was handed back directly, without
		// asking the client app.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void clientAppMissingFailsWith1001AndToast() throws Exception {
		// With the client package gone, the expected failure is code 1001 plus a toast, before any
		// activity is started.
		shadowOf(app.getPackageManager()).removePackage("com.ixvirio.app");
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		api.authorize(outcome);

		assertEquals("failed", outcome.event);
		assertEquals(1001, outcome.reason.errorCode);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("does not install"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void userBackingOutCancels() throws Exception {
		// With nobody signed in, the client app's screen returns RESULT_CANCELED with code -1,
		// which the SDK is expected to report as a cancel.
		XeaAuthActivity.signIn(platform, null);
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		api.authorize(outcome);
		XeaAuthActivity.answer(startAuthActivity().get());

		assertEquals("cancel", outcome.event);
		assertFalse(api.certificateValid());
	}

	@Test
	public void clientAppErrorReportsServerMessageOverErrorMessage() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		api.authorize(outcome);
		AuthActivity auth = startAuthActivity().get();
		// Takes the request AuthActivity started, so the hand-made result below can be delivered
		// to it as if it came from the client app.
		ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
		Intent result = new Intent().putExtra("code", 9100).putExtra("err_msg", "refused")
				.putExtra("server_msg", "account locked");
		// Both err_msg and server_msg are set; the assertions require server_msg to become
		// errorMsg and the code 9100 to pass through as errorCode.
		shadowOf(auth).receiveResult(request.intent, Activity.RESULT_CANCELED, result);

		assertEquals("failed", outcome.event);
		assertEquals(9100, outcome.reason.errorCode);
		assertEquals("account locked", outcome.reason.errorMsg);
	}

	@Test
	public void wrongAppSecretIsRefusedByClientAppWithItsMessage() throws Exception {
		// A secret that does not match the registered one gives an appsig the client app rejects
		// with BAD_SIGNATURE and a message naming the app key.
		XeaOpenAPI api = IxvirioSDK.createOpenApi(app, APP_KEY, "not-the-secret");
		Outcome outcome = new Outcome();
		api.authorize(outcome);
		XeaAuthActivity.answer(startAuthActivity().get());

		assertEquals("failed", outcome.event);
		assertEquals(OpenPlatformServer.BAD_SIGNATURE, outcome.reason.errorCode);
		assertTrue(outcome.reason.errorMsg.contains(APP_KEY));
	}

	@Test
	public void broadcastResultAfterAuthActivityIsGoneCompletes() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		api.authorize(outcome);
		ActivityController<AuthActivity> auth = startAuthActivity();
		// Consumes the pending request without answering it and then destroys AuthActivity, so
		// only the broadcast can deliver a result.
		shadowOf(auth.get()).getNextStartedActivityForResult();
		auth.pause().stop().destroy();

		OpenPlatformServer.Token token = platform.issueToken(OPEN_ID, 3600);
		// Sent with the client app's permission; the listener is expected to complete even though
		// AuthActivity is gone.
		app.sendBroadcast(authorizeBroadcast(token.token), CLIENT_APP_PERMISSION);
		// Delivery runs on the main looper, which waitFor idles until a callback fires.
		waitFor(() -> outcome.event != null);

		assertEquals("complete", outcome.event);
		assertEquals(token.token, outcome.auth.getAccessToken());
		assertTrue(api.certificateValid());
	}

	@Test
	public void broadcastFromSenderWithoutClientAppPermissionIsIgnored() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		api.authorize(outcome);
		ActivityController<AuthActivity> auth = startAuthActivity();
		// Sent without the permission, once while AuthActivity is alive and once after it is
		// destroyed; neither may reach the listener.
		app.sendBroadcast(authorizeBroadcast("not-issued"));
		auth.pause().stop().destroy();
		app.sendBroadcast(authorizeBroadcast("not-issued"));
		// Runs any queued deliveries so that the null check below sees whatever would have
		// arrived.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(outcome.event);
		assertFalse(api.certificateValid());
	}

	/**
	 * Builds the extras of a successful authorize result: code 0, the token, the open id and an
	 * expiry in epoch seconds one hour ahead.
	 */
	private static Intent authorizeBroadcast(String token) {
		return new Intent("ixvirio_authorize_action").putExtra("code", 0).putExtra("token", token)
				.putExtra("openId", OPEN_ID).putExtra("expireTime", System.currentTimeMillis() / 1000 + 3600);
	}

	@Test
	public void savedAuthFileThatDoesNotDecryptReadsAsNoAuth() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		Files.write(DiskUtil.getCommonFile("auth.dat").toPath(),
				"{\"token\":\"plain\",\"expireTime\":4102444800}".getBytes(StandardCharsets.UTF_8));

		assertFalse(api.certificateValid());
		api.authorize(new Outcome());
		// startAuthActivity asserts that the SDK started AuthActivity, showing that authorize did
		// not take the unreadable file as a stored token.
		startAuthActivity();
	}
}
