/*
 * Builds and posts the app's three notifications: order status, news and chat messages. Each
 * method loads the large icon, picks the small icon by API level, and sets a tap action that opens
 * the matching activity. Each kind has its own fixed notification ID, so a new notification of
 * that kind replaces the one shown instead of stacking. The three methods differ only in text,
 * target activity, extras and that ID.
 */
package com.privobex.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.notify.NewsDetailActivity;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.sign.talk.TalkActivity;

public class NotificationUtils {

    //醒目提示
    public static void pushNotification16(Context context, String bookNo, String status) {
        CharSequence contentText;

        // Example: bookNo "A1" and status "paid" give "訂單編號：A1,paid".
        contentText = "訂單編號：" + bookNo + "," + status;

        // The cast requires large_icon to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        Bitmap largeBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.large_icon)).getBitmap();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String contentTitle2 = context.getString(R.string.app_name);
        builder.setContentTitle(contentTitle2);//上面显示
        builder.setContentText(contentText);//动态显示
        // Below API 23 the plain small icon is used; from 23 on, another icon with the accent
        // color rgb(75, 161, 70).
        if (Build.VERSION.SDK_INT < 23) {
            builder.setSmallIcon(R.drawable.small_icon);
        } else {
            builder.setSmallIcon(R.drawable.small_img_21);
            builder.setColor(Color.rgb(75, 161, 70));
        }
        builder.setLargeIcon(largeBitmap);
        Intent intent = null;
        // When MainActivity.getMain() returns an instance, it serves as the intent's context.
        // Otherwise a non-activity context starts the activity, which needs NEW_TASK, and
        // CLEAR_TASK makes the order list open in a fresh task.
        if (MainActivity.getMain() != null) {
            intent = new Intent(MainActivity.getMain(), OrdersListActivity.class);
        } else {
            intent = new Intent(context, OrdersListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT: a later call targeting the same activity reuses
        // the pending intent and replaces its extras.
        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendIntent);
        Notification notification = builder.build();
        // 点击消息后自动取消
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Fixed ID: each new order notification replaces the one already shown.
        notificationManager.notify(R.id.notification_16, notification);
    }


    public static void pushNotificationNews(Context context, String contentTitle, String contentText, String msgId) {
        Bitmap largeBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.large_icon)).getBitmap();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // A null or empty title falls back to the app name.
        contentTitle = TextUtils.isEmpty(contentTitle) ? context.getString(R.string.app_name) : contentTitle;
        builder.setContentTitle(contentTitle);//上面显示
        builder.setContentText(contentText);//动态显示
        if (Build.VERSION.SDK_INT < 23) {
            builder.setSmallIcon(R.drawable.small_icon);
        } else {
            builder.setSmallIcon(R.drawable.small_img_21);
            builder.setColor(Color.rgb(75, 161, 70));
        }
        builder.setLargeIcon(largeBitmap);
        Intent intent = null;
        if (MainActivity.getMain() != null) {
            intent = new Intent(MainActivity.getMain(), NewsDetailActivity.class);
        } else {
            intent = new Intent(context, NewsDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The detail screen reads msgId. Because of FLAG_UPDATE_CURRENT, the newest msgId also
        // replaces the one in an earlier news pending intent.
        intent.putExtra("msgId", msgId);
        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendIntent);
        Notification notification = builder.build();
        // 点击消息后自动取消
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Own ID, so news replaces only news and leaves order and chat notifications in place.
        notificationManager.notify(R.id.notification_news, notification);
    }


    public static void pushNotificationTalkMessage(Context context, String contentTitle, String contentText, String msgId) {
        Bitmap largeBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.large_icon)).getBitmap();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        contentTitle = TextUtils.isEmpty(contentTitle) ? context.getString(R.string.app_name) : contentTitle;
        builder.setContentTitle(contentTitle);//上面显示
        builder.setContentText(contentText);//动态显示
        if (Build.VERSION.SDK_INT < 23) {
            builder.setSmallIcon(R.drawable.small_icon);
        } else {
            builder.setSmallIcon(R.drawable.small_img_21);
            builder.setColor(Color.rgb(75, 161, 70));
        }
        builder.setLargeIcon(largeBitmap);
        Intent intent = null;
        if (MainActivity.getMain() != null) {
            intent = new Intent(MainActivity.getMain(), TalkActivity.class);
        } else {
            intent = new Intent(context, TalkActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendIntent);
        Notification notification = builder.build();
        // 点击消息后自动取消
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Own ID, so a new chat notification replaces only the previous chat one.
        notificationManager.notify(R.id.notification_talk, notification);
    }

}
