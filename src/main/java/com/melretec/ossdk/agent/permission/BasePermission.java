/*
 * Base of a chain of responsibility for runtime permissions: each node holds one permission name
 * and a link to the next node, requests its permission and hands control onward. Shared helpers
 * show a non-cancelable dialog after a denial. Its positive button either retries the request or
 * opens the app's system settings, and its negative button ends the process. currentPermission is
 * static, so it holds the index of whichever node last issued a request, while
 * settingsRequestState is kept per node.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.melretec.ossdk.agent.util.ResourceLib;

public abstract class BasePermission {

    protected String permissionName;
    protected BasePermission nextPermission;
    //0代表申请的WriteStoragePermission
    //1代表申请的StoragePermission
    //2代表申请的AudioPermission
    //3代表申请的CameraPermission
    //4代表申请的PhoneStatePermission
    protected static int currentPermission;
    protected int settingsRequestState = 0; // 0 代表没有跳转到系统设置页，1000 代表已跳转到系统设置页

    protected BasePermission(String permissionName) {
        this.permissionName = permissionName;
    }

    //设置责任链的下一个节点
    public void setNext(BasePermission next) {
        this.nextPermission = next;
    }

    /**
     * 当前权限链节点是否是该责任链的末尾
     */
    protected boolean isChainEnd() {
        if (this.nextPermission == null) {
            return true;
        }
        return false;
    }

    /**
     * The builder is created once and reused, so it keeps the activity given on the first call.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;

    void showRationaleDialog(final Activity activity, String message, RetryCallback retryCallback) {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(activity);
        }
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(ResourceLib.getStringFormResouse("fyos_setting_again"));
        // The positive button's action is fixed here from the rationale state at this moment.
        setupPositiveButton(activity, dialogBuilder, retryCallback);
        dialogBuilder.setNegativeButton(ResourceLib.getStringFormResouse("fyos_exit_game"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing the activity, killing the process and calling exit ends the app, so
                // nothing after this click runs.
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);//不可以返回退出
        //防止重复弹出
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }


    private void setupPositiveButton(final Activity activity, AlertDialog.Builder builder, RetryCallback retryCallback) {
        // The rationale check is true after a plain denial. It is false before any request or
        // after the user chose not to be asked again, and in that case the button opens the app's
        // settings page instead of retrying.
        final boolean showRetry = shouldShowRationale(activity, permissionName);
        builder.setPositiveButton(ResourceLib.getStringFormResouse(showRetry ? "fyos_setting_again" : "fyos_go_accredit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (showRetry) {
                    if (retryCallback != null) {
                        retryCallback.onRetry();
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                    // Marks this node so PermissionManager.hasSentToSettings returns true while
                    // this node's index is current.
                    settingsRequestState = 1000;
                    activity.startActivityForResult(intent, 10001);
                }
            }
        });

    }

    abstract void requestPermission(Activity activity);

    abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissionList, int[] results);

    protected boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Reads only the first entry, since each node requests a single permission; an empty array
     * counts as not granted.
     */
    public boolean isGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public interface RetryCallback {
        void onRetry();
    }
}
