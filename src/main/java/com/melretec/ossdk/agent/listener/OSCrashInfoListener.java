/*
 * Callback through which the game receives crash information as two strings, markdownJson and
 * content.
 */
package com.melretec.ossdk.agent.listener;

public interface OSCrashInfoListener {
    void crashInfo(String markdownJson, String content);
}
