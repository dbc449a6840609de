/*
 * Shows tour products grouped by date, loading one date at a time from a list of dates sent by the
 * server. On creation it shows a progress dialog, may request an advertisement, fetches the date
 * list, and then fetches products for the first date. Pull-to-refresh and load-more move the two
 * indexes dateUpPosition and dateDownPosition outward through dateList, putting each date's
 * products before or after the shared productList that ProductAdapter renders. A calendar popup
 * marks the available dates and reloads the list for a picked one. A search panel collects a tour
 * number, day count, area and date and passes them to ProductListActivity, and a broadcast closes
 * the screen once an order is submitted.
 */
package com.privobex.android.activity.kind.normal;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.notify.NewsDetailActivity;
import com.privobex.android.bean.AD;
import com.privobex.android.bean.MsgBean;
import com.privobex.android.bean.Product;
import com.privobex.android.bean.WebText;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.refersh.XListView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every header, advertisement and search-panel view, and as the
 * XListView listener, so the list's pull gestures call onRefresh and onLoadMore.
 */
public class WeekChoiceActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{

    /**
     * Advertisement banner views. adRootLayout is made visible only after an advertisement
     * response with a non-empty image.
     */
    RelativeLayout adRootLayout;
    RelativeLayout adBodyLayout;
    ImageView adImage;
    TextView btnDelete;
    /**
     * Set by the advertisement request and read by the banner click to build a MsgBean. It stays
     * null in any instance that skips the request because StaticUtils.adSum is already above zero.
     */
    AD ad;

    XListView lView;
    /**
     * Scratch list for one refresh or load-more response. It is cleared at the start of each
     * response, and its items are then merged into productList.
     */
    ArrayList<Product> pItemList=new ArrayList<Product>();
    /**
     * Indexes into dateList that bound the dates already loaded: dateUpPosition is the earliest
     * and dateDownPosition the latest. Both are set to 0 after the date list loads, and both are
     * set to the picked index after a calendar choice. For example, with 5 dates and both at 2,
     * one refresh loads index 1 and one load-more loads index 3.
     */
    int dateUpPosition,dateDownPosition;
    /**
     * Filled in response order. Each entry is appended to url44 to request that date's products,
     * and each is compared as a plain string with the dates the calendar produces.
     */
    ArrayList<String> dateList=new ArrayList<String>();//本地保存日期数组 ，作用 ，日期拼接
    /**
     * Backing list for ProductAdapter. Items for one date stay next to each other, and getView
     * relies on this to show a date label only on the first row of each run.
     */
    ArrayList<Product> productList=new ArrayList<Product>();

    ProductAdapter productAdapter;

    /**
     * Read from the "typeId" extra, defaulting to 0, and passed on unchanged to
     * ProductDetailActivity.
     */
    int typeID;
    /**
     * Overwritten by the "page" extra in initViews, so the "main" initializer only holds until
     * then.
     */
    String page="main";

    /**
     * Read from the search field only when the search button is pressed.
     */
    String groupNo="";
    RelativeLayout searchLayout;
    EditText searchGroupNo;
    /**
     * Rebuilt on every day-count response, in the same order as dayList, so a dialog position
     * indexes both.
     */
    String days[];//组团天数
    TextView tvSearchDay;
    /**
     * The dayNo of the chosen day count. It is null until a choice is made and is sent as the
     * "dayNo" extra.
     */
    String dayNum;
    String mainMenuName="所有";
    int mainMenuId=-1;
    int searchTypeId=-1;
    TextView tvSearchArea;
    /**
     * Remains "-1" until an area is chosen and is sent as the "districtID" extra.
     */
    String searchAreaID="-1";
    TextView tvSearchDate;
    /**
     * Empty until a date is picked. It is set in the same statement that updates tvSearchDate.
     */
    String searchDate="";
    ImageButton searchBtnSearch;

    /**
     * Cleared and refilled on every day-count request.
     */
    ArrayList<WebText> dayList = new ArrayList<WebText>();
    ArrayList<String> menusList = new ArrayList<String>();
    /**
     * Area entries and their display names. They are fetched once and then reused, and a position
     * in one list matches the same position in the other.
     */
    ArrayList<WebText> searchAreaList = new ArrayList<WebText>();
    ArrayList<String> searchAreaStrList = new ArrayList<String>();

    /**
     * Shown by getWeekChoice. It is dismissed by the first product response, by any failure in
     * that chain, or when the date list comes back empty.
     */
    private ProgressDialog progressDialog;

