/*
 * Callback through which the SDK reports init problems to the game as a status code and a message.
 */
package com.melretec.ossdk.agent.listener;

/**
 * Status codes: 2 Google billing not ready, 3 game or zone id missing, 4 pay key missing,
 * 6 Google services missing.
 */
public interface OSInitStatusListener {
    void callbackStatus(int status, String msg);
}
