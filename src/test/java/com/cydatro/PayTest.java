package com.cydatro;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydatro.engine.ShadowHelper;
import com.cydatro.tool.Helper;
import com.xmxgame.pay.TVPayment;

import org.junit.After;
import org.junit.Test;

public class PayTest extends RunningProgram {

    @After
    public void storeAnswersUnpaid() {
        // The paid flag is static in TVPayment, so it is set back after each test.
        TVPayment.answerPaid(false);
    }

    @Test
    public void payReachesTheEngineAsTheStoreAnswers() {
        assertEquals("0", Helper.pay("3", "A1001", "1", "host", "attach", "6.00", "60 gems"));
        idle();
        assertEquals(Integer.valueOf(-1), ShadowHelper.payResult);
        assertEquals(Integer.valueOf(3), ShadowHelper.payId);
        assertEquals("", ShadowHelper.payOrderId);

        TVPayment.answerPaid(true);
        assertEquals("0", Helper.pay("7", "A1002", "1", "host", "attach", "30", "300 gems"));
        idle();
        assertEquals(Integer.valueOf(1), ShadowHelper.payResult);
        assertEquals(Integer.valueOf(7), ShadowHelper.payId);
    }

    @Test
    public void pendingOrdersAreKeptUntilCleaned() {
        assertEquals("", Helper.readPayData());
        Helper.writePayData("A1001", "attach", "3", "pay.example");
        // The preference entry is keyed by order id, and the readback joins the id to its stored
        // value with a comma.
        assertEquals("A1001,attach,3,pay.example", Helper.readPayData());
        assertEquals("attach,3,pay.example", activity.getSharedPreferences("pay_order_info", Context.MODE_PRIVATE).getString("A1001", null));
        Helper.cleanPayData("A1001");
        assertEquals("", Helper.readPayData());
    }
}
