/*
 * Fetches a tour's chat messages from the server and stores them in the local GreenDao message
 * store. The request sends the last stored message id; on success the JSON is parsed into a
 * TalkBean. The server's lastReadMsgId then marks our own sent messages as read, and the chat
 * screen is refreshed if it is open. Each received item not already stored by id is inserted, and
 * the stored last id moves to the final item. This relies on shared static state in TalkActivity:
 * its live-instance reference and its persisted last message id.
 */
package com.privobex.android.activity.sign.talk.talkutil;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralnoto.privobex.bean.TalkNews;
import com.privobex.android.activity.sign.talk.TalkActivity;
import com.privobex.android.bean.TalkBean;
import com.privobex.android.util.DateUtils;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.RequestDataTool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetInfomationUtils {

    /**
     * @param context    上下文
     * @param tourId     行程id
     * @param sender     导游发送id
     * @param receiver   游客id
     */

    public static void getTalkMessage(final Context context, final String tourId
            , final String sender, final String receiver, @Nullable final TalkMessageListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("tourId", tourId);
        map.put("sender", sender);
        map.put("receiver", receiver);
        map.put("lastMsgId", TalkActivity.getLastMsgId(context));
        RequestDataTool.getInstance(context).requestDataUseGet(
                "https://server.example/SendInfomationApi_Lv/GetInfomation", map, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtils.setLog("游客獲取导游發送的未讀消息內容返回", "");
                        // bean stays null if the body is not a JSON object or Gson cannot map it.
                        // In that case nothing is stored and neither listener callback fires.
                        TalkBean bean = null;
                        Gson gson = new Gson();
                        int Items_Lenght = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            LogUtils.setLog("游客獲取导游發送的未讀消息內容返回", "" + jsonObject.toString());
                            bean = gson.fromJson(json, TalkBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bean != null && bean.data != null && bean.data.size() > 0
                                && bean.data.get(0) != null) {
                            // Read receipts are applied before the Items check, so they still take
                            // effect when the response carries no new messages.
                            TalkContentDaoUtls.setNewsIsRead(context, bean.data.get(0).lastReadMsgId);
                            //1 表示已读 0 表示未读
                            if (TalkActivity.talkActivity != null) {
                                //判断当聊天页面数据的时候是否在
                                TalkActivity.messageSetAdapter(true);
                            }
                            // Processing continues only when the first item exists and has a
                            // non-empty msgId.
                            if (bean.data.get(0).Items != null &&
                                    bean.data.get(0).Items.size() > 0
                                    && bean.data.get(0).Items.get(0) != null
                                    && !TextUtils.isEmpty(bean.data.get(0).Items.get(0).msgId)) {
                                Items_Lenght = bean.data.get(0).Items.size();
                                // The stored id is taken from the last element in list order,
                                // before any insert. For msgIds 41, 42, 43 it stores "43".
                                TalkActivity.setLastMsgId(context, bean.data.get(0).Items.get(Items_Lenght - 1).msgId);
                                for (int i = 0; i < Items_Lenght; i++) {
                                    List<TalkNews> notes =
                                            TalkContentDaoUtls.querySqlByMsgId(context,
                                                    bean.data.get(0).Items.get(i).msgId);
                                    // This de-duplicates by NewsId: a message already in the
                                    // store, for example from a repeated fetch, is not inserted
                                    // again.
                                    if (notes.size() < 1) {
                                        TalkNews news = new TalkNews();
                                        news.setNewsId(bean.data.get(0).Items.get(i).msgId);
                                        news.setNewsContent(bean.data.get(0).Items.get(i).content);
                                        news.setIsSendSuccess(1);
                                        // Messages that arrive while the chat screen exists count
                                        // as seen, so they never appear in querySqlNoLook's unseen
                                        // count.
                                        news.setHasSee(TalkActivity.talkActivity != null);
                                        // SendTime, which all time-ordered queries sort by, is
                                        // the server's send date.
                                        news.setSendTime(DateUtils.stringToLong2(bean.data.get(0).Items.get(i).date));
                                        news.setSendTimeStr(bean.data.get(0).Items.get(i).date);
                                        news.setNewsType(1);//1 表示收到的消息 0 表示自己发送的
                                        news.setSender(bean.data.get(0).Items.get(i).sender);
                                        news.setSendName(bean.data.get(0).Items.get(i).sendName);
                                        news.setIsRead(0);
                                        news.setMsgType(bean.data.get(0).Items.get(i).msgType);
                                        TalkContentDaoUtls.addPassenger(context, news);
                                    }
                                }
                            }
                            // Items_Lenght is still 0 unless the item block ran, so success is
                            // reported only when items arrived. That includes the case where every
                            // item was already stored.
                            if (listener != null && Items_Lenght > 0) {
                                listener.getTalkMessageSuccessful();
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String url) {
                        if (listener != null) {
                            listener.getTalkMessageFail();
                        }
                    }
                });
    }

    /**
     * The caller's callbacks: success after at least one message item was received, failure when
     * the request itself fails.
     */
    public interface TalkMessageListener {
        void getTalkMessageSuccessful();

        void getTalkMessageFail();
    }

}
