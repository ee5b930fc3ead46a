package com.ixvirio.opensdk.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixvirio.opensdk.util.LogUtil;
import com.ixvirio.opensdk.util.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity {
	private AuthResultReceiver receiver;
	private boolean registered = false;
	private boolean resultSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("AuthActivity onCreate");
		registerAuthReceiver();
		launchAuthorize();
	}

	private void launchAuthorize() {
		LogUtil.debug("AuthActivity onCreate");
		Intent intent = new Intent("authorize");
		intent.putExtra("appkey",
				IxvirioSDK.getInstance().getAppKey());

		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", IxvirioSDK.getInstance().getAppKey());
			intent.putExtra("appsig", SignUtil.sign(obj));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.setClassName("com.ixvirio.app", "com.ixvirio.app.classes.auth.XeaAuthActivity");
		LogUtil.debug("AuthActivity doAuthorizeAction");
		try {
			startActivityForResult(intent, 121);
		} catch (Exception exception) {
			exception.printStackTrace();
			IxvirioSDK.getInstance().onAuthorizeBack(
					-2, null,
					"no install 恋语？或者你的恋语版本不够新？");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isKilled", true);
		LogUtil.debug("onSaveInstanceState");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("AuthActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 121 && data != null) {
			int errorCode = data.getIntExtra("code", -1);
			if (resultCode == RESULT_OK) {
				// 授权成功保存信息
				XeaAuth auth = parseAuthResult(data);

				if (!resultSent) {
					IxvirioSDK.getInstance().onAuthorizeBack(errorCode, auth,
							null);
					resultSent = true;
				}

			} else {
				String msg = data.getStringExtra("err_msg");
				LogUtil.debug("errorCode=" + errorCode + " msg=" + msg);

				String serverMsg = data
						.getStringExtra("server_msg");
				if (!resultSent) {
					IxvirioSDK.getInstance().onAuthorizeBack(
							errorCode,
							null,
							serverMsg != null ? serverMsg : msg);
					resultSent = true;
				}
			}

		}
		finish();
	}

	/**
	 * 解析授权的结果并保存
	 */
	public static XeaAuth parseAuthResult(Intent data) {
		String access_token = data.getStringExtra("token");
		LogUtil.debug("access_token received");
		String openId = data.getStringExtra("openId");
		long expire_time = data.getLongExtra("expireTime", 0L);
		XeaAuth auth = new XeaAuth();
		auth.setToken(access_token);
		auth.setExpireTime(expire_time);
		auth.setOpenId(openId);
		auth.save();
		return auth;

	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug("AuthActivity onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("AuthActivity onResume");
	}

	private void registerAuthReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvirio_authorize_action");
		receiver = new AuthResultReceiver();
		registerReceiver(receiver, filter);
		registered = true;

	}

	private void unregisterAuthReceiver() {
		if (registered) {
			registered = false;
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug("AuthActivity onDestroy");
		super.onDestroy();

		unregisterAuthReceiver();
		if (!resultSent) {
			IxvirioSDK.getInstance().registerDataReceiver();
		}

	}

	class AuthResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			LogUtil.debug("DataReceiver");
			if (data != null) {

				XeaAuth auth = parseAuthResult(data);
				int errorCode = data.getIntExtra("code",
						-1);
				if (errorCode == 0) {
					if (!resultSent) {

						IxvirioSDK.getInstance().onAuthorizeBack(errorCode,
								auth, null);
						resultSent = true;
					}

				} else {
					String msg = data
							.getStringExtra("err_msg");
					LogUtil.debug("errorCode=" + errorCode + " msg=" + msg);
					String serverMsg = data
							.getStringExtra("server_msg");
					if (!resultSent) {
						IxvirioSDK.getInstance().onAuthorizeBack(
								errorCode,
								null,
								serverMsg != null ? serverMsg : msg);

						resultSent = true;
					}
				}
			}
		}
	}
}
