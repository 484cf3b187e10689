/*
 * Shows the last stored account and logs it in with one tap using the remembered password. A
 * recent account can also be picked from the shared dropdown. Both login paths use toLoginScreen,
 * so a failure hands over to the full login screen with the same page index and closes this one.
 * Like the full screen, it registers itself as LoginState.screen so that a successful login can
 * finish it.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ResourceLib;

/**
 * Logs the last account in with its remembered password, or lets the player pick a recent account
 * or go on to the login screen.
 */
public class OSQuickLoginActivity extends Activity {
    /**
     * A single callback serves both login paths; only failure is handled here.
     */
    private final FoyoLogin.LoginCallback toLoginScreen = new FoyoLogin.LoginCallback() {
        @Override
        public void onLoginFailed() {
            otherAccount();
        }
    };

    public static void start(Activity activity, int loginType, boolean flag) {
        LoginState.pageIndex = loginType;
        activity.startActivity(new Intent(activity, OSQuickLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginState.screen = this;
        setContentView(ResourceLib.getLayoutId("fyos_activity_quick_login"));
        // The last account is read once. The same object is passed to the dropdown as the
        // selection, so the recent list leaves it out.
        final UserInfo account = AccountStore.getLastAccount();
        final TextView accountText = findViewById(ResourceLib.getViewID("tv_quick_account"));
        accountText.setText(account.getEmail());
        findViewById(ResourceLib.getViewID("btn_quick_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set to true regardless, since this path logs in with the password
                // that was already remembered.
                LoginState.rememberPwd = true;
                FoyoLogin.getInstance().login(OSQuickLoginActivity.this, account.getEmail(), AccountStore.getPassword(), LanguageUtil.getLanguage(), toLoginScreen);
            }
        });
        findViewById(ResourceLib.getViewID("btn_other_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherAccount();
            }
        });
        findViewById(ResourceLib.getViewID("btn_dropdown")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 lists the recent accounts, anchored under the account text.
                OS3LoginActivity.showAccounts(OSQuickLoginActivity.this, accountText, account, 3, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A recent account logs in with the token the server last gave it.
                        UserInfo user = (UserInfo) parent.getItemAtPosition(position);
                        FoyoLogin.getInstance().login(OSQuickLoginActivity.this, user.getUserId(), user.getToken(), user.getNickName(), toLoginScreen);
                    }
                });
            }
        });
    }

    private void otherAccount() {
        // The current page index is passed on, so a switch-account flow stays a switch. finish
        // comes after start, so this screen is not left underneath the login screen.
        OS3LoginActivity.start(this, LoginState.pageIndex, false);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The same guard as the full login screen applies: a newer screen's registration is left
        // alone.
        if (LoginState.screen == this) {
            LoginState.screen = null;
        }
        super.onDestroy();
    }
}
