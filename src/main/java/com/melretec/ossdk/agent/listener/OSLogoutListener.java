/*
 * Callback run once a logout has succeeded; it carries no data.
 */
package com.melretec.ossdk.agent.listener;

public interface OSLogoutListener {
    void LogoutSuccess();
}
