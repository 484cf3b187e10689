/*
 * Runs an account-and-password login against the server through OrderService. On success it
 * reports an event, shows a welcome toast and calls ToastUtil.onLoginSuccess; on failure it only
 * notifies the caller's optional callback.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;

import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.network.OrderService;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

public class FoyoLogin {
    private FoyoLogin() {}

    public static class SingletonHolder {
        public static FoyoLogin INSTANCE = new FoyoLogin();
    }

    public static FoyoLogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface LoginCallback {
        void onLoginFailed();
    }

    public void login(final Activity activity, final String account, final String pwd, String language, final LoginCallback callback) {
        OrderService.getInstance().checkLogin(activity, account, pwd, "" , 4, new OSCheckLoginListener() {
            @Override
            public void checkSuccess(LoginRequest loginRequest) {
                // 上报登录成功事件
                OrderService.getInstance().sendEvent("106", null, 0);

                try{
                    // A user with an empty nickname is greeted by uid instead. For example,
                    // nickName "" and uid "42" produce "<welcome text>,42".
                    if ("".equals(loginRequest.nickName)) {
                        ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_welcome")) + "," + loginRequest.uid);
                    } else {
                        ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_welcome")) + "," + loginRequest.nickName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ToastUtil.onLoginSuccess(activity);
            }

            @Override
            public void checkFailed() {
                // The callback may be null, in which case a failed login does nothing.
                if (callback != null) {
                    callback.onLoginFailed();
                }
            }
        });
    }
}
