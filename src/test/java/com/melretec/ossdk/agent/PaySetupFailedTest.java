package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.model.OSOrderParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Billing setup fails at init: a purchase says so and closes its loading dialog.
 */
public class PaySetupFailedTest extends SdkTestBase {

    @Test
    public void purchaseAfterFailedSetupClosesItsDialog() {
        com.google.pay.a.setNextSetupFailed(true);
        hearPayments();
        GameActivity game = startGame(true);
        FoyoLogin.getInstance().login(game, "player1@example.com", "secret1", "en", null);
        waitFor(() -> heard.size() == 1);
        OSOrderParam param = new OSOrderParam();
        param.setGoodsId("gem_100");
        FoyoOSSDK.getInstance().pay(param);
        assertEquals("Google services failed to start", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
