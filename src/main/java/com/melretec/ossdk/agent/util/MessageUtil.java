package com.melretec.ossdk.agent.util;

public class MessageUtil {

    public static void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public static void showMessage(String msg) {
        ToastUtil.show(msg);
    }
}
