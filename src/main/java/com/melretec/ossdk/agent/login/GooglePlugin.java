/*
 * Runs Google Sign-In and passes the account id and ID token to OrderService as a third-party
 * login. signIn() reads the client id from config, builds a fresh GoogleSignInClient asking for an
 * ID token and email, and starts the sign-in screen with the RC_SIGN_IN request code. The host
 * must forward activity results to onActivityResult; only that request code is parsed. The result
 * is copied into GoogleUserInfo and sent on by notifyLoginSuccess. signOut works only after signIn
 * has built the client.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.network.OrderService;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *  google sdk
 */

public class GooglePlugin {
    /**
     * Set by initClient and used to launch sign-in and as the context for the server call.
     */
    private Activity activity;
    /**
     * Sent with the sign-in intent and checked in onActivityResult so that only this flow's result
     * is parsed.
     */
    private static final int RC_SIGN_IN = 9002;
    /**
     * Null until the first signIn() that passes the client-id check.
     */
    private GoogleSignInClient signInClient;


    public static class SingletonHolder {
        public static GooglePlugin INSTANCE = new GooglePlugin();
    }

    public static GooglePlugin getInstance() {
        return GooglePlugin.SingletonHolder.INSTANCE;
    }

    private GooglePlugin() {
    }

    private void initClient(final Activity activity, final String clientId) {
        this.activity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(activity, gso);
    }


    public interface SignOutListener {
        public void onSignedOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are not parsed; only a toast showing the code appears.
        if (requestCode == RC_SIGN_IN) { // 登录完成
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            logMessage("requestCode != RC_SIGN_IN  requestCode = " + requestCode);
        }
    }

    // 登录
    public synchronized void signIn() {
        Activity sdkActivity = FoyoOSSDK.getInstance().getActivity();
        String clientId = ConfigReader.getValue(sdkActivity, "google_client_id");
        // An empty config value stops the flow before a client is built, so signInClient and
        // activity keep their earlier values.
        if ("".equals(clientId)) {
            ToastUtil.show("google login param init failed");
            return;
        }
        initClient(sdkActivity, clientId);
        Intent signInIntent = signInClient.getSignInIntent();
        if (activity != null) {
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    // 注销
    public void signOut(final SignOutListener listener) {
        // Without an earlier signIn there is no client, so nothing happens and the listener is
        // never called.
        if (signInClient != null) {
            signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Called when the sign-out task completes, whether or not it succeeded.
                    if (listener != null) {
                        listener.onSignedOut();
                    }
                }
            });
        }
    }

    // 登录结果
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // Throws ApiException when sign-in failed or was cancelled; that case ends in the
            // catch below with a toast, and no server call is made.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            GoogleUserInfo userInfo = new GoogleUserInfo();
            userInfo.displayName = account.getDisplayName();
            userInfo.email = account.getEmail();
            userInfo.familyName = account.getFamilyName();
            userInfo.givenName = account.getGivenName();
            userInfo.id = account.getId();
            userInfo.idToken = account.getIdToken();
            userInfo.serverAuthCode = account.getServerAuthCode();
            userInfo.photoUrl = account.getPhotoUrl();

            notifyLoginSuccess(userInfo);
        } catch (ApiException e) {
            e.printStackTrace();
            logMessage(e.toString());
        }
    }

    // google user info
    public class GoogleUserInfo implements Serializable {
        public String type;
        public String name;
        public Uri photoUrl;
        public String displayName;
        public String email;
        public String familyName;
        public String givenName;
        public String id;
        public String idToken;
        public String serverAuthCode;

        @Override
        public String toString() {
            return "GoogleUserInfo{" +
                    "displayName='" + displayName + '\'' +
                    ", email='" + email + '\'' +
                    ", familyName='" + familyName + '\'' +
                    ", givenName='" + givenName + '\'' +
                    ", id='" + id + '\'' +
                    ", idToken='" + idToken + '\'' +
                    ", serverAuthCode='" + serverAuthCode + '\'' +
                    ", photoUrl='" + photoUrl + '\'' +
                    '}';
        }

    }


    /**
     * Builds "id=<id>&idToken=<token>" with both values URL-encoded, then sends it with the "101"
     * type code. For example, id "7" and token "x/y" give "id=7&idToken=x%2Fy".
     */
    public void notifyLoginSuccess(GoogleUserInfo userInfo) {
        String id = "";
        String idToken = "";

        try {
            id = "id=" + URLEncoder.encode(userInfo.id, "UTF-8");
            idToken = "&idToken=" + URLEncoder.encode(userInfo.idToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            id = "";
        }

        String params = id + idToken;
        OrderService.getInstance().thirdPartyLogin(activity, "101", params);
    }



    public void logMessage(String msg) {
        ToastUtil.show(msg);
    }
}