    // adCalendar
    TextView popupwindow_calendar_month;
    /**
     * Exists only while a calendar popup has been built. initRightPopuptWindow replaces it each
     * time it runs.
     */
    KCalendar calendar;
    /**
     * Null whenever no popup has been built. getRightMenuPopupWindow builds a window only when
     * this is null, and the touch, back-key and date-click handlers dismiss the window and reset
     * this to null.
     */
    private PopupWindow todayMenuPopupWindow;
    View ppView;
    RelativeLayout popupwindow_calendar_last_month,popupwindow_calendar_next_month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView( R.layout.layout_normal_week_choice);
        initViews();
        // Paired with unregisterReceiver in onDestroy. When the order-submitted broadcast arrives,
        // the receiver finishes this screen.
        registerReceiver(submit_normal_order_ok_finish_all_activity, new IntentFilter(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
    }

    private void initViews() {
        // Runs before any code here reads StaticUtils.sysWidth or sysHeight to size popups and
        // dialogs.
        StaticUtils.getScreen(this);
        Intent intent= getIntent();
        // If the extra is absent, getStringExtra returns null, and the later page.equals calls
        // then operate on that value.
        page=intent.getStringExtra("page");
        typeID =intent.getIntExtra("typeId",0);
        findViewById(R.id.week_choice_head_btn_left).setOnClickListener(this);
        findViewById(R.id.week_choice_head_btn_calendar).setOnClickListener(this);
        findViewById(R.id.week_choice_head_btn_search).setOnClickListener(this);
        // 广告
        adRootLayout = (RelativeLayout) findViewById(R.id.ad_root_layout);
        adBodyLayout = (RelativeLayout) findViewById(R.id.ad_body_layout);
        adImage = (ImageView) findViewById(R.id.ad_image_view);
        btnDelete = (TextView) findViewById(R.id.ad_btn_delete);
        adImage.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // 搜索按钮
        searchLayout = (RelativeLayout) findViewById(R.id.public_search_layout);
        searchGroupNo=(EditText)findViewById(R.id.public_search_group_no);
        tvSearchArea=(TextView)findViewById(R.id.public_search_area_name);
        tvSearchArea.setOnClickListener(this);
        tvSearchDay=(TextView)findViewById(R.id.public_search_day);
        tvSearchDay.setOnClickListener(this);
        tvSearchDate=(TextView)findViewById(R.id.public_search_date);
        tvSearchDate.setOnClickListener(this);
        searchBtnSearch=(ImageButton)findViewById(R.id.public_btn_search);
        searchBtnSearch.setOnClickListener(this);
        // listView

        lView = (XListView) findViewById(android.R.id.list);
        lView.setPullLoadEnable(true); // 加载更多
        lView.setXListViewListener(this); // 传入回调接口
        // Starts the load chain: advertisement, then date list, then the first date's products.
        getWeekChoice();

    }

    /**
     * Shows a blocking progress dialog, requests the advertisement only while StaticUtils.adSum is
     * zero or below, then starts the date-list request without waiting for the advertisement
     * response.
     */
    private void getWeekChoice(){
        progressDialog = ProgressDialog.show(WeekChoiceActivity.this, "",
                getResources().getString(R.string.loading), false);
        // The dialog cannot be cancelled by the user, so only the request callbacks close it.
        progressDialog.setCancelable(false);
        // advertisement
        if(StaticUtils.adSum<=0){
            RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url42, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    // getInt and getString throw on a missing key, which leaves ad holding only
                    // the fields set before the failure. The adImage check below decides whether
                    // the banner is shown.
                    try {
                        ad = new AD();
                        JSONObject json0 = new JSONObject(json);
                        ad.adId = json0.getInt("id");
                        ad.adName = json0.getString("name");
                        ad.adImage = json0.getString("image");
                        ad.adUrl = json0.getString("url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The banner appears only for a non-empty image URL. Glide shows a spinner
                    // placeholder and a thumbnail at one tenth of the size while the image loads.
                    if (ad != null && !TextUtils.isEmpty(ad.adImage)) {
                        StaticUtils.adSum = 1;
                        adRootLayout.setVisibility(View.VISIBLE);
                        Glide.with(WeekChoiceActivity.this)
                                .load(ad.adImage)
                                .placeholder(R.drawable.loading_spinner)
                                .thumbnail(0.1f)
                                .fitCenter()
                                .into(adImage);
                    } else {
                        adRootLayout.setVisibility(View.GONE);
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                // A failed advertisement request is ignored, and the banner keeps its current
                // visibility.
                @Override
                public void onFail(String url) {
                }
            });
        }
        getWeekChoiceDateList();
    }

    /**
     * Expects a JSON array of objects, each with a "date" string. The dates are appended to
     * dateList in response order.
     */
    private void getWeekChoiceDateList() {
        RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url440, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                try{
                    // If parsing fails partway, the dates added before the failure remain in
                    // dateList.
                    JSONArray weekList=new JSONArray(json);
                    if(weekList.length()>0){
                        for(int i=0;i<weekList.length();i++){
                            JSONObject weekChoice=weekList.getJSONObject(i);
                            String date=weekChoice.getString("date");
                            dateList.add(date);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // With at least one date, both indexes start at 0 and the first date's products
                // are loaded. With none, only the dialog is dismissed, and the list never gets an
                // adapter from this path.
                if(dateList!=null&&dateList.size()>0){
                    dateUpPosition=0;
                    dateDownPosition=0;
                    getWeekChoiceList(dateList.get(0));
                }else {
                    try{
                        // The dismiss calls are wrapped in try/catch, so an error while closing
                        // the dialog is printed and the callback continues.
                        progressDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                try{
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the first product load. The response is an array of date groups, each with a "date"
     * and a "context" array of tours. Each tour becomes a Product tagged with its group's date and
     * is appended to productList. The adapter and the click listener are installed here, and later
     * loads reuse them.
     */
    private void getWeekChoiceList(String dateStr){
        RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url44 + dateStr, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                try{
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // malformed.
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    JSONArray weekChoiceList=new JSONArray(json);
                    if(weekChoiceList.length()>0){
                        for(int i=0;i<weekChoiceList.length();i++){
                            JSONObject dateObj=weekChoiceList.getJSONObject(i);
                            JSONArray weekChoice=dateObj.getJSONArray("context");
                            String date=dateObj.getString("date");
                            int size=weekChoice.length() ;
                            if(weekChoice.length()>0){
                                for(int j=0;j< weekChoice.length();j++) {
                                    JSONObject week_choice_item = weekChoice.getJSONObject(j);
                                    Product productItem = new Product();
                                    // Every key is required. A missing one throws, which ends all
                                    // further parsing, but the products added before it stay in
                                    // productList.
                                    productItem.productId = week_choice_item.getInt("tourID");
                                    productItem.productName = week_choice_item.getString("name");
                                    productItem.productImage =  week_choice_item.getString("image");
                                    productItem.productDesc = week_choice_item.getString("describe");
                                    productItem.productCode = week_choice_item.getString("code");
                                    productItem.productPrice = week_choice_item.getDouble("price");
                                    productItem.status = week_choice_item.getString("status");
                                    productItem.date=date;
                                    productList.add(productItem);
                                }
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The adapter is installed even after a parse failure, so the list shows whatever
                // productList holds.
                lView.setAdapter(productAdapter=new ProductAdapter());
                lView.setOnItemClickListener(new MyOnItemClickListener());
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                try{
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds square layout params whose side equals the screen width minus 32dp, centred. For
     * example, a width of 1080px at a density of 3 gives 1080 - 96 = 984px on each side.
     */
    private LinearLayout.LayoutParams getIVParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                StaticUtils.sysWidth - StaticUtils.dp2px(this, 32),
                StaticUtils.sysWidth - StaticUtils.dp2px(this, 32));
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    /**
     * Caches one row's text views, so a recycled row skips findViewById.
     */
    private class ProductViewHolder {
        TextView tvproductDate;
        TextView tvproductName;
        TextView tvProductPrice;
        TextView tvProductState;
    }

    /**
     * Renders productList. It reads the outer list directly, so changes made there appear after
     * notifyDataSetChanged.
     */
    private class ProductAdapter extends BaseAdapter {
        /**
         * Reused across getView calls and reassigned to the product at the requested position
         * before its fields are bound.
         */
        Product productItem=new Product();

        @Override
        public int getCount() {
            return productList == null ? 0 : productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList == null ? null : productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the tour's productId as the row id instead of the position.
            return productList == null ? 0 : productList.get(position).productId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (productList != null && productList.size() > 0) {
                productItem = productList.get(position);
            }
            ProductViewHolder productViewHolder;
            // Inflates a new row only when there is no recycled one, and stores the holder as the
            // view's tag for later reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_week_choice_list_v3, parent, false);
                productViewHolder = new ProductViewHolder();
                productViewHolder.tvproductDate = (TextView) convertView.findViewById(R.id.item_week_choice_date);
                productViewHolder.tvproductName = (TextView) convertView.findViewById(R.id.item_week_choice_Name);
                productViewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.item_week_choice_price);
                productViewHolder.tvProductState = (TextView) convertView.findViewById(R.id.item_week_choice_state);
                convertView.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductViewHolder) convertView.getTag();
            }
            productViewHolder.tvproductName.setText(""+productItem.productName);
            // The price is shown as "$" followed by the double's default text. For example, 1299.0
            // displays as "$1299.0".
            productViewHolder.tvProductPrice.setText("$" + productItem.productPrice);
            productViewHolder.tvProductState.setText(""+productItem.status);
            // 日期：与上一项相同则隐藏
            String currentStr = productItem.date;
            String previewStr;
            // The first row compares its date against a single space, so it shows its date unless
            // its date is exactly that string.
            if (position - 1 >= 0) {
                previewStr = productList.get(position - 1).date;
            } else {
                previewStr = " ";
            }
            // Example: for rows with dates A, A, B, rows 0 and 2 show their date and row 1 hides
            // it.
            if (!previewStr.equals(currentStr)) {
                productViewHolder.tvproductDate.setVisibility(View.VISIBLE);
                productViewHolder.tvproductDate.setText(productItem.date);
            } else {
                // The label is set to GONE explicitly because a recycled row may still have it
                // visible from an earlier position.
                productViewHolder.tvproductDate.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Opens ProductDetailActivity for the tapped tour and passes its id, its name and this
     * screen's typeID.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
            Intent intent = new Intent();
            intent.setClass(WeekChoiceActivity.this,ProductDetailActivity.class);
            // 列表带头部，位置需减一
            intent.putExtra("productId",productList.get(itemPosition-1).productId);
            intent.putExtra("productName", productList.get(itemPosition-1).productName);
            // 子类id
            intent.putExtra("typeId", typeID);
            // The new screen slides in from the right using the same transition as the search
            // button.
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }
    }

    /**
     * Dispatches on the clicked view's id. Each branch handles one header button, search control
     * or banner element.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.week_choice_head_btn_left){
            // The header back button finishes this screen and relaunches MainActivity if its
            // static reference is null. The same steps are used in onBackPressed.
            finish();
            if (MainActivity.mainActivity == null) {
                // 主界面杀死后，重新启动
                Intent intent = new Intent(WeekChoiceActivity.this, MainActivity.class);
                startActivity(intent);
            }
            // Both branches apply the same slide-out transition, so the page value does not change
            // the animation.
            if (page.equals("main")) {
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            } else {
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            }
        } else if (view.getId()==R.id.week_choice_head_btn_calendar){
            // When a popup already exists, getRightMenuPopupWindow only dismisses it and keeps the
            // reference, so the next line shows that same window again. When none exists, a new
            // one is built first.
            getRightMenuPopupWindow();
            todayMenuPopupWindow.showAsDropDown(view);

        } else if (view.getId()==R.id.week_choice_head_btn_search){
            // Toggles the search panel between visible and gone.
            if(searchLayout.getVisibility()== View.GONE){
                searchLayout.setVisibility(View.VISIBLE);
            }else{
                searchLayout.setVisibility(View.GONE);
            }
        } else if (view.getId()==R.id.public_search_area_name){
            getAreaList();
        } else if (view.getId()==R.id.public_search_day){
            getSearchDayNum();
        } else if (view.getId()==R.id.public_search_date){
            getSearchDate();
        } else if (view.getId()==R.id.public_btn_search){
            // Sends whatever the search fields currently hold. Fields not yet chosen go out as
            // null for dayNo, "-1" for districtID and "" for date.
            groupNo=searchGroupNo.getText().toString();
            Intent intent=new Intent();
            intent.setClass(WeekChoiceActivity.this,ProductListActivity.class);
            intent.putExtra("page","main");
            intent.putExtra("search", "search");
            intent.putExtra("tourNo",groupNo);
            intent.putExtra("dayNo",dayNum);
            intent.putExtra("districtID",searchAreaID);
            intent.putExtra("date",searchDate);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (view.getId() == R.id.ad_image_view) {
            // Wraps the advertisement in a MsgBean with an empty title and a zero time, so
            // NewsDetailActivity can show it like a news item.
            MsgBean msgBean = new MsgBean();
            msgBean.msgId = ad.adId;
            msgBean.msgTitle = "";
            msgBean.msgContent = ad.adName;
            msgBean.msgImage = ad.adImage;
            msgBean.msgUrl = ad.adUrl;
            msgBean.msgLongTime = 0;
            msgBean.msgTime = "";
            Intent msgIntent = new Intent();
            msgIntent.setClass(WeekChoiceActivity.this,NewsDetailActivity.class);
            msgIntent.putExtra("msgId", msgBean.msgId);
            msgIntent.putExtra("msgBean", msgBean);
            startActivity(msgIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // The banner is hidden once it has been opened, just as it is by the close button.
            adRootLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ad_btn_delete) {
            adRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds the date picker from the text already shown. That text is expected as year-month-day
     * with a 1-based month, so a month part of 03 becomes index 2, because DatePickerDialog months
     * are zero-based. With no text, the picker starts at today.
     */
    private void getSearchDate(){
        int dialogYear=0;
        int dialogMonth=0;
        int dialogDay=0;
        String selectDate=tvSearchDate.getText().toString();
        if(!"".equals(selectDate)){
            String ss[]=selectDate.split("-");
            dialogYear = Integer.parseInt(ss[0]);
            dialogMonth = Integer.parseInt(ss[1])-1;
            dialogDay = Integer.parseInt(ss[2]);
        }else{
            Calendar c = Calendar.getInstance();
            dialogYear = c.get(Calendar.YEAR);
            dialogMonth = c.get(Calendar.MONTH);
            dialogDay = c.get(Calendar.DATE);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month is converted back to 1-based. searchDate and the visible text are
                // updated together.
                tvSearchDate.setText(searchDate = year + "-" + StaticUtils.format(monthOfYear + 1)
                        + "-" + StaticUtils.format(dayOfMonth));
            }
        }, dialogYear, dialogMonth, dialogDay);
        datePickerDialog.show();
    }

    /**
     * Fetches areas only while searchAreaStrList is empty. After a successful load, later taps go
     * straight to setArea with the cached names.
     */
    private void getAreaList(){

        if (searchAreaStrList == null || searchAreaStrList.size() == 0) {
            final ProgressDialog mDialog = ProgressDialog.show(WeekChoiceActivity.this, "", getResources().getString(R.string.loading), false);
            // Unlike the other progress dialogs here, this one can be cancelled by the user.
            mDialog.setCancelable(true);
            RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url45, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    mDialog.dismiss();
                    try{
                        JSONArray areaList=new JSONArray(json);
                        for(int i=0;i<areaList.length();i++) {
                            JSONObject district=areaList.getJSONObject(i);
                            WebText trip = new WebText();
                            // The numeric districtID is stored as a string because it is later
                            // sent as a string extra.
                            trip.webTextNo = "" + district.getInt("districtID");
                            trip.webTextContext = district.getString("districtName");
                            searchAreaList.add(trip);
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                    // The chooser opens only when at least one area was parsed.
                    if(searchAreaList!=null&&searchAreaList.size()>0){
                        setArea();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    mDialog.dismiss();
                }
            });
        }else{
            setArea();
        }
    }
    /**
     * Builds the display-name list once from searchAreaList, then opens a chooser sized at 4/5 of
     * the screen width and 3/5 of its height. For example, a 1080x1920 screen gives an 864x1152
     * dialog.
     */
    private void setArea(){
        if (searchAreaStrList != null && searchAreaStrList.size() == 0) {
            for(int i=0;i<searchAreaList.size();i++){
                searchAreaStrList.add(searchAreaList.get(i).webTextContext);
            }
        }
        new DialogBuilder(this, (StaticUtils.sysWidth * 4) / 5, (StaticUtils.sysHeight * 3) / 5)
                .setTitle("請選擇地區")
                .setItems(
                        getLayoutInflater(),
                        searchAreaStrList,
                        new DialogBuilder.OnDialogItemClickListener() {

                            @Override
                            public void onDialogItemClick(Context context,
                                                          DialogBuilder builder, Dialog dialog, int position) {
                                // Positions line up because searchAreaStrList was filled from
                                // searchAreaList in order.
                                WebText webText = searchAreaList.get(position);
                                searchAreaID = webText.webTextNo;
                                tvSearchArea.setText(webText.webTextContext);
                                dialog.dismiss();
                            }
                        }).create().show();
    }
    
    /**
     * Requests the day counts on every tap, with no caching. dayList is cleared first, so entries
     * do not pile up across taps.
     */
    private void getSearchDayNum(){
        final ProgressDialog mDialog = ProgressDialog.show(WeekChoiceActivity.this, "", getResources().getString(R.string.loading), false);
        mDialog.setCancelable(false);
        RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url35, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                mDialog.dismiss();
                dayList.clear();
                try{
                    JSONArray daylist = new JSONArray(json);
                    for(int i=0;i<daylist.length();i++){
                        JSONObject  day=daylist.getJSONObject(i);
                        WebText webText = new WebText();
                        webText.webTextNo = "" + day.getInt("dayNo");
                        webText.webTextContext = day.getString("dayName");
                        dayList.add(webText);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The array is rebuilt in dayList order, so a chosen position maps straight back
                // to its dayNo.
                days = new String[dayList.size()];
                for (int i = 0; i < dayList.size(); i++) {
                    days[i] = dayList.get(i).webTextContext;
                }
                new DialogBuilder(WeekChoiceActivity.this, (StaticUtils.sysWidth * 4) / 5,
                        (StaticUtils.sysHeight * 3) / 5)
                        .setTitle("請選擇天數")
                        .setItems(
                                days,
                                new DialogBuilder.OnDialogItemClickListener() {
                                    @Override
                                    public void onDialogItemClick(Context context,
                                                                  DialogBuilder builder, Dialog dialog, int position) {
                                        // Shows the chosen name and keeps its dayNo for the search
                                        // intent.
                                        tvSearchDay.setText(days[position]);
                                        dayNum = dayList.get(position).webTextNo;
                                    }
                                })
                        .create().show();
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * super.onBackPressed already finishes the activity. The rest mirrors the header back button:
     * it relaunches MainActivity if needed and applies the slide-out transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (MainActivity.mainActivity == null) {
            // 主界面杀死后，重新启动
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        if (page.equals("main")) {
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        } else {
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(submit_normal_order_ok_finish_all_activity);
    }

    /**
     * Closes this screen when the order-submitted broadcast arrives.
     */
    BroadcastReceiver submit_normal_order_ok_finish_all_activity = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    /**
     * On any message, opens the area chooser, provided the areas have already been loaded.
     */
    final Handler areaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (searchAreaList != null && searchAreaList.size() > 0) {
                setArea();
            }
        }
    };

    /**
     * Loads the date just before the earliest one already shown. At index 0 there is nothing
     * earlier, so only a toast appears and the pull indicators are stopped.
     */
    @Override
    public void onRefresh() {
        if (dateUpPosition > 0 ) {
            // dateUpPosition,刷新
            LogUtils.setLog("dateUpPosition,刷新",""+dateUpPosition);
            // The index is decremented before the request, so it already points at the date being
            // fetched. It is moved back if the request fails.
            getWeekChoiceOnOneDate(0,--dateUpPosition);
        } else {
            // Stops the refresh indicator, which would otherwise keep spinning because no request
            // was made.
            Toast.makeText(WeekChoiceActivity.this, "沒有更多數據", Toast.LENGTH_SHORT).show();
            onStopLoad();
        }
    }

    /**
     * Loads the date just after the latest one shown. For example, with 5 dates and
     * dateDownPosition at 3, index 4 is loaded. At 4 the check 4 < 4 fails and a toast appears
     * instead.
     */
    @Override
    public void onLoadMore() {
        if (dateList!=null && dateDownPosition < dateList.size()-1) {
            // dateDownPosition,更多
            getWeekChoiceOnOneDate(1,++dateDownPosition);
        } else {
            Toast.makeText(WeekChoiceActivity.this, "沒有更多數據", Toast.LENGTH_SHORT).show();
            onStopLoad();
        }

    }

    /**
     * which is 0 for refresh, which places the new products before the list, or 1 for load-more,
     * which places them after it. position is the dateList index already moved by the caller.
     */
    private void getWeekChoiceOnOneDate(final int which , int position){
        if(dateList!=null&&dateList.size()>0) {
            RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url44 + dateList.get(position), new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {

                    // Clears the scratch list so each response starts empty.
                    pItemList.clear();
                    try {
                        JSONArray weekChoiceList = new JSONArray(json);
                        if (weekChoiceList.length() > 0) {
                            for (int i = 0; i < weekChoiceList.length(); i++) {
                                JSONObject dateObj = weekChoiceList.getJSONObject(i);
                                JSONArray weekChoice = dateObj.getJSONArray("context");
                                String date = dateObj.getString("date");
                                int size = weekChoice.length();
                                if (weekChoice.length() > 0) {
                                    // The list is cleared again for every date group that has
                                    // items, so if a response holds several such groups, only the
                                    // last group's products are merged.
                                    pItemList.clear();
                                    for (int j = 0; j < weekChoice.length(); j++) {
                                        JSONObject week_choice_item = weekChoice.getJSONObject(j);
                                        Product productItem = new Product();
                                        productItem.productId = week_choice_item.getInt("tourID");
                                        productItem.productName = week_choice_item.getString("name");
                                        productItem.productImage = week_choice_item.getString("image");
                                        productItem.productDesc = week_choice_item.getString("describe");
                                        productItem.productCode = week_choice_item.getString("code");
                                        productItem.productPrice = week_choice_item.getDouble("price");
                                        productItem.status = week_choice_item.getString("status");
                                        productItem.date = date;
                                        pItemList.add(productItem);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //刷新操作
                    if (which==0){
                        ArrayList<Product> productListThrid = new ArrayList<Product>();
                        productListThrid.addAll(productList);
                        productList.clear();
                        productList.addAll(pItemList);
                        productList.addAll(productListThrid);
                    }else {
                        productList.addAll(pItemList);//底部added
                    }
                        // Creates the adapter here when the first product request did not install
                        // one. Otherwise it only notifies the existing adapter.
                        if( productAdapter!= null){
                            productAdapter.notifyDataSetChanged();
                    }else{
                        lView.setAdapter(productAdapter = new ProductAdapter());
                        lView.setOnItemClickListener(new MyOnItemClickListener());
                    }

                    onStopLoad();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    // Moves the index back, so a failed date is requested again on the next pull.
                    if (which == 0) {
                        dateUpPosition++;
                    } else {
                        dateDownPosition--;
                    }
                    onStopLoad();
                }
            });
        }

    }

    /**
     * Stops both the refresh and the load-more indicators, since either pull could have started
     * the request.
     */
    private void onStopLoad(){
        lView.stopRefresh();
        lView.stopLoadMore();
    }

    /**
     * Moves both indexes to the picked date's position in dateList, using the last match if a date
     * appears twice, then replaces the list with that date's products. The calendar only passes
     * dates contained in dateList.
     */
    private void getCalendarSelectDate(String dateFormat){

        for (int i=0;i<dateList.size();i++){
            if (dateFormat.equals(dateList.get(i))){
                dateUpPosition=i;
                dateDownPosition=i;
            }
        }

        final ProgressDialog mDialog = ProgressDialog.show(WeekChoiceActivity.this, "", getResources().getString(R.string.loading), false);
        mDialog.setCancelable(false);
        RequestDataTool.getInstance(WeekChoiceActivity.this).requestDataUseGet(HttpsUrl.url44 + dateFormat, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                mDialog.dismiss();
                try{
                    JSONArray weekChoiceList=new JSONArray(json);
                    if(weekChoiceList.length()>0){
                        for(int i=0;i<weekChoiceList.length();i++){
                            JSONObject dateObj=weekChoiceList.getJSONObject(i);
                            JSONArray weekChoice=dateObj.getJSONArray("context");
                            String date=dateObj.getString("date");
                            if(weekChoice.length()>0){
                                // The list is replaced only when the response holds a group with
                                // items. Otherwise the earlier products remain on screen.
                                productList.clear();
                                for(int j=0;j< weekChoice.length();j++) {
                                    JSONObject week_choice_item = weekChoice.getJSONObject(j);
                                    Product productItem = new Product();
                                    productItem.productId = week_choice_item.getInt("tourID");
                                    productItem.productName = week_choice_item.getString("name");
                                    productItem.productImage =  week_choice_item.getString("image");
                                    productItem.productDesc = week_choice_item.getString("describe");
                                    productItem.productCode = week_choice_item.getString("code");
                                    productItem.productPrice = week_choice_item.getDouble("price");
                                    productItem.status = week_choice_item.getString("status");
                                    productItem.date=date;
                                    productList.add(productItem);
                                }
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // No adapter is created here, so if none exists yet, the list stays unchanged.
                if (productAdapter!= null) {
                    productAdapter.notifyDataSetChanged();
                }
                // Jumps to the top, so the picked date's first product is visible.
                lView.setSelection(0);
                onStopLoad();
            }
            }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                mDialog.dismiss();
            }
        });

    }

    // adCalendar
    // 右上角菜单栏
    private void getRightMenuPopupWindow() {
        // Dismissing an existing popup keeps the reference, so the caller's showAsDropDown reuses
        // that same window. Only a null reference causes a new one to be built.
        if(todayMenuPopupWindow!=null){
            todayMenuPopupWindow.dismiss();
        }else{
            initRightPopuptWindow();
        }
    }

    /**
     * Builds a full-screen focusable popup containing the calendar, highlights and marks the
     * loaded dates, and wires up month navigation and date picking.
     */
    protected void initRightPopuptWindow() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.popupwindow_week_choice_calendar, null, false);
        todayMenuPopupWindow = new PopupWindow(popupWindow_view, StaticUtils.sysWidth, StaticUtils.sysHeight, true);
        todayMenuPopupWindow.setAnimationStyle(R.style.TodayMenuPopupAnimation);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // window on platform versions that require one.
        todayMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        todayMenuPopupWindow.setOutsideTouchable(true);
        // A touch that reaches the root view dismisses the popup and drops the reference.
        // Returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (todayMenuPopupWindow != null && todayMenuPopupWindow.isShowing()) {
                    todayMenuPopupWindow.dismiss();
                    todayMenuPopupWindow = null;
                }
                return false;
            }
        });

        // The root view must be focusable in touch mode to receive the back key through its key
        // listener.
        popupWindow_view.setFocusableInTouchMode(true);
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // The back key is consumed here, so it closes the popup without also leaving the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    flag = true;
                    if (todayMenuPopupWindow != null && todayMenuPopupWindow.isShowing()) {
                        todayMenuPopupWindow.dismiss();
                        todayMenuPopupWindow = null;
                    }
                }
                return flag;
            }
        });
        popupwindow_calendar_month = (TextView) popupWindow_view.findViewById(R.id.week_choice_popupwindow_calendar_month);
        calendar = (KCalendar) popupWindow_view.findViewById(R.id.week_choice_popupwindow_calendar);
        // The header first shows the calendar's own year and month, and is then replaced below
        // when a loaded date exists.
        popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

        // 设置选中高亮
        if(dateList!=null&&dateList.size()>dateDownPosition){
            String selectDate=dateList.get(dateDownPosition);
            if(selectDate!=null&&selectDate.length()>0){
                int years=Integer.parseInt(selectDate.substring(0,selectDate.indexOf("-")));
                int month=Integer.parseInt(selectDate.substring(selectDate.indexOf("-")+1,selectDate.lastIndexOf("-")));
                popupwindow_calendar_month.setText(years + "年" + month + "月");
                calendar.showCalendar(years,month);
                calendar.setCalendarDayBgColor(selectDate, R.drawable.calendar_date_focused);
            }
            // Marks every date that has products, so the user can see which days can be picked.
            calendar.addMarks(dateList,0);
        }

        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // A clicked cell can belong to the month before or after the one shown. A
                // difference of 1, or of -11 across a year boundary, detects this: showing January
                // (1) and clicking a December (12) cell gives 1 - 12 = -11, so the calendar goes
                // back one month.
                int month=Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1,dateFormat.lastIndexOf("-")));
                if (calendar.getCalendarMonth() - month == 1 || (calendar.getCalendarMonth() - month) == -11) {
                    //点击上个月，跳到上个月
                    calendar.lastMonth();
                } else if ((month - calendar.getCalendarMonth() ) == 1 || (month - calendar.getCalendarMonth() ) == -11) {
                    //点击下个月,跳到下个月
                    calendar.nextMonth();
                } else {
                    // 判别是否在数据列表中
                    if(dateList.contains(dateFormat)){
                        // 删除选中效果
                        calendar.removeAllBgColor();
                        // 更新选中效果
                        calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
                        //popupWindow消失
                        if (todayMenuPopupWindow != null && todayMenuPopupWindow.isShowing()) {
                            // The popup is closed and its reference cleared before the request, so
                            // the next calendar tap builds a fresh window.
                            todayMenuPopupWindow.dismiss();
                            todayMenuPopupWindow = null;
                        }
                        // 选中更新周选网络请求
                        getCalendarSelectDate(dateFormat);
                    }
                }
            }
        });

        // Keeps the popup header in step whenever the calendar changes month.
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                popupwindow_calendar_month.setText(year + "年" + month + "月");
            }

        });
        // The arrow areas step the calendar one month at a time. The header updates through the
        // date-changed listener above.
        popupwindow_calendar_last_month = (RelativeLayout) popupWindow_view.findViewById(R.id.week_choice_popupwindow_calendar_last_month);
        popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.lastMonth();
            }
        });
        popupwindow_calendar_next_month = (RelativeLayout) popupWindow_view.findViewById(R.id.week_choice_popupwindow_calendar_next_month);
        popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.nextMonth();
            }
        });

    }
}
