/*
 * Puts an unconsumed paid purchase into the billing client before init and checks what init does
 * with it. The SDK verifies the purchase with the server, hands it to the crash listener because
 * its order id lacks "GPA.", logs it with type 68, and consumes it. Only then does the game hear a
 * success carrying the purchase's payload "O7" as its order id.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A purchase paid in an earlier run and not consumed: the billing setup that init starts hands it
 * over; it is verified with the server, reported as a crash since it has no "GPA." order id, and
 * consumed, so the game hears of it as a success.
 */
public class RestorePurchaseTest extends SdkTestBase {

    @Test
    public void unconsumedPurchaseIsVerifiedReportedAndConsumed() throws Exception {
        // The order id is all digits with no "GPA." prefix, which routes the purchase to the crash
        // report.
        String json = "{\"orderId\":\"12999763169054705758.1371079406387615\",\"productId\":\"gem_100\","
                + "\"developerPayload\":\"O7\",\"purchaseToken\":\"token7\"}";
        // The second argument is the purchase's signature.
        com.google.pay.a.addUnconsumedPurchase(json, "c2lnbmF0dXJl");
        // Registered before init so that the crash report for the restored purchase is heard.
        FoyoOSSDK.getInstance().setCrashInfoListener((markdownJson, content) -> heard.add("crash " + content));
        hearPayments();
        startGame(false);
        // Waits for both heard messages and also for the type 112 event, so that the server calls
        // checked below are all in.
        waitFor(() -> heard.size() == 2 && server.calls("/sdk/event").stream()
                .anyMatch(event -> "112".equals(event.get("type"))));

        // The crash report is heard before the success.
        assertEquals("[crash " + json + ", success gem_100 O7]", heard.toString());
        // The purchase JSON is sent to the server unchanged.
        assertEquals(json, server.calls("/sdk/purchase").get(0).get("purchaseData"));
        assertEquals("68", server.calls("/sdk/log").get(0).get("type"));
    }
}
