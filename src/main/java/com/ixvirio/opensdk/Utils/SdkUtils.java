/*
 * Static helpers that ask the Android PackageManager about the host app and device, such as
 * installed packages, the INTERNET permission and whether AuthActivity is declared, and read
 * locale settings. Each check works from the Context it is passed, except showToast, which uses
 * the context held by IxvirioSDK.
 */
package com.ixvirio.opensdk.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ixvirio.opensdk.auth.AuthActivity;
import com.ixvirio.opensdk.auth.IxvirioSDK;

import java.util.Locale;

public class SdkUtils {

	/**
	 * 是否安装了某个应用
	 */
	public static boolean isPackageAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否声明了网络权限
	 */
	public static boolean hasInternetPermission(Context context) {
		return context.getPackageManager().checkPermission(android.Manifest.permission.INTERNET,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * AuthActivity 是否已在 AndroidManifest.xml 注册
	 */
	public static boolean isRegisterActivity(Context context) {
		Intent intent = new Intent(context, AuthActivity.class);
		// A null resolve result means the host manifest has no entry for AuthActivity.
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	public static void showToast(String message) {
		// Depends on IxvirioSDK already holding a context, since no Context is passed in here.
		Toast.makeText(IxvirioSDK.getContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The language comes from the JVM default locale, while getCountry reads the Context's
	 * configuration, so the two can come from different locales.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
