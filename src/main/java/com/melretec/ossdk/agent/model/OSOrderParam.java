/*
 * Plain bean passed to OrderService.createOrder, which sends goodsId, goodsName, goodsPrice and
 * tppUnit as goodsid, goodsname, price and currency. Any field still null at that point is sent as
 * an empty value.
 */
package com.melretec.ossdk.agent.model;

/**
 * The game fills the goods id; the SDK fills in the price,
 * currency and title from the store and the order id from the server.
 */
public class OSOrderParam {
    private String goodsId;
    private String goodsName;
    /**
     * The price and currency are held as strings, exactly as they are sent.
     */
    private String goodsPrice;
    private String tppUnit;
    /**
     * Not read by createOrder; it holds the order id once the server has created the order.
     */
    private String osOrderId;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getTppUnit() {
        return tppUnit;
    }

    public void setTppUnit(String tppUnit) {
        this.tppUnit = tppUnit;
    }

    public String getOsOrderId() {
        return osOrderId;
    }

    public void setOsOrderId(String osOrderId) {
        this.osOrderId = osOrderId;
    }
}
