/*
 * Callback that receives the account the player has just switched to.
 */
package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.UserInfo;

public interface OSSwitchAccountListener {
    void switchSuccess(UserInfo user);
}
