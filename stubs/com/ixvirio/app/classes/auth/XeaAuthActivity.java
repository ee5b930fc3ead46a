/*
 * STAND-IN, not part of the SDK: the client app com.ixvirio.app's authorize screen (the sign-in
 * service on the phone), which can't be had here. It takes the SDK's "authorize" intent, checks
 * its appsig with the platform stand-in, and hands back a token that the platform issued for
 * the account signed in on it. answer() plays the phone's system: it routes the caller's pending
 * authorize request to this screen and its result back to the caller.
 */
package com.ixvirio.app.classes.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvirio.stubs.OpenPlatformServer;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class XeaAuthActivity extends Activity {
	private static final long TOKEN_TTL_SECONDS = 7 * 24 * 3600;
	private static OpenPlatformServer platform;
	private static String signedInOpenId;

	/** The account signed in on the client app; null: nobody, the user backs out. */
	public static void signIn(OpenPlatformServer platform, String openId) {
		XeaAuthActivity.platform = platform;
		XeaAuthActivity.signedInOpenId = openId;
	}

	/** Routes the caller's pending request for this screen to it, and its result back. */
	public static void answer(Activity caller) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		if (request == null || !XeaAuthActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
			throw new IllegalStateException("no pending request for the client app's authorize screen");
		}
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(XeaAuthActivity.class, request.intent).create().get());
		shadowOf(caller).receiveResult(request.intent, screen.getResultCode(), screen.getResultIntent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Map<String, String> signed = new HashMap<String, String>();
		signed.put("appkey", request.getStringExtra("appkey"));
		signed.put("appsig", request.getStringExtra("appsig"));
		Intent result = new Intent();
		if (!platform.signatureValid(signed)) {
			result.putExtra("code", OpenPlatformServer.BAD_SIGNATURE);
			result.putExtra("err_msg", "appsig does not match app " + signed.get("appkey"));
			setResult(RESULT_CANCELED, result);
		} else if (signedInOpenId == null) {
			result.putExtra("code", -1);
			setResult(RESULT_CANCELED, result);
		} else {
			OpenPlatformServer.Token token = platform.issueToken(signedInOpenId, TOKEN_TTL_SECONDS);
			result.putExtra("code", 0);
			result.putExtra("token", token.token);
			result.putExtra("openId", token.openId);
			result.putExtra("expireTime", token.expireTime);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
