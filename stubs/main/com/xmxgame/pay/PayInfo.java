/*
 * Stand-in for the TV store's payment SDK (billing), which no registry serves: the order that FtPay fills
 * in and hands to TVPayment.create. See TVPayment.
 */
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    String name;
    int quantity;
    double price;
    String extras;
    JSONObject customData;
    String callbackOrderID;

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getCallbackOrderID() {
        return callbackOrderID;
    }
}
