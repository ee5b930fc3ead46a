package com.ixvirio.opensdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirio.opensdk.auth.IxvirioSDK;

public class SdkPrefs {
    public static synchronized void saveInt(String paramString, Integer paramInteger)
    {
        SharedPreferences.Editor editor = IxvirioSDK.getContext().getSharedPreferences("ixvirio_sdk", Context.MODE_PRIVATE).edit();
        editor.putInt(paramString, paramInteger);
        editor.commit();
    }

    public static synchronized Integer loadInt(String paramString, Integer paramInteger) {
        return Integer.valueOf(IxvirioSDK.getContext().getSharedPreferences("ixvirio_sdk", Context.MODE_PRIVATE).getInt(paramString, paramInteger));
    }
}
