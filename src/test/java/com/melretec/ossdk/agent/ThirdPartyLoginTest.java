/*
 * Runs Google and Facebook login through the login screen that FoyoOSSDK.login opens when no
 * account is saved. Each sign-in is started for a result on the game activity, and its answer is
 * passed back through GameActivity. It then checks logout from each platform and the token login
 * of the saved Google account, which skips the screen. Restarting the server makes the saved token
 * unknown, so the next login opens the screen again for Facebook. The heard indices build up over
 * the whole flow.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.util.ResourceLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import sdkserver.SdkServer;

/**
 * One flow: Google and Facebook login from the login screen, logout from each, and the token
 * login of a saved non-vip account.
 */
public class ThirdPartyLoginTest extends SdkTestBase {

    /**
     * With no usable saved account, login starts OS3LoginActivity from the game activity; the
     * screen is built from that same intent so it sees the same extras.
     */
    private Activity loginScreen(Activity game) {
        FoyoOSSDK.getInstance().login(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(OS3LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OS3LoginActivity.class, intent).setup().get();
    }

    /** Presses a platform button and answers the sign-in it starts, as the game hands results on. */
    private void signIn(Activity game, Activity screen, String button, int requestCode, int resultCode, Intent result) {
        // The button is found by its resource name through ResourceLib.
        screen.findViewById(ResourceLib.getViewID(button)).performClick();
        // The sign-in starts on the game activity, not on the screen, so its result goes through
        // GameActivity to the SDK.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Cleared so that no started activity is left over for the later checks.
        shadowOf(game).clearNextStartedActivities();
        shadowOf(game).receiveResult(started.intent, resultCode, result);
    }

    @Test
    public void googleAndFacebookLoginAndLogout() throws Exception {
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        // Registered before any login so the "logout" entries appear between the login messages.
        sdk.setLogoutListener(() -> heard.add("logout"));
        Activity game = startGame(true);

        // A sign-in result without an account logs nobody in.
        Activity screen = loginScreen(game);
        // 9002 is the Google sign-in request code; a cancelled result gives a toast with status
        // 12501, Google's code for a cancelled sign-in.
        signIn(game, screen, "btn_google", 9002, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("12501"));
        signIn(game, screen, "btn_google", 9002, Activity.RESULT_OK,
                new Intent().putExtra("id", "123").putExtra("idToken", "google-token"));
        waitFor(() -> !heard.isEmpty());
        assertEquals("[login g123]", heard.toString());
        assertTrue(screen.isFinishing());
        assertEquals("google-token", server.calls("/sdk/login/third").get(0).get("idToken"));
        sdk.logout();
        // Logging out of the SDK also signs out of Google.
        assertNull(GoogleSignIn.getLastSignedInAccount(game));

        // The saved non-vip account logs in with its token, without a screen.
        sdk.login(game);
        waitFor(() -> heard.size() == 3);
        assertEquals("[login g123, logout, login g123]", heard.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
        sdk.logout();

        // A server that no longer knows the token: the login screen opens.
        server.stop();
        server = new SdkServer(18080, Paths.get("stubs/sdkserver/accounts.txt"));
        server.start();
        screen = loginScreen(game);
        // 64206 is Facebook's login request code; a cancel shows only a toast.
        signIn(game, screen, "btn_facebook", 64206, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
        signIn(game, screen, "btn_facebook", 64206, Activity.RESULT_OK,
                new Intent().putExtra("userId", "55").putExtra("token", "fb-token"));
        waitFor(() -> heard.size() == 5);
        assertEquals("login f55", heard.get(4));
        assertEquals("fb-example-app", AccessToken.getCurrentAccessToken().getApplicationId());
        sdk.logout();
        // Facebook logout clears the current token, and the logout listener hears it at index 5.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("logout", heard.get(5));
    }
}
