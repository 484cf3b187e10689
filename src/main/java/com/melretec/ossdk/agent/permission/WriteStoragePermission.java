/*
 * Head node of the permission chain for WRITE_EXTERNAL_STORAGE, requested with code 1001 and
 * recorded as index 0. Results always enter the chain here and are forwarded downstream before
 * this node checks its own code. A grant continues to StoragePermission, and a denial with a
 * non-empty results array shows the external-storage rationale dialog.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melretec.ossdk.agent.util.ResourceLib;

class WriteStoragePermission extends BasePermission {

    public static WriteStoragePermission getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static WriteStoragePermission INSTANCE = new WriteStoragePermission();
    }

    private WriteStoragePermission() {
        super(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    void requestPermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1001);
            currentPermission = 0;
            settingsRequestState = 0;
            // Logged only when a request is actually made, unlike the other nodes, which log on
            // every call.
            Log.i("requestPermissions", "requestPermissions = " + getClass().getSimpleName());
        } else {
            // There is no isChainEnd check; PermissionManager sets Storage as the next node before
            // starting the chain.
            nextPermission.requestPermission(activity);
        }
    }

    @Override
    void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissionList, int[] results) {
        // Runs before this node's own handling so that later nodes see the same result.
        nextPermission.onRequestPermissionsResult(activity, requestCode, permissionList, results);
        if (requestCode == 1001) {
            if (isGranted(results)) {
                Log.i("grantResults.length ", "grantResults.length  = " + results.length);
                nextPermission.requestPermission(activity);
            } else if (!(results.length > 0) || results[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                showRationaleDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_external_storage"), new BasePermission.RetryCallback() {
                    @Override
                    public void onRetry() {
                        requestPermission(activity);
                    }
                });
            }
        }
    }


}
