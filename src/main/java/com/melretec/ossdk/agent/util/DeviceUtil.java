/*
 * Provides a per-install identifier kept in the fyos_device preferences. It also gives the screen
 * and status-bar sizes in pixels, read through the application context.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.util.UUID;

public class DeviceUtil {

    /**
     * Made once and kept in the SDK's preferences, so it stays the same across calls and restarts.
     */
    public static synchronized String getUuid() {
        // The method is synchronized, so two first-time callers cannot each generate and store a
        // different identifier.
        SharedPreferences prefs = OSApplication.sContext.getSharedPreferences("fyos_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static int getScreenWidth() {
        return ConfigReader.getScreenSize()[0];
    }

    public static int getScreenHeight() {
        return ConfigReader.getScreenSize()[1];
    }

    public static int getStatusBarHeight() {
        Resources res = OSApplication.sContext.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
