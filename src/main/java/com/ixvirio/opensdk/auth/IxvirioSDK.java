/*
 * Runs an authorization handshake with a separately installed client app, then fetches the user's
 * profile over HTTP. createOpenApi builds one shared instance and starts a server time sync.
 * authorize checks the environment, then either reuses a stored unexpired token or launches
 * AuthActivity. That result comes back as a broadcast to DataReceiver, which calls onAuthorizeBack
 * to notify the listener from the latest authorize call and to unregister itself. getUserInfo
 * chains authorize into getProfile, which shows a progress dialog only when an Activity was passed
 * at creation.
 */
package com.ixvirio.opensdk.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvirio.opensdk.Utils.LogUtil;
import com.ixvirio.opensdk.Utils.SdkUtils;
import com.ixvirio.opensdk.model.SharePref;
import com.ixvirio.opensdk.net.ApiHttpHelper;
import com.ixvirio.opensdk.net.HttpHelper;
import com.ixvirio.opensdk.net.HttpResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IxvirioSDK implements XeaOpenAPI {
	/**
	 * Null until createOpenApi runs, so getInstance returns null and getContext cannot be used
	 * before that call.
	 */
	private static IxvirioSDK instance = null;
	/** 授权结果广播只收持有此权限（客户端 com.ixvirio.app 的签名权限）的发送方 */
	static final String AUTHORIZE_PERMISSION = "com.ixvirio.app.permission.AUTHORIZE";
	private Context appContext;

	/**
	 * Set only when the creating context is an Activity, and held weakly so the SDK does not keep
	 * that Activity from being garbage collected; without it showWaiting shows nothing.
	 */
	private WeakReference<Context> activityContextWRef;

	private String appKey;
	private String appSecret;
	private ProgressDialog dialog;

	private DataReceiver dataReceiver;

	private IxvirioSDK(final Context context, String key, String secret) {
		appContext = context.getApplicationContext();
		if (context instanceof Activity) {
			activityContextWRef = new WeakReference<Context>(context);
		}
		this.appKey = key;
		this.appSecret = secret;
	}

	/**
	 * Only the first call builds the instance and starts the time sync; later calls return the
	 * existing instance and ignore their arguments, so a different key passed later has no effect.
	 */
	public static synchronized XeaOpenAPI createOpenApi(Context context,
			String appKey, String appSecret) {
		if (instance == null) {
			instance = new IxvirioSDK(context, appKey, appSecret);
			instance.synTime();
		}
		return instance;
	}

	public static IxvirioSDK getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.appContext;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * 检测环境
	 * 1、是否安装了客户端
	 * 2、是否有网络权限
	 * 3、AuthActivity是否已注册（仅提示）
	 * @return
	 */
	private boolean checkEnv() {

		if (!SdkUtils.isPackageAvailable(appContext, "com.ixvirio.app")) {
			SdkUtils.showToast("Your phone does not install Duet. It is required");
			return false;
		}

		if (!SdkUtils.hasInternetPermission(appContext)) {
			SdkUtils.showToast("Application requires permission to access the Internet");
			return false;
		}
		
		// 检查此activity是否已经在AndroidManifest注册
		if(!SdkUtils.isRegisterActivity(appContext)){
			String message = "Do you forget to register com.ixvirio.opensdk.AuthActivity" +
							" in AndroidManifest.xml?";
			SdkUtils.showToast(message);
		}
		// Also reached when AuthActivity is not registered; that case surfaces later as code 10001
		// when startActivity throws in doAuthorizeAction.
		return true;
	}

	private IXeaAuthListener xeaAuthListener;

	@Override
	public void authorize(IXeaAuthListener listener) {
		LogUtil.d("authorize1");
		// Each call replaces the stored listener, so only the most recent caller hears the result
		// delivered through onAuthorizeBack. The listener must be non-null, since the failure path
		// calls it directly.
		this.xeaAuthListener = listener;
		if (!checkEnv()) {
			// 环境错误
			xeaAuthListener.onFailed(new FailReason(1001));
			return;
		}

		XeaAuth xeaAuth = XeaAuth.getXeaAuthFromLocal();

		// An unexpired stored token completes at once without any UI; otherwise the result arrives
		// later, asynchronously.
		if (!isAuthLegal(xeaAuth)) {
			// 认证过程
			doAuthorizeAction();
		} else {
			xeaAuthListener.onComplete(xeaAuth);
		}

	}

	/**
	 * 是否已经授权通过
	 * @param xeaAuth
	 * @return
	 */
	private boolean isAuthLegal(XeaAuth xeaAuth) {
		// Both times are in seconds: with expiredTime 1000 and now 999 the difference is 1 and the
		// token is valid; at now 1000 the difference is 0 and it counts as expired.
		return !(xeaAuth == null || xeaAuth.getAccessToken() == null
				|| xeaAuth.getExpiredTime()- System.currentTimeMillis() / 1000 <= 0);
	}

	/**
	 * 获取用户信息
	 * @param listener
	 */
	@Override
	public void getUserInfo(final IRequestListener listener) {
		XeaAuth xeaAuth = XeaAuth.getXeaAuthFromLocal();
		// Success goes on to getProfile, while failure and cancel are forwarded to the request
		// listener; going through authorize also replaces any listener an earlier authorize call
		// stored.
		if (!isAuthLegal(xeaAuth)) {
			// 认证过程
			authorize(new IXeaAuthListener() {

				@Override
				public void onComplete(XeaAuth xeaAuth) {
					getProfile(listener);
				}

				@Override
				public void onFailed(FailReason reason) {
					listener.onError(reason);
				}

				@Override
				public void onCancel() {
					listener.onCancel();
				}

			});
		} else {
			getProfile(listener);
		}
	}

	@Override
	public boolean installed() {
		boolean flag = false;
		if (appContext != null) {
			PackageManager manager = appContext.getPackageManager();
			// Compares every installed package name ignoring case; returns false when no
			// application context is held.
			List<PackageInfo> packages = manager.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.packageName
						.equalsIgnoreCase("com.ixvirio.app")) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	@Override
	public boolean certificateValid() {
		XeaAuth xeaAuth = XeaAuth.getXeaAuthFromLocal();
		boolean flag = false;
		if (xeaAuth != null && xeaAuth.getAccessToken() != null) {
			long expiredTime = xeaAuth.getExpiredTime();
			long now = System.currentTimeMillis() / 1000;
			if (expiredTime - now > 0) {
				flag = true;
			}
		}
		return flag;
	}

	void getProfile(final IRequestListener listener) {
		// The dialog opens when the request starts and is dismissed on success or error before the
		// listener is called.
		final HttpHelper helper = new HttpHelper(new HttpResponse(appContext) {
			@Override
			public void onStart() {
				super.onStart();
				IxvirioSDK.this.showWaiting("正在获取用户信息", false);
			}

			@Override
			public void onSuccess(JSONObject data) throws JSONException {
				super.onSuccess(data);
				IxvirioSDK.this.hideWaiting();
				listener.onComplete(data);
			}

			@Override
			public void onError(int errCode) {
				IxvirioSDK.this.hideWaiting();
				super.onError(errCode);
				listener.onError(new FailReason(errCode));
			}

		});
		helper.getUserInfo(appKey);
	}

	private boolean isRegister = false;

	/**
	 * 执行认证步骤
	 */
	private void doAuthorizeAction() {
		LogUtil.d("authorize2");
		Intent intent = new Intent(appContext, AuthActivity.class);
		// Required because the activity is started from the application context rather than from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			appContext.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			if(xeaAuthListener!=null) {
				xeaAuthListener.onFailed(new FailReason(10001, "not register AuthActivity int AndroidManifest.xml"));
			}
		}
	}

	/**
	 * 认证结果回调：0 成功，-1 取消，其他为失败
	 * @param errCode
	 * @param xeaAuth
	 * @param errMsg
	 */
	public void onAuthorizeBack(int errCode, XeaAuth xeaAuth, String errMsg) {
		// Code 0 with a null auth does not complete: it falls to the failure branch and is
		// reported as FailReason(0, errMsg).
		if (errCode == 0 && xeaAuth != null) {
			if (xeaAuthListener != null) {
				xeaAuthListener.onComplete(xeaAuth);
			}
		} else if(errCode != -1){
			if (xeaAuthListener != null) {
				xeaAuthListener.onFailed(new FailReason(errCode, errMsg));
			}
		}else {
			if (xeaAuthListener != null) {
				// 界面取消
				xeaAuthListener.onCancel();
			}
		}
		// Runs on every outcome, so a receiver registered for this attempt does not outlive it.
		unregisterReceiver();
	}

	@Override
	public void clearAuth() {
		XeaAuth.clearCache();
	}
	/**
	 * 同步时间
	 */
	private void synTime() {
		final ApiHttpHelper helper = new ApiHttpHelper(new HttpResponse(appContext) {

			@Override
			public void onSuccess(JSONObject data) throws JSONException {
				super.onSuccess(data);
				// getInt throws when the response lacks adjust; NetTask then reports onError(0)
				// and nothing is stored.
				SharePref.setInt(SharePref.CLIENT_SERVER_ADJUST, data.getInt("adjust"));
			}

		});
		helper.syncTimestamp();
	}

	void showWaiting(String message, boolean isCancel) {
		if (activityContextWRef != null && activityContextWRef.get() != null) {
			dialog = ProgressDialog.show(activityContextWRef.get(), null,
					message, true);
			dialog.setCancelable(isCancel);
			// ProgressDialog.show has normally displayed the dialog already, so this only calls
			// show if it is not yet visible.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	void hideWaiting() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later hideWaiting does nothing.
		dialog = null;
	}

	class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("DataReceiver");
			if (intent != null) {
				// A missing code defaults to -1, which onAuthorizeBack treats as a user cancel.
				int errCode = intent.getIntExtra("code",  -1);
				if(errCode == 0){
					XeaAuth xeaAuth = AuthActivity.getData(intent);
					IxvirioSDK.getInstance().onAuthorizeBack(
							errCode, xeaAuth, null);
				} else {
					String errMsg  = intent.getStringExtra("err_msg");
					LogUtil.d("errorCode=" + errCode + " msg=" + errMsg);
					// A server message, when present, takes precedence over the local err_msg.
					String serverMsg = intent.getStringExtra("server_msg");
					IxvirioSDK.getInstance().onAuthorizeBack(
							errCode, null, serverMsg == null ? errMsg : serverMsg);
				}
			}
		}

	}

	public void registerDataReceiver() {
		// Drops any earlier receiver first, so repeated calls never leave two registered and
		// deliver the result twice.
		unregisterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvirio_authorize_action");
		dataReceiver = new DataReceiver();
		appContext.registerReceiver(dataReceiver, filter, AUTHORIZE_PERMISSION, null);
		isRegister = true;
	}

	public void unregisterReceiver() {
		// The flag keeps a receiver that is not registered from being unregistered, which the
		// platform rejects with an exception; it is cleared before the call.
		if (isRegister) {
			isRegister = false;
			appContext.unregisterReceiver(dataReceiver);
		}
	}
}
