/*
 * Runs a public_profile login through the Facebook SDK and passes the resulting user id and access
 * token to OrderService as a third-party login. Creating the singleton registers one callback with
 * LoginManager, tied to this instance's CallbackManager. login() refreshes the activity from
 * FoyoOSSDK and starts the flow. The host must forward its activity results to onActivityResult so
 * the CallbackManager can dispatch success, cancel or error to that callback. The static init is
 * separate from the instance and sets the app id before any login.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.network.OrderService;
import com.melretec.ossdk.agent.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 *  FaceBook sdk
 */

public class FacebookPlugin {
    /**
     * Taken from FoyoOSSDK on every login() call and used both to start the login and as the
     * context for the server call.
     */
    private Activity activity ;
    private CallbackManager callbackManager;

    /**
     * Builds a form-style query from the id and token and sends it with the "102" type code. For
     * example, id "123" and token "a b" become "userid=123&token=a+b", because URLEncoder turns a
     * space into '+'.
     */
    public void notifyLoginResult(String id , String token) {
        String userid = "";
        String tk = "";

        try {
            userid = "userid=" + URLEncoder.encode(id, "UTF-8");
            tk = "&token=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            userid = "";
        }


        String params = userid + tk;
        OrderService.getInstance().thirdPartyLogin(activity, "102", params);
    }


    public void logMessage(String msg) {
        ToastUtil.show(msg);
    }



    /**
     * The instance is built when the holder class first loads, so the callback registration in the
     * constructor happens once, on the first getInstance() call.
     */
    public static class SingletonHolder {
        public static FacebookPlugin INSTANCE = new FacebookPlugin();
    }

    public static FacebookPlugin getInstance() {
        return FacebookPlugin.SingletonHolder.INSTANCE;
    }

    private FacebookPlugin() {
        registerCallbacks();
    }

    private void updateActivity() {
        activity = FoyoOSSDK.getInstance().getActivity();
    }



    /**
     * Must run before login, since the SDK needs the application id; it does not touch the
     * singleton.
     */
    public static void init(Application application, String facebookAppId) {
        FacebookSdk.setApplicationId(facebookAppId);
        AppEventsLogger.activateApp(application);
    }


    private void registerCallbacks() {
        // 初始化回调
        callbackManager = CallbackManager.Factory.create();
        // 注册facebook回调方法
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    /**
                     * 授权成功
                     */
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Forwards to a helper in the same anonymous class, which reaches the
                        // outer instance's notifyLoginResult.
                        handleLoginResult(loginResult);
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String userid = accessToken.getUserId();
                        String token = accessToken.getToken();
                        notifyLoginResult(userid, token);
                    }

                    /**
                     * 取消请求
                     */
                    @Override
                    public void onCancel() {
                        // Cancel and error only show a toast; nothing is sent to the server.
                        logMessage("cancel");
                    }
                    /**
                     * 授权错误
                     */
                    @Override
                    public void onError(FacebookException error) {
                        logMessage("facebook login onError:" + error.toString());
                    }
                });
    }



    /**
     * 登录
     */
    public void login() {
        updateActivity();

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());

        // 指定授权的哪些内容，只请求public_profile
        List<String> permissionNeeds = Arrays.asList("public_profile");
        // The result does not come back here; it arrives later through onActivityResult and the
        // registered callback.
        loginManager.logInWithReadPermissions(activity, permissionNeeds);
    }

    /**
     *  onActivityResult，回调方法，返回授权登录结果
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        Log.i("OSSDK","requestCode = " + requestCode);
        Log.i("OSSDK","resultCode = " + resultCode);
        // Guards the case where the callback manager does not exist yet.
        if(callbackManager != null) {
            // Hands the result to the Facebook SDK, which calls onSuccess, onCancel or onError on
            // the callback registered in the constructor.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * logout
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }


}
