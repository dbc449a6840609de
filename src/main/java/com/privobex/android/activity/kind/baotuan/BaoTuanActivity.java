/*
 * Collects a group-tour request: headcount, area, departure date, number of days and contact
 * details. After checking the fields it hands them to BaoTuanSureActivity. The date and day-count
 * choices rely on two server requests, url16 for the offered dates and url17 for the maximum
 * number of days. Each is fetched on the first tap and cached in dateList or maxDay, so later taps
 * open the picker straight away. Dates are picked in DatePopupWindows, whose calendar accepts only
 * fetched dates and records the choice in selectDate. A receiver registered in onCreate and
 * removed in onDestroy closes this screen once the order-submitted broadcast arrives.
 */
package com.privobex.android.activity.kind.baotuan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.Contact;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：包團專區
 */
public class BaoTuanActivity extends Activity implements View.OnClickListener {
    /**
     * initViews overwrites this with the intent's "page" extra, and both back paths compare it
     * with "main". Both branches currently play the same animation.
     */
    String page = "left";
    EditText edPersonNum;//包团人数
    EditText edArea;//地区
    TextView btnData;//出发日期
    TextView btnDayNum;//天数
    TextView btnContactCall;//联络人敬称
    EditText contactName;//联络人姓名
    EditText contactPhone;//联络人电话
    EditText contactEmail;//联络人电子邮件
    EditText contactRemark;//联络人其他
    EditText contactWorkNumber;//联络人员工号

