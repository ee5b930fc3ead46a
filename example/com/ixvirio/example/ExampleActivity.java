/*
 * The host app's single screen: onCreate shows "Signing in...", creates the SDK API with this
 * app's key and secret and asks for the user's profile. The listener replaces the text with the
 * open id and nickname, with the failure code and message, or with a cancel note. getScreenText
 * lets the example test read the result.
 */
package com.ixvirio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvirio.opensdk.auth.FailReason;
import com.ixvirio.opensdk.auth.IRequestListener;
import com.ixvirio.opensdk.auth.IxvirioSDK;
import com.ixvirio.opensdk.auth.XeaOpenAPI;

import org.json.JSONObject;

/** The host app's screen: signs its user in through the client app and shows the profile. */
public class ExampleActivity extends Activity {
	/**
	 * The example test registers this key and secret with the platform server under the app's
	 * package name, so requests signed with them are accepted.
	 */
	public static final String APP_KEY = "example-app";
	public static final String APP_SECRET = "example-secret";

	private TextView screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = new TextView(this);
		screen.setText("Signing in...");
		setContentView(screen);

		XeaOpenAPI api = IxvirioSDK.createOpenApi(this, APP_KEY, APP_SECRET);
		api.getUserInfo(new IRequestListener() {
			@Override
			public void onComplete(JSONObject profile) {
				screen.setText("open id: " + profile.optString("open_id")
						+ "\nnickname: " + profile.optString("nickname"));
			}

			@Override
			public void onError(FailReason reason) {
				screen.setText("failed: " + reason.errorCode + " " + reason.errorMsg);
			}

			@Override
			public void onCancel() {
				screen.setText("cancelled by the user");
			}
		});
	}

	public CharSequence getScreenText() {
		return screen.getText();
	}
}
