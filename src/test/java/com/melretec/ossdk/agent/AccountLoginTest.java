/*
 * Robolectric tests that drive the login screens through the SDK against the test server from
 * SdkTestBase, recording listener calls in heard. The first test is one ordered scenario: each
 * step depends on the accounts, passwords and listeners left by earlier steps, so the steps cannot
 * be reordered or run alone. The second test clicks the adapter's delete icon and checks which of
 * AccountStore's two lists loses the account.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.melretec.ossdk.agent.adapter.UserAccountAdapter;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.ResourceLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * One flow through the login screens, as a player would use them.
 */
public class AccountLoginTest extends SdkTestBase {

    /**
     * The method takes the activity the game asked to start, checks its class, and builds it from
     * that intent with setup, so onCreate has run before it returns.
     */
    private <T extends Activity> T nextScreen(Activity game, Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each call fills the fields and the checkbox and then clicks login, which is one login
     * attempt.
     */
    private void type(Activity screen, String account, String pwd, boolean remember) {
        ((EditText) screen.findViewById(ResourceLib.getViewID("et_account"))).setText(account);
        ((EditText) screen.findViewById(ResourceLib.getViewID("et_password"))).setText(pwd);
        ((CheckBox) screen.findViewById(ResourceLib.getViewID("cb_remember"))).setChecked(remember);
        screen.findViewById(ResourceLib.getViewID("btn_login")).performClick();
    }

    @Test
    public void loginScreensQuickLoginAndSwitchAccount() {
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        sdk.setLogoutListener(() -> heard.add("logout"));
        sdk.setSwitchAccountListener(user -> heard.add("switch " + user.getUserId()));
        Activity game = startGame(true);

        // No saved account: the login screen opens.
        sdk.login(game);
        Activity screen = nextScreen(game, OS3LoginActivity.class);
        type(screen, "player1@example.com", "", false);
        // An empty password is rejected on the device; only the next attempt reaches /sdk/login,
        // which is why the server count is 1.
        assertEquals("Please enter account and password", ShadowToast.getTextOfLatestToast());
        type(screen, "player1@example.com", "wrong", true);
        waitFor(() -> server.calls("/sdk/login").size() == 1);
        waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the screen open and tells no listener.
        assertFalse(screen.isFinishing());
        assertTrue(heard.isEmpty());

        type(screen, "player1@example.com", "secret1", true);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[login 10001]", heard.toString());
        // Success closes the screen through ToastUtil.onLoginSuccess.
        assertTrue(screen.isFinishing());
        assertEquals("Welcome,PlayerOne", ShadowToast.getTextOfLatestToast());
        assertEquals("106", server.calls("/sdk/event").get(1).get("type"));

        // A restart keeps the last account and its remembered password.
        sdk.logout();
        // Logout clears the in-memory account, while the last account and the remembered password
        // stay in preferences.
        assertNull(AccountStore.getLoginAccount());
        assertEquals("10001", AccountStore.getLastAccount().getUserId());
        assertEquals("secret1", AccountStore.getPassword());

        // A vip account with a remembered password goes to quick login.
        sdk.login(game);
        Activity quick = nextScreen(game, OSQuickLoginActivity.class);
        quick.findViewById(ResourceLib.getViewID("btn_quick_login")).performClick();
        // The count reaches 3 because heard also holds the logout entry between the two logins.
        waitFor(() -> heard.size() == 3);
        assertTrue(quick.isFinishing());

        // Switching account: the new account replaces the old one.
        sdk.switchAccount(game);
        screen = nextScreen(game, OS3LoginActivity.class);
        // Remember is false here, so the password stored for this account is "", as checked after
        // the next logout.
        type(screen, "player2@example.com", "secret2", false);
        waitFor(() -> heard.size() == 4);
        // Because switchAccount opened the screen, the login is reported through the switch
        // listener.
        assertEquals("[login 10001, logout, login 10001, switch 10002]", heard.toString());
        assertEquals("10002", AccountStore.getLoginAccount().getUserId());
        assertEquals("Welcome,10002", ShadowToast.getTextOfLatestToast());

        // A vip account without a remembered password goes to the login screen.
        sdk.logout();
        assertEquals("", AccountStore.getPassword());
        sdk.login(game);
        screen = nextScreen(game, OS3LoginActivity.class);

        // The dropdown lists the saved accounts and fills the account field with the one picked.
        screen.findViewById(ResourceLib.getViewID("btn_dropdown")).performClick();
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) popup.getContentView();
        // Both vip accounts are saved, newest first, as [player2, player1], so position 1 is
        // player1.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("player1@example.com", ((EditText) screen.findViewById(ResourceLib.getViewID("et_account"))).getText().toString());
        // A pick closes the popup.
        assertFalse(popup.isShowing());
    }

    private void deleteFirst(Activity activity, int type) {
        // The helper builds an adapter over the list for the given type, gives it a popup, and
        // clicks the delete icon of row 0, which is the newest account.
        UserAccountAdapter adapter = new UserAccountAdapter(activity, type);
        adapter.setUsers(type == 0 ? AccountStore.getSavedAccounts() : AccountStore.getRecentAccounts());
        adapter.setPopupWindow(new PopupWindow(activity));
        adapter.getView(0, null, new FrameLayout(activity)).findViewById(ResourceLib.getViewID("iv_delete")).performClick();
    }

    @Test
    public void deleteTakesTheAccountFromTheListOfItsType() throws Exception {
        // Both accounts are vip, so each one joins the saved and recent lists, giving [2, 1], and
        // account 2 is the last account.
        AccountStore.saveAccount(UserInfo.fromJson(new org.json.JSONObject("{\"userid\":\"1\",\"vip\":\"1\"}")), "");
        AccountStore.saveAccount(UserInfo.fromJson(new org.json.JSONObject("{\"userid\":\"2\",\"vip\":\"1\"}")), "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 0 takes account 2 from the saved accounts only, and forgets it as the last account.
        deleteFirst(activity, 0);
        assertEquals(1, AccountStore.getSavedAccounts().size());
        assertEquals(2, AccountStore.getRecentAccounts().size());
        assertNull(AccountStore.getLastAccount());
        // Type 3 takes it from the recent accounts.
        deleteFirst(activity, 3);
        // The recent list was still [2, 1] after the saved-list deletion, so deleting row 0 leaves
        // [1].
        assertEquals("1", AccountStore.getRecentAccounts().get(0).getUserId());
        assertEquals(1, AccountStore.getRecentAccounts().size());
        assertEquals(1, AccountStore.getSavedAccounts().size());
    }
}
