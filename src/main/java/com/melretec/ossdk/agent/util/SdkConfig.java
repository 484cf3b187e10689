/*
 * Holds static fields shared across the SDK: the manifest meta-data key names, the init and debug
 * flags, the game and zone ids, and the session values that SessionUtil resets.
 */
package com.melretec.ossdk.agent.util;

/**
 * The SDK's process-wide settings and state.
 */
public class SdkConfig {
    /** Meta-data names of the game's settings in the application's manifest. */
    public static final String gameIdKey = "os_game_id";
    public static final String zoneIdKey = "os_zone_id";
    public static final String serverUrlKey = "os_server_url";

    public static boolean initialized = false;
    /**
     * LogUtil.debug checks this flag on every call.
     */
    public static boolean debug = false;
    public static String gameId = "0";
    public static String zoneId = "0";
    public static String googlePublicKey = "";
    /** The platform a result belongs to: 50 Google, 51 Facebook, 53 Google pay. */
    public static int platformType = 0;
    /** Set when the player drops the floating button on the close bar. */
    public static boolean floatClosedByUser = false;
}
