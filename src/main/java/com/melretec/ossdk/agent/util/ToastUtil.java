/*
 * Shows short toasts through the application context and completes a login. onLoginSuccess
 * finishes the screen registered in LoginState, reports the AccountStore login account to the
 * game's listener, then reruns the SDK's resume handling on the game's activity.
 */
package com.melretec.ossdk.agent.util;

import android.app.Activity;
import android.widget.Toast;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.LoginState;
import com.melretec.ossdk.agent.ui.OSApplication;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(OSApplication.sContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The end of a login: the SDK's login screen closes, the game hears of the logged-in account
     * (through the switch-account listener when the screen was opened to switch), and the floating
     * button is offered on the game's activity.
     */
    public static void onLoginSuccess(Activity activity) {
        if (LoginState.screen != null) {
            LoginState.screen.finish();
        }
        UserInfo user = AccountStore.getLoginAccount();
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        OSSwitchAccountListener switchListener = sdk.getSwitchAccountListener();
        OSLoginListener loginListener = sdk.getLoginListener();
        // A page index of 1 means the screen was opened to switch accounts. Without a switch
        // listener, the login listener is used instead, and with neither listener nothing is
        // reported.
        if (LoginState.pageIndex == 1 && switchListener != null) {
            switchListener.switchSuccess(user);
        } else if (loginListener != null) {
            loginListener.osLoginSuccess(user);
        }
        sdk.onResume(sdk.getActivity());
    }
}
