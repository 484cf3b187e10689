/*
 * Runs one in-app purchase from request to result: startPurchase checks login, network state and a
 * two-second tap interval, then queries the product and converts its price. It then creates a
 * server order and launches the purchase with that order id as the developer payload. flowListener
 * is handed to payClient when it is built, and its callbacks route events to the cancel, success,
 * status and order-submission handlers here. The constructor builds payClient only when the
 * configured key is non-empty and the network type is 0, and setupFailed, written through
 * flowListener, gates isAvailable. The pay listener is fetched lazily from the SDK singleton and
 * then cached.
 */
package com.melretec.ossdk.agent.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.PayResult;
import com.melretec.ossdk.agent.network.OrderService;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.SdkConfig;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.WarmDialog;
import com.google.pay.OrderParam;
import com.google.pay.Purchase;

import java.math.BigDecimal;

public class GooglePayManager extends PayHandler {

    private Activity activity;

    /**
     * Runs once, when getInstance first loads InstanceHolder. At that moment INSTANCE is still
     * null, so the check passes, while any later construction finds it set and throws.
     */
    private GooglePayManager() {
        // The SDK must already hold an activity when getInstance is first called; all dialogs,
        // toasts and payClient calls use this one captured activity.
        activity = FoyoOSSDK.getInstance().getActivity();

        if (InstanceHolder.INSTANCE != null) {
            throw new IllegalArgumentException(activity.getString(ResourceLib.getStringId("fyos_no_support_reflection")));
        }
        String payKey = ConfigReader.getValue(activity, "os_google_pay_key");
        // Spaces are stripped from the configured key, so a value such as "AB CD" is stored as
        // "ABCD".
        payKey = payKey.replace(" ", "");
        Log.i("tag", payKey);
        // Stored in the shared static SdkConfig, and the empty check below reads it from there.
        SdkConfig.googlePublicKey = payKey;

        // With no key the constructor returns early and payClient stays null. Every
        // payClient-guarded method then skips the client.
        if ("".equals(SdkConfig.googlePublicKey)) {
            LogUtil.error("please config  base64publickey about google pay!");
            FoyoOSSDK.getInstance().initStatusCallback(4, "google publickey is empty!please check config");
            return;
        }
        //检查谷歌服务是否可用
        if (NetworkStatus.getNetworkType(activity) != 0) {
            FoyoOSSDK.getInstance().initStatusCallback(6, "not support google service");
            showErrorDialog(dialogCodeInit);
            return;
        }
        initPayClient(SdkConfig.googlePublicKey);
    }

    public static PayHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Assigned only by initPayClient and stays null if the constructor returned early, which is
     * why callers test it before use.
     */
    private com.google.pay.a payClient;

    private final int dialogCodeInit = 100;//用户进入游戏时不可用，给出的提示
    private final int dialogCodePay = 200;//点击后弹出信息


    /**
     * Starts false and is written only by flowListener's a(boolean), so isAvailable is true even
     * when payClient was never built; launchPurchase therefore checks payClient as well.
     */
    private boolean setupFailed = false;
    /**
     * Never assigned in this class, so every status it supplies is 0.
     */
    private int lastStatus = 0;
    /**
     * Filled on first use by the notify methods and, once set, not fetched again from the SDK.
     */
    private OSPayListener payListener;

    private boolean isSetupFailed() {
        return setupFailed;
    }


    @Override
    public boolean isAvailable() {
        return !setupFailed;
    }

    /**
     * Time of the last accepted or refused tap in startPurchase, used for the 2000 ms interval.
     */
    private long lastPurchaseTime = 0;

    /**
     * Runs after OrderService reports a submitted purchase complete, handing item type, original
     * JSON and signature to payClient. It does nothing when payClient is null or payClient.b() is
     * false.
     */
    private void reportPurchase(String itemType, String originalJson, String signature) {
        if (payClient != null && payClient.b()) {
            payClient.a(itemType, originalJson, signature);
        }
    }

