// Stand-in for the billing helper client: not the real SDK; the one-letter names are the ones
// the project calls. Products and the paid/unpaid answer are set through its static setters.
package com.google.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class a {
    public static final int PURCHASE_REQUEST_CODE = 10110;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final Map<String, Product> PRODUCTS = new ConcurrentHashMap<>();
    private static final List<Purchase> UNCONSUMED = new ArrayList<>();
    private static final AtomicLong ORDER_COUNTER = new AtomicLong();
    private static volatile boolean nextPurchasePaid;
    private static volatile boolean nextSetupFailed;

    private final Activity activity;
    private final b listener;
    private volatile boolean ready;
    private String pendingProductId;
    private String pendingPayload;

    public a(Activity activity, String publicKey, b listener) {
        this.activity = activity;
        this.listener = listener;
        final boolean failed = nextSetupFailed;
        nextSetupFailed = false;
        this.ready = !failed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(failed);
                if (!failed) {
                    listener.b();
                }
            }
        });
    }

    public static void addProduct(String productId, long priceMicros, String currency, String title) {
        PRODUCTS.put(productId, new Product(priceMicros, currency, title));
    }

    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** The next billing setup fails, as where the store's billing is unavailable. */
    public static void setNextSetupFailed(boolean failed) {
        nextSetupFailed = failed;
    }

    /** A purchase paid in an earlier run and not consumed; the next billing setup hands it over. */
    public static void addUnconsumedPurchase(String originalJson, String signature) throws JSONException {
        synchronized (UNCONSUMED) {
            UNCONSUMED.add(new Purchase(ITEM_TYPE_INAPP, originalJson, signature));
        }
    }

    public boolean b() {
        return ready;
    }

    public void a(String productId, c detailListener) {
        Product product = productId == null ? null : PRODUCTS.get(productId);
        if (product == null) {
            detailListener.a();
        } else {
            detailListener.a(product.priceMicros, product.currency, product.title);
        }
    }

    public void a(Activity activity, String productId, String payload) {
        pendingProductId = productId;
        pendingPayload = payload;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("productId", productId);
        intent.putExtra("developerPayload", payload);
        activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        String productId = pendingProductId;
        String payload = pendingPayload;
        pendingProductId = null;
        pendingPayload = null;
        if (productId != null && resultCode == Activity.RESULT_OK && paid) {
            Purchase purchase = makePurchase(productId, payload);
            synchronized (UNCONSUMED) {
                UNCONSUMED.add(purchase);
            }
            listener.b(purchase);
        } else {
            listener.a();
        }
        return true;
    }

    public void a(String itemType, String json, String signature) {
        Purchase consumed = null;
        synchronized (UNCONSUMED) {
            for (Iterator<Purchase> it = UNCONSUMED.iterator(); it.hasNext(); ) {
                Purchase purchase = it.next();
                if (purchase.getOriginalJson().equals(json)) {
                    it.remove();
                    consumed = purchase;
                    break;
                }
            }
        }
        if (consumed != null) {
            listener.a(consumed);
        }
    }

    public void c() {
        List<Purchase> purchases;
        synchronized (UNCONSUMED) {
            purchases = new ArrayList<>(UNCONSUMED);
        }
        for (Purchase purchase : purchases) {
            OrderParam orderParam = new OrderParam();
            orderParam.currBuyType = purchase.getItemType();
            orderParam.purchaseData = purchase.getOriginalJson();
            orderParam.dataSignature = purchase.getSignature();
            listener.a(orderParam);
        }
    }

    public void e() {
        ready = false;
    }

    private Purchase makePurchase(String productId, String payload) {
        long now = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + now + String.format(Locale.ROOT, "%04d",
                    ORDER_COUNTER.incrementAndGet() % 10000));
            json.put("packageName", activity.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
            json.put("developerPayload", payload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String text = json.toString();
            return new Purchase(ITEM_TYPE_INAPP, text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Google's key is not available here, so the signature is Base64 of the JSON's SHA-256. */
    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Product {
        final long priceMicros;
        final String currency;
        final String title;

        Product(long priceMicros, String currency, String title) {
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.title = title;
        }
    }
}
