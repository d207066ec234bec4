/*
 * Stand-in for the game engine's native side, which is not here: a Robolectric shadow of Helper that
 * takes its native notifyPay and notifyShare, prints each call and keeps the last values for tests.
 * Named in src/test/resources/robolectric.properties.
 */
package com.cydatro.engine;

import com.cydatro.tool.Helper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Helper.class)
public class ShadowHelper {
    public static Integer payResult, payId, shareResult;
    public static String payOrderId;

    public static void clear() {
        payResult = payId = shareResult = null;
        payOrderId = null;
    }

    @Implementation
    protected static void notifyPay(int result, int retry, String orderId) {
        System.out.println("notifyPay(" + result + ", " + retry + ", " + orderId + ")");
        payResult = result;
        payId = retry;
        payOrderId = orderId;
    }

    @Implementation
    protected static void notifyShare(int result) {
        System.out.println("notifyShare(" + result + ")");
        shareResult = result;
    }
}
