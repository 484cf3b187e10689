/*
 * Runs the SDK's full login screen, with account and password, Google and Facebook sign-in, and a
 * dropdown of saved accounts. start records the page index in LoginState before launching, because
 * ToastUtil.onLoginSuccess reads it later. onCreate registers the activity as LoginState.screen so
 * that a successful login can finish it, and onDestroy clears that reference. login checks the
 * fields, stores the remember choice and hands the credentials to FoyoLogin with no callback.
 * showAccounts is shared with the quick-login screen; its popup list re-reads AccountStore
 * whenever AccountListNotifier fires while the list is open.
 */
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
    /**
     * These fields are bound in onCreate and read by login and by the dropdown's pick handler, so
     * they must not be used before setContentView.
     */
    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox rememberBox;

    /**
     * Opens the screen; loginType 0 logs in, 1 switches account.
     */
    public static void start(Activity activity, int loginType, boolean flag) {
        // pageIndex is process-wide. It must be set before the activity starts, because
        // ToastUtil.onLoginSuccess uses a value of 1 to report through the switch-account listener
        // instead of the login listener.
        LoginState.pageIndex = loginType;
        activity.startActivity(new Intent(activity, OS3LoginActivity.class));
    }

    /**
     * Shows the saved (type 0) or recent (type 3) accounts below the anchor, less the selected
     * one, kept up to date while shown; a picked account closes the list and goes to the listener.
     */
    static void showAccounts(Activity activity, View anchor, UserInfo selected, final int type, final AdapterView.OnItemClickListener listener) {
        final UserAccountAdapter adapter = new UserAccountAdapter(activity, selected, type);
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                // Each run re-reads the list from preferences, so an account deleted while the
                // list is open disappears on the next notification.
                adapter.setUsers(type == 0 ? AccountStore.getSavedAccounts() : AccountStore.getRecentAccounts());
                adapter.notifyDataSetChanged();
            }
        };
        // The list is filled once up front, so the popup shows its rows as soon as it opens,
        // before any notification arrives.
        refresh.run();
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        // The popup is exactly as wide as the anchor and only as tall as its rows. The final true
        // makes it focusable, so it takes key input such as back.
        final PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the caller's listener runs, so its dismiss
                // listener has already unregistered refresh when the pick is handled.
                popupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        adapter.setPopupWindow(popupWindow);
        // The observer is kept only while the popup is open. The removal in onDismiss pairs with
        // this call, so the notifier does not keep refreshing an adapter that nobody sees.
        AccountListNotifier.getInstance().addObserver(refresh);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AccountListNotifier.getInstance().removeObserver(refresh);
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first lets a login that ends while this screen is open finish it through
        // ToastUtil.onLoginSuccess.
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
                // The platform type is set before sign-in starts, so the result is attributed to
                // Google; the Facebook button sets 51 the same way.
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
                // A null selection and type 0 list every saved account. A pick fills in that
                // account's email and clears the password field, because the stored password
                // belongs only to the last account.
                showAccounts(OS3LoginActivity.this, accountEdit, null, 0, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        accountEdit.setText(((UserInfo) parent.getItemAtPosition(position)).getEmail());
                        passwordEdit.setText("");
                    }
                });
            }
        });
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        // Only the account is trimmed. An account of "  " becomes "" and shows the toast, while
        // spaces in the password are kept as typed.
        if (account.isEmpty() || pwd.isEmpty()) {
            ToastUtil.show(getString(ResourceLib.getStringId("fyos_input_empty")));
            return;
        }
        // The remember choice is written to LoginState before the request goes out; the
        // quick-login screen sets the same flag to true.
        LoginState.rememberPwd = rememberBox.isChecked();
        // A refused login is told by the server's answer; the screen stays open.
        FoyoLogin.getInstance().login(this, account, pwd, LanguageUtil.getLanguage(), null);
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points at this instance, because a newer login
        // screen may already have registered itself in its own onCreate.
        if (LoginState.screen == this) {
            LoginState.screen = null;
        }
        super.onDestroy();
    }
}
