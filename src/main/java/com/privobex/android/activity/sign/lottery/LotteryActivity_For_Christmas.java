/*
 * Shows the sign-in user's lottery state for one activity and keeps it current until the activity
 * is destroyed. onCreate reads the activityId and touristTel pair saved at sign-in, loads the HTML
 * description, and starts a polling loop: mHandler message 17 calls requestSingAfterData, and each
 * reply queues the next poll. Every reply, and every swipe or tap refresh, is parsed into
 * loteryBean and passed through setLotteryStatus, which shifts currentState into oldState.
 * showLotteryAwardsDialog then picks the view for the new state: state 1 opens a rolling dialog
 * driven by a chain of worker threads, 2 shows the not-won panel, and 8 shows the won panel. When
 * a request fails, the built-in JSON with state -2 is used instead of a reply.
 */
package com.privobex.android.activity.sign.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LotteryActivity_For_Christmas extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Self-reference that is cleared when layout inflation fails or in onDestroy; every dialog,
     * poll and worker thread checks it for null before touching the UI.
     */
    private LotteryActivity_For_Christmas lotteryActivity;
    private static final String TAG = "LotteryActivity";
    /**
     * State from the latest reply, or -1 before any reply or after an unrecognised state; compared
     * with oldState to tell a change from a repeat.
     */
    private int currentState;
    /**
     * State before the latest reply; equal to currentState when the server repeats itself, so
     * dialogs are rebuilt only on a change.
     */
    private int oldState;
    private LotteryBean loteryBean;
    private TextView dialog_lottery_ing_tv;
    private TextView lottery_des_tv;
    private TextView lottery_status_tv;
    private RotateAnimation animation;
    private ImageView gift;
    private RelativeLayout lottery_award_layout;
    private ImageView dialog_award_bg;
    private TextView dialog_award_name;
    private TextView dialog_award_phone;
    private AlertDialog lotteryIngDialog;
    /**
     * Poll delays in milliseconds: the quick one is used while the state is 1, 2 or 8, the normal
     * one otherwise.
     */
    private static final int REFRESH_TIME_NORMAL = 5000;
    private static final int REFRESH_TIME_QUICK = 1000;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Thread lotteryIngThread;
    private static final int LOTTERY_TIME = 50;  //每輪滾動開始前的等待時間
    private static final int LOTTERY_TIME_ZI = 5;  //每個號碼之間的等待時間
    /**
     * Rotating offset into phone for the rolling dialog, kept in 0 to phone.length-1 and advanced
     * by 1 to 3 after each full pass over the rows.
     */
    private int index;
    /**
     * Poll counter used only to number the log lines.
     */
    private int singIndex = 0;
    private String activityId = "";
    private String touristTel = "";
    /**
     * Strings that the rolling dialog cycles through its rows; it shows at most 20 rows, so the
     * first 20 entries seed them.
     */
    private String[] phone = {"98***568", "93***123", "64***345", "150***1030", "66***784", "61***784", "95***123",
            "96***354", "64***856", "94***856", "67***573", "94***933", "66***128", "90***834", "65***654",
            "67***851", "97***756", "91***921", "63***362", "94***103", "67***694", "135***5864", "97***657",
            "98***834", "97***529", "63***724", "91***379", "93***857", "68***483", "90***354"};

    /**
     * Measured height of the rolling dialog's content, set once by its layout listener.
     */
    private int lotteryIngDialogHeight;
    /**
     * Fallback reply, parsed when a status request fails, so that setLotteryStatus takes the state
     * -2 branch and shows the network message.
     */
    private String statusNetErrorXXXX = "{\n" +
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        lotteryActivity = this;
        // -1 on both states means the first real state always counts as a change.
        currentState = -1;
        oldState = -1;
        index = 0;
        // If inflation throws, the activity finishes at once and the null self-reference skips the
        // setup below.
        try {
            setContentView(R.layout.activity_lottery_for_christmas);
        } catch (Exception e) {
            e.printStackTrace();
            lotteryActivity = null;
            finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
        if (lotteryActivity != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // setData must run before the two requests, because they send activityId and
            // touristTel; initView must run before them too, because their callbacks write to its
            // views.
            setData();
            initView();
            requestGetLotteryContent();
            // Starts the poll loop; each reply schedules the next one through mHandler.
            requestSingAfterData();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the self-reference stops the poll loop at its next message and ends the
        // worker-thread chain, which checks it before each update and each restart.
        lotteryActivity = null;
        if (lotteryIngDialog != null) {
            lotteryIngDialog.dismiss();
            lotteryIngDialog = null;
        }
    }

    private void initView() {
        findViewById(R.id.lottery_refresh_layout).setOnClickListener(this);
        LinearLayout lottery_context_layout = findViewById(R.id.lottery_context_layout);
        RelativeLayout lottery_status_layout = findViewById(R.id.lottery_status_layout);
        lottery_status_tv = findViewById(R.id.lottery_status_tv);
        lottery_des_tv = findViewById(R.id.lottery_des_tv);
        ImageView view = findViewById(R.id.iv_bg);
        ImageView left_bg = findViewById(R.id.left_bg);
        gift = findViewById(R.id.gift);
        // Scales the bottom background to the screen width at a 1000:1114 aspect; a 1080 px width
        // gives (int)(1114*1080/1000) = 1203 px of height.
        float width = (float) StaticUtils.sysWidth;
        float height = (float) 1114 * width / 1000;
        RelativeLayout.LayoutParams leftBgParams = new RelativeLayout.LayoutParams(StaticUtils.sysWidth, (int) height);
        leftBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        left_bg.setLayoutParams(leftBgParams);

        // The content block takes 474/629 of the width and 654/700 of the background height; at
        // 1080 px wide that is about 813 by 1124 px, pinned bottom-right.
        float lottery_context_layout_width = (float) 474 * width / 629;
        float lottery_context_layout_height = (float) 654 * height / 700;
        RelativeLayout.LayoutParams lotteryContextLayoutParams = new RelativeLayout.LayoutParams((int) lottery_context_layout_width, (int) lottery_context_layout_height);
        lotteryContextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lotteryContextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lottery_context_layout.setLayoutParams(lotteryContextLayoutParams);

        // The status box fills what the background leaves: screen height minus status bar,
        // background height and 40dp, with 20dp margins on every side.
        float lottery_status_layout_width = StaticUtils.sysWidth - StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 40);
        float lottery_status_layout_height = StaticUtils.sysHeight - StaticUtils.getStatusBarHeight(LotteryActivity_For_Christmas.this) - height - StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 40);
        RelativeLayout.LayoutParams lottery_status_layout_Params = new RelativeLayout.LayoutParams((int) lottery_status_layout_width, (int) lottery_status_layout_height);
        lottery_status_layout_Params.setMargins(StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 20), StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 20), StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 20), StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 20));
        lottery_status_layout.setLayoutParams(lottery_status_layout_Params);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        initSwipeRefreshLayout();
        lottery_award_layout = findViewById(R.id.lottery_award_layout);
        lottery_award_layout.setOnClickListener(this);
        dialog_award_bg = findViewById(R.id.dialog_award_bg);
        RelativeLayout award_bg_layout = findViewById(R.id.award_bg_layout);
        // Award card is screen width minus 40dp at a 598:538 aspect; its name and phone text are
        // then placed by fractions of that height h measured in 54ths.
        float w = StaticUtils.sysWidth - StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 40);
        float h = (float) 538 * w / 598;
        RelativeLayout.LayoutParams awardParams = new RelativeLayout.LayoutParams((int) w, (int) h);
        awardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        award_bg_layout.setLayoutParams(awardParams);
        dialog_award_name = findViewById(R.id.dialog_award_name);
        dialog_award_phone = findViewById(R.id.dialog_award_phone);

        // Name starts 22/54 of the way down the card.
        float margTop = 22.0f * h / 54;
        RelativeLayout.LayoutParams awardNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        awardNameParams.setMargins(0, (int) margTop, 0, 0);
        dialog_award_name.setLayoutParams(awardNameParams);

        // Phone line is 8/54 of the card high and sits 6/54 above its bottom edge.
        float awardPhoneHeight = 8.0f * h / 54;
        float awardPhoneMargbottom = 6.0f * h / 54;
        RelativeLayout.LayoutParams awardPhoneParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (awardPhoneHeight));
        awardPhoneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        awardPhoneParams.setMargins(0, 0, 0, (int) (awardPhoneMargbottom));
        dialog_award_phone.setLayoutParams(awardPhoneParams);
        startGiftAnimation();

    }

    /**
     * Clearing first restarts the swing from the beginning even if the previous one is still
     * running.
     */
    private void startGiftAnimation() {
        gift.clearAnimation();
        gift.startAnimation(getGiftAnimation());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the refresh area or the award panel re-queries the status, as a swipe would.
            case R.id.lottery_refresh_layout:
            case R.id.lottery_award_layout:
                refreshLotteryStatus(true);
                // The spinner is set through post; because refreshLotteryStatus checks
                // isRefreshing before this runs, the tap is not blocked by its own spinner.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
                break;
            case R.id.dialog_lottery_ing_tv:
                refreshLotteryStatus(true);
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out transition is set after finish so it replaces the default exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(0xff4ba146, Color.RED, Color.YELLOW);
    }

    /**
     * Called by a swipe, when the layout is already refreshing, so the isRefreshing guard must be
     * skipped.
     */
    @Override
    public void onRefresh() {
        refreshLotteryStatus(false);
    }

    /**
     * Manual status query. isClick is true for taps, which are dropped while a refresh is already
     * in progress; swipes pass false. The spinner is cleared when the reply or the failure
     * arrives.
     */
    private void refreshLotteryStatus(final boolean isClick) {
        if (isClick) {
            if (swipeRefreshLayout.isRefreshing()) {
                return;
            }
        }
        startGiftAnimation();
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("phone", touristTel);
        map.put("activityId", activityId);
        // Same request as the poll; the poll loop sees the refreshing spinner and holds off while
        // this is pending.
        RequestDataTool.getInstance(LotteryActivity_For_Christmas.this).requestDataUseGet("https://api.example/LotteryPeopleApi/GetTouristStatus", map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String response) {
                LogUtils.setTag(TAG, "手動刷新返回：" + response);
                Gson gson = new Gson();
                LotteryBean bean = null;
                try {
                    bean = gson.fromJson(response, LotteryBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a reply with a first data item replaces loteryBean; a reply that fails to
                // parse or is empty leaves the old state shown and just stops the spinner.
                if (bean != null && bean.data != null && bean.data.size() > 0 && bean.data.get(0) != null) {
                    loteryBean = null;
                    loteryBean = bean;
                    setLotteryStatus();
                    // States 1, 2 and 8 are already shown by setLotteryStatus; any other state
                    // also gets its message in a pop-up, so a tap always gives visible feedback.
                    switch (loteryBean.data.get(0).getState()) {
                        case 1:
                        case 2:
                        case 8: {
                            break;
                        }
                        default: {
                            showErrorDialog(loteryBean.data.get(0).message);
                            break;
                        }
                    }
                }
                // Wrapped in try so a failure to stop the spinner does not break the reply
                // handling.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                // On failure the user sees the pop-up first, then the status falls back to the
                // built-in state -2 reply.
                showErrorDialog(touristTel + "\r\n網絡未能連線，請看大屏幕核對中獎名單。");
                Gson gson = new Gson();
                LotteryBean bean = null;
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
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies loteryBean to the screen. The status text always takes the first item's message. The
     * previous state moves into oldState before currentState is overwritten, and the final choice
     * of view is left to showLotteryAwardsDialog.
     */
    private void setLotteryStatus() {
        if (loteryBean != null && loteryBean.data != null && loteryBean.data.size() >= 1 && loteryBean.data.get(0) != null) {
            lottery_status_tv.setText(loteryBean.data.get(0).message);
            // The guard only skips a self-assignment, so oldState ends up equal to the previous
            // currentState in every case.
            if (oldState != currentState) {
                oldState = currentState;
            }
            currentState = loteryBean.data.get(0).getState();
            switch (loteryBean.data.get(0).getState()) {
                // Network fallback: the tourist's number is put in front of the message, and since
                // -2 matches no case in showLotteryAwardsDialog, a change to it only closes any
                // dialog or panel.
                case -2: {  //網絡未能連線
                    showLotteryAwardsDialog();
                    lottery_status_tv.setText(touristTel + "\r\n" + loteryBean.data.get(0).message);
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 8:
                case 9:
                case 81: {
                    showLotteryAwardsDialog();
                    break;
                }
                // An unrecognised state is folded into -1. For example, going from 1 to 5 leaves
                // oldState 5 and currentState -1; these differ, so the rolling dialog is closed
                // and the award panel hidden.
                default: {
                    oldState = currentState;
                    currentState = -1;
                    showLotteryAwardsDialog();
                    break;
                }
            }
        }
    }


    /**
     * Builds the rolling dialog only when the state has just become 1; when state 1 repeats, only
     * its text is updated. Backing out of the dialog finishes the whole activity.
     */
    private void showLotteryIngDialog() {
        if (lotteryActivity != null) {
            if (oldState != currentState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HoloDialog);
                final View lotteryIngView = View.inflate(LotteryActivity_For_Christmas.this, R.layout.dialog_lottery_ing_for_christmas, null);
                dialog_lottery_ing_tv = lotteryIngView.findViewById(R.id.dialog_lottery_ing_tv);
                dialog_lottery_ing_tv.setText(loteryBean.data.get(0).message);
                final RelativeLayout lottery_award_phone_layout = lotteryIngView.findViewById(R.id.lottery_award_phone_layout);
                LinearLayout phone_layout = lotteryIngView.findViewById(R.id.phone_layout);
                final ScrollView lottery_ing_scroll_view = lotteryIngView.findViewById(R.id.lottery_ing_scroll_view);
                final LinearLayout lottery_ing_layout = lotteryIngView.findViewById(R.id.lottery_ing_layout);

                // Row heights are known only after layout, so this one-shot listener removes
                // itself and then sizes the scroll area to the content height minus 120dp.
                lottery_ing_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        lottery_ing_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        lotteryIngDialogHeight = lottery_ing_layout.getHeight();
                        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lotteryIngDialogHeight - StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 120));
                        scrollParams.setMargins(StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 30), StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 10), StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 30), StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 40));
                        lottery_ing_scroll_view.setLayoutParams(scrollParams);
                        lottery_award_phone_layout.setMinimumHeight(lotteryIngDialogHeight - StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 120));
                    }
                });

                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.setMargins(0, StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 15), 0, StaticUtils.dp2px(LotteryActivity_For_Christmas.this, 15));
                tvParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

                phone_layout.removeAllViews();
                // The row count is winningNumber clamped to 0..20: 25 gives 20 rows, 0 or a
                // negative gives none, and 7 gives 7.
                int cout = 0;
                if (loteryBean.data.get(0).getWinningNumber() < 1) {
                    cout = 0;
                } else if (loteryBean.data.get(0).getWinningNumber() > 20) {
                    cout = 20;
                } else {
                    cout = loteryBean.data.get(0).getWinningNumber();
                }
                // Each row starts with phone[i]; i stays below 20, within the 30 entries.
                for (int i = 0; i < cout; i++) {
                    TextView tv = new TextView(LotteryActivity_For_Christmas.this);
                    tv.setText(phone[i]);
                    tv.setTextSize(25);
                    tv.setTextColor(Color.BLACK);
                    tv.setGravity(Gravity.CENTER | Gravity.CENTER);
                    tv.setLayoutParams(tvParams);
                    phone_layout.addView(tv);
                }
                RelativeLayout.LayoutParams phone_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                phone_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                phone_layout.setLayoutParams(phone_layoutParams);
                builder.setCancelable(true);
                builder.setView(lotteryIngView);
                // Back cancels the dialog, and cancelling leaves the whole screen with a fade.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                lotteryIngDialog = builder.create();
                // An outside touch does not close it; only back does.
                lotteryIngDialog.setCanceledOnTouchOutside(false);
                lotteryIngDialog.show();

                // The window size is set after show(), when the dialog window exists: full screen
                // width and two thirds of its height.
                WindowManager.LayoutParams params = lotteryIngDialog.getWindow().getAttributes();
                params.width = StaticUtils.sysWidth;
                params.height = StaticUtils.sysHeight * 2 / 3;
                lotteryIngDialog.getWindow().setAttributes(params);
                for (int i = 0; i < phone_layout.getChildCount(); i++) {
                    TextView textView = (TextView) phone_layout.getChildAt(i);
                    textView.setText(phone[i]);
                }
                // Starts the rolling loop on the rows just added.
                setLotteryIngThread(phone_layout);
            } else {
                // Same state again: only the dialog text follows the latest message.
                if (dialog_lottery_ing_tv != null) {
                    dialog_lottery_ing_tv.setText(loteryBean.data.get(0).message);
                }
            }
        }
    }

    /**
     * Runs one pass of the rolling effect on a new thread: after 50ms it updates each row in turn,
     * 5ms apart, through runOnUiThread. At the last row it advances index and calls itself to
     * start the next pass. The chain ends only when the self-reference or the dialog is null,
     * which this check and the per-row check detect.
     */
    private void setLotteryIngThread(final LinearLayout phone_layout) {
        if (lotteryActivity == null || lotteryIngDialog == null) {
            return;
        }
        lotteryIngThread = new Thread() {
            public void run() {
                int i = 0;
                // A pass with 20 rows takes about 50 + 20*5 = 150ms of sleeping.
                SystemClock.sleep(LOTTERY_TIME);
                for (int j = 0; j < phone_layout.getChildCount(); j++, i++) {
                    i = j;
                    SystemClock.sleep(LOTTERY_TIME_ZI);
                    final int pos = i;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (lotteryActivity != null && lotteryIngDialog != null) {
                                // Row pos shows the entry offset by index, wrapping around: with
                                // index 28, rows 0, 1 and 2 show entries 28, 29 and 0.
                                String phoneText = phone[(pos + index) % phone.length];
                                TextView textView = (TextView) phone_layout.getChildAt(pos);
                                textView.setText(phoneText);
                            }
                        }
                    });

                    // 一輪滾動結束後，隨機前移 1~3 位並開始下一輪
                    if (i == phone_layout.getChildCount() - 1) {
                        // The compound assignment truncates index + 1 + a value in [0,3) back to
                        // int, so index grows by 1, 2 or 3; it then wraps modulo 30.
                        index += 1 + Math.random() * 3;
                        if (index >= phone.length) {
                            index = index % phone.length;
                        }
                        // Starts the next pass from this worker thread; the null checks at its top
                        // end the chain once the dialog is gone.
                        setLotteryIngThread(phone_layout);
                    }
                }
            }
        };
        lotteryIngThread.start();//启动线程
    }

    /**
     * Chooses the view for currentState. On a change it first closes the rolling dialog and hides
     * the award panel, so switching between 1, 2 and 8 never leaves two views up. States without a
     * case only get that clean-up.
     */
    private void showLotteryAwardsDialog() {
        if (lotteryActivity != null) {
            if (oldState != currentState) {
                if (lotteryIngDialog != null) {
                    lotteryIngDialog.dismiss();
                    lotteryIngDialog = null;
                }
                lottery_award_layout.setVisibility(View.GONE);
            }
            switch (currentState) {
                //顯示抽獎中對話框
                case 1: {
                    showLotteryIngDialog();
                    break;
                }
                //顯示未中獎
                case 2: {
                    // The not-won image and blank text are set only on entry, not on each repeated
                    // poll.
                    if (oldState != currentState) {
                        lottery_award_layout.setVisibility(View.VISIBLE);
                        dialog_award_bg.setBackgroundResource(R.drawable.lottery_not_awards);
                        dialog_award_name.setText("");
                        dialog_award_phone.setText("");
                    }

                    break;
                }
                //顯示中獎
                case 8: {
                    if (oldState != currentState) {
                        lottery_award_layout.setVisibility(View.VISIBLE);
                        dialog_award_bg.setBackgroundResource(R.drawable.lottery_awards);
                    }
                    // Name and number are rewritten on every poll in state 8, so a changed message
                    // shows even without a state change.
                    dialog_award_name.setText(loteryBean.data.get(0).message);
                    dialog_award_phone.setText(touristTel);
                    break;
                }
            }
        }
    }


    /**
     * Plain pop-up with a single close button, shown only while the activity is alive; the empty
     * handler relies on the button dismissing the dialog by itself.
     */
    private void showErrorDialog(String msg) {
        if (lotteryActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LotteryActivity_For_Christmas.this);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog aler = builder.create();
            aler.setCanceledOnTouchOutside(false);
            aler.show();
        }

    }

    /**
     * Runs on the main thread; message 17 is the only message and means "poll now".
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17: {
                    requestSingAfterData();
                    break;
                }
            }
        }
    };


    /**
     * One poll of the status. After the reply or the failure it queues message 17 again: 1s while
     * the state is 1, 2 or 8, and 5s otherwise. After onDestroy the next message arrives here with
     * a null self-reference and removes any queued polls, which ends the loop.
     */
    private void requestSingAfterData() {
        if (lotteryActivity != null) {
            singIndex++;
            LogUtils.setTag(TAG, "自動刷新界面:" + singIndex);
            // A manual refresh already in flight answers for this poll, so no second request is
            // sent now; the poll is tried again a second later.
            if (swipeRefreshLayout.isRefreshing()) {
                mHandler.sendEmptyMessageDelayed(17, REFRESH_TIME_QUICK);
                return;
            }
            // Same parameters as the manual refresh, so both feed the same state machine.
            Map<String, String> map = new HashMap<>();
            map.put("_api", "1");
            map.put("platform", "app");
            map.put("phone", touristTel);
            map.put("activityId", activityId);
            RequestDataTool.getInstance(LotteryActivity_For_Christmas.this).requestDataUseGet("https://api.example/LotteryPeopleApi/GetTouristStatus", map, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String response) {

                    LogUtils.setTag(TAG, singIndex + "、自動刷新返回：" + response);
                    Gson gson = new Gson();
                    LotteryBean bean = null;
                    try {
                        bean = gson.fromJson(response, LotteryBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unlike a manual refresh, an empty data list is also passed on here;
                    // setLotteryStatus then ignores it because of its own size check.
                    if (bean != null && bean.data != null) {
                        loteryBean = null;
                        loteryBean = bean;
                        setLotteryStatus();
                    }

                    Message message = mHandler.obtainMessage();
                    message.what = 17;
                    // The delay is chosen from the state after this reply, so a reply of 1 polls
                    // again after REFRESH_TIME_QUICK.
                    switch (currentState) {
                        case 1:
                        case 2:
                        case 8: {
                            mHandler.sendMessageDelayed(message, REFRESH_TIME_QUICK);
                            break;
                        }
                        default: {
                            mHandler.sendMessageDelayed(message, REFRESH_TIME_NORMAL);
                            break;
                        }
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    // Failure switches to the built-in state -2 reply, which falls into the
                    // default case and retries after 5s.
                    Gson gson = new Gson();
                    LotteryBean bean = null;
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
                        case 8: {
                            mHandler.sendMessageDelayed(message, REFRESH_TIME_QUICK);
                            break;
                        }
                        default: {
                            mHandler.sendMessageDelayed(message, REFRESH_TIME_NORMAL);
                            break;
                        }
                    }
                }
            });
        } else {
            // Activity gone: drops pending polls so the loop stops.
            if (mHandler != null) {
                mHandler.removeMessages(17);
            }
        }
    }


    /**
     * Reads the sign-in JSON saved by SingActivity; if it is missing, fails to parse or has no
     * items, activityId and touristTel keep their empty defaults.
     */
    private void setData() {
        String stringData = SingActivity.getPushCardData(LotteryActivity_For_Christmas.this);
        Gson gson = new Gson();
        SingInBean singInBean = null;
        try {
            singInBean = gson.fromJson(stringData, SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0) {
            activityId = singInBean.data.get(0).activityId;
            touristTel = singInBean.data.get(0).touristTel;
        }
    }


    /**
     * Loads the activity description once; the reply's message is rendered as HTML into the
     * description view, while an empty message or a failure leaves the layout's own text.
     */
    private void requestGetLotteryContent() {
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("activityId", activityId);
        RequestDataTool.getInstance(LotteryActivity_For_Christmas.this).requestDataUseGet("https://api.example/ActivityApi/GetLotteryContent", map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String response) {
                LogUtils.setTag(TAG, "獲取活動說明:" + response);
                LotteryContextBean bean = null;
                Gson gson = new Gson();
                try {
                    bean = gson.fromJson(response, LotteryContextBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bean != null && bean.data != null && bean.data.size()>0&&!TextUtils.isEmpty(bean.data.get(0).message)) {
                    lottery_des_tv.setText(Html.fromHtml(bean.data.get(0).message));
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {

            }
        });
    }

    /**
     * Created once and reused: swings ±25 degrees about the view's center with overshoot, 200ms
     * per swing, 10 reversing repeats (11 swings, about 2.2s), then snaps back since fillAfter is
     * false.
     */
    private RotateAnimation getGiftAnimation() {
        if (animation == null) {
            animation = new RotateAnimation(-25, 25, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//以中心為圓心，左右各擺動25度
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(200);//设置动画持续时间
            animation.setRepeatCount(10);//设置重复
            animation.setFillAfter(false);
            animation.setRepeatMode(Animation.REVERSE);
        }
        return animation;

    }


}
