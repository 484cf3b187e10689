package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melretec.ossdk.agent.adapter.UserAccountAdapter;
import com.melretec.ossdk.agent.event.AccountListNotifier;
import com.melretec.ossdk.agent.login.FacebookPlugin;
import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.SdkConfig;
import com.melretec.ossdk.agent.util.ToastUtil;

/**
 * The SDK's login screen: account and password, Google, Facebook, and the saved accounts.
 */
public class OS3LoginActivity extends Activity {
    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox rememberBox;
    private UserAccountAdapter adapter;
    private PopupWindow popupWindow;

    private final Runnable accountsObserver = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.setUsers(AccountStore.getSavedAccounts());
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens the screen; loginType 0 logs in, 1 switches account.
     */
    public static void a(Activity activity, int loginType, boolean flag) {
        LoginState.pageIndex = loginType;
        activity.startActivity(new Intent(activity, OS3LoginActivity.class));
    }

    /**
     * Shows the accounts of the adapter below the anchor; a picked account goes to the listener.
     */
    static PopupWindow showAccounts(Activity activity, View anchor, UserAccountAdapter adapter, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        adapter.setPopupWindow(popupWindow);
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginState.screen = this;
        setContentView(ResourceLib.getLayoutId("fyos_activity_login"));
        accountEdit = findViewById(ResourceLib.getViewID("et_account"));
        passwordEdit = findViewById(ResourceLib.getViewID("et_password"));
        rememberBox = findViewById(ResourceLib.getViewID("cb_remember"));
        accountEdit.setHint(ConfigManager.getInstance().getAccountHintResId());
        findViewById(ResourceLib.getViewID("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(ResourceLib.getViewID("btn_google")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkConfig.platformType = 50;
                GooglePlugin.getInstance().signIn();
            }
        });
        findViewById(ResourceLib.getViewID("btn_facebook")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkConfig.platformType = 51;
                FacebookPlugin.getInstance().login();
            }
        });
        findViewById(ResourceLib.getViewID("btn_dropdown")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter = new UserAccountAdapter(OS3LoginActivity.this, 0);
                adapter.setUsers(AccountStore.getSavedAccounts());
                popupWindow = showAccounts(OS3LoginActivity.this, accountEdit, adapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        accountEdit.setText(((UserInfo) adapter.getItem(position)).getEmail());
                        passwordEdit.setText("");
                        popupWindow.dismiss();
                    }
                });
            }
        });
        AccountListNotifier.getInstance().addObserver(accountsObserver);
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        if (account.isEmpty() || pwd.isEmpty()) {
            ToastUtil.show(getString(ResourceLib.getStringId("fyos_input_empty")));
            return;
        }
        LoginState.rememberPwd = rememberBox.isChecked();
        // A refused login is told by the server's answer; the screen stays open.
        FoyoLogin.getInstance().login(this, account, pwd, LanguageUtil.getLanguage(), null);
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
