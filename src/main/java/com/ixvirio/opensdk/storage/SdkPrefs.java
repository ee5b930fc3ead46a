/*
 * Stores and reads integers in the private ixvirio_sdk preferences file through the SDK's global
 * context, with the class lock serializing access.
 */
package com.ixvirio.opensdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirio.opensdk.auth.IxvirioSDK;

public class SdkPrefs {
    /**
     * commit writes synchronously. value is unboxed, so it must be non-null.
     */
    public static synchronized void saveInt(String key, Integer value)
    {
        SharedPreferences.Editor editor = IxvirioSDK.getContext().getSharedPreferences("ixvirio_sdk", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static synchronized Integer loadInt(String key, Integer defaultValue) {
        return Integer.valueOf(IxvirioSDK.getContext().getSharedPreferences("ixvirio_sdk", Context.MODE_PRIVATE).getInt(key, defaultValue));
    }
}
