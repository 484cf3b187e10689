/*
 * Holds one account and converts it to and from JSON using the same keys, so fromJson(toJson())
 * gives back the same values. Identity rests on the user id alone. Only rememberPwd and quickLogin
 * can change after parsing, and OrderService.checkLogin sets both from one flag before the account
 * is saved.
 */
package com.melretec.ossdk.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's account as the server returns it and as AccountStore keeps it. Two accounts are
 * equal when their user ids are.
 */
public class UserInfo {
    private String userId;
    private String token;
    private String nickName;
    private String email;
    private String areaCode;
    private String phoneNum;
    private int tag;
    private boolean vip;
    private boolean rememberPwd;
    private boolean quickLogin;

    /**
     * Reads the server's login answer, or an account stored by toJson.
     */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        // Missing string keys read as empty strings, a missing tag as 0 (an email account) and
        // missing booleans as false. The server's login answer carries neither rememberPwd nor
        // quickLogin.
        user.userId = json.optString("userid");
        user.token = json.optString("token");
        user.nickName = json.optString("nickname");
        user.email = json.optString("email");
        user.areaCode = json.optString("areaCode");
        user.phoneNum = json.optString("phoneNum");
        user.tag = json.optInt("tag");
        // Only the string "1" counts as vip; anything else, including a JSON boolean true (read as
        // "true"), gives false.
        user.vip = "1".equals(json.optString("vip"));
        user.rememberPwd = json.optBoolean("rememberPwd");
        user.quickLogin = json.optBoolean("quickLogin");
        return user;
    }

    public JSONObject toJson() {
        try {
            // vip is written back as "1" or "0", so fromJson reads it the same way.
            return new JSONObject().put("userid", userId).put("token", token).put("nickname", nickName)
                    .put("email", email).put("areaCode", areaCode).put("phoneNum", phoneNum).put("tag", tag)
                    .put("vip", vip ? "1" : "0").put("rememberPwd", rememberPwd).put("quickLogin", quickLogin);
        } catch (JSONException e) {
            // A failure from put is rethrown unchecked, so callers of toJson need no catch.
            throw new IllegalStateException(e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * 0 for an email account, anything else for a phone account.
     */
    public int getTag() {
        return tag;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public boolean isQuickLogin() {
        return quickLogin;
    }

    public void setQuickLogin(boolean quickLogin) {
        this.quickLogin = quickLogin;
    }

    @Override
    public boolean equals(Object o) {
        // Tokens, names and flags are ignored, so a re-fetched account with a new token equals its
        // stored copy. An account with a null id equals no other account.
        return o instanceof UserInfo && userId != null && userId.equals(((UserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so hash-based collections agree with equals;
        // a null id hashes to 0.
        return userId == null ? 0 : userId.hashCode();
    }
}
