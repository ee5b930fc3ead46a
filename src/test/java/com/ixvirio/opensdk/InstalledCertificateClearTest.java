/*
 * Checks the XeaOpenAPI status queries: installed follows whether the client package is present,
 * certificateValid is false with no token or an expired one and true with an unexpired issued
 * token, and clearAuth makes the stored token invalid.
 */
package com.ixvirio.opensdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixvirio.opensdk.auth.XeaOpenAPI;

import org.junit.Test;

public class InstalledCertificateClearTest extends SdkTestBase {

	@Test
	public void installedFollowsTheClientApp() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		assertTrue(api.installed());
		shadowOf(app.getPackageManager()).removePackage("com.ixvirio.app");
		assertFalse(api.installed());
	}

	@Test
	public void certificateValidOnlyForAnUnexpiredToken() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		assertFalse(api.certificateValid());
		// An expiry one second in the past must already count as invalid.
		storeToken("old-token", System.currentTimeMillis() / 1000 - 1);
		assertFalse(api.certificateValid());
		storeIssuedToken();
		assertTrue(api.certificateValid());
	}

	@Test
	public void clearAuthForgetsTheToken() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		storeIssuedToken();
		api.clearAuth();
		assertFalse(api.certificateValid());
	}
}