    private ProgressDialog progressDialog;
    /**
     * Dates returned by url16, in the same string form the calendar passes to its click listener,
     * so contains() can match them. Empty means not fetched yet, or the last response failed to
     * parse, and the next date tap requests again.
     */
    ArrayList<String> dateList=new ArrayList<String>();
    /**
     * Chosen departure date, null until a marked day is clicked. It is parsed with the year as the
     * text before the first '-' and the month as the text between the first and last '-'.
     * showSureDialog requires it.
     */
    String selectDate;
    /**
     * Zero means not fetched yet. After a url17 response it holds maxDays, or 12 if the response
     * could not be parsed.
     */
    int maxDay;
    /**
     * Lets the confirmation flow close this form once the order is submitted, so back does not
     * return to a filled-in form.
     */
    BroadcastReceiver submit_bao_tuan_zhuan_qu_order_ok_finish_all_activity=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_kind_baotuan);
        initViews();
        // Must stay paired with the unregisterReceiver in onDestroy; registering without removing
        // leaks the receiver with this activity.
        registerReceiver(submit_bao_tuan_zhuan_qu_order_ok_finish_all_activity,
                new IntentFilter(BroadcastReceiverUtils.SUBMIT_BAO_TUAN_ZHUAN_QU_ORDER_OK_FINISH_ALL_ACTIVITY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submit_bao_tuan_zhuan_qu_order_ok_finish_all_activity);
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Runs before any dialog sizes itself from StaticUtils.sysWidth and sysHeight.
        StaticUtils.getScreen(this);
        page = getIntent().getStringExtra("page");
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.public_head_tv)).setText("包團專區");

        edPersonNum=(EditText)findViewById(R.id.baotuan_person_num);
        edArea=(EditText)findViewById(R.id.baotuan_area);
        btnData=(TextView)findViewById(R.id.baotuan_date);
        btnData.setOnClickListener(this);
        btnDayNum=(TextView)findViewById(R.id.baotuan_day_num);
        btnDayNum.setOnClickListener(this);
        findViewById(R.id.baotuan_btn_sure).setOnClickListener(this);
        btnContactCall=(TextView)findViewById(R.id.public_contact_call);
        btnContactCall.setOnClickListener(this);

        contactName=(EditText)findViewById(R.id.public_contact_name);
        contactPhone=(EditText)findViewById(R.id.public_contact_phone);
        contactEmail=(EditText)findViewById(R.id.public_contact_email);
        contactRemark=(EditText)findViewById(R.id.public_contact_other);
        contactWorkNumber=(EditText)findViewById(R.id.public_contact_work_number);
        contactWorkNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Caps the staff number at 11 characters. When a 12th character is typed, a toast
                // appears and the text is cut to its first 11. setText fires this callback again,
                // but the 11-character text passes the check, so it does not loop.
                String s=contactWorkNumber.getText()+"";
                if (s.length()<=11){

                }else{
                    Toast.makeText(BaoTuanActivity.this,"職員號碼最多11位",Toast.LENGTH_SHORT).show();
                    contactWorkNumber.setText(s.substring(0,11));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Leaving this screen starts MainActivity when MainActivity.mainActivity is null, so
        // closing the form does not leave the user with no main screen.
        if (v.getId() == R.id.public_head_btn_left) {
            finish();
            if (MainActivity.mainActivity == null) {
                startActivity(new Intent(this, MainActivity.class));
            }
            if (page.equals("main")) {
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            } else {
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            }
        }
        //出发日期
        else if (v.getId()==R.id.baotuan_date){
            showGoDateDialog();
        }
        //称呼
        else if (v.getId()==R.id.public_contact_call){
            showCallDialog();
        }
        //天数
        else if (v.getId()==R.id.baotuan_day_num){
            showDayNum();
        }
        //确认
        else if (v.getId()==R.id.baotuan_btn_sure){
            showSureDialog();
        }
    }

    /**
     * 日期选择菜单
     */
    private void showGoDateDialog(){
        // The dates are fetched only when the cache is empty. A failed request opens no popup and
        // leaves the list empty, so the next tap retries.
        if (dateList==null || dateList.size()==0){
            progressDialog=ProgressDialog.show(this,"",getResources().getString(R.string.loading),false);
            progressDialog.setCancelable(true);
            RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url16, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    progressDialog.dismiss();
                    // A fresh list replaces the old one. On a parse error it is cleared, so partly
                    // read dates are dropped and the popup opens with nothing selectable.
                    dateList=new ArrayList<String>();
                    try {
                        JSONArray jsonArray=new JSONArray(json);
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            String date=jsonObject.getString("date");
                            dateList.add(date);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        dateList.clear();
                    }
                    // The popup is built inside the success callback so it sees the dates just
                    // stored.
                    new DatePopupWindows();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    progressDialog.dismiss();
                }
            });
        }else{
            new DatePopupWindows();
        }
    }

    /**
     * 联络人称呼菜单
     */
    private void showCallDialog(){
        final String[] callArrays=getResources().getStringArray(R.array.call_arrays);
        new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("稱呼")
                .setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context mContext, DialogBuilder mBuilder, Dialog mDialog, int position) {
                        btnContactCall.setText(callArrays[position]+"");
                    }
                }).create().show();
    }

    /**
     * 获取天数
     */
    private void showDayNum(){
        // A cached value opens the picker directly; zero triggers the url17 request first.
        if (maxDay>0){
            setMaxday();
        }else{
            progressDialog=ProgressDialog.show(this,"",getResources().getString(R.string.loading),false);
            progressDialog.setCancelable(true);
            RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url17, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        maxDay=jsonObject.getInt("maxDays");
                    }catch (Exception e){
                        e.printStackTrace();
                        // A response without a readable maxDays still yields a usable 12-day list.
                        maxDay=12;
                    }
                    setMaxday();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    // On failure maxDay stays 0, no dialog opens, and the next tap requests again.
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 设置最大天数
     */
    private void setMaxday(){
        // Builds labels "1" to maxDay. For example, maxDay 3 gives {"1","2","3"}, and picking
        // position 2 writes "3" to btnDayNum.
        final String[] roomNum=new String[maxDay];
        for (int i=0;i<maxDay;i++){
            roomNum[i]=(i+1)+"";
        }
        new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("天數")
                .setItems(roomNum, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context mContext, DialogBuilder mBuilder, Dialog mDialog, int position) {
                        btnDayNum.setText(roomNum[position]+"");
                    }
                }).create().show();
    }

    /**
     * 校验输入并进入确认页
     */
    private void showSureDialog(){
        // Checks run in order, and only the first failure shows a toast. The title, email, remark
        // and staff number are optional. The phone must be non-empty and pass
        // StaticUtils.checkPhone.
        String sTotalPerson=edPersonNum.getText().toString().trim();
        String sArea=edArea.getText().toString().trim();
        String sDayNum=btnDayNum.getText().toString().trim();

        if ("".equals(sTotalPerson)){
            Toast.makeText(this,"請填寫包團人數",Toast.LENGTH_SHORT).show();
        }else if ("".equals(sArea)){
            Toast.makeText(this,"請填寫地區",Toast.LENGTH_SHORT).show();
        }else if (selectDate==null || "".equals(selectDate)){
            Toast.makeText(this,"請選擇出發日期",Toast.LENGTH_SHORT).show();
        }else if ("".equals(sDayNum)){
            Toast.makeText(this,"請選擇天數",Toast.LENGTH_SHORT).show();
        }else if ("".equals(contactName.getText().toString().trim())){
            Toast.makeText(this,"聯絡人姓名不能為空",Toast.LENGTH_SHORT).show();
        }else if ("".equals(contactPhone.getText().toString().trim())){
            Toast.makeText(this,"聯絡人電話不能為空",Toast.LENGTH_SHORT).show();
        }else if (!StaticUtils.checkPhone(contactPhone.getText().toString().trim())){
            Toast.makeText(this,"聯絡人電話號碼格式不正確",Toast.LENGTH_SHORT).show();
        }else {
            Contact contact=new Contact();
            contact.contactName=contactName.getText().toString().trim();
            contact.contactCall=btnContactCall.getText().toString().trim();
            contact.contactPhone=contactPhone.getText().toString().trim();
            contact.contactEmail=contactEmail.getText().toString().trim();
            contact.contactWorkNumber=contactWorkNumber.getText().toString().trim();
            contact.contactRemark=contactRemark.getText().toString().trim();

            // The receiving screen reads these extras by these exact keys, so a key change must be
            // made on both sides.
            Intent intent=new Intent(this,BaoTuanSureActivity.class);
            intent.putExtra("totalPerson",sTotalPerson);
            intent.putExtra("district",sArea);
            intent.putExtra("date",selectDate);
            intent.putExtra("totalDays",sDayNum);
            intent.putExtra("contact",contact);

            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);

        }
    }

    /**
     * 日历弹框
     */
    private class DatePopupWindows extends PopupWindow {

        /**
         * Full-screen popup anchored to the bottom of btnData. It is focusable and
         * outside-touchable with a background drawable set, so back or a touch outside dismisses
         * it. Each call builds a new popup, reading dateList and selectDate as they are at that
         * moment.
         */
        public DatePopupWindows() {
            View parent=View.inflate(BaoTuanActivity.this, R.layout.popupwindow_calendar, null);
            parent.startAnimation(AnimationUtils.loadAnimation(BaoTuanActivity.this, R.anim.fade_in));

            LinearLayout ll_popup = (LinearLayout) parent.findViewById(R.id.calendar_ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(BaoTuanActivity.this, R.anim.fade_in));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(parent);
            showAtLocation(btnData, Gravity.BOTTOM, 0, 0);
            update();

            final TextView date = (TextView) parent.findViewById(R.id.popupwindow_calendar_month);
            final KCalendar calendar = (KCalendar) parent.findViewById(R.id.popupwindow_calendar);
            Button bt = (Button) parent.findViewById(R.id.popupwindow_calendar_bt_enter);
            date.setText(calendar.getCalendarYear() + "年"
                    + calendar.getCalendarMonth() + "月");

            // Reopening after a choice jumps the calendar to the chosen year and month and
            // highlights that day again. Otherwise the calendar starts at its own current month.
            if (selectDate != null && selectDate.length() > 0) {
                int years = Integer.parseInt(selectDate.substring(0,
                        selectDate.indexOf("-")));
                int month = Integer.parseInt(selectDate.substring(
                        selectDate.indexOf("-") + 1,
                        selectDate.lastIndexOf("-")));
                date.setText(years + "年" + month + "月");
                calendar.showCalendar(years, month);
                calendar.setCalendarDayBgColor(selectDate, R.drawable.calendar_date_focused);
            }
            // Marks the offered dates so the user can see which days can be picked.
            calendar.addMarks(dateList, 0);
            calendar
                    .setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

                        @Override
                        public void onCalendarClick(int row, int col,
                                                    String dateFormat) {
                            // Clicks on the spill-over days of a neighbouring month page the
                            // calendar instead of selecting. For example, if the calendar shows
                            // month 1 and a day of month 12 is clicked, 1 - 12 = -11 moves back
                            // one month. If it shows month 12 and a day of month 1 is clicked, 1 -
                            // 12 = -11 on the second test moves forward.
                            int month = Integer.parseInt(dateFormat.substring(
                                    dateFormat.indexOf("-") + 1,
                                    dateFormat.lastIndexOf("-")));

                            if (calendar.getCalendarMonth() - month == 1// 跳转到上一个月
                                    || calendar.getCalendarMonth() - month == -11) {
                                calendar.lastMonth();

                            } else if (month - calendar.getCalendarMonth() == 1 // 跳转到下一个月
                                    || month - calendar.getCalendarMonth() == -11) {
                                calendar.nextMonth();

                            } else {
                                // Only offered dates can be chosen. The previous highlight is
                                // cleared first so that one day at most stays highlighted, and
                                // clicks on other days are ignored.
                                if (dateList.contains(dateFormat)) {
                                    calendar.removeAllBgColor();
                                    calendar.setCalendarDayBgColor(dateFormat,
                                            R.drawable.calendar_date_focused);// 点击的背景
                                    selectDate = dateFormat;// 记录所选日期

                                }
                            }
                        }
                    });
            calendar
                    .setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
                        @Override
                        public void onCalendarDateChanged(int year, int month) {
                            date.setText(year + "年" + month + "月");
                        }
                    });

            RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) parent
                    .findViewById(R.id.popupwindow_calendar_last_month);
            popupwindow_calendar_last_month
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            calendar.lastMonth();
                        }
                    });
            RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) parent
                    .findViewById(R.id.popupwindow_calendar_next_month);
            popupwindow_calendar_next_month
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            calendar.nextMonth();
                        }
                    });
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //按下确定键后的事件
                    btnData.setText(selectDate);
                    DatePopupWindows.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Mirrors the header back button: open MainActivity if it is not running, then play the
        // slide-out animation.
        if (MainActivity.mainActivity == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        if (page.equals("main")) {
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        } else {
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
    }
    /**
     * Any message opens a new date popup, the same as the direct calls in showGoDateDialog.
     */
    Handler dateHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            new DatePopupWindows();
        }
    };

    /**
     * Builds the same 1 to maxDay picker as setMaxday. A change to that dialog should be made here
     * as well.
     */
    Handler getMaxDayHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final String[] roomNum=new String[maxDay];
            for (int i=0;i<maxDay;i++){
                roomNum[i]=(i+1)+"";
            }
            new DialogBuilder(BaoTuanActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("天數")
                    .setItems(roomNum, new DialogBuilder.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(Context mContext, DialogBuilder mBuilder, Dialog mDialog, int position) {
                            btnDayNum.setText(roomNum[position]+"");
                        }
                    }).create().show();
        }
    };

}
