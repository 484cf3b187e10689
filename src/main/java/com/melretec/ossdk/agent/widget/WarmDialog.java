/*
 * Shows a cancelable dialog with one message picked from an error context and a code, closed by
 * its close button or a touch outside. createForCode stores the type and code in static fields
 * before building the dialog, and onCreate reads them when the dialog is first created to choose
 * the string resource.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melretec.ossdk.agent.util.ResourceLib;

public class WarmDialog extends Dialog {
    /**
     * Static, so shared by every instance: the latest createForCode call decides the text of any
     * dialog whose onCreate runs after it.
     */
    static int dialogType;
    static int errorCode;

    private WarmDialog(Context context) {
        this(context, ResourceLib.getStyleId("FyosDialogStyle")); // 使用主题
    }

    private WarmDialog(Context context, int theme) {
        super(context, theme);
    }


    private static WarmDialog createForType(Activity activity, int type) {
        dialogType = type;
        return new WarmDialog(activity);
    }

    /**
     * The code is stored before createForType stores the type and builds the dialog; both only
     * take effect in onCreate.
     */
    public static WarmDialog createForCode(Activity activity, int type, int code) {
        errorCode = code;
        return createForType(activity, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true); // 外部区域点击对话框关闭
        // The title feature has to be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceLib.getLayoutId("fyos_dialog_warm");
        View contentView = inflater.inflate(layoutId, null);
        setContentView(contentView);
        // 赋值
        int resId = ResourceLib.getStringId("fyos_warm_content");
        TextView dataTxt = contentView.findViewById(ResourceLib.getViewID("warm_content"));
        // Types 100 and 200 split codes the same way, 9, 2, 5 or 17, and anything else, onto
        // different strings. Example: type 200 with code 17 shows fyos_click_pay_account_invalid;
        // type 100 with code 3 shows fyos_please_check_google_service.
        if (dialogType == 100) {
            if (errorCode == 9) {
                resId = ResourceLib.getStringId("fyos_warm_content");
            } else if (errorCode == 2) {
                resId = ResourceLib.getStringId("fyos_init_required_version_update");
            } else if (errorCode == 5 || errorCode == 17) {
                resId = ResourceLib.getStringId("fyos_init_account_invalid");
            } else {
                resId = ResourceLib.getStringId("fyos_please_check_google_service");
            }
        } else if (dialogType == 200) {
            if (errorCode == 9) {
                resId = ResourceLib.getStringId("fyos_please_install_google_service");
            } else if (errorCode == 2) {
                resId = ResourceLib.getStringId("fyos_click_pay_required_version_update");
            } else if (errorCode == 5 || errorCode == 17) {
                resId = ResourceLib.getStringId("fyos_click_pay_account_invalid");
            } else {
                resId = ResourceLib.getStringId("fyos_please_check_google_service");
            }
        }
        dataTxt.setText(resId);
        // The close button only dismisses; no result is reported.
        contentView.findViewById(ResourceLib.getViewID("tv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
