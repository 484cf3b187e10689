/*
 * Walks pay through one player session on the local SdkServer. It covers the login check, an
 * unpaid purchase, the 2000 ms repeat guard, an unknown product, and a paid purchase. It then
 * covers a purchase whose verification fails while the server is down and is sent later by
 * onDestory, and finally the checks for Google services and network. Later steps rely on the heard
 * indices and the server calls built up by earlier ones, so the steps cannot be reordered freely.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.widget.WarmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import sdkserver.SdkServer;

/**
 * One flow through pay: its checks, an unpaid and a paid purchase, and a purchase whose
 * verification waits for the server.
 */
public class PayTest extends SdkTestBase {
    /**
     * Shared with buy(), which needs the activity that started the purchase screen.
     */
    private Activity game;

    /** Pays for the product and answers the purchase screen; returns the payload it was given. */
    private String buy() {
        pay("gem_100");
        // The purchase screen is started for a result on the game activity, and the SDK's work may
        // finish only after the looper has run.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The result goes through GameActivity.onActivityResult into the SDK, the path a game's
        // own activity takes.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        return started.intent.getStringExtra("developerPayload");
    }

    @Test
    public void payChecksAndPurchases() throws Exception {
        // The price is in millionths: 4990000 / 1,000,000 gives the "4.99" the order call carries
        // below.
        com.google.pay.a.addProduct("gem_100", 4990000, "USD", "100 gems");
        hearPayments();
        game = startGame(true);
        pay("gem_100");
        // Paying before login reaches only onGpStatus.
        assertEquals("[status please login first !]", heard.toString());
        FoyoLogin.getInstance().login(game, "player1@example.com", "secret1", "en", null);
        waitFor(() -> heard.size() == 2);
        // Cleared so that the purchase messages below start at index 0.
        heard.clear();

        // Unpaid: the order is created with the store's price and its id goes as the payload.
        String payload = buy();
        waitFor(() -> !heard.isEmpty());
        assertEquals("[cancel]", heard.toString());
        // Only one order call so far, so the unpaid purchase created exactly one order.
        assertEquals("4.99", server.calls("/sdk/order").get(0).get("price"));
        assertEquals(1, server.calls("/sdk/order").size());
        assertTrue(payload.startsWith("O"));

        // A second tap within 2000 ms is refused.
        pay("gem_100");
        assertEquals("Please wait a moment before buying again", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2000 ms window, so this tap is checked and refused for its unknown
        // product instead of being ignored.
        Thread.sleep(2100);
        pay("gem_999");
        // Index 1, because the refused tap at the guard only showed a toast and added nothing to
        // heard.
        assertEquals("status product id  is No exist", heard.get(1));

        // Paid: verified with the server, consumed, reported with the order id.
        Thread.sleep(2100);
        // The flag covers the next purchase only, which is why it is set again before the later
        // purchase.
        com.google.pay.a.setNextPurchasePaid(true);
        payload = buy();
        waitFor(() -> heard.size() == 3);
        // The order id reported as platformOrderId is the same one sent as the developer payload.
        assertEquals("success gem_100 " + payload, heard.get(2));
        assertEquals(1, server.calls("/sdk/purchase").size());

        // The server is unreachable when the purchase is verified: it waits, and onDestory sends it.
        Thread.sleep(2100);
        com.google.pay.a.setNextPurchasePaid(true);
        pay("gem_100");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // Stopped after the purchase screen opened but before its result, so verifying the paid
        // purchase cannot reach the server.
        server.stop();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The pause and idle give the failed call time to come back; heard still at 3 shows
        // nothing was reported.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
        // A new server on the same port replaces the stopped one in the shared field, so
        // stopServer stops this one.
        server = new SdkServer(18080, Paths.get("stubs/sdkserver/accounts.txt"));
        server.start();
        // The waiting purchase is sent here, and the success arrives with the payload of the
        // screen answered while the server was down.
        FoyoOSSDK.getInstance().onDestory();
        waitFor(() -> heard.size() == 4);
        assertEquals("success gem_100 " + started.intent.getStringExtra("developerPayload"), heard.get(3));

        // Without Google services the warm dialog shows; without a network, a toast.
        shadowOf(game.getPackageManager()).removePackage("com.google.android.gms");
        pay("gem_100");
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarmDialog);
        // Null active network info means no connection at all.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay("gem_100");
        assertEquals("Network error. Please check your connection and try again", ShadowToast.getTextOfLatestToast());
    }
}
