/*
 * Runs init against the local SdkServer with the game's zone id set to 0 and Google Play services
 * not installed. It then checks the init statuses, the event and config calls init sent, and the
 * settings ConfigManager kept from the config reply. It ends with a purchase whose billing client
 * was never built. The heard list from SdkTestBase collects login and pay messages in order across
 * the whole test, so its indices count everything heard since the start.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.network.DomainConfig;
import com.melretec.ossdk.agent.util.SdkConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One flow: init on a game with a zero zone id and no Google services, then the settings that
 * init fetched, and a purchase without the billing client that init could not build.
 */
public class InitTest extends SdkTestBase {

    @Test
    public void initReportsStatusFetchesConfigAndKeepsSettings() {
        // Set before startGame so that init reads 0 as the zone id.
        setMeta(SdkConfig.zoneIdKey, 0);
        final List<Integer> statuses = new ArrayList<>();
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        // Keeps only the status codes, in arrival order, so the list can be compared as one
        // string.
        sdk.setInitStatusListener((status, msg) -> statuses.add(status));
        // Not waiting for the config lets the login below run before it arrives.
        GameActivity game = startGame(false);
        // Before the config arrives login only fails.
        sdk.login(game);
        // The login listener registered by startGame heard this; the text is matched exactly,
        // double spaces and full-width comma included.
        assertEquals("[fail Failed to initialize the interface，please  wait a later]", heard.toString());
        waitFor(() -> ConfigManager.getInstance().isInitialized());

        // Zone id 0 gives status 3; no Google services gives status 6 and the warm dialog.
        assertEquals("[3, 6]", statuses.toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 5001 is the game id this test leaves unchanged.
        assertEquals("101", server.calls("/sdk/event").get(0).get("type"));
        assertEquals("5001", server.calls("/sdk/config").get(0).get("gid"));
        assertTrue(SdkConfig.initialized);

        ConfigManager config = ConfigManager.getInstance();
        assertTrue(config.isFloatingEnabled());
        assertTrue(config.isPasswordEnabled());
        assertFalse(config.isMobileEnabled());
        assertEquals("0", config.getBindTips());
        assertTrue(config.isAgreementAccepted());
        assertEquals(server.url() + "/sdk/agreement", config.getAgreementUrl());
        assertEquals(3, config.getPhoneCodes().size());
        assertTrue(config.getAreaCodeJson().contains("\"+852\":\"Hong Kong\""));
        assertEquals(server.url() + "/sdk/menu", DomainConfig.ApiDomainSetter.getFloatMenuUrl());

        // Two calls give one value, so the uuid is kept rather than made per call.
        String uuid = sdk.getDeviceUuid();
        assertEquals(uuid, sdk.getDeviceUuid());
        assertNotEquals("", uuid);

        // Google services installed later: the purchase is answered and its loading dialog closed.
        hearPayments();
        FoyoLogin.getInstance().login(game, "player1@example.com", "secret1", "en", null);
        // Size 2 is the earlier fail plus this login, so the login has answered.
        waitFor(() -> heard.size() == 2);
        pay("gem_100");
        // Index 2 is the first pay message: installing the services now does not build the billing
        // client that init skipped.
        assertEquals("status google pay is not ready", heard.get(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
