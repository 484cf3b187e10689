/*
 * Public fields handed to OSPayListener.onSuccess; nothing here fills them in or checks them.
 */
package com.melretec.ossdk.agent.model;

public class PayResult {
    public String goodsId;
    public String platformOrderId;
    public String message;
}
