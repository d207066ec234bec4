/*
 * Stand-in for the TV store's payment SDK (billing), which no registry serves. It takes no money and
 * talks to no store: create() prints the order, answers 1 (order created) with an order id of its own,
 * then answers unpaid (12). Only a test's own call to answerPaid(true) makes it answer paid (11).
 */
package com.xmxgame.pay;

import android.app.Activity;

public class TVPayment {
    public interface Callback {
        void onStatusChanged(int stateCode, PayInfo payInfo);
    }

    private static boolean paid = false;
    private static int orders = 0;

    public static void init(Activity activity) {
    }

    /** For tests only: the answer that later orders get. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static void create(PayInfo payInfo, Callback callback) {
        System.out.println("TVPayment.create: name=" + payInfo.name + " quantity=" + payInfo.quantity
                + " price=" + payInfo.price + " extras=" + payInfo.extras + " customData=" + payInfo.customData);
        payInfo.callbackOrderID = "standin-" + (++orders);
        callback.onStatusChanged(1, payInfo);
        callback.onStatusChanged(paid ? 11 : 12, payInfo);
    }
}
