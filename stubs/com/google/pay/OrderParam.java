// Stand-in for the billing helper's unconsumed purchase record: not the real SDK.
package com.google.pay;

public class OrderParam {
    public String currBuyType;
    public String purchaseData;
    public String dataSignature;

    public OrderParam() {
    }

    @Override
    public String toString() {
        return purchaseData == null ? "" : purchaseData;
    }
}
