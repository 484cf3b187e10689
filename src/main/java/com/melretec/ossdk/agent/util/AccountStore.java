/*
 * Keeps the logged-in account in a static field, and persists the rest in the private
 * fyos_accounts preferences. The saved and recent lists are JSON arrays, the last account is a
 * JSON object, and there is one remembered password. Every read re-parses the stored string, and
 * every list change is a read-modify-write ended by commit. Lists hold the newest account first
 * and contain no duplicates, as judged by UserInfo.equals.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account in memory. Saved accounts (password accounts, for the login screen's
 * dropdown), recent accounts (every account that logged in), the last account and its remembered
 * password are kept in preferences, so login finds them after a restart.
 */
public class AccountStore {
    private static final String SAVED = "saved";
    private static final String RECENT = "recent";
    private static final String LAST = "last";
    private static final String PASSWORD = "pwd";

    /**
     * This field is held in memory only: null means logged out, and it is lost on restart while
     * the preferences survive.
     */
    private static UserInfo loginAccount;

    private static SharedPreferences prefs() {
        // This relies on OSApplication.sContext, so it needs the application's onCreate to have
        // run first.
        return OSApplication.sContext.getSharedPreferences("fyos_accounts", Context.MODE_PRIVATE);
    }

    public static UserInfo getLoginAccount() {
        return loginAccount;
    }

    public static void setLoginAccount(UserInfo user) {
        loginAccount = user;
    }

    public static boolean isLoggedIn() {
        return loginAccount != null;
    }

    /**
     * A login succeeded: the account becomes the login account and the last account, and joins the
     * recent accounts (and the saved ones when it is a password account). The password is
     * remembered only when the account asks for it.
     */
    public static void saveAccount(UserInfo user, String password) {
        setLoginAccount(user);
        if (user.isVip()) {
            putInList(SAVED, user);
        }
        putInList(RECENT, user);
        // commit writes before returning. A password that is not remembered is stored as "", which
        // getPassword reports as none; the test's second account, logged in without remember,
        // leaves "".
        prefs().edit().putString(LAST, user.toJson().toString())
                .putString(PASSWORD, user.isRememberPwd() ? password : "").commit();
    }

    public static UserInfo getLastAccount() {
        String json = prefs().getString(LAST, "");
        try {
            // Both an absent entry and unparsable JSON give null.
            return json.isEmpty() ? null : UserInfo.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The last account's remembered password, "" when none.
     */
    public static String getPassword() {
        return prefs().getString(PASSWORD, "");
    }

    public static List<UserInfo> getSavedAccounts() {
        return readList(SAVED);
    }

    public static List<UserInfo> getRecentAccounts() {
        return readList(RECENT);
    }

    public static void removeSaved(UserInfo user) {
        List<UserInfo> users = readList(SAVED);
        // Removal goes by UserInfo.equals. A user who is not in the list leaves it unchanged, and
        // it is still written back.
        users.remove(user);
        writeList(SAVED, users);
    }

    public static void removeRecent(UserInfo user) {
        List<UserInfo> users = readList(RECENT);
        users.remove(user);
        writeList(RECENT, users);
    }

    /**
     * Forgets what is kept of the account beside the lists: as the last account, it and its
     * password.
     */
    public static void deleteAccount(UserInfo user) {
        // With no last account, getLastAccount returns null, equals is false, and nothing is
        // removed.
        if (user.equals(getLastAccount())) {
            prefs().edit().remove(LAST).remove(PASSWORD).commit();
        }
    }

    private static void putInList(String key, UserInfo user) {
        List<UserInfo> users = readList(key);
        // Removing and then inserting at index 0 moves an existing entry to the front. For
        // example, saving 1 into [2, 1] gives [1, 2].
        users.remove(user);
        users.add(0, user);
        writeList(key, users);
    }

    private static List<UserInfo> readList(String key) {
        List<UserInfo> users = new ArrayList<>();
        try {
            // An absent key reads as "[]", an empty list. On a parse error, the accounts read
            // before the failing entry are kept and the rest are dropped.
            JSONArray array = new JSONArray(prefs().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(UserInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogUtil.error("stored accounts unreadable: " + e);
        }
        return users;
    }

    private static void writeList(String key, List<UserInfo> users) {
        JSONArray array = new JSONArray();
        for (UserInfo user : users) {
            array.put(user.toJson());
        }
        // The whole list is rewritten each time.
        prefs().edit().putString(key, array.toString()).commit();
    }
}
