/*
 * Tests how getUserInfo reports its results. Each case sets up the stored token, the network state
 * or the app secret, then reads which listener callback fired and with which FailReason code.
 */
package com.ixvirio.opensdk;

import static org.junit.Assert.assertEquals;

import com.ixvirio.app.classes.auth.XeaAuthActivity;
import com.ixvirio.opensdk.auth.FailReason;
import com.ixvirio.opensdk.auth.IxvirioSDK;
import com.ixvirio.opensdk.auth.XeaOpenAPI;
import com.ixvirio.stubs.OpenPlatformServer;

import org.junit.Test;

public class GetUserInfoTest extends SdkTestBase {

	@Test
	public void tokenTheServerDoesNotKnowFailsAsExpired() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		// The platform never issued this token, though its local expiry is an hour ahead; the
		// server answers EXPIRED_TOKEN, which must surface as FailReason.EXPIRED_ERROR.
		storeToken("revoked-token", System.currentTimeMillis() / 1000 + 3600);
		Outcome outcome = fetch(api);

		assertEquals("failed", outcome.event);
		assertEquals(FailReason.EXPIRED_ERROR, outcome.reason.errorCode);
	}

	@Test
	public void withoutTokenAuthorizesFirstThenFetches() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		Outcome outcome = new Outcome();
		// With no stored token, getUserInfo first starts AuthActivity; the profile request runs
		// only after the client app answers, hence the waitFor below.
		api.getUserInfo(outcome);
		XeaAuthActivity.answer(startAuthActivity().get());
		waitFor(() -> outcome.event != null);

		assertEquals("complete", outcome.event);
		assertEquals("Grace", outcome.profile.getString("nickname"));
	}

	@Test
	public void offlineDeviceFailsWithCodeZero() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		storeIssuedToken();
		// With no active network the failure is reported with code 0.
		setOnline(false);
		Outcome outcome = fetch(api);

		assertEquals("failed", outcome.event);
		assertEquals(0, outcome.reason.errorCode);
	}

	@Test
	public void wrongAppSecretFailsWithTheServersSignatureCode() throws Exception {
		// The server rejects the request signature, and its BAD_SIGNATURE code is expected to pass
		// through unchanged.
		XeaOpenAPI api = IxvirioSDK.createOpenApi(app, APP_KEY, "not-the-secret");
		storeIssuedToken();
		Outcome outcome = fetch(api);

		assertEquals("failed", outcome.event);
		assertEquals(OpenPlatformServer.BAD_SIGNATURE, outcome.reason.errorCode);
	}
}
