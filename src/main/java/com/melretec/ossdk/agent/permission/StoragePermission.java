/*
 * Chain node for READ_EXTERNAL_STORAGE, always linked right after WriteStoragePermission. It
 * forwards each result downstream first, then acts on code 1002. A grant continues to the next
 * node if there is one, and a denial with a non-empty results array shows the external-storage
 * rationale dialog, whose retry repeats requestPermission. Every use of nextPermission is guarded
 * by isChainEnd, so the same code serves as tail or middle node.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melretec.ossdk.agent.util.ResourceLib;

/**
 * @Desc 该类用来进行读外部存储文件权限处理         <br>
 */
class StoragePermission extends BasePermission {

    public static StoragePermission getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static StoragePermission INSTANCE = new StoragePermission();
    }

    private StoragePermission() {
        super(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    void requestPermission(final Activity activity) {
        Log.i("requestPermissions", "requestPermissions = " + getClass().getSimpleName());
        // Requests READ_EXTERNAL_STORAGE with code 1002 and records index 1. Without game
        // "5002" this is the last node, so a granted permission ends the chain here.
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1002);
            settingsRequestState = 0;
            currentPermission = 1;
        } else {
            if (!isChainEnd()) {
                nextPermission.requestPermission(activity);
            }
        }
    }

    @Override
    void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissionList, int[] results) {
        // The guard is needed because in chains without game "5002" this node has no next node.
        if (!isChainEnd()) {
            nextPermission.onRequestPermissionsResult(activity, requestCode, permissionList, results);
        }
        if (requestCode == 1002) {
            if (isGranted(results)) {
                Log.i("grantResults.length ", "grantResults.length  = " + results.length);
                if (!isChainEnd()) {
                    // In the "5002" chain this continues to Audio.
                    nextPermission.requestPermission(activity);
                }
            } else if (!(results.length > 0) || results[0] == PackageManager.PERMISSION_GRANTED) {
                // Only an empty results array gets here, and it returns without a dialog.
                return;
            } else {
                // Uses the same message key as WriteStoragePermission's denial dialog.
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
