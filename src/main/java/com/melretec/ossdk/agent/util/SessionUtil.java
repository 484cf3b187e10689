/*
 * Puts the platform type and the closed-by-user flag back to the values SdkConfig starts with.
 */
package com.melretec.ossdk.agent.util;

/**
 * The state of one player's session: the platform used to log in and a floating button closed by
 * the player. Cleared at logout and when the game's activity is destroyed.
 */
public class SessionUtil {

    public static void clear() {
        SdkConfig.platformType = 0;
        SdkConfig.floatClosedByUser = false;
    }
}
