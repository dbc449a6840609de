/*
 * Wraps MySQLite to store and read order rows in table_order. Each method opens its own database
 * handle and closes it before it returns, so the only thing the methods share is the helper held
 * in the field. Rows are inserted from ContentValues the caller builds. They can be counted,
 * trimmed starting from the oldest _id, listed newest first as Order objects, or rendered as a
 * JSON-style array of bookingID entries.
 */
package com.privobex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privobex.android.bean.Order;

import java.util.ArrayList;

public class OrderMgr {

    MySQLite My_SQLite;

    public OrderMgr(Context context) {
        My_SQLite = new MySQLite(context);
    }

    public void save(ContentValues values) {
        SQLiteDatabase db = My_SQLite.getWritableDatabase();
        // The keys in values must match the column names created in MySQLite.onCreate, that is
        // order_id and order_no.
        db.insert("table_order", null, values);
        db.close();
    }

    public int getSum() {
        int sum;
        SQLiteDatabase db = My_SQLite.getWritableDatabase();
        Cursor cursor = db.query("table_order", null, null, null, null, null, null);
        // Counts by fetching every row and taking the cursor size, which is 0 for an empty table.
        sum = cursor.getCount();
        if (cursor != null)
            cursor.close();
        db.close();

        return sum;
    }

    // Removes the deleteCount oldest rows (by _id)
    public void deleteItem(int deleteCount) {
        SQLiteDatabase db = My_SQLite.getWritableDatabase();
        Cursor cursor = db.query("table_order", new String[]{"_id"}, null, null, null, null, "_id asc ");
        int i = 0;
        // Ids are visited from smallest to largest. With deleteCount 3 and ids 5, 6, 9 and 12,
        // rows 5, 6 and 9 are removed. A count above the number of rows removes every row, and
        // zero or a negative count removes none.
        while (i < deleteCount && cursor.moveToNext()) {
            db.delete("table_order", "_id == ?", new String[]{cursor.getInt(cursor.getColumnIndex("_id")) + ""});
            i++;
        }
        if (cursor != null)
            cursor.close();
        db.close();
    }

    public ArrayList<Order> getOrderList() {
        SQLiteDatabase sqdb = My_SQLite.getReadableDatabase();

        ArrayList<Order> orderList = new ArrayList<>();

        Cursor cursor = sqdb.query(false, "table_order", new String[]{
                        "_id",
                        "order_id",
                        "order_no"},
                null, null, null, null, "_id desc ", null);
        // Rows arrive in descending _id order, so the most recently inserted order comes first in
        // the list.
        while (cursor.moveToNext()) {
            Order order = new Order();
            order.orderId = cursor.getString(cursor.getColumnIndex("order_id"));
            order.orderNo = cursor.getString(cursor.getColumnIndex("order_no"));
            orderList.add(order);
        }
        cursor.close();
        sqdb.close();
        return orderList;
    }

    public String getAllOrder() {
        SQLiteDatabase sqdb = My_SQLite.getReadableDatabase();

        String sAllOrderId = "";

        Cursor cursor = sqdb.query(false, "table_order", new String[]{
                        "_id",
                        "order_id",
                        "order_no"},
                null, null, null, null, "_id desc ", null);
        int i = 0;
        while (cursor.moveToNext()) {
            // order_id is read as an integer and written unquoted as the bookingID value.
            int sId = cursor.getInt(cursor.getColumnIndex("order_id"));
            if (i == 0) {
                sAllOrderId = sAllOrderId + "{\"bookingID\":" + sId + "}";
            } else {
                sAllOrderId = sAllOrderId + ",{\"bookingID\":" + sId + "}";
            }

            i++;
        }

        // With ids 7 and then 3 this gives [{"bookingID":7},{"bookingID":3}]. When there are no
        // rows, the check below replaces "[]" with an empty string.
        sAllOrderId = "[" + sAllOrderId + "]";

        if (i <= 0) {
            sAllOrderId = "";
        }

        cursor.close();
        sqdb.close();
        return sAllOrderId;
    }

}
