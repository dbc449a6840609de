/*
 * Drives a tour-booking form. The product id, name, booking mode and type come from the launching
 * intent, and the screen then loads the bookable dates over HTTP. For the chosen date a chain of
 * requests runs in a fixed order (fares, room types, insurance, tax, discount, then boarding
 * points), and each success handler starts the next step. Changing the head count reruns the chain
 * from room types, and setTotalPrice recomputes the total and resizes whichever applicant list
 * typeId selects. Applicant lists, boarding points and the personal fare are public static fields;
 * exit and the order-submitted broadcast clear them. Applicant photos are uploaded through
 * UploadUtil, and a Handler relays the upload progress and the result.
 */
package com.privobex.android.activity.kind.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.adapter.ApplicantHighRailAdapter;
import com.privobex.android.activity.kind.normal.adapter.ApplicantNormalAdapter;
import com.privobex.android.activity.kind.normal.adapter.ApplicantPlaneAdapter;
import com.privobex.android.activity.kind.normal.adapter.RoomTypeAdapter;
import com.privobex.android.activity.kind.normal.adapter.TuanPriceAdapter;
import com.privobex.android.bean.ApplicantHighRail;
import com.privobex.android.bean.ApplicantNormal;
import com.privobex.android.bean.ApplicantPlane;
import com.privobex.android.bean.Contact;
import com.privobex.android.bean.DateOnWebBean;
import com.privobex.android.bean.GetOnPlace;
import com.privobex.android.bean.PersonalPrice;
import com.privobex.android.bean.RoomType;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.net.UploadUtil;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.DateUtils;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.Util;
import com.zxm.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every button on the form. It also receives
 * UploadUtil's progress and completion callbacks, which it forwards to the handler field as
 * messages.
 */
