/*
 * Wraps a WebView created for the given activity and theme. setUniversal controls cancelling by
 * back and by an outside touch together. release dismisses the dialog and then destroys the view,
 * so loadUrl must not be called afterwards.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The user-centre menu: a web view on the server's menu page.
 */
public class FloatMenuDialog extends Dialog {
    private final WebView webView;

    public FloatMenuDialog(Activity activity, int theme) {
        super(activity, theme);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * A universal menu can be closed with back or a touch outside it.
     */
    public void setUniversal(boolean universal) {
        setCancelable(universal);
        setCanceledOnTouchOutside(universal);
    }

    public void release() {
        dismiss();
        webView.destroy();
    }
}
