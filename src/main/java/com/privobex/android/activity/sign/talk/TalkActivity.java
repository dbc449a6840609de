/*
 * Shows a chat between a tour passenger and the tour's guide, backed by a local message table and
 * two HTTP endpoints. onCreate parses the stored sign-in JSON into a static SingInBean. The first
 * entry of its data list supplies tourId, guideNo, passengerId and the guide's name and phone, and
 * the send button, call button, message fetch and read receipt all check that this entry exists.
 * Messages are read from the local table page by page into the static talkNewsList, reversed so
 * the oldest is on top, and the adapter reads that list directly. Sending first stores a row in
 * state 0, then the POST result finds the row again by its send time, sets it to 1 or 2 and
 * reloads.
 */
package com.privobex.android.activity.sign.talk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.ralnoto.privobex.bean.TalkNews;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.activity.sign.talk.talkutil.GetInfomationUtils;
import com.privobex.android.activity.sign.talk.talkutil.TalkContentDaoUtls;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.util.DateUtils;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Set in onCreate and nulled in onDestroy. Static messageSetAdapter and the adapter's view
     * inflation use it, so they only work while this screen is alive.
     */
    public static TalkActivity talkActivity;
    /**
     * Two hours in milliseconds: 60 * 60 * 2 * 1000 = 7,200,000.
     */
    public static final int SPACE_TIME = 60 * 60 * 2 * 1000;
    /**
     * One minute in milliseconds. A row whose time is more than this away from the previous row's
     * time gets a visible time label.
     */
    public static final int SPACE_TIME_1 = 60 * 1000;
    private EditText messageEt;
    private ImageButton sendMessage;
    private InputMethodManager imm;
    private static RecyclerView messageRecyclerView;
    private static MessageRecyclerViewAdapter adapter;
    /**
     * Static and shared: the loaders rebuild it in place and the adapter reads it on every bind,
     * so it must be fully updated before notifyDataSetChanged. Order is oldest first.
     */
    private static List<TalkNews> talkNewsList = new ArrayList<>();
    private LinearLayout bottomLayout;
    private static SingInBean singInBean;
    private TextView name;

    /**
     * Page index into the local table for pull-down loading. 0 is the newest page, and every full
     * reload in messageSetAdapter resets it to 0.
     */
    private static int indexPage = 0;

    /**
     * SharedPreferences file and key used by setLastMsgId and getLastMsgId.
     */
    public static String TALK_CONTENT_SHAREDPREFERENCES = "TalkActivity_TALK_CONTENT_sharedpreferences";
    public static String LastMsgId = "TalkActivity_LastMsgId";


    private BGARefreshLayout bga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView runs, because messageSetAdapter only logs and returns while
        // talkActivity is null.
        talkActivity = this;
        setContentView(R.layout.activity_talk);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        TalkContentDaoUtls.setLookAll(this);
        //去掉通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the chat notification posted under this id, since the conversation is now on
        // screen.
        manager.cancel(R.id.notification_talk);
        //获取SingInBean数据
        String pushCardData = SingActivity.getPushCardData(this);
        Gson gson = new Gson();
        // Reset first so a failed parse leaves null instead of the previous screen's tour; every
        // later use checks for null and an empty data list.
        singInBean = null;
        try {
            singInBean = gson.fromJson(pushCardData, SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the statics stops later static calls from touching the views of a finished
        // activity, and the emptied list makes the next open start fresh.
        talkActivity = null;
        adapter = null;
        singInBean = null;
        messageRecyclerView = null;
        talkNewsList.clear();
    }

    private void initView() {
        findViewById(R.id.news_head_btn_left).setOnClickListener(this);
        findViewById(R.id.call_guide).setOnClickListener(this);/*呼导*/
        bga = (BGARefreshLayout) findViewById(R.id.bga);
        messageRecyclerView = (RecyclerView) findViewById(R.id.message_recycler_view);
        sendMessage = (ImageButton) findViewById(R.id.send_message);
        sendMessage.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        messageEt = (EditText) findViewById(R.id.message_et);
        name = (TextView) findViewById(R.id.name_tv);
        // The guide label is only filled when the first data entry exists; otherwise it keeps the
        // layout's text.
        if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0) {
            if (singInBean.data.get(0) != null) {
                name.setText("導遊：" + singInBean.data.get(0).guideName);
            }
        }

        LinearLayoutManager manger = new LinearLayoutManager(this);
        manger.setOrientation(LinearLayoutManager.VERTICAL);
        messageRecyclerView.setLayoutManager(manger);
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The 3 px threshold ignores small jitter. Positive dy shows the keyboard and
                // negative dy hides it.
                if (dy > 3) {
                    imm.showSoftInput(messageEt, 0);
                }
                if (dy < -3) {
                    imm.hideSoftInputFromWindow(messageEt.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //添加下拉刷新头布局
        initBGARefreshLayout(bga);
        // Passing false makes this opening load also post the read receipt; the fetch below then
        // reloads with true.
        messageSetAdapter(false);
        //获取消息
        getInfomation();
    }

    /**
     * 设置下拉刷新头布局
     *
     * @param mLayout
     */
    private void initBGARefreshLayout(BGARefreshLayout mLayout) {
        mLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setPullDownRefreshText(getString(R.string.pull_to_refresh));
        refreshViewHolder.setReleaseRefreshText(getString(R.string.release_to_refresh));
        refreshViewHolder.setRefreshingText(getString(R.string.refreshing));
        mLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Each pull loads the next older page. With 45 stored rows: indexPage 1 gives 20 ≤ 45 and
        // loads, 2 gives 40 ≤ 45 and loads, 3 gives 60 > 45 and only stops the spinner. The
        // counter stays incremented in that case.
        indexPage++;
        if ((indexPage * 20) > TalkContentDaoUtls.getCount(this)) {
            bga.endRefreshing();
        } else {
            List<TalkNews> queryList = TalkContentDaoUtls.querySqlLimit(TalkActivity.this, indexPage);
            // The page is reversed to oldest first so it matches talkNewsList's order.
            Collections.reverse(queryList);
            List<TalkNews> listOld = new ArrayList<>();
            // Keeps a copy of the current rows, then rebuilds the list as older page plus current
            // rows, so older messages go on top.
            listOld.addAll(talkNewsList);
            talkNewsList.clear();
            talkNewsList.addAll(queryList);
            talkNewsList.addAll(listOld);
            if (talkNewsList.size() > 0) {
                if (adapter == null) {
                    adapter = new MessageRecyclerViewAdapter();
                    messageRecyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            // Scrolls to the last row of the newly added older batch, so the view stays at the
            // join instead of jumping to the very top.
            messageRecyclerView.scrollToPosition(queryList.size() - 1);
            bga.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false turns off load-more at the bottom; newer messages arrive through a full
        // reload instead.
        return false;
    }

    /**
     * 获取聊天消息
     */
    private void getInfomation() {
        // Fetches messages for this tour, guide and passenger. On success it reloads with true so
        // no second read receipt is posted. On failure the list is left as it is.
        if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0) {
            GetInfomationUtils.getTalkMessage(this, singInBean.data.get(0).tourId, singInBean.data.get(0).guideNo, singInBean.data.get(0).passengerId, new GetInfomationUtils.TalkMessageListener() {
                @Override
                public void getTalkMessageSuccessful() {
                    messageSetAdapter(true);
                }

                @Override
                public void getTalkMessageFail() {

                }
            });
        }
    }

    /**
     * adapter
     */
    public static void messageSetAdapter(boolean isRefreshSelf) {
        // Reloads the newest page and scrolls to the bottom. With isRefreshSelf false it also
        // tells the server which guide message was read.
        if (talkActivity != null){

            if (!isRefreshSelf && singInBean != null && singInBean.data != null && singInBean.data.size() > 0){
                //设置已读
                List<TalkNews> list = TalkContentDaoUtls.querySqlPushNotificationTalkMessage(talkActivity);
                // lastMsgId comes from the first row of the push-notification query. If there is
                // no such row, no request is sent.
                if (list.size() > 0){
                    TalkNews talkNews = list.get(0);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("_api", "1");
                    map.put("platform", "app");
                    map.put("tourId", "" + singInBean.data.get(0).tourId);
                    // Sender is the guide and receiver is the passenger, the reverse of
                    // sendInfomation, because this acknowledges messages from the guide.
                    map.put("sender", singInBean.data.get(0).guideNo);
                    map.put("receiver", singInBean.data.get(0).passengerId);
                    map.put("lastMsgId", talkNews.getNewsId());
                    RequestDataTool.getInstance(talkActivity).requestDataUsePOST("https://chat.example/SendInfomationApi_Lv/ModifyIsRead", map, new RequestDataTool.SuccessfulRequestData() {
                        @Override
                        public void onSuccess(String response) {

                            // Both the success and failure callbacks only log; no local row is
                            // changed here.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                LogUtils.setLog("提交已读成功", "" + jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new RequestDataTool.FailRequestData() {
                        @Override
                        public void onFail(String url) {
                            LogUtils.setLog("提交已读，失败了", "'");
                        }
                    });
                }
            }

            // Resetting the page discards older pages loaded by pull-down, so the next pull starts
            // again from page 1.
            indexPage = 0;
            List<TalkNews> queryList = TalkContentDaoUtls.querySqlLimit(talkActivity, indexPage);
            Collections.reverse(queryList);
            talkNewsList.clear();
            talkNewsList.addAll(queryList);
            // With an empty result the adapter is neither created nor notified.
            if (null != talkNewsList && talkNewsList.size() > 0) {
                if (adapter == null) {
                    adapter = new MessageRecyclerViewAdapter();
                    messageRecyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Scrolls to the newest message, which is last after the reverse.
                messageRecyclerView.scrollToPosition(talkNewsList.size() - 1);
            }

        }else {
            LogUtils.setLog("talkActivity == null","talkActivity == null");
            LogUtils.setLog("talkActivity == null","talkActivity == null");
            LogUtils.setLog("talkActivity == null","talkActivity == null");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_head_btn_left:
                exitThis();
                break;
            case R.id.send_message:
                // Sending needs the tour entry; empty text is ignored without a message.
                if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0) {
                    String sendMessage = messageEt.getText().toString();
                    if (!TextUtils.isEmpty(sendMessage)) {
                        TalkNews talkNews = new TalkNews();
                        talkNews.setNewsContent(sendMessage);
                        // State 0 shows the spinner in the row. newsType 0 marks the message as
                        // the passenger's own, which gives view type 17.
                        talkNews.setIsSendSuccess(0);/*未发送*/
                        talkNews.setHasSee(true);
                        // This timestamp is also the key that sendInfomation and markSendFail
                        // later pass to querySqlByKey to find this row again.
                        talkNews.setSendTime(System.currentTimeMillis());
                        talkNews.setNewsType(0);
                        talkNews.setIsRead(0);
                        //添加数据库
                        TalkContentDaoUtls.addPassenger(this, talkNews);
                        messageEt.setText("");
                        messageSetAdapter(true);
                        sendInfomation(talkNews);
                    }
                } else {
                    ToastUtils.showToast(this, "該旅遊團信息有誤，請嘗試退出重新進入！");
                }
                break;
            case R.id.call_guide:/*呼导*/
                if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0) {
                    if (singInBean.data.get(0) != null) {
                        try {
                            // An empty phone number only shows a toast. ACTION_DIAL opens the
                            // dialer with the number filled in, and any exception, such as no app
                            // to handle it, shows the unsupported-device toast.
                            if (!TextUtils.isEmpty(singInBean.data.get(0).guidePhone)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + singInBean.data.get(0).guidePhone));
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast(this, "無導遊電話");
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(this, "該設備不支持撥打電話！");
                        }
                    }
                }
                break;
        }
    }

    /**
     * 发送消息
     *
     * @param talkNews
     */
    private void sendInfomation(final TalkNews talkNews) {
        // Posts the message with the passenger as sender and the guide as receiver. type "2" and
        // msgType "1" are sent as fixed values.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("tourId", singInBean.data.get(0).tourId);
        map.put("type", "2");
        map.put("sender", singInBean.data.get(0).passengerId);
        map.put("receiver", singInBean.data.get(0).guideNo);
        map.put("msgType", "1");
        map.put("content", talkNews.getNewsContent());
        RequestDataTool.getInstance(this).requestDataUsePOST("https://chat.example/SendInfomationApi_Lv/SendInfomation", map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String response) {
                LogUtils.setLog("发送消息返回", "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.setLog("发送消息返回", "" + jsonObject.toString());
                    // getString throws JSONException when a field is missing, which lands in the
                    // catch below.
                    String resultcode = jsonObject.getString("resultcode");
                    String reason = jsonObject.getString("reason");
                    // Only "100" counts as success, and only then is data[0].msgId read. Any other
                    // code shows the reason and marks the row failed (2). A missing field throws
                    // JSONException and also marks it failed.
                    if (TextUtils.equals("100", resultcode)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject dataObject = jsonArray.getJSONObject(0);
                        String msgId = dataObject.getString("msgId");
                        // 刷新
                        List<TalkNews> talkNewsQuery = TalkContentDaoUtls.querySqlByKey(TalkActivity.this, talkNews.getSendTime());
                        if (talkNewsQuery.size() > 0) {
                            TalkNews t = talkNewsQuery.get(0);
                            t.setIsSendSuccess(1);
                            t.setNewsId("" + msgId);
                            TalkContentDaoUtls.upDataPassenger(TalkActivity.this, t);
                            //刷新
                            messageSetAdapter(true);
                        }
                    } else {
                        ToastUtils.showToast(TalkActivity.this, "" + reason);
                        markSendFail(talkNews);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    markSendFail(talkNews);
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                // A network failure shows a toast and then marks the row failed.
                ToastUtils.showToast(TalkActivity.this, "消息發送失敗，請檢測網絡!");
                // 发送失败
                markSendFail(talkNews);
            }
        });
    }

    private void markSendFail(TalkNews talkNews) {
        // Finds the row by send time and sets state 2, which makes onBindViewHolder show the
        // send_fail icon. If no row matches, nothing changes and nothing reloads.
        List<TalkNews> talkNewsQuery = TalkContentDaoUtls.querySqlByKey(TalkActivity.this, talkNews.getSendTime());
        if (talkNewsQuery.size() > 0) {
            TalkNews t = talkNewsQuery.get(0);
            t.setIsSendSuccess(2);
            TalkContentDaoUtls.upDataPassenger(TalkActivity.this, t);
            //刷新
            messageSetAdapter(true);
        }
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity. exitThis then also opens MainActivity when its
        // static reference is null and applies the exit animation.
        super.onBackPressed();
        exitThis();
    }

    /**
     * 退出
     */
    private void exitThis() {
        // When MainActivity.mainActivity is null, MainActivity is started so leaving this screen
        // still lands on the main screen.
        if (MainActivity.mainActivity == null) {
            startActivity(new Intent().setClass(this, MainActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }


    /**
     * Holds no data of its own: it reads the static talkNewsList for rows and the static
     * talkActivity as the inflation context.
     */
    static class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.MessageViewHolder> {

        // 视图类型：17 为自己发送（右侧），34 为收到的消息（左侧）
        @Override
        public int getItemViewType(int position) {
            switch (talkNewsList.get(position).getNewsType()) {
                case 0:
                    return 17;
                case 1:
                    return 34;
            }
            // Any newsType other than 0 or 1 falls back to the own-message layout.
            return 17;
        }

        @Override
        public int getItemCount() {
            return talkNewsList.size();
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 17:
                    view = View.inflate(talkActivity, R.layout.item_tack_activity_right, null);
                    break;
                case 34:
                    view = View.inflate(talkActivity, R.layout.item_tack_activity_left, null);
                    break;
                default:
                    // getItemViewType only returns 17 or 34, so this branch is not reached.
                    view = new View(talkActivity);
                    break;
            }
            return new MessageViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 17:
                    // Both ticks are reset first because holders are recycled. State 0 leaves them
                    // hidden, and only the spinner shows.
                    holder.gou2.setVisibility(View.INVISIBLE);
                    holder.gou1.setVisibility(View.INVISIBLE);
                    holder.messageTv.setText(talkNewsList.get(position).getNewsContent());
                    if (talkNewsList.get(position).getIsSendSuccess() == 1) {// 已发送
                        // isRead may be null. The second tick shows only when it is 1, on top of
                        // the first tick shown for state 1.
                        if (talkNewsList.get(position).getIsRead() != null && talkNewsList.get(position).getIsRead() == 1){
                            holder.gou2.setVisibility(View.VISIBLE);
                        }else {
                            holder.gou2.setVisibility(View.INVISIBLE);
                        }
                        holder.gou1.setVisibility(View.VISIBLE);
                        holder.sendFail.setVisibility(View.INVISIBLE);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (talkNewsList.get(position).getIsSendSuccess() == 2) {// 发送失败
                        holder.sendFail.setVisibility(View.VISIBLE);
                        holder.sendFail.setImageResource(R.drawable.send_fail);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.gou2.setVisibility(View.INVISIBLE);
                        holder.gou1.setVisibility(View.INVISIBLE);
                    } else if (talkNewsList.get(position).getIsSendSuccess() == 0) {// 未发送
                        holder.sendFail.setVisibility(View.INVISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 34:
                    holder.messageTv.setText(talkNewsList.get(position).getNewsContent());
                    holder.sendFail.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    break;
            }

            // Own messages are timed by the sendTime millisecond field, while received ones are
            // timed by parsing sendTimeStr. Position 0 compares against 0, so the first row shows
            // a label whenever its time is over a minute past the epoch.
            long timePre = 0;
            if (position == 0) {
                timePre = 0;
            } else {
                switch (talkNewsList.get(position - 1).getNewsType()) {
                    case 0:
                        timePre = talkNewsList.get(position - 1).getSendTime();
                        break;
                    case 1:
                        timePre = DateUtils.stringToLong2(talkNewsList.get(position - 1).getSendTimeStr());
                        break;
                }
            }
            long timeCurrent = 0;
            switch (talkNewsList.get(position).getNewsType()) {
                case 0:
                    timeCurrent = talkNewsList.get(position).getSendTime();
                    break;
                case 1:
                    timeCurrent = DateUtils.stringToLong2(talkNewsList.get(position).getSendTimeStr());
                    break;
            }

            // If the previous row is at 10:00:00 and this one at 10:00:45, the gap of 45,000 ≤
            // 60,000 hides the label. At 10:01:30, the gap of 90,000 shows it.
            if (Math.abs(timeCurrent - timePre) > SPACE_TIME_1) {
                holder.timeTv.setVisibility(View.VISIBLE);
                // The label text always comes from getSendTime, for both message types, even
                // though received rows were compared using sendTimeStr.
                long timeLong = talkNewsList.get(position).getSendTime();
                holder.timeTv.setText(DateUtils.formatLongTime1(timeLong));
            } else {
                holder.timeTv.setVisibility(View.GONE);
            }
        }

        class MessageViewHolder extends RecyclerView.ViewHolder {

            private TextView messageTv, timeTv;
            private ImageView sendFail;
            private ImageView gou2;
            private ImageView gou1;
            private ProgressBar progressBar;

            public MessageViewHolder(View itemView, int style) {
                super(itemView);
                // Both layouts use the same view ids, so one set of lookups serves both types.
                switch (style) {
                    case 17:
                    case 34:
                        messageTv = (TextView) itemView.findViewById(R.id.item_message_tv);
                        timeTv = (TextView) itemView.findViewById(R.id.item_time_tv);
                        sendFail = (ImageView) itemView.findViewById(R.id.send_fail);
                        gou2  = (ImageView) itemView.findViewById(R.id.gou2);/*右边的两个都是对号*/
                        gou1  = (ImageView) itemView.findViewById(R.id.gou1);
                        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                        break;
                }
            }
        }
    }


    /**
     * 设置上一条消息id
     *
     * @param context
     * @param msgId
     */
    public static void setLastMsgId(Context context, String msgId) {
        // apply writes in the background, so the call returns before the value is on disk.
        SharedPreferences getSharedPreferences = context.getSharedPreferences(TALK_CONTENT_SHAREDPREFERENCES, MODE_PRIVATE);
        getSharedPreferences.edit().putString(LastMsgId, msgId).apply();
    }

    /**
     * 获取上一条消息id
     *
     * @param context
     * @return
     */
    public static String getLastMsgId(Context context) {
        SharedPreferences getSharedPreferences = context.getSharedPreferences(TALK_CONTENT_SHAREDPREFERENCES, MODE_PRIVATE);
        // Returns "0" when no id has been stored yet.
        return getSharedPreferences.getString(LastMsgId, "0");
    }

}
