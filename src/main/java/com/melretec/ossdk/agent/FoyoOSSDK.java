/*
 * Acts as the single entry point a host game calls into. init stores the host Activity, reads the
 * game and zone ids from config, picks GooglePayManager as the pay handler and attaches
 * OrderService; login, pay, upgrade and onDestory then work through that stored Activity. Login
 * state lives in AccountStore, and onResume and onPause show or hide a FloatWidget only while an
 * account is logged in. Listeners registered through the setters are read back through the
 * getters, and the binding listener is handed out only once after upgrade() has armed it. The host
 * must forward onActivityResult, onRequestPermissionsResult, onResume, onPause and onDestory for
 * the plugins, permissions and widget to work.
 */
package com.melretec.ossdk.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melretec.ossdk.agent.pay.GooglePayManager;
import com.melretec.ossdk.agent.pay.PayHandler;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSLogoutListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.login.FacebookPlugin;
import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.LoginState;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.DeviceUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.SdkConfig;
import com.melretec.ossdk.agent.util.SessionUtil;
import com.melretec.ossdk.agent.widget.FloatWidget;
import com.melretec.ossdk.agent.network.OrderService;
import com.melretec.ossdk.agent.permission.PermissionManager;

public class FoyoOSSDK {

    /**
     * Created lazily in onResume once an account is logged in, and set to null in onDestory so the
     * next logged-in onResume builds a new one.
     */
    private FloatWidget floatView;
    /**
     * Host Activity set by init. upgrade and pay do nothing while it is null, and login calls
     * runOnUiThread on it directly, so init must come before login.
     */
    private Activity activity;
    /**
     * Set to GooglePayManager on the first init and kept across later init calls.
     */
    private PayHandler payManager;
    private OSLoginListener loginListener;
    private OSLogoutListener logoutListener;
    private OSPayListener payListener;
    private OSInitStatusListener initStatusListener;
    private OSSwitchAccountListener switchAccountListener;
    private OSBindingListener bindingListener;
    private OSCrashInfoListener crashInfoListener;

    /**
     * Set by upgrade when the binding menu opens, and cleared by the first getBindingListener call
     * that follows. The binding listener is therefore returned only for that one bind flow.
     */
    private boolean isBinding;
    private long loginTime = 0;
    private boolean permissionRequested;

    /**
     * Holder-class idiom: the JVM creates the singleton when getInstance first touches this class,
     * and class initialization is thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        private static FoyoOSSDK instance = new FoyoOSSDK();
    }

    public static FoyoOSSDK getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the SDK object.
     */
    private FoyoOSSDK() {

    }

    /**
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSCrashInfoListener getCrashInfoListener() {
        return crashInfoListener;
    }

    /**
     * 订阅崩溃信息事件
     */
    public void setCrashInfoListener(OSCrashInfoListener listener) {
        crashInfoListener = listener;
    }

    /**
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSBindingListener getBindingListener() {
        // Reading the listener consumes the flag, so a second call without a new upgrade() returns
        // null.
        if (isBinding) {
            isBinding = false;
            return bindingListener;
        } else {
            return null;
        }

    }

    /**
     * 订阅监听登入用户与绑定FB or 绑定任何一个账号
     */
    public void setBindingListener(OSBindingListener listener) {
        this.bindingListener = listener;
    }

