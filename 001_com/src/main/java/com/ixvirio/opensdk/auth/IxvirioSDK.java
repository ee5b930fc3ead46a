package com.ixvirio.opensdk.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.ixvirio.opensdk.api.TimeSyncApi;
import com.ixvirio.opensdk.api.UserInfoApi;
import com.ixvirio.opensdk.util.EnvUtil;
import com.ixvirio.opensdk.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class IxvirioSDK implements XeaOpenAPI {
	private String appKey;
	private Context appContext;
	private ProgressDialog dialog;

	private IXeaAuthListener xeaAuthListener;
	private WeakReference activityContextWRef;

	private SdkResultReceiver dataReceiver;
	private boolean isRegister = false;
	private String appSecret;
	private static IxvirioSDK instance = null;

	private IxvirioSDK(Context context, String appKey, String appSecret) {
		this.appContext = context.getApplicationContext();
		if (context instanceof Activity) {
			this.activityContextWRef = new WeakReference(context);
		}
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public synchronized static XeaOpenAPI createOpenApi(Context context,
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

	/**
	 * 获取应用上下文
	 */
	public static Context getContext() {
		return instance.appContext;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	private boolean checkEnv() {
		if (!EnvUtil.isInstalled(appContext, "com.ixvirio.app")) {
			EnvUtil.warn("Your phone does not install 恋语(Amora). It is required");
			return false;
		}

		if (!EnvUtil.hasInternetPermission(appContext)) {
			EnvUtil.warn("Application requires permission to access the Internet");
			return false;
		}

		if (!EnvUtil.hasAuthActivity(appContext)) {
			EnvUtil.warn("Do you forget to register com.ixvirio.opensdk.AuthActivity in AndroidManifest.xml?");
		}
		return true;
	}

	@Override
	public void authorize(IXeaAuthListener xeaAuthListener) {
		LogUtil.debug("authorize1");
		this.xeaAuthListener = xeaAuthListener;

		if (!checkEnv()) {
			this.xeaAuthListener.onFailed(new FailReason(1001));
			return;
		}
		// 加载保存的授权
		XeaAuth auth = XeaAuth.load();
		if (!isAuthLegal(auth)) {
			doAuthorizeAction();
		} else {
			this.xeaAuthListener.onComplete(auth);
		}

	}

	private boolean isAuthLegal(XeaAuth auth) {
		if (auth != null && auth.getToken() != null
				&& (auth.getExpireTime() - System.currentTimeMillis() / 1000) > 0L) {
			return true;
		}
		return false;
	}

	@Override
	public void getUserInfo(IRequestListener listener) {

		// 判断是否已经授权
		if (!isAuthLegal(XeaAuth.load())) {
			authorize(new AuthCallback(this, listener));
			return;
		}


		getProfile(listener);

	}

	@Override
	public boolean installed() {
		if (appContext != null) {
			List<PackageInfo> packages = appContext.getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.packageName.equalsIgnoreCase("com.ixvirio.app")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean certificateValid() {
		XeaAuth auth = XeaAuth.load();
		return auth != null && auth.getToken() != null
				&& (auth.getExpireTime() - System.currentTimeMillis() / 1000) > 0L;
	}

	/**
	 * 获取用户资料
	 */
	final void getProfile(final IRequestListener listener) {


		UserInfoApi api = new UserInfoApi(new UserInfoRequest(this, appContext,
				listener));
		api.fetchUserInfo(appKey);
	}

	/**
	 * 启动授权界面
	 */
	private void doAuthorizeAction() {
		LogUtil.debug("authorize2");
		// 启动授权的activity

		final Intent intent = new Intent(appContext, AuthActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			appContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (xeaAuthListener != null) {
				xeaAuthListener.onFailed(new FailReason(10001,
						"not register AuthActivity int AndroidManifest.xml"));
			}

		}

	}

	/**
	 * 消息返回处理
	 * 
	 * @param resultCode
	 *            错误码
	 * @param auth
	 *            授权信息
	 * @param errorMsg
	 *            错误消息提示
	 */
	public void onAuthorizeBack(int resultCode, XeaAuth auth, String errorMsg) {
		if (resultCode == 0 && auth != null) {

			if (xeaAuthListener != null) {
				xeaAuthListener.onComplete(auth);
			}

		} else {
			if (resultCode != -1) {
				if (xeaAuthListener != null) {
					xeaAuthListener.onFailed(new FailReason(resultCode,errorMsg));
				}

			} else {
				if (xeaAuthListener != null) {
					xeaAuthListener.onCancel();
				}
			}
		}
		unregisterReceiver();
	}

	@Override
	public void clearAuth() {
		XeaAuth.clearStored();
	}

	/**
	 * 根据服务器时间校准本地时间
	 */
	private void synTime() {
		TimeSyncApi api = new TimeSyncApi(new TimeSyncRequest(this, appContext));
		api.syncTimestamp();
	}

	final void showWaiting(String msg, boolean canBack) {
		// 显示等待框

		if (activityContextWRef != null && activityContextWRef.get() != null) {
			dialog = ProgressDialog.show((Context) activityContextWRef.get(),
					null, msg, true);
			dialog.setCancelable(canBack);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

	}

	final void hideWaiting() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public void registerDataReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixvirio_authorize_action");
		dataReceiver = new SdkResultReceiver();
		appContext.registerReceiver(dataReceiver, filter);
		isRegister = true;

	}

	public void unregisterReceiver() {
		if (isRegister) {
			isRegister = false;
			appContext.unregisterReceiver(dataReceiver);
		}
	}

	class SdkResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			LogUtil.debug("DataReceiver");
			if (data != null) {

				int errorCode = data.getIntExtra("code",
						-1);
				if (errorCode == 0) {
					XeaAuth auth = AuthActivity.parseAuthResult(data);
					IxvirioSDK.getInstance().onAuthorizeBack(errorCode, auth,
							null);

				} else {
					String msg = data
							.getStringExtra("err_msg");
					LogUtil.debug("errorCode=" + errorCode + " msg=" + msg);
					String serverMsg = data
							.getStringExtra("server_msg");
					IxvirioSDK.getInstance().onAuthorizeBack(errorCode, null,
							serverMsg != null ? serverMsg : msg);

				}
			}
		}
	}

}
