/*
 * Follows the permission chain that init starts for game 5002. The chain asks for write storage
 * and then read storage. A refusal brings up a rationale dialog that opens the app's settings, and
 * onResume after settings picks the chain up again at audio. Each step answers the request the SDK
 * made last, so the order of the answers must match the order of the chain.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.melretec.ossdk.agent.util.SdkConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * One flow through the permission chain of game 5002.
 */
public class PermissionTest extends SdkTestBase {

    /**
     * Checks that the last request was for the expected permission, then delivers the answer
     * through GameActivity as the system would, using the request's own code.
     */
    private void answer(Activity game, String permission, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the application too keeps later permission checks in line with the
            // answer given.
            shadowOf(game.getApplication()).grantPermissions(permission);
        }
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void chainAsksInTurnShowsRationaleAndResumesFromSettings() {
        // 5002 is the game id whose init starts this chain.
        setMeta(SdkConfig.gameIdKey, 5002);
        Activity game = startGame(true);

        // Write storage first; granted, the chain goes on to read storage.
        answer(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        answer(game, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);

        // Denied: the rationale dialog sends the player to the app's settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission was refused; the game needs it to save data",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 10001 is the request code under which the settings screen was started.
        assertEquals(10001, shadowOf(game).getNextStartedActivityForResult().requestCode);

        // Back from settings with the permission granted, the chain goes on to audio.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // onResume finds read storage now granted and moves on to the next permission.
        FoyoOSSDK.getInstance().onResume(game);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }
}
