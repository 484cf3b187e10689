/*
 * Subclasses implement pay, result handling, availability and release. The pending-order methods
 * are shared and delegate to the single OrderService instance, so every channel sees the same
 * pending queue.
 */
package com.melretec.ossdk.agent.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.network.OrderService;

/**
 * A payment channel. Purchases that did not reach the server are kept by OrderService and sent
 * again from here.
 */
public abstract class PayHandler {

    public abstract void pay(OSOrderParam osOrderParam);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean isAvailable();

    public abstract void release(Context context);

    public boolean hasPendingOrders() {
        return OrderService.getInstance().hasPendingOrders();
    }

    public void resendPendingOrders(Activity activity) {
        // The queue is replayed through OrderService; purchases that fail to arrive again are
        // queued again there.
        OrderService.getInstance().resendPendingOrders(activity);
    }
}