public class NormalYuDingActivity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    private static final String TAG = "NormalYuDingActivity";
    TextView headTitle, btnSelectDate, btnContactCall;
    EditText contactName, contactPhone, contactEmail, contactRemark, contactWorkNumber;
    ListView tuanPriceListView, roomListView, applicantListView; // 團體價格刊別列表,訂房數量列表,申請人列表
    LinearLayout personalPriceLayout, tuanPriceLayout; // 個人出發的費用明細包裝,團體出發的包裝
    /**
     * The three count buttons hold the head counts as text. setPersonNum parses the adult and
     * child texts back into manNum and childNum. babyNum is instead set directly by the infant
     * checkbox and its picker.
     */
    Button btnSure, btnManNum, btnChildNum, btnBabyNum; // 旅遊人數,兒童數量,嬰兒數量
    ImageButton btnManMinus, btnManPlus, btnChildMinus, btnChildPlus, btnBabyCheck; // 成人－＋,兒童－＋,嬰兒選擇
    TextView tvTotalPersonSum, tvTotalPrice, zhan_fang_shu_liang; // 共幾人,總價,占房數量
    /**
     * This is shared static state that the personal-fare path overwrites. The member saving in
     * setTotalPrice reads it on the personal path.
     */
    public static PersonalPrice personalPrice = new PersonalPrice(); // 個人出發的價格設定
    /**
     * Static, so the list outlives this activity. getOnPlace only fetches when the list is empty,
     * so once loaded it is reused for every later date until exit or the submit broadcast clears
     * it.
     */
    public static ArrayList<GetOnPlace> getOnPlaceList = new ArrayList<GetOnPlace>(); // 集合上車點
    TextView personalMemberPrice, personalManPrice, personalChildPrice, personalBabyPrice; // 個人出發的各個價格
    /**
     * Holds the normal-type applicant rows in the order adults, then children, then infants.
     * freshenListAdapter relies on this order when it inserts and removes rows. personKind 2 marks
     * a child row, 3 an infant row, and any other value counts as an adult.
     */
    public static ArrayList<ApplicantNormal> appNormalList = new ArrayList<ApplicantNormal>(); // 申請人列表
    /**
     * Holds the high-speed-rail applicant rows, used when typeId is 2. They follow the same adult,
     * child, infant ordering and personKind values as appNormalList.
     */
    public static ArrayList<ApplicantHighRail> appHighRailList = new ArrayList<ApplicantHighRail>(); // 高鐵適用申請人列表
    /**
     * Holds the plane applicant rows, used when typeId is 3. onActivityResult and the upload
     * handler index into this list with select_plane_position.
     */
    public static ArrayList<ApplicantPlane> appPlaneList = new ArrayList<ApplicantPlane>(); // 飛機適用申請人列表
    /**
     * setTotalPrice adds insurancePrice and taxPrice to the subtotal and subtracts discountPrice.
     * The request chain fills insurance first, then tax, then discount. All three are also passed
     * on to the confirm screen.
     */
    double discountPrice, taxPrice, insurancePrice; // 折扣價格,稅費,保險金額
    View tvDiscountPriceTitle, tvTaxPriceTitle; // 折扣,稅費的標題
    TextView tvDiscountPrice, tvTaxPrice; // 折扣,稅費
    /**
     * setTaxPrice and setDisPrice write these only when the matching amount is non-zero. When the
     * amount is zero they keep whatever text they held before, or "" if they were never written.
     */
    String discountPriceContext = "", taxPriceContext = ""; // 各個標題說明
    /**
     * Each holds an amount and a description joined with the separator "%@%#". setTaxPrice and
     * setDisPrice split the string back into its two parts.
     */
    String disWebResult, taxWebResult; // 折扣和稅費的返回
    /**
     * Stays null until the date list loads, or when that list comes back empty. btnSure refuses to
     * submit while it is null or empty. The calendar popup reads the year and month from the parts
     * before the first dash and between the first and last dash.
     */
    String selectDate; // 選擇日期
    private ProgressDialog netDialog; //等待網路請求對話框
    /**
     * Both lists are appended in the same loop, so index i in dateList and index i in
     * dateOnWebBeanList describe the same date. Neither is cleared before new entries are added.
     */
    ArrayList<String> dateList = new ArrayList<String>(); // 日期集合
    ArrayList<DateOnWebBean> dateOnWebBeanList = new ArrayList<DateOnWebBean>(); // 日期圖集合
    /**
     * Holds one entry per group price tier, in the order the server returns them. setTotalPrice
     * uses index 0 for fewer than 30 people, index 1 for 30 to 40, and index 2 for more than 40.
     */
    ArrayList<PersonalPrice> baoTuanPriceList = new ArrayList<PersonalPrice>(); // 包團價格
    TuanPriceAdapter tuanPriceAdapter;
    /**
     * Refilled by each getRoomType response. The first entry starts checked, and
     * RoomItemOnClickListener keeps exactly one entry checked.
     */
    ArrayList<RoomType> roomTypeList = new ArrayList<RoomType>(); // 房間型態資料池
    RoomTypeAdapter roomTypeAdapter;
    ApplicantNormalAdapter normalApplicantAdapter; // 申請人adapter
    ApplicantHighRailAdapter highRailApplicantAdapter; // 高鐵申請人adapter
    ApplicantPlaneAdapter planeApplicantAdapter; // 飛機申請人adapter
    /**
     * manNum starts at 1 and childNum and babyNum at 0. All three are sent with the room,
     * insurance, tax and discount requests. They must match the count buttons before those
     * requests are built.
     */
    int productId, typeId, manNum = 1, childNum, babyNum;
    String productName, yudingMethod = ""; // yudingMethod 預定方式,團體為yuding_by_tuan
    double totalFinalPrice;
    /**
     * Both are recomputed by getMaxM and getMaxC right before each use. The starting values here
     * are never used for a limit check.
     */
    int maxM = 1, maxC = 0; // 成人人數,兒童人數最大
    /**
     * Defaults to true when the intent carries no value. When it is false, getInsurance skips its
     * request and sets the insurance price to 0.
     */
    boolean isBuySafe;
    /**
     * setTotalPrice captures the checked room's label and price text here, and the matching rule
     * in roomRule. checkMemberPhone then passes both to the confirm screen.
     */
    String roomType;
    int roomRule;

    // 處理選擇照片或者拍照所需要
    public static final int PLANE_TAKE_PICTURE = 0; // 飛機修改個人訊息拍照
    public static final int PLANE_CHOOSE_PICTURE = 1; // 飛機修改個人訊息選擇相簿
    public static final int HIGH_TAKE_PICTURE = 2; // 高鐵修改個人訊息拍照
    public static final int HIGH_CHOOSE_PICTURE = 3; // 高鐵修改個人訊息選擇相簿
    public static final int TO_SELECT_PHOTO = 3;
    public static Uri photoUri;
    /**
     * onActivityResult sets this before an upload starts. The UPLOAD_FILE_DONE branch of the
     * handler uses it to decide which list receives the uploaded image name.
     */
    int which_picture = 0; // 3為飛機，2為高鐵
    /**
     * Holds the local path of the last photo picked or taken. toUploadFile reads it when the
     * TO_UPLOAD_FILE message is handled.
     */
    public static String picPath = null;

    /**
     * Holds the index of the applicant row whose photo is being replaced. The same index is used
     * for the plane list and the high-speed list, depending on the request code.
     */
    public static int select_plane_position = 0; // 当前选中的item

    /**
     * These four message codes have distinct values (1, 2, 4 and 5), so the handler's switch can
     * tell upload start, completion, size and progress apart.
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    ProgressDialog uploadDialog;
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;

    /**
     * Registers the activity and inflates the layout. initViews binds the views and starts the
     * first network load. Both receivers are registered here and must be unregistered in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the app-wide ManageApplication instance.
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_kind_normal_yuding);
        // Besides binding views, this call ends in getDateOnWeb, so loading starts as soon as the
        // activity is created.
        initViews();
        //注册点击提交数据返回首页的广播
        registerReceiver(submit_normal_order_ok_finish_all_activity, new IntentFilter(
                BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
        //注册广播
        registerReceiver(freshen_app_list_view, new IntentFilter("freshen_app_list_view"));
    }

    /**
     * Unregisters the two receivers that onCreate registered. Without this, the receivers would
     * still hold this finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submit_normal_order_ok_finish_all_activity);
        unregisterReceiver(freshen_app_list_view);
    }

    /**
     * Reads the intent extras, binds every view and wires the listeners. It then seeds the
     * applicant list for the product type and calls getDateOnWeb. This must run before any count
     * or price method, because those use the views bound here.
     */
    private void initViews() {
        StaticUtils.getScreen(this);
        // 獲得上一個頁面傳來的產品資料
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. A value of -1 makes both date loaders call
        // url16 instead of url09 plus the id.
        productId = intent.getIntExtra("productId", 0);
        productName = intent.getStringExtra("productName");
        yudingMethod = intent.getStringExtra("yuding_method");
        typeId = intent.getIntExtra("typeId", 0);
        // Defaults to true when the extra is missing.
        isBuySafe = intent.getBooleanExtra("isBuySafe", true);


        // 標題
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.public_head_btn_search).setVisibility(View.GONE);
        headTitle = (TextView) findViewById(R.id.public_head_tv);
        // 產品名稱
        TextView tuanName = (TextView) findViewById(R.id.normal_yuding_tuan_name);
        tuanName.setText(productName);
        // 選擇的日期
        btnSelectDate = (TextView) findViewById(R.id.normal_yuding_btn_select_date);
        btnSelectDate.setOnClickListener(this);
        // 個人出發包裝
        personalPriceLayout = (LinearLayout) findViewById(R.id.normal_yuding_personal_price_layout);
        // 團體出發包裝
        tuanPriceLayout = (LinearLayout) findViewById(R.id.normal_yuding_tuan_price_layout);
        // 預定出發方式,團體預定為yuding_by_tuan,其他為個人預定
        if ("yuding_by_tuan".equals(yudingMethod)) {
            personalPriceLayout.setVisibility(View.GONE);
            tuanPriceLayout.setVisibility(View.VISIBLE);
        } else {
            personalPriceLayout.setVisibility(View.VISIBLE);
            tuanPriceLayout.setVisibility(View.GONE);
        }
        // 個人出發的會員價
        personalMemberPrice = (TextView) findViewById(R.id.normal_yuding_personal_member_price);
        // 個人出發的成人價
        personalManPrice = (TextView) findViewById(R.id.normal_yuding_personal_man_price);
        // 個人出發的兒童價
        personalChildPrice = (TextView) findViewById(R.id.normal_yuding_personal_child_price);
        // 個人出發的嬰兒價
        personalBabyPrice = (TextView) findViewById(R.id.normal_yuding_personal_baby_price);
        // 折扣的標題
        tvDiscountPriceTitle = (TextView) findViewById(R.id.normal_yuding_discount_price_title);
        // 折扣
        tvDiscountPrice = (TextView) findViewById(R.id.normal_yuding_discount_price);
        // 稅費的標題
        tvTaxPriceTitle = (TextView) findViewById(R.id.normal_yuding_tax_price_title);
        // 稅費
        tvTaxPrice = (TextView) findViewById(R.id.normal_yuding_tax_price);

        // 團體價格表格
        tuanPriceListView = (ListView) findViewById(R.id.normal_yuding_tuan_price_list);

        // 房屋類型列表
        roomListView = (ListView) findViewById(R.id.normal_yuding_house_list);

        // 申請人列表
        applicantListView = (ListView) findViewById(R.id.normal_yuding_applicant_list);
        // 房間單選列表
        roomListView.setOnItemClickListener(new RoomItemOnClickListener());

        // 提交按鈕
        btnSure = (Button) findViewById(R.id.normal_yuding_btn_sure);
        btnSure.setOnClickListener(this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.normal_yuding_scroll);
        // Starts the form scrolled to its top.
        scrollView.smoothScrollTo(0, 0);

        // 成人－＋
        btnManMinus = (ImageButton) findViewById(R.id.normal_yuding_join_man_num_btn_minus);
        btnManNum = (Button) findViewById(R.id.normal_yuding_join_man_num);
        btnManPlus = (ImageButton) findViewById(R.id.normal_yuding_join_man_num_btn_plus);
        btnManMinus.setOnClickListener(this);
        btnManNum.setOnClickListener(this);
        btnManPlus.setOnClickListener(this);
        // 兒童－＋
        btnChildMinus = (ImageButton) findViewById(R.id.normal_yuding_join_child_num_btn_minus);
        btnChildNum = (Button) findViewById(R.id.normal_yuding_join_child_num);
        btnChildPlus = (ImageButton) findViewById(R.id.normal_yuding_join_child_num_btn_plus);
        btnChildMinus.setOnClickListener(this);
        btnChildNum.setOnClickListener(this);
        btnChildPlus.setOnClickListener(this);
        // 嬰兒選擇
        btnBabyCheck = (ImageButton) findViewById(R.id.normal_yuding_join_baby_btn_check);
        btnBabyNum = (Button) findViewById(R.id.normal_yuding_join_baby_num);
        btnBabyCheck.setOnClickListener(this);
        btnBabyNum.setOnClickListener(this);
        // 旅遊共幾人
        tvTotalPersonSum = (TextView) findViewById(R.id.normal_yuding_total_person_sum);
        // Runs after the count buttons are bound. It copies their starting texts into manNum and
        // childNum and shows the total head count, with babyNum still 0.
        setPersonNum();

        // 總價
        tvTotalPrice = (TextView) findViewById(R.id.normal_yuding_total_price);

        zhan_fang_shu_liang = (TextView) findViewById(R.id.zhan_fang_shu_liang);

        // 聯絡人稱呼
        btnContactCall = (TextView) findViewById(R.id.public_contact_call);
        btnContactCall.setOnClickListener(this);
        // 聯絡人姓名
        contactName = (EditText) findViewById(R.id.public_contact_name);
        // 聯絡人電話
        contactPhone = (EditText) findViewById(R.id.public_contact_phone);
        // 聯絡人郵箱
        contactEmail = (EditText) findViewById(R.id.public_contact_email);
        // 其他連絡說明
        contactRemark = (EditText) findViewById(R.id.public_contact_other);
        // 聯絡人職員號碼
        contactWorkNumber = (EditText) findViewById(R.id.public_contact_work_number);

        // 掃一掃獲取聯絡人職員號碼
        boolean isSaoYiSao = SharedPreferencesUtils.getSaoYiSao_isSaoYiSao(this);
        // When a scan flag is stored in shared preferences, the stored value pre-fills the
        // work-number field.
        if (isSaoYiSao) {
            String saoYiSaoContent = SharedPreferencesUtils.getSaoYiSao_sales(this);
            contactWorkNumber.setText(saoYiSaoContent);
        }

        // Caps the work number at 11 characters. Setting the text inside onTextChanged fires the
        // watcher again, but the new length is 11, so it stops there. For example, pasting 13
        // characters shows the toast and keeps the first 11.
        contactWorkNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String contactNumber = contactWorkNumber.getText() + "";
                if (contactNumber.length() > 11) {
                    Toast.makeText(NormalYuDingActivity.this, "職員號碼最多11位", Toast.LENGTH_SHORT).show();
                    contactWorkNumber.setText(contactNumber.substring(0, 11));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Only the list for the current typeId is reset to a single row of kind 0, which counts as
        // an adult. selectDate is still null at this point because the dates load later in
        // getDateOnWeb.
        if (typeId == 3) {
            // 飛机套用条例
            headTitle.setText("飛機團預訂");
            appPlaneList.clear();
            appPlaneList.add(new ApplicantPlane(0));
            planeApplicantAdapter = new ApplicantPlaneAdapter(this, getLayoutInflater(), productId, selectDate, contactName, contactPhone, btnContactCall);
            applicantListView.setAdapter(planeApplicantAdapter);
        } else
            if (typeId == 2) {
                // 高鐵團體包團才有的 // 套用高鐵適用條例
                headTitle.setText("高鐵團預訂");
                appHighRailList.clear();
                appHighRailList.add(new ApplicantHighRail(0));
                highRailApplicantAdapter = new ApplicantHighRailAdapter(this, getLayoutInflater(), productId, selectDate, contactName, contactPhone, btnContactCall);
                applicantListView.setAdapter(highRailApplicantAdapter);
            } else {
                // 套用普通適用條例
                headTitle.setText("普通團預訂");
                appNormalList.clear();
                appNormalList.add(new ApplicantNormal(0));
                normalApplicantAdapter = new ApplicantNormalAdapter(this, getLayoutInflater(), productId, selectDate, contactName, contactPhone, btnContactCall);
                applicantListView.setAdapter(normalApplicantAdapter);
            }

        // Starts the chain: dates, then fares, room types, insurance, tax, discount and boarding
        // points.
        getDateOnWeb();
    }

    // 選擇完預訂方法之後,根據產品id從網絡獲取日期集合
    private void getDateOnWeb() {
        // Shows the loading dialog only when none is already on screen. The dialog can be closed
        // with back but not by touching outside it. Later steps of the chain check the same field
        // before they dismiss it.
        if (netDialog == null || !netDialog.isShowing()) {
            netDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
            netDialog.setCanceledOnTouchOutside(false);
            netDialog.setCancelable(true);
        }

        // Builds the date URL by appending the product id to url09. When the id is -1, url16 is
        // used instead.
        String url09 = HttpsUrl.url09 + productId;
        if(productId == -1){
            url09 = HttpsUrl.url16;
        }
        RequestDataTool.getInstance(this).requestDataUseGet(url09, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                Log.i(TAG, "getDateOnWeb" + json);
                try {
                    // Each array element yields a date, status and price. optString turns a
                    // missing key into an empty string rather than an exception. Each date is
                    // appended to both lists.
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DateOnWebBean dateOnWebBean = new DateOnWebBean();
                        dateOnWebBean.date = jsonArray.getJSONObject(i).optString("date");
                        dateOnWebBean.status = jsonArray.getJSONObject(i).optString("status");
                        dateOnWebBean.price = jsonArray.getJSONObject(i).optString("price");
                        dateOnWebBeanList.add(dateOnWebBean);
                        dateList.add(dateOnWebBean.date);
                    }
                    // The first returned date becomes the default selection, and getUnitPrice
                    // continues the chain. When no dates come back, only the loading dialog is
                    // closed, and selectDate stays null.
                    if (dateList != null && dateList.size() > 0) {
                        // 設置第一次默認的選中日期
                        selectDate = dateList.get(0);
                        btnSelectDate.setText(selectDate);
                        getUnitPrice();
                    } else if (netDialog != null && netDialog.isShowing()) {
                        netDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("網絡請求，獲取日期錯誤！");
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                showErrorDialog("網絡請求，獲取日期錯誤！");
            }
        });
    }

    // 通過日期網絡請求獲取當天的門市價
    private void getUnitPrice() {

        // Picks the fare endpoint from the booking mode. Both branches go on to getRoomType and
        // then getPriceBySlectData. getJSONObject, getString, getDouble and getInt all throw when
        // a key is missing, and that lands in the error dialog.
        if ("yuding_by_tuan".equals(yudingMethod)) {
            String url11 = HttpsUrl.url11 + productId + "&date=" + selectDate;
            RequestDataTool.getInstance(this).requestDataUseGet(url11, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    Log.i(TAG, "getUnitPrice" + json);
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        // For group booking, the tier list is rebuilt from scratch. The static
                        // personalPrice is replaced with a fresh object so no previous personal
                        // fare limits remain.
                        baoTuanPriceList.clear();
                        personalPrice = new PersonalPrice();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // This local variable shadows the static field, so each tier gets its
                            // own object and the shared personalPrice is left alone.
                            PersonalPrice personalPrice = new PersonalPrice();
                            // 人數間隔
                            personalPrice.personBetweenNum = jsonObject.getString("personBetweenNum");
                            // 會員價格
                            personalPrice.memberPrice = jsonObject.getDouble("memberPrice");
                            // 成人價格
                            personalPrice.manPrice = jsonObject.getDouble("manPrice");
                            // 兒童價格
                            personalPrice.childPrice = jsonObject.getDouble("childPrice");
                            // 嬰兒價格
                            personalPrice.babyPrice = jsonObject.getDouble("babyPrice");
                            // 加入集合
                            baoTuanPriceList.add(personalPrice);
                        }
                        // getRoomType only starts its request and returns, so the tier table below
                        // is shown before the room types arrive.
                        getRoomType();
                        getPriceBySlectData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("網絡請求，獲取門市價錢錯誤！");
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    showErrorDialog("網絡請求，獲取門市價錢錯誤！");
                }
            });
        } else {
            String url10 = HttpsUrl.url10 + productId + "&date=" + selectDate;
            RequestDataTool.getInstance(this).requestDataUseGet(url10, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    try {
                        // Only the first element of the returned array is read.
                        JSONObject jsonObject = new JSONArray(json).getJSONObject(0);
                        // 會員價格
                        personalPrice.memberPrice = jsonObject.getDouble("memberPrice");
                        // 成人價格
                        personalPrice.manPrice = jsonObject.getDouble("manPrice");
                        // 兒童價格
                        personalPrice.childPrice = jsonObject.getDouble("childPrice");
                        // 嬰兒價格
                        personalPrice.babyPrice = jsonObject.getDouble("babyPrice");
                        // 最大人數
                        personalPrice.maxPerson = jsonObject.getInt("maxPerson");
                        // 兒童最大年齡
                        personalPrice.childMaxAge = jsonObject.getInt("childAge");
                        // 嬰兒最大年齡
                        personalPrice.babyMaxAge = jsonObject.getInt("babyAge");

                        // 兒童最大出生日期
                        personalPrice.childMaxBirthday = jsonObject.getString("maxChildDOB");
                        // 嬰兒最大出生日期
                        personalPrice.babyMaxBirthday = jsonObject.getString("maxBabyDOB");

                        // Stores the two birthday limits as numbers alongside their text forms.
                        // The conversion is done by DateUtils.stringToLong.
                        personalPrice.childMaxB = DateUtils.stringToLong(personalPrice.childMaxBirthday) ;
                        personalPrice.babyMaxB = DateUtils.stringToLong(personalPrice.babyMaxBirthday) ;

                        getRoomType();
                        getPriceBySlectData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("網絡請求，獲取門市價錢錯誤！");
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    showErrorDialog("網絡請求，獲取門市價錢錯誤！");
                }
            });
        }
    }

    // 用於顯示預定方法對應的價格明細
    private void getPriceBySlectData() {
        // Group mode shows the tier table. The adapter is created once and later only notified,
        // and it keeps pointing at the same baoTuanPriceList object that getUnitPrice clears and
        // refills. Personal mode writes the four unit prices as red HTML text.
        if ("yuding_by_tuan".equals(yudingMethod)) {
            // 包團
            personalPriceLayout.setVisibility(View.GONE);
            tuanPriceLayout.setVisibility(View.VISIBLE);
            if (tuanPriceAdapter == null) {
                tuanPriceAdapter = new TuanPriceAdapter(getLayoutInflater(), baoTuanPriceList);
                tuanPriceListView.setAdapter(tuanPriceAdapter);
            } else {
                tuanPriceAdapter.notifyDataSetChanged();
            }
        } else {
            // 標準門市價格
            personalPriceLayout.setVisibility(View.VISIBLE);
            tuanPriceLayout.setVisibility(View.GONE);
            // Each price goes through StaticUtils.getDoubleToFormatString before it is placed
            // inside the font tag.
            if (personalPrice != null) {
                personalMemberPrice.setText(Html.fromHtml("會員:<font color='#FF0000'>$" + StaticUtils.getDoubleToFormatString(personalPrice.memberPrice) + "<font>"));
                personalManPrice.setText(Html.fromHtml("成人:<font color='#FF0000'>$" + StaticUtils.getDoubleToFormatString(personalPrice.manPrice) + "<font>"));
                personalChildPrice.setText(Html.fromHtml("小童:<font color='#FF0000'>$" + StaticUtils.getDoubleToFormatString(personalPrice.childPrice) + "<font>"));
                personalBabyPrice.setText(Html.fromHtml("嬰兒:<font color='#FF0000'>$" + StaticUtils.getDoubleToFormatString(personalPrice.babyPrice) + "<font>"));
            }
        }
    }

    /**
     * Requests the room options for the current date and head counts. It reuses the loading dialog
     * if one is open. setPersonNumAndNet calls this after every count change, so the chain from
     * rooms to total reruns each time.
     */
    private void getRoomType() {
        if (netDialog == null || !netDialog.isShowing()) {
            netDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
            netDialog.setCanceledOnTouchOutside(false);
            netDialog.setCancelable(true);
        }

        // The query string carries the date and all three counts. The counts must already be
        // current, which setPersonNum ensures on the count-change path.
        String url12 = HttpsUrl.url12 + productId + "&date=" + selectDate + "&manNum=" + manNum + "&childNum=" + childNum + "&babyNum=" + babyNum;
        RequestDataTool.getInstance(this).requestDataUseGet(url12, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                Log.i(TAG, "getRoomType" + json);
                try {
                    // Clears the list before parsing. If parsing fails partway, the list holds
                    // only the entries read so far, and the error dialog appears.
                    roomTypeList.clear();
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        RoomType roomType = new RoomType();
                        roomType.roomRule = jsonObject.getInt("roomRule");
                        roomType.roomContext = jsonObject.getString("roomContext");
                        roomType.extraPrice = jsonObject.getDouble("extraPrice");
                        // The first room option starts checked, so setTotalPrice always finds a
                        // checked room when the list is non-empty.
                        if (i == 0) {
                            roomType.isCheck = true;
                        } else {
                            roomType.isCheck = false;
                        }
                        roomTypeList.add(roomType);
                    }
                    // Refreshes the room list first, then continues the chain with getInsurance.
                    setRoomType();
                    getInsurance();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("網絡請求，獲取佔房數量錯誤！");
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                showErrorDialog("網絡請求，獲取佔房數量錯誤！");
            }
        });
    }

    /**
     * Hides the room section and its title when the server returns no options. With nothing
     * checked, setTotalPrice then keeps the room price at 0. The adapter wraps roomTypeList
     * itself, so a notify is enough after a refill.
     */
    private void setRoomType() {
        if (roomTypeList.size() > 0) {
            zhan_fang_shu_liang.setVisibility(View.VISIBLE);
            roomListView.setVisibility(View.VISIBLE);
            if (roomTypeAdapter == null) {
                roomTypeAdapter = new RoomTypeAdapter(this, getLayoutInflater(), roomTypeList);
                roomListView.setAdapter(roomTypeAdapter);
            } else {
                roomTypeAdapter.notifyDataSetChanged();
            }
        } else {
            zhan_fang_shu_liang.setVisibility(View.GONE);
            roomListView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the request when no insurance is being bought and goes straight to the tax step.
     * Otherwise it reads safePrice from the first element of the response array.
     */
    private void getInsurance() {
        if (!isBuySafe) {
            insurancePrice = 0;
            getTaxPrice();
        } else {
            String url13 = HttpsUrl.url13 + productId + "&date=" + selectDate + "&manNum=" + manNum + "&childNum=" + childNum + "&babyNum=" + babyNum;
            RequestDataTool.getInstance(this).requestDataUseGet(url13, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    Log.i(TAG, "getInsurance" + json);
                    try {
                        insurancePrice = new JSONArray(json).getJSONObject(0).getDouble("safePrice"); // 保險
                        getTaxPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure resets insurance to 0 and stops the chain at the error
                        // dialog.
                        insurancePrice = 0;
                        showErrorDialog("網絡請求，獲取保險費用錯誤！");
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    showErrorDialog("網絡請求，獲取保險費用錯誤！");
                }
            });
        }
    }

    private void getTaxPrice() {
        // url142 with the same date and head-count query as the room and insurance requests.
        String taxWeb_url = HttpsUrl.url142 + productId + "&date=" + selectDate + "&manNum=" + manNum + "&childNum=" + childNum + "&babyNum=" + babyNum;
        RequestDataTool.getInstance(this).requestDataUseGet(taxWeb_url, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                Log.i(TAG, "getTaxPrice" + json);
                try {
                    // Unlike the earlier steps, this response is a single JSON object. optionalAmt
                    // is read as a double. For example, 50 with the description desc is stored as
                    // "50.0%@%#desc".
                    JSONObject jsonObject = new JSONObject(json);
                    taxWebResult = jsonObject.getDouble("optionalAmt") + "%@%#" + jsonObject.getString("description"); // 稅費
                    // The tax label is updated, then the chain moves on to the discount step.
                    setTaxPrice();
                    getDisPrice();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("網絡請求，獲取稅費錯誤！");
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                showErrorDialog("網絡請求，獲取稅費錯誤！");
            }
        });
    }

    /**
     * Splits taxWebResult at the separator. The first part is parsed back into taxPrice. A zero
     * amount hides both tax views. String.split drops trailing empty parts, so "50.0%@%#" with an
     * empty description gives a single part and takes the branch without text.
     */
    private void setTaxPrice() {
        if (taxWebResult != null && taxWebResult.length() > 0) {
            String[] ssTax = taxWebResult.split("%@%#");
            taxPrice = Double.parseDouble(ssTax[0]);
            if (taxPrice == 0) {
                tvTaxPriceTitle.setVisibility(View.GONE);
                tvTaxPrice.setVisibility(View.GONE);
            } else {
                tvTaxPriceTitle.setVisibility(View.VISIBLE);
                tvTaxPrice.setVisibility(View.VISIBLE);
                if (ssTax.length > 1) {
                    taxPriceContext = ssTax[1];
                    tvTaxPrice.setText(Html.fromHtml("<font color='red'>$" + StaticUtils.getDoubleToFormatString(taxPrice) + "</font><br/>" + taxPriceContext));
                } else {
                    taxPriceContext = "";
                    tvTaxPrice.setText(Html.fromHtml("<font color='red'>$" + StaticUtils.getDoubleToFormatString(taxPrice) + "</font><br/>"));
                }
            }
        }
    }

    /**
     * Fetches the discount for the same date and counts from url141. discountAmt is read with
     * getInt, so the amount is whole before it is joined with its description.
     */
    private void getDisPrice() {
        String disWeb_url = HttpsUrl.url141 + productId + "&date=" + selectDate + "&manNum=" + manNum + "&childNum=" + childNum + "&babyNum=" + babyNum;
        RequestDataTool.getInstance(this).requestDataUseGet(disWeb_url, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                Log.i(TAG, "getDisPrice" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    disWebResult = jsonObject.getInt("discountAmt") + "%@%#" + jsonObject.getString("description"); // 折扣
                    // The discount must be stored before setTotalPrice subtracts it. Boarding
                    // points are loaded last.
                    setDisPrice();
                    setTotalPrice();
                    getOnPlace();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("網絡請求，獲取折扣價錢錯誤！");
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                showErrorDialog("網絡請求，獲取折扣價錢錯誤！");
            }
        });
    }


    /**
     * Works the same way as setTaxPrice: parse the amount, hide both views when it is 0, and
     * otherwise show the amount in red with any description under it.
     */
    private void setDisPrice() {
        if (disWebResult != null && disWebResult.length() > 0) {
            String[] ss = disWebResult.split("%@%#");
            discountPrice = Double.parseDouble(ss[0]);
            if (discountPrice == 0) {
                tvDiscountPriceTitle.setVisibility(View.GONE);
                tvDiscountPrice.setVisibility(View.GONE);
            } else {
                tvDiscountPriceTitle.setVisibility(View.VISIBLE);
                tvDiscountPrice.setVisibility(View.VISIBLE);
                if (ss.length > 1) {
                    discountPriceContext = ss[1];
                    tvDiscountPrice.setText(Html.fromHtml("<font color='red'>$" + StaticUtils.getDoubleToFormatString(discountPrice) + "</font><br/>" + discountPriceContext));
                } else {
                    discountPriceContext = "";
                    tvDiscountPrice.setText(Html.fromHtml("<font color='red'>$" + StaticUtils.getDoubleToFormatString(discountPrice) + "</font><br/>"));
                }
            }
        }
    }

    /**
     * Fetches boarding points only while the shared list is empty. Otherwise it applies the cached
     * points straight away. Both response paths close the loading dialog. A parse failure is only
     * logged, so the chain ends quietly without defaults.
     */
    private void getOnPlace() {
        if (getOnPlaceList.size() == 0) {
            String url14 = HttpsUrl.url14 + productId + "&date=" + selectDate;
            RequestDataTool.getInstance(this).requestDataUseGet(url14, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    Log.i(TAG, "getOnPlace" + json);
                    if (netDialog != null && netDialog.isShowing()) {
                        netDialog.dismiss();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        // Appends one GetOnPlace per array element. Index 0 becomes the default
                        // point for applicant rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            GetOnPlace getOnPlace = new GetOnPlace();
                            getOnPlace.getOnId = jsonObject.getInt("getOnId");
                            getOnPlace.getOnAddress = jsonObject.getString("getOnAddress");
                            getOnPlaceList.add(getOnPlace);
                        }
                        setAppPlace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    if (netDialog != null && netDialog.isShowing()) {
                        netDialog.dismiss();
                    }
                }
            });
        } else {
            setAppPlace();
        }
    }

    /**
     * Gives every row of the current type's list the first boarding point when the row has none or
     * its address is empty. Rows that already have a point keep it. Nothing happens while the
     * point list is empty.
     */
    private void setAppPlace() {
        if (getOnPlaceList != null && getOnPlaceList.size() > 0) {
            if (typeId == 3) {
                // 飛機
                for (int i = 0; i < appPlaneList.size(); i++) {
                    if (appPlaneList.get(i).getOnPlace == null || "".equals(appPlaneList.get(i).getOnPlace.getOnAddress)) {
                        appPlaneList.get(i).getOnPlace = getOnPlaceList.get(0);
                    }
                }
                planeApplicantAdapter.notifyDataSetChanged();
            } else
                if (typeId == 2) {
                    // 高鐵團
                    for (int i = 0; i < appHighRailList.size(); i++) {
                        if (appHighRailList.get(i).getOnPlace == null || "".equals(appHighRailList.get(i).getOnPlace.getOnAddress)) {
                            appHighRailList.get(i).getOnPlace = getOnPlaceList.get(0);
                        }
                    }
                    highRailApplicantAdapter.notifyDataSetChanged();

                } else {
                    // 第一次申請人列表會預設有一個人,這裏設置上車點為取集合上車點的第一個
                    for (int i = 0; i < appNormalList.size(); i++) {
                        if (appNormalList.get(i).getOnPlace == null || "".equals(appNormalList.get(i).getOnPlace.getOnAddress)) {
                            appNormalList.get(i).getOnPlace = getOnPlaceList.get(0);
                        }
                    }
                    normalApplicantAdapter.notifyDataSetChanged();
                }
        }
    }

    /**
     * Makes the room list single-choice by clearing every check and then checking the tapped row.
     * The total is then recomputed with that room's extra price.
     */
    private class RoomItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rPosition, long id) {
            for (int i = 0; i < roomTypeList.size(); i++) {
                roomTypeList.get(i).isCheck = false;
            }
            roomTypeList.get(rPosition).isCheck = true;
            roomTypeAdapter.notifyDataSetChanged();
            setTotalPrice();
        }
    }

    /**
     * Computes the final price shown on the form and stores it in totalFinalPrice for the confirm
     * screen. Example for personal mode: adult 1000, child 800, infant 200, 2 adults and 1 child,
     * room 300 gives 3100. Adding insurance 60 and tax 50 and subtracting discount 100 gives 3110.
     * One member row with a member price of 900 saves 100, leaving 3010.
     */
    private void setTotalPrice() {
        // Closes the loading dialog, because the price is complete at this point in the chain.
        if (netDialog != null && netDialog.isShowing()) {
            netDialog.dismiss();
        }
        Log.i(TAG, "setTotalPrice");
        // 計算總價,算法:成人價格 * 成人 + 兒童 * 兒童 + 嬰兒 * 嬰兒
        double totalP, saveS, tuanP = 0, roomPrice = 0;
        // The member saving is based on the personal fare by default. Group mode swaps in the tier
        // that matches the head count.
        PersonalPrice savePrice = personalPrice;
        int personSum;
        totalP = 0;
        // 房間種類
        if (roomTypeList != null) {
            for (int i = 0; i < roomTypeList.size(); i++) {
                if (roomTypeList.get(i).isCheck) {
                    roomPrice = roomTypeList.get(i).extraPrice;
                    roomType = roomTypeList.get(i).roomContext + "。\t\t$" + StaticUtils.getDoubleToFormatString(roomPrice);
                    roomRule = roomTypeList.get(i).roomRule;
                    break;
                }
            }
        }

        if ("yuding_by_tuan".equals(yudingMethod)) {
            // Infants count toward the tier head count. For example, 28 adults, 1 child and 1
            // infant make 30, which selects tier 1.
            personSum = manNum + childNum + babyNum;
            // 包團出發模式
            if (baoTuanPriceList != null) {
                if (personSum < 30) {
                    tuanP = (baoTuanPriceList.get(0).manPrice * manNum) + baoTuanPriceList.get(0).childPrice * childNum + baoTuanPriceList.get(0).babyPrice * babyNum;
                } else
                    if (personSum >= 30 && personSum <= 40) {
                        tuanP = (baoTuanPriceList.get(1).manPrice * manNum) + baoTuanPriceList.get(1).childPrice * childNum + baoTuanPriceList.get(1).babyPrice * babyNum;
                    } else
                        if (personSum > 40) {
                            tuanP = (baoTuanPriceList.get(2).manPrice * manNum) + baoTuanPriceList.get(2).childPrice * childNum + baoTuanPriceList.get(2).babyPrice * babyNum;
                        }
                // Chooses the tier with the same thresholds as the branches above, so the member
                // saving uses the same row as the price.
                savePrice = baoTuanPriceList.get(personSum < 30 ? 0 : personSum <= 40 ? 1 : 2);
            }
            totalP = roomPrice + tuanP;
        } else {
            // 個人出發模式
            if (personalPrice != null) {
                totalP = (personalPrice.manPrice * manNum) + roomPrice + personalPrice.childPrice * childNum + personalPrice.babyPrice * babyNum;
            }
        }
        // 會員省下的金額
        saveS = 0;
        // 加上稅費和保險,減去折扣
        totalFinalPrice = insurancePrice + totalP + taxPrice - discountPrice;
        // 獲取這次預訂的會員數量
        int ccNum = 0;
        // Counts rows of kind 1. checkMemberPhone sets that kind for members whose membership has
        // not expired.
        if (typeId == 3) {
            // 飛機
            for (int i = 0; i < appPlaneList.size(); i++) {
                if (appPlaneList.get(i).personKind == 1) {
                    ccNum = ccNum + 1;
                }
            }
        } else
            if (typeId == 2) {
                // 高鐵
                for (int i = 0; i < appHighRailList.size(); i++) {
                    if (appHighRailList.get(i).personKind == 1) {
                        ccNum = ccNum + 1;
                    }
                }
            } else {
                for (int i = 0; i < appNormalList.size(); i++) {
                    if (appNormalList.get(i).personKind == 1) {
                        ccNum = ccNum + 1;
                    }
                }
            }
        if (personalPrice != null) {
            // Each counted member saves the adult price minus the member price. For example, (1000
            // - 900) × 2 members gives 200.
            saveS = (savePrice.manPrice - savePrice.memberPrice) * ccNum;
        }
        totalFinalPrice = totalFinalPrice - saveS;
        tvTotalPrice.setText("總費用：$" + StaticUtils.getDoubleToFormatString(totalFinalPrice));
        // Keeps the applicant rows in step with the counts used for this price.
        freshenListAdapter();
    }

    /**
     * 根據人數變化增刪申請人列表,包含高鐵、飛機、普通團
     */

    private void freshenListAdapter() {
        Log.i(TAG, "freshenListAdapter");
        if (typeId == 2) {
            try {
                // Any kind other than 2 or 3, including member kind 1 and kind 4, is counted as an
                // adult here.
                int listNum = appHighRailList.size(), oldManNum = 0, oldChildNum = 0, oldBabyNum = 0;
                // 獲得申請人列表的成人,兒童和嬰兒數量
                for (int i = 0; i < listNum; i++) {
                    if (appHighRailList.get(i).personKind == 2) {
                        oldChildNum = oldChildNum + 1;
                    } else
                        if (appHighRailList.get(i).personKind == 3) {
                            oldBabyNum = oldBabyNum + 1;
                        } else {
                            oldManNum = oldManNum + 1;
                        }
                }
                // 開始對比
                if (manNum > oldManNum) {
                    for (int i = 0; i < (manNum - oldManNum); i++) {
                        // Each new adult goes at the old adult count, which puts it after the
                        // existing adults and before the first child.
                        appHighRailList.add(oldManNum, new ApplicantHighRail(0));
                    }
                    // A new row gets the first boarding point, if any boarding points were loaded.
                    for (int i = 0; getOnPlaceList.size() > 0 && i < appHighRailList.size(); i++) {
                        if (appHighRailList.get(i).getOnPlace == null || "".equals(appHighRailList.get(i).getOnPlace.getOnAddress)) {
                            appHighRailList.get(i).getOnPlace = getOnPlaceList.get(0);
                        }
                    }

                } else
                    if (manNum < oldManNum) {
                        for (int i = 0; i < (oldManNum - manNum); i++) {
                            // Removes from the end of the adult block. For example, with oldManNum
                            // 3 and manNum 1, it removes index 2 and then index 1.
                            appHighRailList.remove((oldManNum - i - 1));
                        }
                    }

                if (childNum > oldChildNum) {
                    for (int i = 0; i < (childNum - oldChildNum); i++) {
                        // New children go right after the old adult and child blocks.
                        appHighRailList.add((oldManNum + oldChildNum), new ApplicantHighRail(2));
                    }
                    for (int i = 0; getOnPlaceList.size() > 0 && i < appHighRailList.size(); i++) {
                        if (appHighRailList.get(i).getOnPlace == null || "".equals(appHighRailList.get(i).getOnPlace.getOnAddress)) {
                            appHighRailList.get(i).getOnPlace = getOnPlaceList.get(0);
                        }
                    }
                } else
                    if (childNum < oldChildNum) {
                        for (int i = 0; i < (oldChildNum - childNum); i++) {
                            // Removes children from the end of their block, starting at index
                            // oldManNum + oldChildNum - 1.
                            appHighRailList.remove((oldManNum + oldChildNum) - i - 1);
                        }
                    }

                if (babyNum > oldBabyNum) {
                    for (int i = 0; i < (babyNum - oldBabyNum); i++) {
                        // New infants are appended after every old row.
                        appHighRailList.add((oldManNum + oldChildNum + oldBabyNum), new ApplicantHighRail(3));
                    }
                    for (int i = 0; getOnPlaceList.size() > 0 && i < appHighRailList.size(); i++) {
                        if (appHighRailList.get(i).getOnPlace == null || "".equals(appHighRailList.get(i).getOnPlace.getOnAddress)) {
                            appHighRailList.get(i).getOnPlace = getOnPlaceList.get(0);
                        }
                    }
                } else
                    if (babyNum < oldBabyNum) {
                        for (int i = 0; i < (oldBabyNum - babyNum); i++) {
                            appHighRailList.remove((oldManNum + oldChildNum + oldBabyNum) - i - 1);
                        }
                    }

                // Refreshes the high-speed list view after the rows change.
                highRailApplicantAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

        } else
            if (typeId == 3) {
                try {
                    // The plane branch follows the same counting and block ordering as the
                    // high-speed branch above.
                    int listNum = appPlaneList.size(), oldManNum = 0, oldChildNum = 0, oldBabyNum = 0;
                    // 獲得申請人列表的成人,兒童和嬰兒數量
                    for (int i = 0; i < listNum; i++) {
                        if (appPlaneList.get(i).personKind == 2) {
                            oldChildNum = oldChildNum + 1;
                        } else
                            if (appPlaneList.get(i).personKind == 3) {
                                oldBabyNum = oldBabyNum + 1;
                            } else {
                                oldManNum = oldManNum + 1;
                            }
                    }
                    // 開始對比
                    if (manNum > oldManNum) {
                        for (int i = 0; i < (manNum - oldManNum); i++) {
                            // New plane adults are inserted after the existing adults.
                            appPlaneList.add(oldManNum, new ApplicantPlane(0));
                        }
                        // The default boarding point is skipped when none were loaded.
                        if (getOnPlaceList.size() > 0) {
                            if (appPlaneList.size() > 0) {
                                for (int i = 0; i < (appPlaneList.size()); i++) {
                                    if (appPlaneList.get(i).getOnPlace == null || "".equals(appPlaneList.get(i).getOnPlace.getOnAddress)) {
                                        appPlaneList.get(i).getOnPlace = getOnPlaceList.get(0);
                                    }
                                }

                            }
                        }

                    } else
                        if (manNum < oldManNum) {
                            for (int i = 0; i < (oldManNum - manNum); i++) {
                                // Removes plane adults from the end of their block.
                                appPlaneList.remove((oldManNum - i - 1));
                            }
                        }

                    if (childNum > oldChildNum) {
                        for (int i = 0; i < (childNum - oldChildNum); i++) {
                            appPlaneList.add((oldManNum + oldChildNum), new ApplicantPlane(2));
                        }
                        for (int i = 0; getOnPlaceList.size() > 0 && i < appPlaneList.size(); i++) {
                            if (appPlaneList.get(i).getOnPlace == null || "".equals(appPlaneList.get(i).getOnPlace.getOnAddress)) {
                                appPlaneList.get(i).getOnPlace = getOnPlaceList.get(0);
                            }
                        }
                    } else
                        if (childNum < oldChildNum) {
                            for (int i = 0; i < (oldChildNum - childNum); i++) {
                                appPlaneList.remove((oldManNum + oldChildNum) - i - 1);
                            }
                        }

                    if (babyNum > oldBabyNum) {
                        for (int i = 0; i < (babyNum - oldBabyNum); i++) {
                            appPlaneList.add((oldManNum + oldChildNum + oldBabyNum), new ApplicantPlane(3));
                        }
                        for (int i = 0; getOnPlaceList.size() > 0 && i < appPlaneList.size(); i++) {
                            if (appPlaneList.get(i).getOnPlace == null || "".equals(appPlaneList.get(i).getOnPlace.getOnAddress)) {
                                appPlaneList.get(i).getOnPlace = getOnPlaceList.get(0);
                            }
                        }
                    } else
                        if (babyNum < oldBabyNum) {
                            for (int i = 0; i < (oldBabyNum - babyNum); i++) {
                                appPlaneList.remove((oldManNum + oldChildNum + oldBabyNum) - i - 1);
                            }
                        }

                    // Refreshes the plane list view after the rows change.
                    planeApplicantAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            } else {
                try {
                    // The normal branch follows the same counting and block ordering as the other
                    // two branches.
                    int listNum = appNormalList.size(), oldManNum = 0, oldChildNum = 0, oldBabyNum = 0;
                    // 獲得申請人列表的成人,兒童和嬰兒數量
                    for (int i = 0; i < listNum; i++) {
                        if (appNormalList.get(i).personKind == 2) {
                            oldChildNum = oldChildNum + 1;
                        } else
                            if (appNormalList.get(i).personKind == 3) {
                                oldBabyNum = oldBabyNum + 1;
                            } else {
                                oldManNum = oldManNum + 1;
                            }
                    }

                    // 開始對比
                    if (manNum > oldManNum) {
                        for (int i = 0; i < (manNum - oldManNum); i++) {
                            // New normal adults are inserted after the existing adults.
                            appNormalList.add(oldManNum, new ApplicantNormal(0));
                        }
                        for (int i = 0; getOnPlaceList.size() > 0 && i < appNormalList.size(); i++) {
                            if (appNormalList.get(i).getOnPlace == null || "".equals(appNormalList.get(i).getOnPlace.getOnAddress)) {
                                appNormalList.get(i).getOnPlace = getOnPlaceList.get(0);
                            }
                        }
                    } else
                        if (manNum < oldManNum) {
                            for (int i = 0; i < (oldManNum - manNum); i++) {
                                appNormalList.remove((oldManNum - i - 1));
                            }
                        }

                    if (childNum > oldChildNum) {
                        for (int i = 0; i < (childNum - oldChildNum); i++) {
                            appNormalList.add((oldManNum + oldChildNum), new ApplicantNormal(2));
                        }
                        for (int i = 0; getOnPlaceList.size() > 0 && i < appNormalList.size(); i++) {
                            if (appNormalList.get(i).getOnPlace == null || "".equals(appNormalList.get(i).getOnPlace.getOnAddress)) {
                                appNormalList.get(i).getOnPlace = getOnPlaceList.get(0);
                            }
                        }
                    } else
                        if (childNum < oldChildNum) {
                            for (int i = 0; i < (oldChildNum - childNum); i++) {
                                appNormalList.remove((oldManNum + oldChildNum) - i - 1);
                            }
                        }

                    if (babyNum > oldBabyNum) {
                        for (int i = 0; i < (babyNum - oldBabyNum); i++) {
                            appNormalList.add((oldManNum + oldChildNum + oldBabyNum), new ApplicantNormal(3));
                        }
                        for (int i = 0; getOnPlaceList.size() > 0 && i < appNormalList.size(); i++) {
                            if (appNormalList.get(i).getOnPlace == null || "".equals(appNormalList.get(i).getOnPlace.getOnAddress)) {
                                appNormalList.get(i).getOnPlace = getOnPlaceList.get(0);
                            }
                        }
                    } else
                        if (babyNum < oldBabyNum) {
                            for (int i = 0; i < (oldBabyNum - babyNum); i++) {
                                appNormalList.remove((oldManNum + oldChildNum + oldBabyNum) - i - 1);
                            }
                        }

                    // Refreshes the normal list view after the rows change.
                    normalApplicantAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
    }

    /**
     * Used by every failed step of the chain. It closes the loading dialog and offers a reload or
     * a cancel. Cancel calls exit, which clears the shared lists and closes the screen.
     */
    private void showErrorDialog(String msg) {
        if (netDialog != null && netDialog.isShowing()) {
            netDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(NormalYuDingActivity.this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("重新加載", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reloads the dates when none was chosen, otherwise the fares and the chain
                // after them.
                if (selectDate == null) getDateOnWeb(); else getUnitPrice();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches every click by view id. The count buttons change a count within its limits and
     * then call setPersonNumAndNet, which reparses the counts and reruns the chain from room
     * types.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_btn_left) {
            exit();
        } else if (v.getId() == R.id.normal_yuding_btn_sure) {
            // Moves focus to the email field before the form is checked.
            contactEmail.requestFocus();
            btnSure();
        } else if (v.getId() == R.id.normal_yuding_join_man_num_btn_minus) {
            // The adult count never goes below 1.
            if (Integer.parseInt(btnManNum.getText().toString()) > 1) {
                btnManNum.setText((Integer.parseInt(btnManNum.getText().toString()) - 1) + "");
                setPersonNumAndNet();
            }
        } else if (v.getId() == R.id.normal_yuding_join_man_num_btn_plus) {
            // The upper limit is refreshed first. For example, a limit of 7 lets the count go up
            // to 7 and no further.
            maxM = getMaxM();
            int nowM = Integer.parseInt(btnManNum.getText().toString());
            if (maxM > nowM) {
                btnManNum.setText((nowM + 1) + "");
                setPersonNumAndNet();
            }
        } else if (v.getId() == R.id.normal_yuding_join_child_num_btn_minus) {
            // The child count never goes below 0.
            if (Integer.parseInt(btnChildNum.getText().toString()) > 0) {
                btnChildNum.setText((Integer.parseInt(btnChildNum.getText().toString()) - 1) + "");
                setPersonNumAndNet();
            }
        } else if (v.getId() == R.id.normal_yuding_join_child_num_btn_plus) {
            maxC = getMaxC();
            int nowC = Integer.parseInt(btnChildNum.getText().toString());
            if (maxC > nowC) {
                btnChildNum.setText((nowC + 1) + "");
                setPersonNumAndNet();
            }
        } else if (v.getId() == R.id.normal_yuding_join_baby_btn_check) {
            // The checkbox state is kept in the view tag. "1" means checked, and any other tag,
            // including none, counts as unchecked. Toggling sets babyNum to 0 or 1 directly.
            if ("1".equals(btnBabyCheck.getTag())) {
                btnBabyCheck.setImageResource(R.drawable.selection_all_no_48);
                btnBabyCheck.setTag("0");
                babyNum = 0;
                btnBabyNum.setText("0");
            } else {
                btnBabyCheck.setImageResource(R.drawable.selection_all_48);
                btnBabyCheck.setTag("1");
                babyNum = 1;
                btnBabyNum.setText("1");
            }
            setPersonNumAndNet();
        } else if (v.getId() == R.id.normal_yuding_join_man_num) {
            showManNum();
        } else if (v.getId() == R.id.normal_yuding_join_child_num) {
            showChildNum();
        } else if (v.getId() == R.id.normal_yuding_join_baby_num) {
            // The infant number picker opens only while the checkbox is checked.
            if ("1".equals(btnBabyCheck.getTag())) {
                showBabyNum();
            }
        } else if (v.getId() == R.id.normal_yuding_btn_select_date) {
            showDateDialog();
        } else if (v.getId() == R.id.public_contact_call) {
            showCallDialog();
        }
    }

    /**
     * Returns the adult limit, which is the fare's maxPerson minus the current children. For
     * example, a maxPerson of 10 with 3 children gives 7. Without a positive maxPerson the limit
     * is 100. As a side effect it reparses childNum from its button.
     */
    private int getMaxM() {
        int mM;
        if (personalPrice != null && personalPrice.maxPerson > 0) {
            childNum = Integer.parseInt(btnChildNum.getText().toString());
            mM = personalPrice.maxPerson - childNum;
        } else {
            mM = 100;
        }
        return mM;
    }

    /**
     * Returns the child limit, which is maxPerson minus the current adults. For example, 10 with 4
     * adults gives 6. Without a positive maxPerson the limit is 100. It also reparses manNum from
     * its button.
     */
    private int getMaxC() {
        int mC;
        if (personalPrice != null && personalPrice.maxPerson > 0) {
            manNum = Integer.parseInt(btnManNum.getText().toString());
            mC = personalPrice.maxPerson - manNum;
        } else {
            mC = 100;
        }
        return mC;
    }

    /**
     * Lists the choices "1" up to the adult limit. For example, a limit of 3 gives the options 1,
     * 2 and 3. No dialog opens when the limit is 0. Picking a value writes it to the button and
     * reruns the chain.
     */
    private void showManNum() {
        maxM = getMaxM();
        final String[] roomNum = new String[maxM];
        for (int i = 0; i < maxM; i++) {
            roomNum[i] = (i + 1) + "";
        }
        if (maxM > 0) {
            new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("選擇成人數量").setItems(roomNum, new DialogBuilder.OnDialogItemClickListener() {
                @Override
                public void onDialogItemClick(Context context, DialogBuilder dialogBuilder, Dialog dialog, int position) {
                    btnManNum.setText("" + roomNum[position]);
                    setPersonNumAndNet();
                }
            }).create().show();
        }
    }

    /**
     * Child choices start at 1, so this picker cannot set the count to 0. Only the minus button
     * does that.
     */
    private void showChildNum() {
        maxC = getMaxC();
        final String[] roomNum = new String[maxC];
        for (int i = 0; i < maxC; i++) {
            roomNum[i] = (i + 1) + "";
        }
        if (maxC > 0) {
            new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("選擇小童數量").setItems(roomNum, new DialogBuilder.OnDialogItemClickListener() {
                @Override
                public void onDialogItemClick(Context context, DialogBuilder dialogBuilder, Dialog dialog, int position) {
                    btnChildNum.setText("" + roomNum[position]);
                    setPersonNumAndNet();
                }
            }).create().show();
        }
    }

    /**
     * Offers 0, 1 or 2 infants and stores the choice in babyNum directly. The checkbox tag stays
     * as it was, even when 0 is chosen.
     */
    private void showBabyNum() {
        final String[] roomNum = {"0", "1", "2"};
        new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("選擇嬰兒數量").setItems(roomNum, new DialogBuilder.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(Context context, DialogBuilder dialogBuilder, Dialog dialog, int position) {
                btnBabyNum.setText("" + roomNum[position]);
                babyNum = Integer.parseInt(btnBabyNum.getText().toString());
                setPersonNumAndNet();
            }
        }).create().show();
    }

    /**
     * Opens the calendar right away when dates are loaded. Otherwise it fetches them first with
     * its own dialog and shows the calendar only if at least one date arrived. This path sets no
     * date itself. Tapping a day in the popup does that.
     */
    private void showDateDialog() {
        if (dateList == null || dateList.size() == 0) {
            final ProgressDialog dateDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
            dateDialog.setCancelable(true);
            String url09 = HttpsUrl.url09 + productId;
            if(productId == -1){
                url09 = HttpsUrl.url16;
            }
            RequestDataTool.getInstance(this).requestDataUseGet(url09, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    // Closes the spinner before parsing, so a parse failure still closes it. Any
                    // dates read before the failure are kept.
                    if (dateDialog != null && dateDialog.isShowing()) {
                        dateDialog.dismiss();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DateOnWebBean dateOnWebBean = new DateOnWebBean();
                            dateOnWebBean.date = jsonArray.getJSONObject(i).optString("date");
                            dateOnWebBean.status = jsonArray.getJSONObject(i).optString("status");
                            dateOnWebBean.price = jsonArray.getJSONObject(i).optString("price");
                            dateOnWebBeanList.add(dateOnWebBean);
                            dateList.add(dateOnWebBean.date);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The popup opens only when at least one date was loaded.
                    if (dateList != null && dateList.size() > 0) {
                        new DatePopupWindows();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    if (dateDialog != null && dateDialog.isShowing()) {
                        dateDialog.dismiss();
                    }
                }
            });
        } else {
            new DatePopupWindows();
        }
    }

    /**
     * A full-screen calendar popup that shows itself in its constructor, so creating it is all a
     * caller does. Only dates in dateList can be chosen. Choosing one resets the counts and
     * applicants and reloads the fares for that date.
     */
    private class DatePopupWindows extends PopupWindow {
        public String clickData = "";

        @SuppressWarnings("deprecation")
        public DatePopupWindows() {
            View view = View.inflate(NormalYuDingActivity.this, R.layout.popupwindow_calendar, null);
            view.startAnimation(AnimationUtils.loadAnimation(NormalYuDingActivity.this, R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.calendar_ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(NormalYuDingActivity.this, R.anim.fade_in));
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            // With a background drawable set, setOutsideTouchable lets a tap outside the content
            // close the popup.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // The popup is shown in the date button's window, filling it and aligned to the bottom.
            this.showAtLocation(btnSelectDate, Gravity.BOTTOM, 0, 0);
            this.update();
            final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
            final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
            popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
            // Opens the calendar on the month of the current selection and highlights that day.
            // The year is the text before the first dash, and the month is the text between the
            // first and last dash.
            if (selectDate != null && selectDate.length() > 0) {
                int years = Integer.parseInt(selectDate.substring(0, selectDate.indexOf("-")));
                int month = Integer.parseInt(selectDate.substring(selectDate.indexOf("-") + 1, selectDate.lastIndexOf("-")));
                popupwindow_calendar_month.setText(years + "年" + month + "月");
                calendar.showCalendar(years, month);
                calendar.setCalendarDayBgColor(selectDate, R.drawable.shape_tran);
            }
            // Marks every bookable date on the calendar, using the parallel date and detail lists.
            calendar.addMarks(dateList, dateOnWebBeanList, 0);
            calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
                @Override
                public void onCalendarClick(int row, int col, String dateFormat) {
                    // A tap on a day from a neighbouring month only turns the page. The -11 and 11
                    // cases handle the wrap between December and January. For example, the
                    // calendar on month 1 and a tapped month of 12 gives 1 - 12 = -11, so the
                    // calendar steps back a month.
                    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                    if (calendar.getCalendarMonth() - month == 1 // 跨年跳转
                            || calendar.getCalendarMonth() - month == -11) {
                        calendar.lastMonth();
                    } else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
                            || month - calendar.getCalendarMonth() == -11) {
                        calendar.nextMonth();
                    } else {
                        // Days that are not in dateList are ignored.
                        if (dateList.contains(dateFormat)) {

                            calendar.removeAllBgColor();
                            calendar.setCalendarDayBgColor(dateFormat, R.drawable.shape_tran);
                            clickData = dateFormat;
                            // The thread only posts the work back to the UI thread. Everything
                            // below, including the 300 ms sleep before dismissing, runs on the UI
                            // thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(clickData)) {
                                                selectDate = clickData;
                                            }
                                            // A new date resets the counts to 1 adult, 0 children
                                            // and 0 infants, and unchecks the infant box, before
                                            // the fares are reloaded.
                                            btnManNum.setText((manNum = 1) + "");
                                            btnChildNum.setText((childNum = 0) + "");
                                            btnBabyNum.setText((babyNum = 0) + "");
                                            btnBabyCheck.setImageResource(R.drawable.selection_all_no_48);
                                            btnBabyCheck.setTag("0");
                                            setPersonNum();
                                            btnSelectDate.setText(selectDate);
                                            // Starts the chain for the new date. It returns before
                                            // the responses arrive, so the applicant reset below
                                            // runs first.
                                            getUnitPrice();

                                            // Only the current type's list goes back to a single
                                            // adult row. freshenListAdapter then finds the counts
                                            // already matching and only refreshes the view.
                                            if (typeId == 3) {
                                                // 飛机申请人
                                                appPlaneList.clear();
                                                appPlaneList.add(new ApplicantPlane(0));
                                            } else if (typeId == 2) {
                                                // 高鐵重置申請人
                                                appHighRailList.clear();
                                                appHighRailList.add(new ApplicantHighRail(0));
                                            } else {
                                                // 普通團申请人
                                                appNormalList.clear();
                                                appNormalList.add(new ApplicantNormal(0));
                                            }
                                            freshenListAdapter();
                                            SystemClock.sleep(300);
                                            DatePopupWindows.this.dismiss();
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                }
            });
            calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
                @Override
                public void onCalendarDateChanged(int year, int month) {
                    popupwindow_calendar_month.setText(year + "年" + month + "月");
                }
            });
            RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
            popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    calendar.lastMonth();
                }
            });
            RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
            popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    calendar.nextMonth();
                }
            });
        }
    }

    /**
     * Fills the salutation field from the call_arrays string array resource.
     */
    private void showCallDialog() {
        final String[] callArrays = getResources().getStringArray(R.array.call_arrays);
        new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("稱呼").setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(Context context, DialogBuilder dialogBuilder, Dialog dialog, int position) {
                btnContactCall.setText("" + callArrays[position]);
            }
        }).create().show();
    }

    /**
     * Called after every count change. Fares are not reloaded. The chain restarts at room types
     * and runs through insurance, tax and discount to the total.
     */
    private void setPersonNumAndNet() {
        setPersonNum();
        getRoomType();
    }

    /**
     * Reads adults and children from their buttons. babyNum is not read here, because the infant
     * controls set it directly. The label shows all three added together.
     */
    private void setPersonNum() {
        manNum = Integer.parseInt(btnManNum.getText().toString());
        childNum = Integer.parseInt(btnChildNum.getText().toString());
        int allNum = manNum + childNum + babyNum;
        tvTotalPersonSum.setText("共" + allNum + "人");
    }

    /**
     * Checks the date, then the contact name, then the phone and its format, stopping at the first
     * failure with a toast. Only then does checkData look at the applicants.
     */
    private void btnSure() { // 提交預訂信息
        if (selectDate == null || "".equals(selectDate)) {
            Toast.makeText(this, "請選擇出發日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(contactName.getText().toString().trim())) {
            Toast.makeText(this, "聯絡人姓名不能為空", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(contactPhone.getText().toString().trim())) {
            Toast.makeText(this, "聯絡人電話不能為空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StaticUtils.checkPhone(contactPhone.getText().toString().trim())) {
            Toast.makeText(this, "聯絡人電話號碼格式不正確", Toast.LENGTH_SHORT).show();
            return;
        }
        /**
         * 提交部分
         */
        checkData();
    }

    /**
     * Child and infant rows must have a birthday. The first row must then have a name, phone and
     * birthday, and for the high-speed type also a return-home permit number. The row checks use
     * "".equals, so only an empty string fails them. The first-row checks use TextUtils.isEmpty,
     * which also rejects null.
     */
    private void checkData() {
        if (childNum > 0) {
            if (typeId == 3) {
                for (int i = 0; i < appPlaneList.size(); i++) {
                    if (appPlaneList.get(i).personKind == 2) {
                        if ("".equals(appPlaneList.get(i).appNormalBirthday)) {
                            Toast.makeText(NormalYuDingActivity.this, "小童出生日期不能為空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } else if (typeId == 2) {
                for (int i = 0; i < appHighRailList.size(); i++) {
                    if (appHighRailList.get(i).personKind == 2) {
                        if ("".equals(appHighRailList.get(i).appNormalBirthday)) {
                            Toast.makeText(NormalYuDingActivity.this, "小童出生日期不能為空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } else {
                for (int i = 0; i < appNormalList.size(); i++) {
                    if (appNormalList.get(i).personKind == 2) {
                        if ("".equals(appNormalList.get(i).appNormalBirthday)) {
                            Toast.makeText(NormalYuDingActivity.this, "小童出生日期不能為空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }

        }
        if (babyNum > 0) {
            if (typeId == 3) {
                for (int i = 0; i < appPlaneList.size(); i++) {
                    if (appPlaneList.get(i).personKind == 3) {
                        if ("".equals(appPlaneList.get(i).appNormalBirthday)) {
                            Toast.makeText(NormalYuDingActivity.this, "嬰兒出生日期不能為空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } else if (typeId == 2) {
                for (int i = 0; i < appHighRailList.size(); i++) {
                    if (appHighRailList.get(i).personKind == 3) {
                        if ("".equals(appHighRailList.get(i).appNormalBirthday)) {
                            Toast.makeText(NormalYuDingActivity.this, "嬰兒出生日期不能為空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } else {
                for (int i = 0; i < appNormalList.size(); i++) {
                    if (appNormalList.get(i).personKind == 3) {
                        if ("".equals(appNormalList.get(i).appNormalBirthday)) {
                            Toast.makeText(NormalYuDingActivity.this, "嬰兒出生日期不能為空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        }

        if (typeId == 3) {
            // Index 0 is always an adult row, because adults come first in every applicant list.
            if (TextUtils.isEmpty(appPlaneList.get(0).appNormalName)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者中文姓名不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appPlaneList.get(0).appNormalPhone)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者電話/會員號碼不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appPlaneList.get(0).appNormalBirthday)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者出生日期不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typeId == 2) {
            if (TextUtils.isEmpty(appHighRailList.get(0).appNormalName)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者中文姓名不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appHighRailList.get(0).appNormalPhone)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者電話/會員號碼不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appHighRailList.get(0).appNormalBirthday)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者出生日期不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appHighRailList.get(0).appHighBackHomeNumber)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者回鄉證號碼不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(appNormalList.get(0).appNormalName)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者中文姓名不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appNormalList.get(0).appNormalPhone)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者電話/會員號碼不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(appNormalList.get(0).appNormalBirthday)) {
                Toast.makeText(NormalYuDingActivity.this, "第1個報名者出生日期不能為空", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        checkMemberPhone();
    }

    /**
     * Sends one membership lookup for each row that is not a child or infant. Each response sets
     * that row's isMember and personKind. These requests are asynchronous, and the method goes on
     * at once to refresh, recompute and open the confirm screen.
     */
    private void checkMemberPhone() {
        String sValue = "";
        if (typeId == 3) {
            for (int i = 0; i < appPlaneList.size(); i++) {
                if (appPlaneList.get(i).personKind == 2 || appPlaneList.get(i).personKind == 3) {
                    continue;
                }
                final int pos = i;
                String url38 = HttpsUrl.url38 + appPlaneList.get(i).appNormalPhone;
                RequestDataTool.getInstance(this).requestDataUseGet(url38, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String json) {
                        String sPhoneWebValue;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // result 0 means the row is not a member, so kind 0. result 1 with
                            // isExpired 0 gives kind 1, which setTotalPrice counts for the member
                            // saving. result 1 with isExpired 1 gives kind 4. A body that cannot
                            // be parsed is treated as "0" and "0", so a non-member.
                            sPhoneWebValue = jsonObject.getInt("result") + StaticUtils.ydpDecollator + jsonObject.getInt("isExpired");
                        } catch (Exception e) {
                            e.printStackTrace();
                            sPhoneWebValue = "0" + StaticUtils.ydpDecollator + "0";
                        }
                        String[] ss = sPhoneWebValue.split(StaticUtils.ydpDecollator);
                        // The list may have shrunk before the response arrived. An index at or
                        // past the end is ignored.
                        if (appPlaneList.size() <= pos) return;
                        if ("0".equals(ss[0])) {
                            // 不是会员
                            appPlaneList.get(pos).isMember = 0;
                            //成人
                            appPlaneList.get(pos).personKind = 0;
                        } else if ("1".equals(ss[0])) {
                            // 是会员
                            if ("0".equals(ss[1])) {
                                // 会员有效
                                appPlaneList.get(pos).isMember = 1;
                                //变成会员
                                appPlaneList.get(pos).personKind = 1;
                            } else if ("1".equals(ss[1])) {
                                // 会员过期
                                appPlaneList.get(pos).isMember = 1;
                                appPlaneList.get(pos).personKind = 4;
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String url) {

                    }
                });
            }
        } else if (typeId == 2) {
            for (int i = 0; i < appHighRailList.size(); i++) {
                if (appHighRailList.get(i).personKind == 2 || appHighRailList.get(i).personKind == 3) {
                    continue;
                }
                // Builds a message for each non-empty phone that fails StaticUtils.checkPhone,
                // numbering the rows from 1.
                if (!"".equals(appHighRailList.get(i).appNormalPhone)) {
                    if (!StaticUtils.checkPhone(appHighRailList.get(i).appNormalPhone)) {
                        sValue += "<p></p> 第" + (i + 1) + "個報名者電話格式不正確";
                    }
                }
                final int pos = i;
                String url38 = HttpsUrl.url38 + appHighRailList.get(i).appNormalPhone;
                RequestDataTool.getInstance(this).requestDataUseGet(url38, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String json) {
                        String sPhoneWebValue;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            sPhoneWebValue = jsonObject.getInt("result") + StaticUtils.ydpDecollator + jsonObject.getInt("isExpired");
                        } catch (Exception e) {
                            e.printStackTrace();
                            sPhoneWebValue = "0" + StaticUtils.ydpDecollator + "0";
                        }
                        String[] ss = sPhoneWebValue.split(StaticUtils.ydpDecollator);
                        // The ss.length check keeps a result of 1 without a second field from
                        // reading past the end of the array.
                        if (appHighRailList.size() > pos) {
                            if ("0".equals(ss[0])) {
                                // 不是会员
                                appHighRailList.get(pos).isMember = 0;
                                //成人
                                appHighRailList.get(pos).personKind = 0;
                            } else if ("1".equals(ss[0]) && ss.length > 1) {
                                // 是会员
                                if ("0".equals(ss[1])) {
                                    // 会员有效
                                    appHighRailList.get(pos).isMember = 1;
                                    //变成会员
                                    appHighRailList.get(pos).personKind = 1;
                                } else if ("1".equals(ss[1])) {
                                    // 会员过期
                                    appHighRailList.get(pos).isMember = 1;
                                    appHighRailList.get(pos).personKind = 4;
                                }
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String url) {

                    }
                });

            }
        } else {
            for (int i = 0; i < appNormalList.size(); i++) {
                if (appNormalList.get(i).personKind == 2 || appNormalList.get(i).personKind == 3) {
                    continue;
                }
                if (!"".equals(appNormalList.get(i).appNormalPhone)) {
                    if (!StaticUtils.checkPhone(appNormalList.get(i).appNormalPhone)) {
                        sValue += "<p></p> 第" + (i + 1) + "個報名者電話格式不正確";
                    }
                }
                final int pos = i;
                String url38 = HttpsUrl.url38 + appNormalList.get(i).appNormalPhone;
                RequestDataTool.getInstance(this).requestDataUseGet(url38, new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String json) {
                        String sPhoneWebValue;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            sPhoneWebValue = jsonObject.getInt("result") + StaticUtils.ydpDecollator + jsonObject.getInt("isExpired");
                        } catch (Exception e) {
                            e.printStackTrace();
                            sPhoneWebValue = "0" + StaticUtils.ydpDecollator + "0";
                        }
                        String[] ss = sPhoneWebValue.split(StaticUtils.ydpDecollator);
                        // Applies the reply only while the row still exists.
                        if (appNormalList != null && appNormalList.size() > pos) {
                            if ("0".equals(ss[0])) {
                                // 不是会员
                                appNormalList.get(pos).isMember = 0;
                                //成人
                                appNormalList.get(pos).personKind = 0;
                            } else if ("1".equals(ss[0])) {
                                // 是会员
                                if ("0".equals(ss[1])) {
                                    // 会员有效
                                    appNormalList.get(pos).isMember = 1;
                                    //变成会员
                                    appNormalList.get(pos).personKind = 1;
                                } else if ("1".equals(ss[1])) {
                                    // 会员过期
                                    appNormalList.get(pos).isMember = 1;
                                    appNormalList.get(pos).personKind = 4;
                                }
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String url) {

                    }
                });
            }
        }
        if (typeId == 3) {
            planeApplicantAdapter.notifyDataSetChanged();
        } else if (typeId == 2) {
            highRailApplicantAdapter.notifyDataSetChanged();
        } else {
            normalApplicantAdapter.notifyDataSetChanged();
        }
        // Recomputes with the kinds known at this moment, so totalFinalPrice is current when it is
        // sent below.
        setTotalPrice();
        sValue = "";
        if ("".equals(sValue)) {
            // Builds a Contact from the trimmed contact fields for the confirm screen.
            Contact contact = new Contact();
            contact.contactName = contactName.getText().toString().trim();
            contact.contactCall = btnContactCall.getText().toString().trim();
            contact.contactPhone = contactPhone.getText().toString().trim();
            contact.contactEmail = contactEmail.getText().toString().trim();
            contact.contactWorkNumber = contactWorkNumber.getText().toString().trim();
            contact.contactRemark = contactRemark.getText().toString().trim();

            // Sends the product, date, counts, final total, room, the three price parts with their
            // descriptions and the booking mode to NormalSureOrderActivity. The applicants travel
            // in the static lists rather than in the intent.
            Intent intent = new Intent(NormalYuDingActivity.this, NormalSureOrderActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("productName", productName);
            intent.putExtra("typeId", typeId);
            intent.putExtra("select_date", selectDate);
            intent.putExtra("man_num", manNum);
            intent.putExtra("child_num", childNum);
            intent.putExtra("baby_num", babyNum);
            intent.putExtra("total_price", totalFinalPrice);
            intent.putExtra("room_type", roomType);
            intent.putExtra("roomRule", roomRule);
            intent.putExtra("insuranceAmt", insurancePrice);
            intent.putExtra("discountAmt", discountPrice);
            intent.putExtra("taxPrice", taxPrice);
            intent.putExtra("discountPriceContext", discountPriceContext);
            intent.putExtra("taxPriceContext", taxPriceContext);
            intent.putExtra("yudingMethod", yudingMethod);
            intent.putExtra("contact", contact);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else {
            new DialogBuilder(NormalYuDingActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("提示").setMessage("" + sValue).setButtons("確認", "", new DialogBuilder.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(Context context, DialogBuilder dialogBuilder, Dialog dialog, int tag, int which) {
                    dialog.cancel();
                }
            }).create().show();
        }
    }

    /**
     * The superclass call finishes the activity. exit then clears the shared lists and plays the
     * back animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
    }

    /**
     * Clears every shared static list so the next booking starts empty, then finishes with a
     * slide-back animation.
     */
    private void exit() {
        if (getOnPlaceList != null) {
            getOnPlaceList.clear();
        }
        if (appNormalList != null) {
            appNormalList.clear();
        }
        if (appHighRailList != null) {
            appHighRailList.clear();
        }
        if (appPlaneList != null) {
            appPlaneList.clear();
        }
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }


    /**
     * 修改个人信息框相机返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Codes 1001 and 1002 replace a plane passport image, from the
        // picker or the camera. Codes 1003 and 1004 do the same for a high-speed return-home
        // image. Each case shows the local path at once, clears the uploaded name and queues the
        // upload.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1001:
                    which_picture = 3;
                    // The photo picker returns its picks as a serializable "photos" list. Only the
                    // first photo is used.
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    picPath = photos.get(0).getOriginalPath();
                    appPlaneList.get(select_plane_position).appPlanePassportImg = "";
                    appPlaneList.get(select_plane_position).appPlanePassportLocalUrl = "";
                    appPlaneList.get(select_plane_position).appPlanePassportLocalUrl = picPath;
                    planeApplicantAdapter.notifyDataSetChanged();
                    if (picPath != null) {
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        Toast.makeText(this, "上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1002:
                    which_picture = 3;
                    // A camera shot is read from Util.cameraFile, and only when that file exists.
                    if (Util.cameraFile != null && Util.cameraFile.exists()) {
                        LogUtils.setLog("拍照上传", "6666");
                        picPath = Util.cameraFile.getAbsolutePath();
                        appPlaneList.get(select_plane_position).appPlanePassportImg = "";
                        appPlaneList.get(select_plane_position).appPlanePassportLocalUrl = "";
                        appPlaneList.get(select_plane_position).appPlanePassportLocalUrl = picPath;
                        planeApplicantAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);

                    } else {
                        Util.showToast(this, "獲取照片失敗，請重試");
                    }
                    break;
                case 1003:
                    which_picture = 2;
                    List<PhotoModel> p = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    picPath = p.get(0).getOriginalPath();
                    appHighRailList.get(select_plane_position).appHighBackHomeImg = "";
                    appHighRailList.get(select_plane_position).appHighBackHomeLocalUrl = "";
                    appHighRailList.get(select_plane_position).appHighBackHomeLocalUrl = picPath;
                    highRailApplicantAdapter.notifyDataSetChanged();
                    if (picPath != null) {
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        Toast.makeText(this, "上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1004:
                    which_picture = 2;
                    if (Util.cameraFile != null && Util.cameraFile.exists()) {

                        LogUtils.setLog("拍照上传", "6666");
                        picPath = Util.cameraFile.getAbsolutePath();
                        appHighRailList.get(select_plane_position).appHighBackHomeImg = "";
                        appHighRailList.get(select_plane_position).appHighBackHomeLocalUrl = "";
                        if (picPath != null) {
                            appHighRailList.get(select_plane_position).appHighBackHomeLocalUrl = picPath;
                            highRailApplicantAdapter.notifyDataSetChanged();
                            if (picPath != null) {
                                handler.sendEmptyMessage(TO_UPLOAD_FILE);
                            } else {
                                Toast.makeText(this, "上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "選擇圖片路徑不正確", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Util.showToast(this, "獲取照片失敗，請重試");
                    }
                    break;

            }
        }


    }

    /**
     * Receives the upload callbacks as messages. TO_UPLOAD_FILE starts an upload, and
     * UPLOAD_FILE_DONE stores the returned image name into the row chosen by which_picture and
     * select_plane_position. The other two codes drive the upload dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;

                case UPLOAD_FILE_DONE:
                    try {
                        // The upload reply is JSON, and its "image" value becomes the row's
                        // uploaded image name. A malformed reply is only logged, so the row keeps
                        // an empty name.
                        JSONObject jsonObject = new JSONObject(msg.obj
                                .toString());
                        LogUtils.setLog("上传图片返回", jsonObject.toString());
                        if (which_picture == 3) {
                            appPlaneList.get(select_plane_position).appPlanePassportImg = jsonObject
                                    .getString("image");
                        } else if (which_picture == 2) {
                            appHighRailList.get(select_plane_position).appHighBackHomeImg= jsonObject
                                    .getString("image");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;

                case UPLOAD_INIT_PROCESS:
                    if (uploadDialog != null) {
                        // The max comes from initUpload's file size and the progress from
                        // onUploadProcess. Both are ignored while no upload dialog exists.
                        uploadDialog.setMax(msg.arg1);
                    }
                    break;

                case UPLOAD_IN_PROCESS:
                    if (uploadDialog != null) {
                        uploadDialog.setProgress(msg.arg1);

                    }
                    break;

            }

            super.handleMessage(msg);
        }

    };

    /**
     * Closes the upload dialog, then passes the response code and body to the handler as
     * UPLOAD_FILE_DONE.
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        uploadDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Wraps the uploaded size in an UPLOAD_IN_PROCESS message for the handler.
     */
    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    /**
     * Wraps the total file size in an UPLOAD_INIT_PROCESS message, which sets the dialog's max.
     */
    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    /**
     * Shows the upload dialog, registers this activity for the progress callbacks, and uploads
     * picPath to url32 under the form field "userfile".
     */
    private void toUploadFile() {
        uploadDialog = ProgressDialog
                .show(NormalYuDingActivity.this, "", "正在上傳圖片...", false);
        String fileKey = "userfile";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
        LogUtils.setLog("上传图片的路径", picPath);
        uploadUtil.uploadFile(picPath, fileKey, HttpsUrl.url32, null);

    }

    //注册返回首页的广播
    BroadcastReceiver submit_normal_order_ok_finish_all_activity = new BroadcastReceiver() {

        // When the order is submitted, this clears the shared lists and closes this screen, the
        // same cleanup exit does.
        @Override
        public void onReceive(Context context, Intent intent) {
            getOnPlaceList.clear();
            appNormalList.clear();
            appHighRailList.clear();
            appPlaneList.clear();
            finish();
        }
    };

    /**
     * 申请人列表名字刷新广播
     */
    BroadcastReceiver freshen_app_list_view = new BroadcastReceiver() {

        // Refreshes the current type's applicant list and recomputes the total. The member count
        // may have changed since the last calculation.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (typeId == 3) {
                planeApplicantAdapter.notifyDataSetChanged();
            } else if (typeId == 2) {
                highRailApplicantAdapter.notifyDataSetChanged();
            } else {
                normalApplicantAdapter.notifyDataSetChanged();
            }
            setTotalPrice();
        }
    };
}
