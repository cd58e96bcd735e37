/*
 * Holds one purchase as public fields, filled through Builder. Fields that are not set keep Java's
 * defaults: null for strings and 0 for numbers, so goodsCount, price and payMethod start at 0.
 */
package com.netease.mpay.oversea;

public class PaymentRequest {
    public String currency;
    public int goodsCount;
    public String goodsId;
    public String goodsName;
    public String orderId;
    public float price;
    public String orderInfo;
    public int payMethod;

    public static class Builder {
        /**
         * Each builder creates exactly one request, and every setter writes straight into it.
         */
        private final PaymentRequest request = new PaymentRequest();

        public Builder setCurrency(String currency) {
            request.currency = currency;
            return this;
        }

        public Builder setGoodsCount(int count) {
            request.goodsCount = count;
            return this;
        }

        public Builder setGoodsID(String id) {
            request.goodsId = id;
            return this;
        }

        public Builder setGoodsName(String name) {
            request.goodsName = name;
            return this;
        }

        public Builder setOrderID(String id) {
            request.orderId = id;
            return this;
        }

        public Builder setPrice(float price) {
            request.price = price;
            return this;
        }

        public Builder setOrderInfo(String json) {
            request.orderInfo = json;
            return this;
        }

        public Builder setPayMethod(int method) {
            request.payMethod = method;
            return this;
        }

        public PaymentRequest build() {
            // Returns the same instance each time, with no copy and no checks, so setters called
            // after build still change the request already returned.
            return request;
        }
    }
}