    /**
     * 跳到绑定账号界面
     */
    public void upgrade() {
        // Without an activity from init, the call is dropped and no listener is told.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a logged-in account can bind. Otherwise the binding listener gets
                    // bindFailed and isBinding stays false.
                    if (AccountStore.isLoggedIn()) {
                        getFloatView().showMenu(false);
                        isBinding = true;
                    } else {
                        if (bindingListener != null) {
                            bindingListener.bindFailed("please  login");
                        }
                    }

                }
            });

        }


    }

    public String getDeviceUuid() {
        return DeviceUtil.getUuid();
    }

    /**
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * 订阅切换账号的事件
     *
     * @param listener
     */
    public void setSwitchAccountListener(OSSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    /**
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSInitStatusListener getInitStatusListener() {
        return initStatusListener;
    }

    /**
     * * 订阅监听SDK抛出的可能性返回消息
     *
     * @param listener
     */
    public void setInitStatusListener(OSInitStatusListener listener) {
        initStatusListener = listener;
    }

    /**
     * * 订阅监听SDK抛出的可能性返回消息
     *
     * @param listener
     */
    public void setLoginListener(OSLoginListener listener) {
        loginListener = listener;
    }

    /**
     * * 订阅监听SDK抛出的可能性返回消息
     *
     * @param listener
     */
    public void setLogoutListener(OSLogoutListener listener) {
        logoutListener = listener;
    }

    public void setPayListener(OSPayListener listener) {
        payListener = listener;
    }

    /**
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSLoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSLogoutListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * *
     *
     * @return 已注册就返回引用，未注册就直接返回空
     */
    public OSPayListener getPayListener() {
        return payListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void init(Activity activity) {
        Log.i("OSSDK", "init");
        this.activity = activity;
        SdkConfig.initialized = false;

        int gameId = ConfigReader.getInt(activity, SdkConfig.gameIdKey);
        int zoneId = ConfigReader.getInt(activity, SdkConfig.zoneIdKey);
        SdkConfig.gameId = String.valueOf(gameId);
        SdkConfig.zoneId = String.valueOf(zoneId);

        // A game or zone id of 0 is treated as not configured. The init listener gets status 3,
        // but init still runs all the remaining steps.
        if ("0".equals(SdkConfig.gameId) || "0".equals(SdkConfig.zoneId)) {
            Log.i("OSSDK", "please config  melretec game id or zone id!");
            initStatusCallback(3, "foyo game id or zone id is empty!please check config");
        }

        // Reports event code 101 through OrderService on every init, before the pay handler is
        // chosen.
        OrderService.getInstance().sendEvent("101", null, 0);

        if (null == this.payManager) {
            this.payManager = GooglePayManager.getInstance();
        }

        // Permissions are requested during init only when the game id is 5002. Other games request
        // them only through requestPermission, or through onResume after a trip to settings.
        if (SdkConfig.gameId.equalsIgnoreCase("5002")) {
            requestPermission();
        }

        // OrderService is reset and attached to the activity now, then attached again on the main
        // thread one second later through runOnMainThread.
        OrderService.getInstance().reset();
        OrderService.getInstance().attach(this.activity);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                OrderService.getInstance().attach(FoyoOSSDK.this.activity);
            }
        }, 1000);
    }

    /**
     * A positive delay uses postDelayed, and zero or a negative delay uses post. For example, 1000
     * runs the task after about one second, and 0 runs it on a later pass of the main loop.
     */
    public void runOnMainThread(Runnable runnable, long timeMillis) {
        if (null != mainHandler && timeMillis > 0) {
            mainHandler.postDelayed(runnable, timeMillis);
        } else if (null != mainHandler) {
            mainHandler.post(runnable);
        }
    }

    /**
     * Bound to the main Looper, so runnables posted here run on the UI thread whichever thread
     * calls runOnMainThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FloatWidget getFloatView() {
        return floatView;
    }

    /**
     * 对外抛出初始化状态结果信息
     *
     * @param status 状态码，3:配置错误
     * @param msg    对应status码描述
     */
    public void initStatusCallback(int status, String msg) {
        if (getInitStatusListener() != null) {
            getInitStatusListener().callbackStatus(status, msg);
        }
    }

    /**
     * Opens the login screen with loginType 1, where login uses 0. No cached-account check or
     * token auto-login happens here.
     */
    public void switchAccount(Activity activity) {
        goLogin(activity, 1, false);
    }

    public void login(final Activity activity) {
        Log.i("OSSDK", "login");
        // Resets the login UI to its first page before any screen opens.
        LoginState.pageIndex = 0;
        // Runs on the UI thread of the activity stored by init, while screens are started from the
        // activity argument.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Login fails fast through osLoginFail until ConfigManager reports it is
                // initialized, and nothing is opened in that case.
                if (!ConfigManager.getInstance().isInitialized()) {
                    if (getLoginListener() != null) {
                        getLoginListener().osLoginFail("Failed to initialize the interface，please  wait a later");
                    }
                    return;
                }

                // With no cached account, the login screen opens. A vip account goes to
                // OSQuickLoginActivity only when its password is remembered, the stored password
                // is non-empty and quick login is set. Other vip accounts go to the login screen.
                // A non-vip account tries token auto-login and opens the login screen only if that
                // fails.
                final UserInfo account = AccountStore.getLastAccount();
                // 缓存中没有存储任何账号
                if (account == null) {
                    goLogin(activity, 0, false);
                } else {
                    if (account.isVip()) {
                        //自动登陆并且之前输入过密码
                        if (account.isRememberPwd() && !AccountStore.getPassword().isEmpty() && account.isQuickLogin()) {
                            OSQuickLoginActivity.start(activity, 0, false);
                        } else {
                            goLogin(activity, 0, false);
                        }


                    } else {
                        FoyoLogin.getInstance().login(FoyoOSSDK.this.activity, account.getUserId(), account.getToken(), account.getNickName(), new FoyoLogin.LoginCallback() {
                            @Override
                            public void onLoginFailed() {
                                goLogin(activity, 0, false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Passes loginType and the flag is to OS3LoginActivity.start unchanged. login passes 0 and
     * switchAccount passes 1, both with false.
     */
    public void goLogin(Activity activity, int loginType, boolean is) {
        Log.i("OSSDK", "goLogin");
        OS3LoginActivity.start(activity, loginType, is);


    }

    public void logout() {
        Log.i("OSSDK", "ossdk logout");
        LoginState.pageIndex = 0;

        UserInfo loginAccount = AccountStore.getLoginAccount();
        // With no logged-in account, logout still reports LogoutSuccess and skips the sign-out,
        // widget and session steps.
        if (loginAccount == null) {
            OSLogoutListener listener = getLogoutListener();
            if (null != listener) {
                listener.LogoutSuccess();
            }
            return;
        }

        // Signs out of the third-party account matching SdkConfig.platformType: 50 through
        // GooglePlugin and 51 through FacebookPlugin. Any other type only clears local state.
        switch (SdkConfig.platformType) {
            case 50:
                GooglePlugin googleDelegate = GooglePlugin.getInstance();
                if (null != googleDelegate) {
                    googleDelegate.signOut(null);
                }
                break;
            case 51:
                FacebookPlugin facebookDelegate = FacebookPlugin.getInstance();
                if (null != facebookDelegate) {
                    facebookDelegate.logout();
                }
                break;
        }
        // The login account is cleared before the listener is notified, so a listener that checks
        // AccountStore already sees no account. onResume will also not show the widget again.
        AccountStore.setLoginAccount(null);
        if (floatView != null) {
            floatView.hideFloat();
        }
        OSLogoutListener listener = getLogoutListener();
        if (null != listener) {
            listener.LogoutSuccess();
        }

        // Session data is cleared only after the logout listener has run.
        SessionUtil.clear();
    }

    /**
     * Runs the purchase on the UI thread of the init activity. With no activity the call is
     * dropped and the pay listener is not told.
     */
    public void pay(final OSOrderParam param) {
        Log.i("OSSDK", "pay");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payManager.pay(param);
                }
            });
        }
    }

    public void switchLanguage(int local) {
        Log.i("OSSDK", "switchLanguage = " + local);
        LanguageUtil.setLanguage(local);
    }

    public void setDebug(boolean isDebug) {
        SdkConfig.debug = isDebug;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OSSDKrequestCode", "requestCode = " + requestCode + "       resultCode = " + resultCode);
        Log.i("OSSDK", "onActivityResult");
        boolean handled = false;
        // Exactly one branch runs, chosen by SdkConfig.platformType. Types 50 and 51 forward to
        // the login plugins and return false, and only 53 lets payManager decide the return value.
        // For example, platformType 51 returns false even for a pay request code.
        if (null != GooglePlugin.getInstance() && SdkConfig.platformType == 50) {
            GooglePlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (null != FacebookPlugin.getInstance() && SdkConfig.platformType == 51) {
            FacebookPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (null != payManager && SdkConfig.platformType == 53) {
            handled = payManager.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    public void onCreate(Activity activity) {
    }

    /**
     * Must be forwarded from the host Activity so that PermissionManager sees the grant results.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestPermission() {
        permissionRequested = true;
        PermissionManager.getInstance().requestPermissions();

    }

    public void onResume(Activity activity) {
        Log.i("OSSDK", "onResume");
        // If PermissionManager sent the user to the settings screen, coming back to the game
        // requests the permissions again.
        if (PermissionManager.getInstance().hasSentToSettings()) {
            requestPermission();
        }
        // The float widget is created and shown only for a logged-in account.
        if (AccountStore.getLoginAccount() == null) {
            return;
        }
        // 创建或显示悬浮按钮
        if (floatView != null && floatView.isFloatShowing()) {
            return;
        }
        // The widget is built with the Activity of the first logged-in resume and reused until
        // onDestory.
        if (floatView == null) {
            floatView = new FloatWidget(activity);
        }

        // When ConfigManager disables floating, the widget is created but stays hidden.
        if (ConfigManager.getInstance().isFloatingEnabled()) {
            floatView.showFloat();

        }


    }

    /**
     * Hiding on pause pairs with showing on resume, so the widget is visible only while the host
     * is in the foreground.
     */
    public void onPause(Activity activity) {
        Log.i("OSSDK", "onPause");
        // 隐藏悬浮按钮
        if (floatView != null) {
            floatView.hideFloat();
        }
    }

    /**
     * Synchronized on the SDK instance. It tears down the widget, resends orders the pay handler
     * still holds as pending, then clears the session.
     */
    public synchronized void onDestory() {
        Log.i("OSSDK", "onDestory");
        if (floatView != null) {
            floatView.destroy();
            floatView = null;
        }
        if (this.payManager != null && this.payManager.hasPendingOrders()) {
            payManager.resendPendingOrders(activity);
        }
        SessionUtil.clear();
    }

    public void submitData(FyosRoleInfo roleInfo) {
        if (roleInfo == null) {
            Log.e("OSSDK", "submitData : roleInfo is null");
            return;
        }
        Log.i("OSSDK", "submitData = " + roleInfo.type);
        String type = "";
        // Role type 10 maps to event 108, 12 to 109 and 11 to 107. Any other type logs an error
        // but still sends an event, with type left as the empty string.
        switch (roleInfo.type) {
            case 10:
                type = "108";
                break;

            case 12:
                type = "109";
                break;
            case 11:
                type = "107";
                break;
            default:
                Log.e("OSSDK", "submit data type incorrect");
                break;
        }

        OrderService.getInstance().sendEvent(type, roleInfo, 0);
    }

}
