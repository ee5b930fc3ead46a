/*
 * Runs one authorization round trip with a separate app. onCreate registers a permission-guarded
 * broadcast receiver, then starts that app's activity for a result, sending the app key and a
 * signature. The reply can arrive through onActivityResult or through the broadcast; both routes
 * turn the extras into a saved XeaAuth and call IxvirioSDK.onAuthorizeBack, and the shared
 * isCallFinish flag keeps this to one report per instance. If no report was made by onDestroy, the
 * SDK registers its own receiver to take over.
 */
package com.ixvirio.opensdk.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixvirio.opensdk.Utils.EncrUtil;
import com.ixvirio.opensdk.Utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity {
	private DataReceiver dataReceiver;
	/**
	 * Matched in onActivityResult to recognise the result of the authorization launch.
	 */
	private static final int REQUEST_CODE = 121;
	/**
	 * Records whether dataReceiver is registered, so it is unregistered at most once.
	 */
	private boolean isRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("AuthActivity onCreate");
		// The receiver is registered before the launch, so a broadcast reply cannot arrive before
		// anything is listening for it.
		registerDataReceiver();
		doAuthorizeAction();
	}

	private void doAuthorizeAction() {
		LogUtil.d("AuthActivity onCreate");
		// Explicit intent carrying the app key and EncrUtil's signature of {"appkey": key}; if
		// building that JSON fails, appsig is left out.
		Intent intent = new Intent("authorize");
		intent.putExtra("appkey", IxvirioSDK.getInstance()
				.getAppKey());
		JSONObject json = new JSONObject();
		try {
			json.put("appkey", IxvirioSDK.getInstance()
					.getAppKey());
			
			intent.putExtra("appsig", EncrUtil.paramsSignature(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Targets one specific activity in a separate app; if that activity is not installed,
		// startActivityForResult throws and the catch below runs.
		intent.setClassName("com.ixvirio.app", "com.ixvirio.app.classes.auth.XeaAuthActivity");
		LogUtil.d("AuthActivity doAuthorizeAction");
		try {
			startActivityForResult(intent, REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			// Code -2 reports that the launch failed, and setting isCallFinish stops onDestroy
			// from handing over to the SDK receiver.
			IxvirioSDK.getInstance().onAuthorizeBack(-2, null, "no install 小恩爱？或者你的小恩爱版本不够新？");
			isCallFinish = true;
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isKilled", true);
		LogUtil.d("onSaveInstanceState");
	}

	/**
	 * Set once onAuthorizeBack has been called; onActivityResult, DataReceiver and onDestroy all
	 * read it, so the result is reported at most once per instance.
	 */
	private boolean isCallFinish = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("AuthActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent reports nothing here; the activity still finishes, and onDestroy then
		// hands over to the SDK receiver.
		if (requestCode == REQUEST_CODE && data != null) {
			int code = data.getIntExtra("code", -1);
			if (resultCode == Activity.RESULT_OK) {
				// getData saves the token to disk even when a broadcast has already reported the
				// result.
				XeaAuth auth = AuthActivity.getData(data);
				if (!isCallFinish) {
					IxvirioSDK.getInstance().onAuthorizeBack(code, auth, null);
					isCallFinish = true;
				}

			} else {

				String msg = data.getStringExtra("err_msg");
				LogUtil.d("errorCode=" + code + " msg=" + msg);
				String serMsg = data.getStringExtra("server_msg");
				if (!isCallFinish) {
					// When server_msg is present, it replaces err_msg as the message reported.
					if(serMsg != null)
						msg = serMsg;
					IxvirioSDK.getInstance().onAuthorizeBack(code, null, msg);
					isCallFinish = true;
				}
			}
		}
		finish();
	}

	/**
	 * Handles "ixvirio_authorize_action" broadcasts; code 0 means success, and any other code,
	 * including the default -1 when the extra is absent, is treated as an error.
	 */
	class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("DataReceiver");

			if (intent != null) {
				XeaAuth auth = AuthActivity.getData(intent);
				int code = intent.getIntExtra("code", -1);
				if (code == 0) {
					if (!isCallFinish) {
						IxvirioSDK.getInstance().onAuthorizeBack(code, auth, null);
						isCallFinish = true;
					}

				} else {

					String msg = intent.getStringExtra("err_msg");
					LogUtil.d("errorCode=" + code + " msg=" + msg);
					String serMsg = intent.getStringExtra("server_msg");
					if (!isCallFinish) {
						if(serMsg != null)
							msg = serMsg;
						IxvirioSDK.getInstance().onAuthorizeBack(code, null, msg);
						isCallFinish = true;
					}
				}
			}
		}
	}

	/**
	 * Reads token, openId and expireTime (default 0) from the extras, builds an XeaAuth and writes
	 * it to disk through save() before returning it.
	 */
	public static XeaAuth getData(Intent intent) {
		String access_token = intent.getStringExtra("token");
		LogUtil.d("access_token received");
		String openId = intent.getStringExtra("openId");
		long expiredTime = intent.getLongExtra("expireTime", 0);
		XeaAuth auth = new XeaAuth();
		auth.setAccessToken(access_token);
		auth.setExpiredTime(expiredTime);
		auth.setOpenId(openId);
		auth.save();
		return auth;
	}

	private void registerDataReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvirio_authorize_action");
		dataReceiver = new DataReceiver();
		// Only senders holding IxvirioSDK.AUTHORIZE_PERMISSION can deliver broadcasts to this
		// receiver.
		registerReceiver(dataReceiver, filter, IxvirioSDK.AUTHORIZE_PERMISSION, null);
		isRegister = true;
	}

	/**
	 * Private no-argument overload; without the flag, a second call would make
	 * Activity.unregisterReceiver throw IllegalArgumentException.
	 */
	private void unregisterReceiver() {
		if (isRegister) {
			isRegister = false;
			unregisterReceiver(dataReceiver);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("AuthActivity onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("AuthActivity onResume");
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("AuthActivity onDestroy");
		super.onDestroy();

		unregisterReceiver();
		// No result has been reported yet, so the SDK registers its own receiver to handle a later
		// broadcast.
		if (!isCallFinish) {
			IxvirioSDK.getInstance().registerDataReceiver();
		}
	}

}
