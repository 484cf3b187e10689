package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretec.ossdk.agent.adapter.UserAccountAdapter;
import com.melretec.ossdk.agent.event.AccountListNotifier;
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
    private UserAccountAdapter adapter;
    private PopupWindow popupWindow;

    private final Runnable accountsObserver = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.setUsers(AccountStore.getRecentAccounts());
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final FoyoLogin.LoginCallback toLoginScreen = new FoyoLogin.LoginCallback() {
        @Override
        public void onLoginFailed() {
            otherAccount();
        }
    };

    public static void a(Activity activity, int loginType, boolean flag) {
        LoginState.pageIndex = loginType;
        activity.startActivity(new Intent(activity, OSQuickLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginState.screen = this;
        setContentView(ResourceLib.getLayoutId("fyos_activity_quick_login"));
        final UserInfo account = AccountStore.getLastAccount();
        final TextView accountText = findViewById(ResourceLib.getViewID("tv_quick_account"));
        accountText.setText(account.getEmail());
        findViewById(ResourceLib.getViewID("btn_quick_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                adapter = new UserAccountAdapter(OSQuickLoginActivity.this, account, 3);
                adapter.setUsers(AccountStore.getRecentAccounts());
                popupWindow = OS3LoginActivity.showAccounts(OSQuickLoginActivity.this, accountText, adapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A recent account logs in with the token the server last gave it.
                        UserInfo user = (UserInfo) adapter.getItem(position);
                        popupWindow.dismiss();
                        FoyoLogin.getInstance().login(OSQuickLoginActivity.this, user.getUserId(), user.getToken(), user.getNickName(), toLoginScreen);
                    }
                });
            }
        });
        AccountListNotifier.getInstance().addObserver(accountsObserver);
    }

    private void otherAccount() {
        OS3LoginActivity.a(this, LoginState.pageIndex, false);
        finish();
    }

    @Override
    protected void onDestroy() {
        AccountListNotifier.getInstance().removeObserver(accountsObserver);
        if (LoginState.screen == this) {
            LoginState.screen = null;
        }
        super.onDestroy();
    }
}
