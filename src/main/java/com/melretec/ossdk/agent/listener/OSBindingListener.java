/*
 * Callback through which the game receives a message when an account binding fails.
 */
package com.melretec.ossdk.agent.listener;

public interface OSBindingListener {
    void bindFailed(String msg);
}
