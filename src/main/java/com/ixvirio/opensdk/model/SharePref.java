/*
 * Static helpers over one private SharedPreferences file that store values such as the access
 * token and the client–server time adjustment. Every method is synchronized on the class and gets
 * the preferences through IxvirioSDK.getContext, so createOpenApi must have run before any call.
 * Writes use commit, which writes to storage synchronously before returning.
 */
package com.ixvirio.opensdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirio.opensdk.auth.IxvirioSDK;

/**
 * 存储sharePreference 数据
 *
 */
public class SharePref {
	public static final String ACCESS_TOKEN = "access_token";
	public static final String DEVICE_INFO = "device_info";
	public static final String CLIENT_SERVER_ADJUST = "client_server_adjust"; // 客户端与服务器时间误差
	private static final String PREFS_NAME = "ixvirio_sdk";
	
	
	/**
	 * flag must be non-null, because it is unboxed for putBoolean.
	 */
	public static synchronized void setBoolean(String key, Boolean flag) {
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}
	
	public static synchronized void setString(String key, String value) {
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * number must be non-null, because it is unboxed for putInt.
	 */
	public static synchronized void setInt(String key, Integer number) {
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, number);
		editor.commit();
	}
	
	public static synchronized Boolean getBoolean(String key, Boolean defVal) {
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defVal);
	}
	
	/**
	 * Returns defVal when the key is absent; the stored primitive is boxed on return.
	 */
	public static synchronized Integer getInt(String key, Integer defVal) {
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defVal);
	}
	
	public static synchronized String getString(String key, String defVal) {
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defVal);
	}
	
	/**
	 * Commits at once, like every setter here.
	 */
	public static synchronized void remove(String key){
		SharedPreferences settings = IxvirioSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
}
