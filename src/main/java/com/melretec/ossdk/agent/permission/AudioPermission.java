/*
 * Chain node for RECORD_AUDIO, added only in the "5002" chain. When the permission is not granted
 * it requests it with code 1003 and records index 2; otherwise it moves straight to the next node.
 * Results are forwarded down the chain first and then handled here only for code 1003, where a
 * denial shows the rationale dialog whose retry asks again.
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
 * @Desc 该类用来进行录音权限处理         <br>
 */
class AudioPermission extends BasePermission {

    private AudioPermission() {
        super(Manifest.permission.RECORD_AUDIO);
    }

    public static AudioPermission getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static AudioPermission INSTANCE = new AudioPermission();
    }

    @Override
    void requestPermission(final Activity activity) {
        Log.i("requestPermissions", "requestPermissions = " + getClass().getSimpleName());
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1003);
            settingsRequestState = 0;
            currentPermission = 2;
        } else {
            // There is no isChainEnd check here; PermissionManager links Camera after Audio in the
            // same branch that adds Audio.
            nextPermission.requestPermission(activity);
        }

    }


    @Override
    void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissionList, int[] results) {
        // Forwarding comes first so every later node sees the result, and each node acts only on
        // its own code.
        nextPermission.onRequestPermissionsResult(activity, requestCode, permissionList, results);

        if (requestCode == 1003) {
            if (isGranted(results)) {
                Log.i("grantResults.length ", "grantResults.length  = " + results.length);
                nextPermission.requestPermission(activity);
            } else if (!(results.length > 0) || results[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                showRationaleDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_record_audio"), new BasePermission.RetryCallback() {
                    @Override
                    public void onRetry() {
                        requestPermission(activity);
                    }
                });
            }
        }

    }

}
