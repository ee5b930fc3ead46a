/*
 * Checks that createOpenApi stores the platform's clock offset to within 1 s of CLOCK_OFFSET, and
 * that a later getUserInfo then passes the server's timestamp check and returns the account's
 * profile.
 */
package com.ixvirio.opensdk;

import static org.junit.Assert.assertEquals;

import com.ixvirio.opensdk.auth.XeaOpenAPI;

import org.junit.Test;

public class CreateOpenApiTest extends SdkTestBase {

	@Test
	public void storesServerClockOffsetSoRequestsPassTheTimestampCheck() throws Exception {
		XeaOpenAPI api = createCalibratedApi();
		assertEquals(CLOCK_OFFSET, storedAdjust(), 1);

		storeIssuedToken();
		Outcome outcome = fetch(api);
		assertEquals("complete", outcome.event);
		assertEquals(OPEN_ID, outcome.profile.getString("open_id"));
		assertEquals("Grace", outcome.profile.getString("nickname"));
	}
}
