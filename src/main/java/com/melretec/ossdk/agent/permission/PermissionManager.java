/*
 * Entry point for the permission chain: requestPermissions links the singleton nodes and starts at
 * WriteStoragePermission. The host's permission results enter the chain at the same head.
 * hasSentToSettings maps the static currentPermission index to its node and reports whether that
 * node opened the system settings page.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.util.SdkConfig;

public class PermissionManager {

    private Activity activity;

    private PermissionManager() {
        // The SDK must already hold an activity when the manager is first accessed, and this
        // activity is used for every request.
        activity = FoyoOSSDK.getInstance().getActivity();
    }

    private static class InstanceHolder {
        private static PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return PermissionManager.InstanceHolder.INSTANCE;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each node passes the result on before acting, so every node sees it and only the one
        // with the matching code responds.
        WriteStoragePermission.getInstance().onRequestPermissionsResult(activity,
                requestCode, permissions, grantResults);
    }

    public void requestPermissions() {
        //Instantiating the permission chain
        WriteStoragePermission.getInstance().setNext(StoragePermission.getInstance());//外部存储读权限
        // The chain is WriteStorage then Storage. Only game "5002" extends it with Audio,
        // Camera and PhoneState. The nodes are single instances, so links stay set once made.
        if ("5002".equals(SdkConfig.gameId)) {
            StoragePermission.getInstance().setNext(AudioPermission.getInstance());
            AudioPermission.getInstance().setNext(CameraPermission.getInstance());
            CameraPermission.getInstance().setNext(PhoneStatePermission.getInstance());
        }
        // Nodes whose permission is already granted hand on synchronously, so the first missing
        // permission in chain order is the one requested.
        WriteStoragePermission.getInstance().requestPermission(activity);
    }

    public boolean hasSentToSettings() {
        // For example, if Audio (index 2) was requested last and its settings button was tapped,
        // its state is 1000 and this returns true. An index outside 0 to 4 returns false, and
        // before any request the static index is 0.
        if (BasePermission.currentPermission == 0) {
            if (WriteStoragePermission.getInstance().settingsRequestState == 1000) {
                return true;
            }
        } else if (BasePermission.currentPermission == 1) {
            if (StoragePermission.getInstance().settingsRequestState == 1000) {
                return true;
            }
        } else if (BasePermission.currentPermission == 2) {
            if (AudioPermission.getInstance().settingsRequestState == 1000) {
                return true;
            }
        } else if (BasePermission.currentPermission == 3) {
            if (CameraPermission.getInstance().settingsRequestState == 1000) {
                return true;
            }
        } else if (BasePermission.currentPermission == 4) {
            if (PhoneStatePermission.getInstance().settingsRequestState == 1000) {
                return true;
            }
        }
        return false;
    }

}
