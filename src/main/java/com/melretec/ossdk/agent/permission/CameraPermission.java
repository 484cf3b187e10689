/*
 * Chain node for CAMERA, requested with code 1004 and recorded as index 3, and present only in the
 * "5002" chain between Audio and PhoneState. It forwards every result downstream before checking
 * its own code, and it tests isChainEnd before each use of nextPermission, so it also works as the
 * tail. A grant moves on to the next node, while a denial with a non-empty results array shows the
 * camera rationale dialog, whose retry repeats requestPermission.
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
 * @Desc 该类用来进行相机权限处理         <br>
 */
class CameraPermission extends BasePermission {


    public static CameraPermission getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static CameraPermission INSTANCE = new CameraPermission();
    }

    private CameraPermission() {
        super(Manifest.permission.CAMERA);
    }

    @Override
    void requestPermission(final Activity activity) {
        Log.i("requestPermissions", "requestPermissions = " + getClass().getSimpleName());
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1004);
            settingsRequestState = 0;
            // Index 3 lets hasSentToSettings read this node's settingsRequestState while its
            // request is the latest one.
            currentPermission = 3;
        } else {
            if (!isChainEnd()) {
                nextPermission.requestPermission(activity);
            }

        }
    }

    @Override
    void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissionList, int[] results) {
        if (!isChainEnd()) {
            nextPermission.onRequestPermissionsResult(activity, requestCode, permissionList, results);
        }
        if (requestCode == 1004) {
            if (isGranted(results)) {
                Log.i("grantResults.length ", "grantResults.length  = " + results.length);
                if (!isChainEnd()) {
                    nextPermission.requestPermission(activity);
                }
            } else if (!(results.length > 0) || results[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                showRationaleDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_camera"), new BasePermission.RetryCallback() {
                    @Override
                    public void onRetry() {
                        requestPermission(activity);
                    }
                });
            }
        }
    }
}
