package com.melretec.ossdk.agent.ui;

import android.app.Activity;

/**
 * The state of the SDK's login screens.
 */
public class LoginState {
    /** What the open screens are for: 0 login, 1 switch account. */
    public static int pageIndex = 0;
    /** The login screen that is open, closed when a login succeeds. */
    public static Activity screen;
    /** Whether the password of the login under way is to be remembered. */
    public static boolean rememberPwd = false;
}
