/*
 * Saves two orders through OrderMgr into the app's database, then checks the count, the JSON list
 * of booking IDs and the order list. The JSON list and the order list both run newest first. An
 * empty store gives an empty string rather than an empty JSON array.
 */
package com.privobex.android.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderMgrTest {

    private static ContentValues order(String id, String no) {
        ContentValues v = new ContentValues();
        v.put("order_id", id);
        v.put("order_no", no);
        return v;
    }

    @Test
    public void savedOrdersAreListedNewestFirstAsBookingIds() {
        OrderMgr mgr = new OrderMgr(RuntimeEnvironment.getApplication());
        assertEquals("", mgr.getAllOrder());

        mgr.save(order("11", "T0011"));
        mgr.save(order("12", "T0012"));

        assertEquals(2, mgr.getSum());
        // order_id was saved as the text "12" but appears as the number 12, and the later save
        // comes first.
        assertEquals("[{\"bookingID\":12},{\"bookingID\":11}]", mgr.getAllOrder());
        assertEquals("T0012", mgr.getOrderList().get(0).orderNo);
    }
}
