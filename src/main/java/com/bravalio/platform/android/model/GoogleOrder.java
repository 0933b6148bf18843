/*
 * Holds one purchase row. User id, order number and extra are fixed once built, while status,
 * purchase data and tradeSeq have setters so they can change afterwards.
 */
package com.bravalio.platform.android.model;

/**
 * One google_order row. orderStatus: 0 purchase started, 1 bought, 2 consumed.
 */
public class GoogleOrder {
    private String userId;
    private String orderSn;
    private int orderStatus;
    private String purchaseData;
    private String tradeSeq;
    private String extra;

    /**
     * Values are stored exactly as given, with no checks; nulls stay null.
     */
    public GoogleOrder(String userId, String orderSn, int orderStatus, String purchaseData, String tradeSeq, String extra) {
        this.userId = userId;
        this.orderSn = orderSn;
        this.orderStatus = orderStatus;
        this.purchaseData = purchaseData;
        this.tradeSeq = tradeSeq;
        this.extra = extra;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getTradeSeq() {
        return tradeSeq;
    }

    /**
     * The setter is spelled setTradeseq while the getter is getTradeSeq, so callers must use this
     * exact name.
     */
    public void setTradeseq(String tradeSeq) {
        this.tradeSeq = tradeSeq;
    }

    public String getExtra() {
        return extra;
    }
}
