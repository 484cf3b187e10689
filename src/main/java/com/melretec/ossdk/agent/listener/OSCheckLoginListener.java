/*
 * Receives the outcome of OrderService.checkLogin: a LoginRequest on success, and no details on
 * failure.
 */
package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

public interface OSCheckLoginListener {
    void checkSuccess(LoginRequest loginRequest);

    void checkFailed();
}
