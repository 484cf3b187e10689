// Stand-in for Google Sign-In: not the real SDK; reads the account from the sign-in result intent
// and remembers the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Google's SIGN_IN_CANCELLED status code. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(idToken)) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled or failed"));
        }
        String photo = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(id, idToken,
                data.getStringExtra("email"),
                data.getStringExtra("displayName"),
                data.getStringExtra("givenName"),
                data.getStringExtra("familyName"),
                data.getStringExtra("serverAuthCode"),
                photo == null ? null : Uri.parse(photo));
        lastAccount = account;
        return Task.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    static void clearLastSignedInAccount() {
        lastAccount = null;
    }
}
