/*
 * Writes to logcat under the OSSDK tag: errors always, and debug messages only while
 * SdkConfig.debug is set.
 */
package com.melretec.ossdk.agent.util;

import android.util.Log;

public class LogUtil {

    public static void error(String msg) {
        Log.e("OSSDK", msg);
    }

    /**
     * Logged only when the game has called setDebug(true).
     */
    public static void debug(String msg) {
        if (SdkConfig.debug) {
            Log.d("OSSDK", msg);
        }
    }
}
