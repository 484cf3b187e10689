/*
 * Callback for the outcome of a login: the account on success, or a message otherwise.
 */
package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.UserInfo;

public interface OSLoginListener {
    void osLoginSuccess(UserInfo user);

    void osLoginFail(String msg);
}
