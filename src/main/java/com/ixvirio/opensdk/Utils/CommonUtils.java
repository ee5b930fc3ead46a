/*
 * Concatenates app key, package name and app secret into signature source strings, with
 * getAppAuthSig also appending the stored access token.
 */
package com.ixvirio.opensdk.Utils;

import com.ixvirio.opensdk.auth.XeaAuth;
import com.ixvirio.opensdk.auth.IxvirioSDK;

public class CommonUtils {

	public static String getAppSig() {
		return IxvirioSDK.getInstance().getAppKey()
				+ IxvirioSDK.getContext().getPackageName()
				+ IxvirioSDK.getInstance().getAppSecret();
	}
	/**
	 * Reads the token from disk on each call; when none is saved, Java string concatenation
	 * appends "null".
	 */
	public static String getAppAuthSig(){
		return IxvirioSDK.getInstance().getAppKey()
				+ IxvirioSDK.getContext().getPackageName()
				+ IxvirioSDK.getInstance().getAppSecret()
				+ XeaAuth.getXeaAuthFromLocal().getAccessToken();
	}
}
