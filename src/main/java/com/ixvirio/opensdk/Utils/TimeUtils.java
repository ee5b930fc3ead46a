/*
 * Estimates server time by adding a stored client-server offset to the device clock; the offset is
 * kept in seconds under "client_server_adjust" and defaults to 0.
 */
package com.ixvirio.opensdk.Utils;

import com.ixvirio.opensdk.model.SharePref;

public class TimeUtils {
    /**
     * 通过本地时间和保存的校正值估算的服务器时间（毫秒）
     */
    public static long getAdjustCurrentTime() {
        // The offset is in seconds, so it is multiplied by 1000 here; an offset of 30 adds 30000
        // ms.
        return System.currentTimeMillis() + SharePref.getInt("client_server_adjust", 0) * 1000;
    }

    /**
     * 通过本地时间和保存的校正值估算的服务器时间（秒）
     */
    public static long getAdjustCurrentSeconds() {
        return (System.currentTimeMillis() / 1000) + SharePref.getInt("client_server_adjust", 0);
    }
}