    /**
     * When payClient is null or payClient.b() is false, the listener's a(int, String) is called at
     * once with lastStatus, so queryAndPurchase dismisses its loading dialog and notifies the pay
     * listener as for any other query failure.
     */
    private void queryProductDetail(String productId, com.google.pay.c productDetailListener) {
        try {
            if (payClient != null && payClient.b()) {
                payClient.a(productId, productDetailListener);
            } else {
                productDetailListener.a(lastStatus, "google pay is not ready");
            }
        } catch (Exception e) {
            Log.i("OSSDK", "购买的未知错误" + e.toString());
            notifyPayStatus(0, "购买的未知错误" + e.toString());
        }
    }

    @Override
    public void pay(OSOrderParam osOrderParam) {
        // PayHandler entry point; every check and the order flow start in startPurchase.
        startPurchase(osOrderParam);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payClient != null && payClient.b()) {
            return payClient.a(requestCode, resultCode, data);
        }
        return false;
    }


    /**
     * developerPayload carries the server order id, which notifyPaySuccess later reads back from
     * Purchase.getDeveloperPayload as platformOrderId.
     */
    private void launchPurchase(Activity activity, String productId, String developerPayload) {
        if (!isAvailable() || payClient == null || !payClient.b()) {
            notifyPayStatus(lastStatus, "invoke buyGoods error");
            return;
        }

        try {
            payClient.a(activity, productId, developerPayload);
        } catch (Exception e) {
            Log.e("OSSDK", "googlePay : " + e.toString());
            notifyPayStatus(lastStatus, "googlePay : " + e.toString());
        }
    }

    @Override
    public void release(Context context) {

        // Exceptions from payClient.e() are discarded, so release never throws.
        try {
            if (payClient != null && payClient.b()) {
                payClient.e();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Handed to payClient in initPayClient. a(boolean) sets setupFailed, and the purchase, status,
     * cancel and order callbacks forward to the handlers below; b() calls payClient.c() when a
     * client exists.
     */
    private com.google.pay.b flowListener = new com.google.pay.b() {
        @Override
        public void a(boolean failed) {
            setupFailed = failed;
        }

        @Override
        public void a(int code) {

            Log.i(">>>>", "onGgStatus  i :" + code);
            onGooglePayStatus(code, "");
        }

        @Override
        public void a(OrderParam orderParam) {
            reportOrderError(orderParam);
        }

        @Override
        public void a(Purchase purchase) {
            notifyPaySuccess(purchase);
        }

        @Override
        public void b(Purchase purchase) {
            consumePurchase(purchase);
        }

        @Override
        public void a() {
            super.a();
            notifyCancel();
        }

        @Override
        public void b() {
            super.b();
            if (payClient != null) {
                payClient.c();
            }
        }

        @Override
        public void a(int code, String errorMsg) {
            Log.i(">>>>", "status code :" + code + "    error content = " + errorMsg);
            super.a(code, errorMsg);
        }
    };

    /**
     * Only dialogCodeInit and dialogCodePay are passed in. Network types 7 and 8 show a toast
     * instead of any dialog.
     */
    private void showErrorDialog(int type) {
        WarmDialog warmDialog = null;

        int state = NetworkStatus.getNetworkType(activity);
        if (state == 7 || state == 8) {
            ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_net_error")));
            return;
        }
        if (type == dialogCodeInit) {
            warmDialog = WarmDialog.createForCode(activity, dialogCodeInit, state);
        } else if (type == dialogCodePay) {
            warmDialog = WarmDialog.createForCode(activity, dialogCodePay, state);
        }
        warmDialog.show();
    }

    //1.检查是否连着谷歌服务 2.创建订单，3 调起谷歌支付
    private void startPurchase(OSOrderParam osOrderParam) {
        Log.i("OSSDK", "foyoGooglePay");
        if (!AccountStore.isLoggedIn()) {
            notifyPayStatus(0, "please login first !");
            return;
        }

        final int state = NetworkStatus.getNetworkType(activity);
        // A non-zero network type only shows the pay dialog; the pay listener is not told.
        if (state != 0) {
            showErrorDialog(dialogCodePay);
            return;
        }
        //校验调起支付间隔
        if ((System.currentTimeMillis() - lastPurchaseTime) > 2000) {
            lastPurchaseTime = System.currentTimeMillis();
            Log.i("OSSDK", "google pay start");
            SdkConfig.platformType = 53;
            // The loading dialog is dismissed on the setup-failure branch here and in the query
            // and order callbacks.
            final Dialog loadingDialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_perchaseing")));
            DialogUtil.showDialog(loadingDialog);
            if (isAvailable()) {
                queryAndPurchase(loadingDialog, osOrderParam);
            } else {
                DialogUtil.dismissDialog(loadingDialog);
                ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_google_init_failed")));
            }
        } else {
            ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_repurchase")));
            lastPurchaseTime = System.currentTimeMillis();
        }
    }

    private void queryAndPurchase(final Dialog loadingDialog, final OSOrderParam osOrderParam) {
        //查询该商品是否存在
        queryProductDetail(osOrderParam.getGoodsId(), new com.google.pay.c() {
            @Override
            public void a(long priceMicros, String priceCurrencyCode, String title) {
                //设置响应参数
                osOrderParam.setTppUnit(priceCurrencyCode);
                // Dividing by 10^6 always ends in an exact decimal, so this scale-less divide
                // cannot throw. For example, 1990000 micros becomes 1.99 and is stored as "1.99"
                // via doubleValue.
                BigDecimal price = new BigDecimal(priceMicros).divide(new BigDecimal(1000000));

                osOrderParam.setGoodsPrice(String.valueOf(price.doubleValue()));
                osOrderParam.setGoodsName(title);
                // Only a found product goes on to order creation; the loading dialog stays up
                // until the order callback.
                createOrderAndPay(loadingDialog, osOrderParam);

            }

            @Override
            public void a(int code, String errorMsg) {
                Log.i(">>>>", "status i = " + code + "       s = " + errorMsg);
                DialogUtil.dismissDialog(loadingDialog);
                // Codes 6 and 10 also send event "111" and the identity toast before the status
                // goes out.
                if (code == 6 || code == 10) {//身份验证错误
                    OrderService.getInstance().sendEvent("111", null, 0);
                    ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_indentity_auth_failed")));
                }
                notifyPayStatus(code, errorMsg);
            }

            @Override
            public void a() {

                // A missing product is reported as status 0 with a fixed message.
                notifyPayStatus(0, "product id  is No exist");
                ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_product_id_no_exist")));
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * The server order is created first, and its callback supplies both the order id and the
     * product id used to launch, so pid, not the queried goods id, reaches payClient.
     */
    private void createOrderAndPay(final Dialog loadingDialog, final OSOrderParam param) {

        OrderService.getInstance().createOrder(activity, param, new OrderService.OrderCallback() {
            @Override
            public void onOrderCreated(String orderId, String pid) {
                DialogUtil.dismissDialog(loadingDialog);
                param.setOsOrderId(orderId);
                // isAvailable is checked again because setupFailed can change while the order
                // request is pending.
                if (isAvailable()) {
                    launchPurchase(activity, pid, orderId);
                } else {
                    notifyPayStatus(0, "in createOrder method ,invoke byGoods init error");
                }
            }

            @Override
            public void onOrderFailed(int code, String error) {
                DialogUtil.dismissDialog(loadingDialog);
                notifyPayStatus(code, error);
            }
        });

    }

    /**
     * Called from flowListener with an OrderParam from payClient: the param is submitted to the
     * server and, on completion, passed on through reportPurchase.
     */
    private void reportOrderError(OrderParam param) {
        OrderService.getInstance().submitPurchase(activity, param, new OrderService.PurchaseCompleteCallback() {
            @Override
            public void onComplete() {
                reportPurchase(param.currBuyType, param.purchaseData, param.dataSignature);
            }
        });

        // Runs right after submitPurchase is started, without waiting for its callback. A crash
        // report goes out only when the param's string form is non-empty and lacks "GPA.", and
        // that same text is embedded in a markdown JSON message.
        if (!param.toString().contains("GPA.")) {
            String crashMessage = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\"Crash\",\"text\":\"" + param.toString() + "\"},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";

            if (!param.toString().isEmpty()) {
                OSCrashInfoListener crashInfoListener = FoyoOSSDK.getInstance().getCrashInfoListener();
                if (crashInfoListener != null) {
                    crashInfoListener.crashInfo(crashMessage, param.toString());
                }

                // The message goes both to the optional crash listener and to
                // OrderService.reportLog, followed by event "112".
                OrderService.getInstance().reportLog(crashMessage, 68);
                OrderService.getInstance().sendEvent("112", null, 0);
            }
        }
    }

    /**
     * While setupFailed is true, only init status 2 goes out. Otherwise codes 10011, 1 and 10 also
     * show the identity-auth toast, and the status reaches the pay listener.
     */
    private void onGooglePayStatus(int code, String error) {
        if (isSetupFailed()) {
            FoyoOSSDK.getInstance().initStatusCallback(2, "please check your Google service");
        } else {
            if (code == 10011 || code == 1 || code == 10) {
                OrderService.getInstance().sendEvent("111", null, 0);
                ToastUtil.show(activity.getString(ResourceLib.getStringId("fyos_indentity_auth_failed")));
            }
            notifyPayStatus(code, error);
        }
    }

    /**
     * Uses the same lazy fetch as the other notify methods; nothing happens while the SDK has no
     * listener.
     */
    private void notifyCancel() {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            payListener.onCancel();
        }
    }

    private void notifyPaySuccess(Purchase purchase) {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {

            // A null purchase still counts as success and reaches onSuccess with null.
            if (purchase == null) {
                Log.e("OSSDK", "pay callback success osOrderParam is null");
                payListener.onSuccess(null);
            } else {
                PayResult payResult = new PayResult();
                payResult.goodsId = purchase.getSku();
                payResult.platformOrderId = purchase.getDeveloperPayload();
                payResult.message = "pay success";
                payListener.onSuccess(payResult);
            }
        }

    }

    /**
     * Only the error text reaches the listener, through onGpStatus.
     */
    private void notifyPayStatus(int code, String error) {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            payListener.onGpStatus(error);
        }
    }


    /**
     * Copies the purchase's type, signature and JSON into an OrderParam for the server, then
     * reports the same three values to payClient once submission completes. Unlike
     * reportOrderError, this path sends no crash report.
     */
    private void consumePurchase(final Purchase purchase) {
        OrderParam orderParam = new OrderParam();
        orderParam.currBuyType = purchase.getItemType();
        orderParam.dataSignature = purchase.getSignature();
        orderParam.purchaseData = purchase.getOriginalJson();

        OrderService.getInstance().submitPurchase(activity, orderParam, new OrderService.PurchaseCompleteCallback() {
            @Override
            public void onComplete() {
                reportPurchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
            }
        });
    }


    /**
     * Field initializers, flowListener among them, run before the constructor body, so
     * flowListener is already set when the constructor calls this.
     */
    private void initPayClient(String publicKey) {
        payClient = new com.google.pay.a(activity, publicKey, flowListener);
    }

    /**
     * The JVM initializes this holder once, on first access, so the singleton is built lazily and
     * only once even with concurrent callers.
     */
    private static class InstanceHolder {
        private final static GooglePayManager INSTANCE = new GooglePayManager();
    }
}
