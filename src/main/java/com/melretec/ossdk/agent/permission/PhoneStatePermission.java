/*
 * Chain node for READ_PHONE_STATE, requested with code 1000 and recorded as index 4; in the "5002"
 * chain it is the last node. It forwards each result downstream first and guards every
 * nextPermission use with isChainEnd. A grant of its own request moves on, while a denial with a
 * non-empty results array shows the phone-state rationale dialog, whose retry asks again.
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
 * @Desc 该类用来进行电话状态权限处理         <br>
 */
class PhoneStatePermission extends BasePermission {

    public static PhoneStatePermission getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static PhoneStatePermission INSTANCE = new PhoneStatePermission();
    }

    private PhoneStatePermission() {
        super(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    void requestPermission(final Activity activity) {
        Log.i("requestPermissions", "requestPermissions = " + getClass().getSimpleName());
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            // Index and state are set before the request here; the order makes no difference,
            // since requestPermissions returns before any result is delivered.
            currentPermission = 4;
            settingsRequestState = 0;
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1000);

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
        if (requestCode == 1000) {
            if (isGranted(results)) {
                // As the tail, this node ends the chain on a grant.
                if (!isChainEnd()) {
                    nextPermission.requestPermission(activity);
                }
                Log.i("grantResults.length ", "grantResults.length  = " + results.length);
            } else if (!(results.length > 0) || results[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                showRationaleDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_phone_state"), new BasePermission.RetryCallback() {
                    @Override
                    public void onRetry() {
                        requestPermission(activity);
                    }
                });
            }
        }
    }

}
