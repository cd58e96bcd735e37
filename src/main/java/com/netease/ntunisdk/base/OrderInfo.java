/*
 * A mutable order record with JSON conversion in both directions. obj2Json writes every field
 * under its own name, and jsonStr2Obj reads the same keys back, keeping the default for any
 * missing key.
 */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/** An order of the game, passed to checkOrder and handed back with its status. */
public class OrderInfo {
    /**
     * Strings start as empty rather than null, so an unset field serializes as "".
     */
    private String productId = "";
    private String productName = "";
    private String orderId = "";
    private String orderChannel = "";
    private String orderCurrency = "";
    private int count = 1;
    private float productCurrentPrice;
    /**
     * Zero until set; JfGas sets 3 when the order server rejects the order.
     */
    private int orderStatus;
    private String orderErrReason = "";

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderChannel() { return orderChannel; }
    public void setOrderChannel(String orderChannel) { this.orderChannel = orderChannel; }
    public String getOrderCurrency() { return orderCurrency; }
    public void setOrderCurrency(String orderCurrency) { this.orderCurrency = orderCurrency; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public float getProductCurrentPrice() { return productCurrentPrice; }
    public void setProductCurrentPrice(float price) { this.productCurrentPrice = price; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String reason) { this.orderErrReason = reason; }

    public static String obj2Json(OrderInfo o) {
        JSONObject jo = new JSONObject();
        try {
            // A string field set to null is left out, since JSONObject drops a key put with null,
            // and reading it back gives "". The float price is widened to double, so 0.99f is
            // written as 0.9900000095367432.
            jo.put("productId", o.productId).put("productName", o.productName).put("orderId", o.orderId)
                    .put("orderChannel", o.orderChannel).put("orderCurrency", o.orderCurrency)
                    .put("count", o.count).put("productCurrentPrice", (double) o.productCurrentPrice)
                    .put("orderStatus", o.orderStatus).put("orderErrReason", o.orderErrReason);
        } catch (JSONException e) {
            // Only a NaN or infinite price makes put throw; the keys put before it are kept, and
            // orderStatus and orderErrReason are lost.
            UniSdkUtils.e("OrderInfo", e.toString());
        }
        return jo.toString();
    }

    /** Reads an order from JSON; missing keys keep their defaults, bad JSON gives an empty order. */
    public static OrderInfo jsonStr2Obj(String json) {
        // A fresh instance supplies every default, so a failed parse returns an order of defaults
        // only.
        OrderInfo o = new OrderInfo();
        try {
            JSONObject jo = new JSONObject(json);
            o.productId = jo.optString("productId", o.productId);
            o.productName = jo.optString("productName", o.productName);
            o.orderId = jo.optString("orderId", o.orderId);
            o.orderChannel = jo.optString("orderChannel", o.orderChannel);
            o.orderCurrency = jo.optString("orderCurrency", o.orderCurrency);
            // optInt also accepts numeric strings and truncates decimals: "3" gives 3 and 2.7
            // gives 2.
            o.count = jo.optInt("count", o.count);
            // Defaults to 0, the same value a new instance holds.
            o.productCurrentPrice = (float) jo.optDouble("productCurrentPrice", 0);
            o.orderStatus = jo.optInt("orderStatus", o.orderStatus);
            o.orderErrReason = jo.optString("orderErrReason", o.orderErrReason);
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here; the opt reads never do.
            UniSdkUtils.e("OrderInfo", "jsonStr2Obj: " + e);
        }
        return o;
    }
}
