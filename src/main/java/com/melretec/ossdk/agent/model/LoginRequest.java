/*
 * The fields are copied from the UserInfo that OrderService.checkLogin saves after a successful
 * check.
 */
package com.melretec.ossdk.agent.model;

/**
 * What a successful account check hands to OSCheckLoginListener.
 */
public class LoginRequest {
    public String uid;
    public String nickName;
    public String token;
}
