/*
 * Makes the next billing setup fail before init, logs in, and checks that a purchase shows the
 * failure toast and leaves no loading dialog open.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melretec.ossdk.agent.login.FoyoLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Billing setup fails at init: a purchase says so and closes its loading dialog.
 */
public class PaySetupFailedTest extends SdkTestBase {

    @Test
    public void purchaseAfterFailedSetupClosesItsDialog() {
        // Must come before startGame, since the setup runs during init.
        com.google.pay.a.setNextSetupFailed(true);
        hearPayments();
        GameActivity game = startGame(true);
        FoyoLogin.getInstance().login(game, "player1@example.com", "secret1", "en", null);
        // Size 1 is the login message; the pay listener has heard nothing yet.
        waitFor(() -> heard.size() == 1);
        pay("gem_100");
        assertEquals("Google services failed to start", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
