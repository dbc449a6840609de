/*
 * Lets a user register a phone number for tour punch-in. Submitting builds an encrypted QR payload
 * from the phone, the device brand and a device id, and shows it as a QR code. Meanwhile a handler
 * loop polls the tour-info service every 10 seconds until a response carries a tourId. The phone,
 * a has-clicked flag and the last tour response are kept in one SharedPreferences file through the
 * static getters and setters, so they survive restarts. onCreate reads that stored response first:
 * while the tour's end date is still ahead it skips straight to SingAfterActivity, and once the
 * date has passed it wipes the stored state.
 */
package com.privobex.android.activity.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privobex.android.R;
import com.privobex.android.activity.sign.talk.talkutil.TalkContentDaoUtls;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.util.AESUtils;
import com.privobex.android.util.DateUtils;
import com.privobex.android.util.DeviceIdUtil;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.permission.PermissionUtils;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.encoding.EncodingHandler;

import java.util.HashMap;
import java.util.Map;

public class SingActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "SingActivity";

    private InputMethodManager imm;
    private EditText phoneEt;
    private ImageView qr_iv;
    private LinearLayout stepLayout;
    private SingInBean singInBean;

    /**
     * Holds the plain comma-joined payload until a submit replaces it with its encrypted hex form;
     * createQR_Code encodes whatever it holds.
     */
    String qrContent = "";

    // Polls the tour info again while the page is open
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 17 is the only message handled; both request callbacks post it with a 10
                // second delay, which keeps the poll loop going.
                case 17:
                    requestSingAfterData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);

        // If the stored response is empty or cannot be parsed, none of the checks below pass and
        // the page opens normally without clearing anything.
        String pushCardData = getPushCardData(this);
        LogUtils.setLog("该旅游团资料", pushCardData);
        Gson gson = new Gson();
        SingInBean startBean = null;
        try {
            startBean = gson.fromJson(pushCardData, SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (startBean != null && startBean.data != null && startBean.data.size() > 0
                && !TextUtils.isEmpty(startBean.data.get(0).endDate)) {
            // endDate goes through DateUtils.stringToLong2 and is compared with the current time
            // in milliseconds; for a tour still running, return stops before the layout is set.
            long endData = DateUtils.stringToLong2(startBean.data.get(0).endDate);
            if (System.currentTimeMillis() < endData) {
                Intent intent = new Intent(this, SingAfterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                finish();
                return;
            } else {
                // An ended tour clears the stored phone, the response, the has-clicked flag and
                // the saved talk content, so the next submit starts a fresh registration.
                setPhone(this, "");
                setPushCardData(this, "");
                setHasClick(this, false);
                TalkContentDaoUtls.deleteAll(this);
            }
        }

        // singActivity marks the page as live; polling, navigation inside the callbacks and
        // showTipDialog all check it, and exitThis and onDestroy clear it.
        singActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.activity_sing);
        PermissionUtils.getPersimmions(this);
        initView();
    }

    /**
     * Counts poll ticks; it appears only in log lines.
     */
    private int singIndex = 0;

    /**
     * One tick of the poll loop. It sends a GET with the stored phone and a device id and, on
     * success or failure, schedules the next tick 10 seconds later through mHandler. The loop ends
     * only when a tick runs after singActivity was cleared, because that branch just logs and
     * posts nothing.
     */
    private void requestSingAfterData() {
        if (singActivity != null) {
            singIndex++;
            LogUtils.setTag(TAG, "自動刷新界面:" + singIndex);
            Map<String, String> map = new HashMap<>();
            map.put("_api", "1");
            map.put("platform", "app");
            // getPhone yields "-1" when no phone was ever stored, and that value is then sent as
            // is.
            map.put("phone", getPhone(this));//手机号
            // The device id follows the JPush flag that submit stores: the JPush id if one existed
            // at submit time, otherwise the login device id.
            if (SharedPreferencesUtils.getJPushCanable(this)) {
                map.put("deviceId", DeviceIdUtil.getJPushDeviceId(this));
            } else {
                map.put("deviceId", DeviceIdUtil.getLoginDeviceId(this));
            }
            RequestDataTool.getInstance(this).requestDataUseGet("https://gh.tourapp.example/punchapi/gettourInfo",
                    map, new RequestDataTool.SuccessfulRequestData() {
                        @Override
                        public void onSuccess(String responseStrJson) {
                            LogUtils.setTag(TAG, singIndex + "、打卡功能返回數據：" + responseStrJson);
                            Gson gson = new Gson();
                            // Reset before parsing so that a malformed response cannot leave the
                            // previous result in place.
                            singInBean = null;
                            try {
                                singInBean = gson.fromJson(responseStrJson, SingInBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only a first data entry with a non-empty tourId counts as
                            // registered; the raw JSON is saved so that onCreate can skip this
                            // page next time.
                            if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0
                                    && !TextUtils.isEmpty(singInBean.data.get(0).tourId)) {
                                if (singActivity != null) {
                                    setPushCardData(SingActivity.this, responseStrJson);
                                    Intent intent = new Intent(SingActivity.this, SingAfterActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                                    finish();
                                }

                            }

                            // The next tick is posted even after a match; once onDestroy has
                            // cleared singActivity, that tick posts nothing further.
                            Message message = mHandler.obtainMessage();
                            message.what = 17;
                            mHandler.sendMessageDelayed(message, 10 * 1000);
                        }
                    }, new RequestDataTool.FailRequestData() {
                        @Override
                        public void onFail(String error) {
                            // A failed request keeps polling at the same 10 second interval.
                            Message message = mHandler.obtainMessage();
                            message.what = 17;
                            mHandler.sendMessageDelayed(message, 10 * 1000);
                        }
                    });
        } else {
            LogUtils.setTag(TAG, "居然走這個方法了，isAgin==false:");
        }
    }

    /**
     * Wires the header back button and the submit and enter buttons, sizes the QR image and the
     * enter button from the screen width, and resumes polling if a phone was submitted before.
     */
    private void initView() {
        findViewById(R.id.news_head_btn_left).setOnClickListener(this);

        Button enter = (Button) findViewById(R.id.enter);
        enter.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        phoneEt = (EditText) findViewById(R.id.phone_et);
        qr_iv = (ImageView) findViewById(R.id.qr_iv);
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);

        // The QR image is as tall as sysWidth minus dp2px(this, 60): if sysWidth is 1080 and that
        // call returns 180, it is 900 tall. The enter button below is narrower by dp2px(this,
        // 120).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StaticUtils.sysWidth - StaticUtils.dp2px(this, 60));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        qr_iv.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(StaticUtils.sysWidth
                - StaticUtils.dp2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        enter.setLayoutParams(params1);

        // A stored has-clicked flag means a phone was submitted earlier, so polling restarts here
        // instead of waiting for another submit.
        if (getHasClick(this)) {
            requestSingAfterData();
            LogUtils.setTag(TAG, "進入就開始請求網絡了點擊請求網絡了66666666666666666666666");
        }

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the phone field shows the step layout again after a submit has
                // hidden it.
                stepLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A one-shot check run by the enter button. It sends the same request as a poll tick but never
     * reschedules, and when there is no match it explains why in a dialog.
     */
    private void makeRequestSingAfterData() {
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("phone", getPhone(this));//手机号
        if (SharedPreferencesUtils.getJPushCanable(this)) {
            map.put("deviceId", DeviceIdUtil.getJPushDeviceId(this));
        } else {
            map.put("deviceId", DeviceIdUtil.getLoginDeviceId(this));
        }
        RequestDataTool.getInstance(this).requestDataUseGet("https://gh.tourapp.example/punchapi/gettourInfo",
                map, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String responseStrJson) {
                        LogUtils.setTag(TAG, "手動打卡功能返回數據：" + responseStrJson);
                        Gson gson = new Gson();
                        singInBean = null;
                        try {
                            singInBean = gson.fromJson(responseStrJson, SingInBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0
                                && !TextUtils.isEmpty(singInBean.data.get(0).tourId)) {
                            if (singActivity != null) {
                                setPushCardData(SingActivity.this, responseStrJson);
                                Intent intent = new Intent(SingActivity.this, SingAfterActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                                finish();

                            }
                        } else {
                            // The server's reason text is shown when present; otherwise the user
                            // is asked to have the guide scan the QR code.
                            if (singInBean != null && !TextUtils.isEmpty(singInBean.reason)) {
                                showTipDialog("提示", "" + singInBean.reason, "關閉");
                            } else {
                                showTipDialog("提示", "請給導遊掃描二維碼", getString(R.string.sure));
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String error) {
                        showTipDialog("提示", "網絡鏈接錯誤", getString(R.string.sure));
                    }
                });
    }

    /**
     * Dialogs are skipped once singActivity is cleared, so a late callback does not show one on an
     * exited page. Back dismisses the dialog but an outside touch does not, and its button only
     * closes it.
     */
    private void showTipDialog(String title, String tipContent, String btnContent) {
        if (singActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            // The message is padded with CRLF on both sides to add vertical space.
            builder.setMessage("\r\n" + tipContent + "\r\n");
            builder.setCancelable(true);
            builder.setNegativeButton(btnContent, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            AlertDialog aler = builder.create();
            aler.setCanceledOnTouchOutside(false);//触摸不消失
            aler.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_head_btn_left:
                exitThis();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0); //强制隐藏键盘
                // A number that is blank after trimming clears the QR image to transparent and
                // shows a toast; nothing is stored or requested.
                if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                    qr_iv.setImageResource(R.color.transparent);
                    ToastUtils.showToast(this, "請輸入號碼");
                } else {

                    stepLayout.setVisibility(View.GONE);

                    // The flag is read before it is set to true, so polling starts below only on
                    // the first submit and later submits reuse the loop already running.
                    boolean isHasClick = getHasClick(this);
                    setHasClick(this, true);
                    setPhone(this, phoneEt.getText().toString().trim());
                    // The payload is Y, the trimmed phone, Build.BRAND and a device id, joined by
                    // commas. The JPush id is used when it is non-empty, and that choice is stored
                    // so that the requests send the matching id.
                    if (TextUtils.isEmpty(DeviceIdUtil.getJPushDeviceId(this))) {
                        SharedPreferencesUtils.setJPushCanable(this, false);
                        qrContent = "Y," + phoneEt.getText().toString().trim() + "," + Build.BRAND + "," +
                                DeviceIdUtil.getLoginDeviceId(this);
                    } else {
                        SharedPreferencesUtils.setJPushCanable(this, true);
                        qrContent = "Y," + phoneEt.getText().toString().trim() + "," + Build.BRAND + "," +
                                DeviceIdUtil.getJPushDeviceId(this);
                    }

                    // Encryption turns the payload into upper-case hex; if it throws, qrContent
                    // keeps the plain comma-joined text and the QR code encodes that instead.
                    try {
                        qrContent = AESUtils.toHexString(AESUtils.encrypt(qrContent,
                                "AES_KEY_PLACEHOLDER")).toUpperCase();
                        LogUtils.setLog("打卡数据为", "" + qrContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    createQR_Code();

                    if (!isHasClick) {
                        requestSingAfterData();
                        LogUtils.setTag(TAG, "點擊請求網絡了66666666666666666666666");
                    }
                }
                break;
            case R.id.enter:
                makeRequestSingAfterData();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; exitThis then clears the live marker, frees
        // the QR bitmap and sets the exit animation.
        super.onBackPressed();
        exitThis();
    }

    /**
     * The image view is cleared before recycle so that it never draws a recycled bitmap; the
     * isRecycled check skips the recycle on a second call.
     */
    private void exitThis() {
        singActivity = null;
        if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
            qr_iv.setImageDrawable(null);
            qrcodeBitmap.recycle();
            Log.v("log", "==二維碼掃描，回收bitmap1==");
        }

        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    /**
     * A self-reference used as the live marker: it is null until onCreate gets past the end-date
     * check, and again after exit or destroy.
     */
    private SingActivity singActivity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        singActivity = null;
    }

    /**
     * The latest QR bitmap; each submit replaces it, and exitThis recycles it.
     */
    Bitmap qrcodeBitmap;

    /**
     * Encodes qrContent as a QR image of size dp2px(this, 200); on failure the exception is only
     * printed and the image view keeps its earlier content.
     */
    private void createQR_Code() {
        try {
            int with = StaticUtils.dp2px(this, 200);
            qrcodeBitmap = EncodingHandler.createQRCode(qrContent, with);
            qr_iv.setImageBitmap(qrcodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * All four keys live in the single preferences file named by HAS_CLICK_SHAREDPREFERENCES;
     * onCreate also calls the setters to reset state when a tour has ended.
     */
    public static String HAS_CLICK_SHAREDPREFERENCES = "SingActivity_has_click_sharedpreferences";
    public static String HAS_CLICK = "SingActivity_has_click";
    public static String SingActivity_phone = "SingActivity_phone";
    public static String PUSH_CARD_DATA = "SingActivity_PUSH_CARD_DATA";

    /**
     * Writes use apply, so they reach disk asynchronously, while reads in the same process see the
     * new value at once.
     */
    public static void setHasClick(Context context, boolean hasClick) {
        SharedPreferences preferences = context.getSharedPreferences(HAS_CLICK_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(HAS_CLICK, hasClick).apply();
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences preferences = context.getSharedPreferences(HAS_CLICK_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(SingActivity_phone, phone).apply();
    }

    public static void setPushCardData(Context context, String pushCardData) {
        SharedPreferences preferences = context.getSharedPreferences(HAS_CLICK_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(PUSH_CARD_DATA, pushCardData).apply();
    }

    public static boolean getHasClick(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(HAS_CLICK_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(HAS_CLICK, false);
    }

    /**
     * Returns "-1" when no phone has been stored.
     */
    public static String getPhone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(HAS_CLICK_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(SingActivity_phone, "-1");
    }

    /**
     * Returns an empty string when nothing is stored; onCreate then neither forwards the page nor
     * resets any state.
     */
    public static String getPushCardData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(HAS_CLICK_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PUSH_CARD_DATA, "");
    }
}
