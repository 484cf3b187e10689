/*
 * Reads the application's manifest meta-data and the display metrics. Meta-data is fetched from
 * PackageManager on every call. A null bundle or an unknown package becomes an empty Bundle, so
 * lookups fall back to 0 or "" instead of failing.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.melretec.ossdk.agent.ui.OSApplication;

/**
 * Reads the game's settings from the application's meta-data, and screen measures.
 */
public class ConfigReader {

    private static Bundle metaData(Context context) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? new Bundle() : data;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getInt(Context context, String key) {
        // Bundle.getInt returns the 0 default both when the key is absent and when it holds
        // another type.
        return metaData(context).getInt(key, 0);
    }

    /**
     * The setting as text, "" when it is absent.
     */
    public static String getValue(Context context, String key) {
        Object value = metaData(context).get(key);
        // Android stores numeric-looking meta-data as numbers, so the value is converted with
        // String.valueOf; a value of 5001 becomes "5001".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 7 dp at density 1.5
        // gives 10.5 + 0.5 = 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize() {
        // This uses the application context, so callers need no Context.
        DisplayMetrics metrics = OSApplication.sContext.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * "1" when the game runs in portrait, else "0".
     */
    public static String getVerticalFlag(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Every orientation other than portrait gives "0".
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "0";
    }
}
