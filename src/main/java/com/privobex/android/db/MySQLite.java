/*
 * Defines the schema for a local order store: one table, table_order, with an autoincrement _id
 * and the text columns order_id and order_no. SQLiteOpenHelper runs onCreate the first time the
 * database opens and onUpgrade when DATABASE_VERSION is higher than the stored version. An upgrade
 * drops the table and rebuilds it, so every stored row is lost.
 */
package com.privobex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLite extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper run onUpgrade, which discards all order rows.
     */
    private static final int DATABASE_VERSION = 1;// 数据库版本号

    public static final String DATABASE_NAME = "privobex.db";

    public MySQLite(Context context) {

        /**
         * 参数1：上下文对象 参数2：数据库的名称 参数3：一般传入null就可以 参数4：数据库的版本号
         */
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql_order = new StringBuffer("create table ")
                .append("table_order")
                .append("(")
                .append("_id")
                .append(" integer primary key autoincrement, ")
                .append("order_id")
                .append(" text, "
                        + "order_no")
                .append(" text); ");
        db.execSQL(sql_order.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql_order = "" +
                " DROP TABLE IF EXISTS " + "table_order";
        db.execSQL(sql_order);
        onCreate(db);
    }

}
