/*
 * Handles an alarm broadcast for one booking: it reads bookNo and bookId from the intent, requests
 * HttpsUrl.url43 with the id appended, and posts an order notification unless the returned payment
 * status is 1 or -1. context and bookNo are kept in fields because the request answers through an
 * asynchronous callback after onReceive has returned. The reply is joined into a status and a text
 * around StaticUtils.ydpDecollator, then split back apart to choose whether to notify.
 */
package com.privobex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.privobex.android.net.HttpsUrl;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    Context context;
    String bookNo = "";
    String paymentContext = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        bookNo = intent.getStringExtra("bookNo");
        LogUtils.setLog("bookNo", bookNo);
        String bookId = intent.getStringExtra("bookId");
        getOrderStateOnWeb(bookId);
    }

    private void getOrderStateOnWeb(String bookId) {
        LogUtils.setLog("获取订单状态AlarmReceiver", "getOrderStateOnWeb");
        RequestDataTool.getInstance(context).requestDataUseGet(HttpsUrl.url43 + bookId, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    // Example: {"paymentStatus":0,"paymentContext":"x"} gives "0", the separator,
                    // then "x". A parse error or missing key falls back to status 0 with a default
                    // text, which still notifies.
                    paymentContext = jSONObject.getInt("paymentStatus") + StaticUtils.ydpDecollator + jSONObject.getString("paymentContext");
                } catch (Exception e) {
                    e.printStackTrace();
                    paymentContext = "0" + StaticUtils.ydpDecollator + "您有一筆未完成的訂單";
                }

                // 状态不为1或-1时发出通知
                String[] status = paymentContext.split(StaticUtils.ydpDecollator, -1);
                LogUtils.setLog("111111", "111111111111");
                // The -1 limit keeps a trailing empty part, so status[1] exists even when
                // paymentContext is empty.
                if (!"1".equals(status[0]) && !"-1".equals(status[0])) {
                    LogUtils.setLog("222222222222222", "22222222222");
                    NotificationUtils.pushNotification16(context, bookNo, status[1]);
                }
            }
        }, new RequestDataTool.FailRequestData() {
            // A failed request posts no notification and leaves the fields unchanged.
            @Override
            public void onFail(String url) {

            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] status = (msg.obj + "").split(StaticUtils.ydpDecollator);
            if (!"1".equals(status[0]) && !"-1".equals(status[0])) {
                NotificationUtils.pushNotification16(context, bookNo, status[1]);
            }
        }
    };

}
