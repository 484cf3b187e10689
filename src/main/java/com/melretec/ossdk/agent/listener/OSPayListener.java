/*
 * Callback for a payment's outcome: a result on success, a cancellation, or status messages
 * through onGpStatus.
 */
package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.PayResult;

public interface OSPayListener {
    void onSuccess(PayResult result);

    void onCancel();

    void onGpStatus(String msg);
}
