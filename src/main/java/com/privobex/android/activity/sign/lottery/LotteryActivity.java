/*
 * Shows a user's lottery status for one activity and keeps it current. It reads the activity id
 * and phone from stored sign-in data, fetches the activity's background images, and then polls the
 * status endpoint through a Handler message loop, faster while the state is 1, 2 or 8. Each
 * response passes through setLotteryStatus, which records the previous and new state and hands off
 * to showLotteryAwardsDialog. A state change closes any open dialog, then state 1 shows a rolling
 * list of masked numbers, state 2 shows the award panel without details, and state 8 shows it with
 * the winner's details and a confirm button. Pull-to-refresh runs the same request on demand,
 * failed requests fall back to a built-in response with state -2, and clearing lotteryActivity in
 * onDestroy stops the polling, the rolling thread and any late dialog.
 */
package com.privobex.android.activity.sign.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.bean.LotteryBean;
import com.privobex.android.bean.LotteryContextBean;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LotteryActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private static final String bg_max_720 = "";

    private static final String bg_max_300 = "";

    private static final String TAG="LotteryActivity";

    /**
     * Cached animation built lazily by getGiftAnimation.
     */
    private RotateAnimation animation;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The rolling-numbers dialog for state 1. Nulling it on dismissal ends the chain of rolling
     * threads and stops their pending UI updates, because both check it.
     */
    private AlertDialog lotteryIngDialog;

    /**
     * Height of the last measured rolling dialog layout. A new dialog reads it before its own
     * layout pass, so it holds the previous dialog's value (0 the first time) until the global
     * layout listener updates it.
     */
    private int lotteryIngDialogHeight;

    private TextView lottery_status_tv,sure_award,dialog_award_name_title,
            dialog_award_name,dialog_award_phone,dialog_lottery_ing_tv;

    private LinearLayout dialog_award_layout;

    private RelativeLayout lottery_award_layout;

    private ImageView iv_bg,dialog_award_bg1;

    /**
     * Points to this activity while it is alive and is null after onDestroy or a failed
     * setContentView. Every UI-touching path checks it so that late network callbacks and threads
     * do nothing.
     */
    private LotteryActivity lotteryActivity;

    /**
     * Activity content holding the image addresses for the page background, the rolling dialog and
     * the award panels; stays null if its request fails, in which case those images are skipped.
     */
    private LotteryContextBean beanLotteryContext;

    /**
     * The latest status response applied; its first data entry drives the text, the state and the
     * number of rolling rows.
     */
    private LotteryBean loteryBean;

    private Thread lotteryIngThread;

    /**
     * Pause in milliseconds at the start of each rolling cycle.
     */
    private static final int LOTTERY_TIME=50;

    /**
     * Pause in milliseconds before each row update in a rolling cycle; with 5 rows a cycle takes
     * about 50 + 5*5 = 75 ms.
     */
    private static final int LOTTERY_TIME_ZI=5;

    /**
     * Poll delay in milliseconds for states other than 1, 2 and 8, including -1 and the fallback
     * -2.
     */
    private static final int REFRESH_TIME_NORMAL =5000;

    /**
     * Poll delay in milliseconds while the state is 1, 2 or 8, and the retry delay while a
     * pull-to-refresh is running.
     */
    private static final int REFRESH_TIME_QUICK=1000;

    private String xx="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1484575111359&di=f6bc06f7afc9d4f80219f7e5ce96b543&imgtype=0&src=http%3A%2F%2Fh.hiphotos.baidu.com%2Fzhidao%2Fpic%2Fitem%2Fd439b6003af33a87aee02645c55c10385243b5db.jpg";

    /**
     * State from the newest applied response; -1 before any response and for any state
     * setLotteryStatus does not list.
     */
    private int currentState = -1;

    /**
     * State before the newest response; comparing it with currentState decides whether dialogs and
     * panels are rebuilt or only their text is updated.
     */
    private int oldState = -1;

    /**
     * Rotating offset into phone for the rolling rows; it grows by 1 to 3 each cycle and wraps
     * modulo the array length.
     */
    private int index=0;

    /**
     * Created on the main thread, so the poll ticks run requestSingAfterData on the UI thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message 17 is the only poll tick; requestSingAfterData reschedules it after
                // every request.
                case 17:
                    requestSingAfterData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counts poll ticks taken while the activity is alive.
     */
    private int singIndex=0;

    /**
     * Empty until setData finds sign-in data, in which case requests go out with empty values.
     */
    private String activityId="",touristTel="";

    /**
     * Masked display strings cycled through the rolling rows. Rows are capped at 20, so the direct
     * phone[i] lookups stay inside its 30 entries.
     */
    private String[] phone={"98***568",
            "93***123",
            "64***345",
            "150***1030",
            "66***784",
            "61***784",
            "95***123",
            "96***354",
            "64***856",
            "94***856",
            "67***573",
            "94***933",
            "66***128",
            "90***834",
            "65***654",
            "67***851",
            "97***756",
            "91***921",
            "63***362",
            "94***103",
            "67***694",
            "135***5864",
            "97***657",
            "98***834",
            "97***529",
            "63***724",
            "91***379",
            "93***857",
            "68***483",
            "90***354"
    };

    /**
     * Built-in response used when a status request fails: one entry with state -2, winningNumber 1
     * and the same notice text the refresh failure dialog shows after the phone number.
     */
    private String statusNetErrorXXXX="{\n" +
            "    \"resultcode\": 100,\n" +
            "    \"reason\": \"success\",\n" +
            "    \"data\": [\n" +
            "        {\n" +
            "            \"state\": \"-2\",\n" +
            "            \"message\": \"網絡未能連線，請看大屏幕核對中獎名單。\",\n" +
            "            \"winningNumber\": \"1\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Sets the content view first; if inflation throws, the activity closes with the slide-out
     * transition, and the null lotteryActivity skips all further setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        lotteryActivity=this;
        try {
            setContentView(R.layout.activity_lottery);
        } catch (Exception e) {
            e.printStackTrace();
            lotteryActivity=null;
            finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
        if (lotteryActivity!=null){
            // Keeps the screen on so the draw can be watched without the display sleeping.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // setData must run before the content request because that request and every later
            // poll send activityId and touristTel.
            setData();
            initView();
            requestGetLotteryContent();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing lotteryActivity here is what ends the poll loop: the next tick finds it null
        // and removes pending messages.
        super.onDestroy();
        lotteryActivity =null;
        if (lotteryIngDialog != null) {
            lotteryIngDialog.dismiss();
            lotteryIngDialog = null;
        }
    }

    /**
     * Binds the views and sizes the status and award layouts from the screen width and height
     * reported by StaticUtils.
     */
    private void initView() {
        iv_bg= (ImageView) findViewById(R.id.iv_bg);
        RelativeLayout lottery_status_layout= (RelativeLayout) findViewById(R.id.lottery_status_layout);
        lottery_status_tv= (TextView) findViewById(R.id.lottery_status_tv);
        float width= StaticUtils.sysWidth;
        // The header image is taken as 1114/1000 of the screen width; a 1080 px wide screen gives
        // 1203.12 px.
        float lottery_status_img_height=width*1114/1000;
        float lottery_status_layout_width=StaticUtils.sysWidth- StaticUtils.dp2px(this,40);
        // The status panel gets the screen height left after the status bar, the header image and
        // its 40dp of vertical margins, matching the 20dp margins set below.
        float lottery_status_layout_height=StaticUtils.sysHeight-StaticUtils.getStatusBarHeight(this)- lottery_status_img_height- StaticUtils.dp2px(this,40);
        RelativeLayout.LayoutParams lottery_status_layout_Params = new RelativeLayout.LayoutParams((int) lottery_status_layout_width,(int) lottery_status_layout_height);
        lottery_status_layout_Params.setMargins(StaticUtils.dp2px(this,20), StaticUtils.dp2px(this,20), StaticUtils.dp2px(this,20), StaticUtils.dp2px(this,20));
        lottery_status_layout.setLayoutParams(lottery_status_layout_Params);
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        initSwipeRefreshLayout();
        lottery_award_layout= (RelativeLayout) findViewById(R.id.lottery_award_layout);
        lottery_award_layout.setOnClickListener(this);
        dialog_award_bg1= (ImageView) findViewById(R.id.dialog_award_bg1);
        RelativeLayout award_bg_layout= (RelativeLayout) findViewById(R.id.award_bg_layout);
        float w=StaticUtils.sysWidth-StaticUtils.dp2px(this,40);
        // Keeps the award background at a 598:538 aspect ratio; a 1000 px width gives 899.66, cast
        // to 899 px.
        float h=w*538/598;
        RelativeLayout.LayoutParams awardParams = new RelativeLayout.LayoutParams((int) w,(int) h);
        awardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        award_bg_layout.setLayoutParams(awardParams);

        dialog_award_name = (TextView) findViewById(R.id.dialog_award_name);
        dialog_award_phone = (TextView) findViewById(R.id.dialog_award_phone);
        dialog_award_layout= (LinearLayout) findViewById(R.id.dialog_award_layout);
        dialog_award_name_title = (TextView) findViewById(R.id.dialog_award_name_title);
        sure_award = (TextView) findViewById(R.id.sure_award);
        sure_award.setOnClickListener(this);
        // The confirm button is as wide as the award background, 60dp tall, and placed below it
        // and centred.
        RelativeLayout.LayoutParams awardPhoneParams_sure_award = new RelativeLayout.LayoutParams((int) w,StaticUtils.dp2px(this,60));
        awardPhoneParams_sure_award.addRule(RelativeLayout.BELOW,R.id.award_bg_layout);
        awardPhoneParams_sure_award.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sure_award.setLayoutParams(awardPhoneParams_sure_award);



        startGiftAnimation();
    }

    private void startGiftAnimation() {
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled. The award layout also registers this listener, but
        // its taps fall to the default branch.
        switch (view.getId()){
            case R.id.sure_award:
                // The progress dialog can be closed with back but not by touching outside; both
                // callbacks dismiss it.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading),false);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                Map<String,String> map=new HashMap<>();
                map.put("phone",touristTel);
                map.put("activityId",activityId);

                // Sends the phone and activity id to record that the prize is claimed; the reply
                // is only logged and changes no state.
                RequestDataTool.getInstance(this).requestDataUsePOST("https://api.lottery-host.example/LotteryPeopleApi/PostWinning", map, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String str) {
                        progressDialog.dismiss();
                        LogUtils.setTag(TAG,"確認領獎返回:"+str);
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String str) {
                        progressDialog.dismiss();
                        LogUtils.setTag(TAG,"確認領獎返回：網絡錯誤");
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same slide transition used when setContentView fails in onCreate.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);

    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these three ARGB colours.
        swipeRefreshLayout.setColorSchemeColors(0xff4ba146, 0xffff0000, 0xffffff00);

    }
    @Override
    public void onRefresh() {
        refreshLotteryStatus(false);
    }

    /**
     * Fetches the status once outside the poll loop. With isClick true the request is skipped
     * while a refresh is already showing; with false it always runs.
     */
    private void refreshLotteryStatus(boolean isClick) {


        if (!isClick||!swipeRefreshLayout.isRefreshing()) {
            startGiftAnimation();
            Map<String,String> map=new HashMap<>();
            map.put("_api","1");
            map.put("platform","app");
            map.put("phone",touristTel);
            map.put("activityId",activityId);
            RequestDataTool.getInstance(this).requestDataUseGet("https://api.lottery-host.example/LotteryPeopleApi/GetTouristStatus", map, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String str) {
                    Gson gson=new Gson();
                    LotteryBean bean = null;
                    try {
                        bean=gson.fromJson(str,LotteryBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Applies a response only when it has at least one non-null entry, so a
                    // malformed or empty reply leaves the current screen as it is.
                    if (bean!=null&&bean.data!=null&&bean.data.size()>0&&bean.data.get(0)!=null){
                        loteryBean=null;
                        loteryBean=bean;
                        setLotteryStatus();
                        // After applying, any state other than 1, 2 or 8 is also reported in a
                        // dialog with the server's message.
                        switch (loteryBean.data.get(0).getState()){
                            case 1:
                            case 2:
                            case 8:
                                break;
                            default:
                                showErrorDialog(loteryBean.data.get(0).message);
                                break;
                        }

                    }
                    // Stopping the spinner is wrapped in try so a failure there cannot escape the
                    // callback.
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String str) {
                    // On failure the user sees the phone number with the fallback notice, and the
                    // screen is then driven by the built-in state -2 response.
                    showErrorDialog(touristTel+"\r\n網絡未能連線，請看大屏幕核對中獎名單。");
                    Gson gson=new Gson();
                    LotteryBean bean = null;
                    try {
                        bean=gson.fromJson(statusNetErrorXXXX,LotteryBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean!=null&&bean.data!=null){
                        loteryBean=null;
                        loteryBean=bean;
                        setLotteryStatus();
                    }
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 设置抽奖状态
     */
    private void setLotteryStatus() {
        // Only the first data entry is used; an empty list leaves the text and both states
        // unchanged.
        if (loteryBean!=null&&loteryBean.data!=null&&loteryBean.data.size()>=1&&loteryBean.data.get(0)!=null){
            lottery_status_tv.setText(loteryBean.data.get(0).message);

            // Shifts the state history before reading the new state, so showLotteryAwardsDialog
            // can detect a change.
            oldState=currentState;
            currentState=loteryBean.data.get(0).getState();
            switch (loteryBean.data.get(0).getState()){
                // States 81, 0 and 9 only get the close-on-change behaviour, because
                // showLotteryAwardsDialog builds views just for 1, 2 and 8.
                case 81:
                case 0:
                case 1:
                case 2:
                case 8:
                case 9:
                    showLotteryAwardsDialog();
                    break;

                case -2:
                    showLotteryAwardsDialog();
                    // For -2 the status text is replaced with the phone number followed by the
                    // message, after any dialog has been closed.
                    lottery_status_tv.setText(touristTel+"\r\n"+loteryBean.data.get(0).message);
                    break;
                default:
                    // Unlisted states are always treated as a change. If the state moves from 1 to
                    // 5, oldState becomes 5 and currentState -1, and if 5 arrives again, oldState
                    // is 5 and currentState -1 again, so the close-and-hide step runs every time.
                    oldState=currentState;
                    currentState=-1;
                    showLotteryAwardsDialog();
                    break;
            }

        }
    }

    /**
     * Builds the rolling-numbers dialog once per entry into state 1; while the state stays 1,
     * later polls only refresh its message text.
     */
    private void showLotteryIngDialog() {
        if (lotteryActivity!=null){
            if (oldState!=currentState){
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HoloDialog);
                View lotteryIngView = View.inflate(this, R.layout.dialog_lottery_ing, null);
                LinearLayout lottery_ing_layout = (LinearLayout) lotteryIngView.findViewById(R.id.lottery_ing_layout);
                lottery_ing_layout.setMinimumHeight(StaticUtils.dp2px(this, 300));
                dialog_lottery_ing_tv = (TextView) lotteryIngView.findViewById(R.id.dialog_lottery_ing_tv);
                dialog_lottery_ing_tv.setText(loteryBean.data.get(0).message);
                RelativeLayout lottery_award_phone_layout = (RelativeLayout) lotteryIngView.findViewById(R.id.lottery_award_phone_layout);
                LinearLayout phone_layout = (LinearLayout) lotteryIngView.findViewById(R.id.phone_layout);
                lottery_award_phone_layout.setMinimumHeight(lotteryIngDialogHeight - StaticUtils.dp2px(this, 120));
                ImageView bg_ing= (ImageView) lotteryIngView.findViewById(R.id.bg_ing);

                if (beanLotteryContext!=null&&beanLotteryContext.data!=null
                        &&beanLotteryContext.data.size()>0&&!TextUtils.isEmpty(beanLotteryContext.data.get(0).back1)){
                    // The log line and the listener below only trace the background load; both
                    // callbacks return false so Glide still handles the result itself.
                    LogUtils.setLog(TAG,"图片好了55555:"+beanLotteryContext.data.get(0).back1);

                            Glide.with(this)
                                .load(  beanLotteryContext.data.get(0).back1 )
                                .thumbnail(0.1f)
                                .centerCrop()
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        LogUtils.setLog(TAG,"图片好了55555,坏了 onException():"+e.toString());

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        LogUtils.setLog(TAG,"图片好了55555,好了了 onResourceReady():"+beanLotteryContext.data.get(0).back1);

                                        return false;
                                    }
                                })
                                .into(bg_ing);
                }

                final ScrollView lottery_ing_scroll_view = (ScrollView) lotteryIngView.findViewById(R.id.lottery_ing_scroll_view);
                // The real height of the dialog layout is known only after layout, so the listener
                // removes itself on the first pass, stores the height and sizes the scroll view
                // and phone area to that height minus 120dp.
                ViewTreeObserver vto = lottery_ing_layout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        lottery_ing_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        lotteryIngDialogHeight = lottery_ing_layout.getHeight();
                        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lotteryIngDialogHeight - StaticUtils.dp2px(LotteryActivity.this, 120));
                        scrollParams.setMargins(StaticUtils.dp2px(LotteryActivity.this, 30), StaticUtils.dp2px(LotteryActivity.this, 10), StaticUtils.dp2px(LotteryActivity.this, 30), StaticUtils.dp2px(LotteryActivity.this, 40));
                        lottery_ing_scroll_view.setLayoutParams(scrollParams);
                        lottery_award_phone_layout.setMinimumHeight(lotteryIngDialogHeight - StaticUtils.dp2px(LotteryActivity.this, 120));
                    }
                });

                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.setMargins(0, StaticUtils.dp2px(this, 15), 0, StaticUtils.dp2px(this, 15));
                tvParams.gravity = Gravity.CENTER;
                // Row count comes from winningNumber clamped to 0..20; a value of 35 gives 20 rows
                // and a value of 0 or less gives none.
                phone_layout.removeAllViews();
                int cout = loteryBean.data.get(0).getWinningNumber();
                if (cout < 1) {
                    cout = 0;
                } else if (loteryBean.data.get(0).getWinningNumber() > 20) {
                    cout = 20;
                }
                TextView tv;
                for (int i = 0; i < cout; i++) {
                    tv = new TextView(LotteryActivity.this);
                    tv.setText(phone[i]);
                    tv.setTextSize(25);
                    tv.setTextColor(0xff000000);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(tvParams);
                    phone_layout.addView(tv);
                }
                RelativeLayout.LayoutParams phone_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                phone_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                phone_layout.setLayoutParams(phone_layoutParams);

                builder.setCancelable(true);
                builder.setView(lotteryIngView);

                // Cancelling the dialog, such as with back, closes the whole activity with a fade.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                lotteryIngDialog = builder.create();
                lotteryIngDialog.setCanceledOnTouchOutside(false);
                lotteryIngDialog.show();
                // Attributes are changed after show so the window exists; the dialog spans the
                // full width and two thirds of the screen height.
                WindowManager.LayoutParams params = lotteryIngDialog.getWindow().getAttributes();
                params.width = StaticUtils.sysWidth;
                params.height = StaticUtils.sysHeight * 2 / 3;
                lotteryIngDialog.getWindow().setAttributes(params);

                for (int i=0;i<phone_layout.getChildCount();i++){
                    ((TextView) phone_layout.getChildAt(i)).setText(phone[i]);
                }
                // Starts the rolling updates; with zero rows the thread's loop never reaches its
                // last row, so no further thread is started.
                setLotteryIngThread(phone_layout);
            }else {
                // Same state as before, so only the message on the existing dialog changes.
                if (dialog_lottery_ing_tv!=null){
                    dialog_lottery_ing_tv.setText(loteryBean.data.get(0).message);
                }
            }
        }
    }

    /**
     * Runs one rolling cycle on a background thread: after 50 ms, each row in turn waits 5 ms and
     * is set on the UI thread to phone[(row + index) % 30]. After the last row, index moves on and
     * a new cycle starts, until the activity or dialog is gone.
     */
    private void setLotteryIngThread(final LinearLayout phone_layout) {
        if (lotteryActivity!=null&&lotteryIngDialog!=null){
            lotteryIngThread=new Thread(){
                @Override
                public void run() {
                    SystemClock.sleep(LOTTERY_TIME);
                    for (int i=0;i<phone_layout.getChildCount();i++){
                        final int pos=i;
                        SystemClock.sleep(LOTTERY_TIME_ZI);
                        LotteryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The UI update is skipped when the activity was destroyed or the
                                // dialog closed during the sleep, since its views may no longer be
                                // shown.
                                if (lotteryActivity!=null&&lotteryIngDialog!=null) {
                                    String str=phone[(pos+index)%phone.length];
                                    ((TextView) phone_layout.getChildAt(pos)).setText(str);
                                }
                            }
                        });

                        int childCount = phone_layout.getChildCount();
                        if (pos==childCount-1){
                            // Adds 1, 2 or 3, because 3*random() lies in [0, 3). From index 29
                            // plus 2 the sum is 31, which wraps to 1.
                            index+=(int)(3*Math.random()+1);
                            if (index>=phone.length){
                                index=index%phone.length;
                            }
                            // Starts the next cycle as a new thread; the liveness and dialog check
                            // at its start is what ends the chain.
                            setLotteryIngThread(phone_layout);
                        }
                    }
                }
            };
            lotteryIngThread.start();
        }
    }

    /**
     * 状态更换。显示中奖信息
     */
    private void showLotteryAwardsDialog() {
        // On any state change, the rolling dialog is closed and the award panel hidden before the
        // new state's view is built; in state 1 this closure makes way for showLotteryIngDialog to
        // build a fresh one.
        if (lotteryActivity!=null) {
            if (oldState != currentState) {
                if (lotteryIngDialog != null) {
                    lotteryIngDialog.dismiss();
                    lotteryIngDialog = null;
                }
                lottery_award_layout.setVisibility(View.GONE);
            }
            switch (currentState) {
                case 1:
                    showLotteryIngDialog();
                    break;
                case 2:


                    // State 2 shows the award panel with the winner details and confirm button
                    // hidden and the name and phone cleared, and loads the second award background
                    // when one was given.
                    if (oldState != currentState) {
                        dialog_award_layout.setVisibility(View.INVISIBLE);
                        sure_award.setVisibility(View.INVISIBLE);
                        lottery_award_layout.setVisibility(View.VISIBLE);
                        dialog_award_name.setText("");
                        dialog_award_phone.setText("");
                        if (beanLotteryContext!=null&&beanLotteryContext.data!=null
                                &&beanLotteryContext.data.size()>0&&!TextUtils.isEmpty(beanLotteryContext.data.get(0).back2)){
                                Glide.with(this)
                                        .load(""+ beanLotteryContext.data.get(0).back2)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .thumbnail(0.1f)
                                        .centerCrop()
                                        .into(dialog_award_bg1);
                        }
                    }
                    break;
                case 8:
                    // State 8 reveals the details and the confirm button, loads the third
                    // background, and fills the name from the status message and the phone from
                    // the sign-in data.
                    if (oldState != currentState) {
                        dialog_award_layout.setVisibility(View.VISIBLE);
                        sure_award.setVisibility(View.VISIBLE);
                        lottery_award_layout.setVisibility(View.VISIBLE);

                        if (beanLotteryContext!=null&&beanLotteryContext.data!=null
                                &&beanLotteryContext.data.size()>0&&!TextUtils.isEmpty(beanLotteryContext.data.get(0).back3)){
                            Glide.with(this)
                                    .load(""+ beanLotteryContext.data.get(0).back3)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .thumbnail(0.1f)
                                    .centerCrop()
                                    .into(dialog_award_bg1);
                        }

                      dialog_award_name.setText(loteryBean.data.get(0).message);
                       dialog_award_phone.setText(touristTel);
                    }
                    break;
                default:

                    break;

            }
        }

    }

    /**
     * Shows a plain message dialog that can be closed with its button or back but not by touching
     * outside.
     */
    private void showErrorDialog(String msg) {
        if (lotteryActivity!=null){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog aler=builder.create();
            aler.setCanceledOnTouchOutside(false);
            aler.show();
        }
    }

    /**
     * One poll tick: requests the status, applies it and schedules the next tick 1 s later in
     * states 1, 2 and 8, or 5 s later otherwise. The chain runs only through these callbacks, so
     * every path reschedules except the destroyed-activity path.
     */
    private void requestSingAfterData() {
        if (lotteryActivity!=null) {
            singIndex++;
            // While a pull-to-refresh is in progress, nothing is requested here and the poll is
            // tried again shortly.
            if (!swipeRefreshLayout.isRefreshing()) {
                Map<String, String> map = new HashMap<>();
                map.put("_api", "1");
                map.put("platform", "app");
                map.put("phone", touristTel);
                map.put("activityId", activityId);
                RequestDataTool.getInstance(this).requestDataUseGet("https://api.lottery-host.example/LotteryPeopleApi/GetTouristStatus", map, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String str) {
                        Gson gson = new Gson();
                        LotteryBean bean = null;
                        try {
                            bean = gson.fromJson(str, LotteryBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike a pull-to-refresh, an empty data list is still handed on;
                        // setLotteryStatus then ignores it and the old state sets the delay.
                        if (bean != null && bean.data != null) {
                            loteryBean = null;
                            loteryBean = bean;
                            setLotteryStatus();
                        }

                        Message message = mHandler.obtainMessage();
                        message.what = 17;
                        switch (currentState) {
                            case 1:
                            case 2:
                            case 8:
                                mHandler.sendMessageDelayed(message, REFRESH_TIME_QUICK);
                                break;
                            default:
                                mHandler.sendMessageDelayed(message, REFRESH_TIME_NORMAL);
                                break;
                        }

                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String str) {
                        Gson gson = new Gson();
                        LotteryBean bean = null;
                        // A failed poll applies the built-in state -2 response, so retries after a
                        // network error use the 5 s delay.
                        try {
                            bean = gson.fromJson(statusNetErrorXXXX, LotteryBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bean != null && bean.data != null) {
                            loteryBean = null;
                            loteryBean = bean;
                            setLotteryStatus();
                        }


                        Message message = mHandler.obtainMessage();
                        message.what = 17;
                        switch (currentState) {
                            case 1:
                            case 2:
                            case 8:
                                mHandler.sendMessageDelayed(message, REFRESH_TIME_QUICK);
                                break;
                            default:
                                mHandler.sendMessageDelayed(message, REFRESH_TIME_NORMAL);
                                break;
                        }

                    }
                });
            } else {
                mHandler.sendEmptyMessageDelayed(17, REFRESH_TIME_QUICK);
            }
        }else {
            // Once the activity is gone, pending ticks are removed so the loop ends.
            if (mHandler!=null){
                mHandler.removeMessages(17);
            }
        }
    }

    /**
     * Reads the stored sign-in JSON from SingActivity and takes the activity id and phone from its
     * first entry; on a parse error or empty data both stay empty.
     */
    private void setData() {
        String pushCardData = SingActivity.getPushCardData(this);
        Gson gson=new Gson();
        SingInBean singInBean = null;
        try {
            singInBean=gson.fromJson(pushCardData,SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (singInBean!=null&&singInBean.data!=null&&singInBean.data.size()>0){
            activityId=singInBean.data.get(0).activityId;
            touristTel=singInBean.data.get(0).touristTel;
        }
    }


    /**
     * Loads the activity content and then starts polling whether or not the request succeeds, so
     * the status screen never waits on it.
     */
    private void requestGetLotteryContent() {
        Map<String,String> map=new HashMap<>();
        map.put("_api","1");
        map.put("activityId",activityId);
        RequestDataTool.getInstance(LotteryActivity.this).requestDataUseGet("https://api.lottery-host.example/ActivityApi/GetLotteryContent", map,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String str) {
                        LogUtils.setTag(TAG,"獲取活動說明:"+str);
                        beanLotteryContext=null;
                        Gson gson=new Gson();
                        try {
                            beanLotteryContext=gson.fromJson(str,LotteryContextBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The page background is loaded only when the first entry has a non-empty
                        // backimg; the other images come from the same entry later.
                        if (beanLotteryContext!=null&&beanLotteryContext.data!=null
                                &&beanLotteryContext.data.size()>0&&!TextUtils.isEmpty(beanLotteryContext.data.get(0).backimg)){
                            Glide.with(LotteryActivity.this)
                                    .load(""+beanLotteryContext.data.get(0).backimg)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .thumbnail(0.1f)
                                    .centerCrop()
                                    .into(iv_bg);
                        }
                        requestSingAfterData();
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String str) {
                        requestSingAfterData();
                    }
                });
    }

    /**
     * Builds once and reuses a swing of -25 to 25 degrees around the view's centre, 200 ms per
     * pass with overshoot, reversing and repeating 10 times.
     */
    private RotateAnimation getGiftAnimation() {
        if (animation == null) {
            animation = new RotateAnimation(-25f, 25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(200);
            animation.setRepeatCount(10);
            animation.setFillAfter(false);
            animation.setRepeatMode(Animation.REVERSE);
        }
        return animation;
    }

}
