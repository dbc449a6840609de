/*
 * Shows a list of tour products loaded from the server, with an optional ad banner that can be
 * dismissed and a search panel for area, day count, date and group number. initViews reads the
 * launching Intent and calls one of two loaders: getProductList for menu or search queries, or
 * getProductList2 when a TourID extra is present. Both loaders parse a JSON array into the shared
 * productList, skip zero-priced entries and refresh ProductAdapter, which is created once and only
 * notified after that. The search fields keep their selections in fields that the search button
 * later passes back into getProductList. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, and it closes this screen when its broadcast arrives.
 */
package com.privobex.android.activity.kind.normal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.notify.NewsDetailActivity;
import com.privobex.android.bean.AD;
import com.privobex.android.bean.MsgBean;
import com.privobex.android.bean.Product;
import com.privobex.android.bean.WebText;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Title:ProductListActivity
 * </p>
 * <p>
 * Description:普通旅游列表
 * </p>
 */
public class ProductListActivity extends ListActivity implements View.OnClickListener {

    private static final String TAG = "ProductListActivity";

    /**
     * Holds the loading dialog of the most recent request. The success and failure callbacks
     * dismiss whatever dialog this field refers to when they run.
     */
    private ProgressDialog progressDialog;

    ImageButton searchBtnSearch;
    TextView tvHead, tvSearchDate, tvSearchDay, tvSearchArea, btnDelete;
    RelativeLayout searchLayout, adRootLayout, adBodyLayout;
    ImageView adImage;
    EditText searchGroupNo;

    /**
     * Filled only by the ad response in getProductList. The ad-image click handler reads its id,
     * name, image and url.
     */
    AD ad;

    /**
     * Labels taken from dayList in the same order, so an index chosen in the day dialog is also a
     * valid index into dayList.
     */
    String[] days;

    ProductAdapter productAdapter;
    /**
     * The backing list for ProductAdapter. Both loaders clear it and refill it in place, so the
     * adapter shows the new rows after notifyDataSetChanged and never has to be replaced.
     */
    ArrayList<Product> productList = new ArrayList<>();

    /**
     * 参数
     */
    int mainMenuId, typeID, searchTypeId;
    /**
     * Search selections. searchAreaID and searchDate start from Intent extras and are sent again
     * unchanged unless the user picks new values. dayNum is set only by the day dialog, so the
     * Intent's dayNo extra reaches the first request only.
     */
    String groupNo = "", mainMenuName = "所有", dayNum, searchDate, searchAreaID;
    /**
     * Id and label pairs from the day-count request. The list is refilled on every tap of the day
     * field.
     */
    ArrayList<WebText> dayList = new ArrayList<>();
    ArrayList<String> menusList = new ArrayList<>();
    /**
     * Area ids and names, kept in the same order as searchAreaStrList. Once the labels exist, the
     * area request is not sent again.
     */
    ArrayList<WebText> searchAreaList = new ArrayList<>();
    ArrayList<String> searchAreaStrList = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);

        setContentView(R.layout.layout_normal_product_list);

        // Nothing in this class changes mainMenuId after this line, so the search button always
        // passes -1. The first load uses the Intent's mainMenuId extra directly instead.
        mainMenuId = -1;

        searchTypeId = -1;

        initViews();
        // Paired with unregisterReceiver in onDestroy. Without that pairing the registration would
        // outlive the activity.
        registerReceiver(submit_normal_order_ok_finish_all_activity, new IntentFilter(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
    }

    private void initViews() {

        StaticUtils.getScreen(ProductListActivity.this);

        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.public_head_btn_search).setOnClickListener(this);

        tvHead = findViewById(R.id.public_head_tv);

        adRootLayout = findViewById(R.id.ad_root_layout);
        adBodyLayout = findViewById(R.id.ad_body_layout);

        adImage = findViewById(R.id.ad_image_view);
        btnDelete = findViewById(R.id.ad_btn_delete);
        adImage.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        searchLayout = findViewById(R.id.public_search_layout);
        searchGroupNo = findViewById(R.id.public_search_group_no);

        tvSearchArea = findViewById(R.id.public_search_area_name);
        tvSearchArea.setOnClickListener(this);
        tvSearchDay = findViewById(R.id.public_search_day);
        tvSearchDay.setOnClickListener(this);
        tvSearchDate = findViewById(R.id.public_search_date);
        tvSearchDate.setOnClickListener(this);
        searchBtnSearch = findViewById(R.id.public_btn_search);
        searchBtnSearch.setOnClickListener(this);

        Intent intent = getIntent();
        String search = intent.getStringExtra("search");
        String title = intent.getStringExtra("mainMenuName");
        // The "search" extra takes priority over mainMenuName. If neither applies, the header
        // keeps the text set in the layout.
        if ("search".equals(search)) {
            tvHead.setText("報團搜尋");
        } else if (!TextUtils.isEmpty(title)) {
            tvHead.setText(title);
        }

        String dayNo = intent.getStringExtra("dayNo");
        // Becomes null when the tourNo extra is absent, which replaces the field's empty-string
        // default.
        groupNo = intent.getStringExtra("tourNo");
        searchAreaID = intent.getStringExtra("districtID");
        searchDate = intent.getStringExtra("date");
        String tourID = intent.getStringExtra("TourID");

        // Without TourID, the shared-preferences flag is cleared and the menu or search list is
        // loaded. With TourID, the flag is set, the search controls are hidden and the list is
        // loaded by tour id. The flag is written before loading, so any row click afterwards sees
        // it.
        if (TextUtils.isEmpty(tourID)) {
            SharedPreferencesUtils.setSaoYiSao_isSaoYiSao(ProductListActivity.this, false);
            getProductList(intent.getIntExtra("mainMenuId", -1), search, dayNo, groupNo, searchAreaID, searchDate);
        } else {
            tvHead.setText("大航假期");
            findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
            SharedPreferencesUtils.setSaoYiSao_isSaoYiSao(ProductListActivity.this, true);
            getProductList2(tourID);
        }
    }

    /**
     * Shows a loading dialog and may also request the ad. It then builds the list URL from url05
     * plus the menu id, for example url05 followed by "3" for menu 3, or from the url34 query when
     * search is "search".
     */
    private void getProductList(int mainMenuId, String search, String dayNo, String tourNo, String districtID, String date) {
        progressDialog = ProgressDialog.show(ProductListActivity.this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // StaticUtils.adSum is static, so after one ad with an image has loaded, later openings of
        // this screen in the same process skip the ad request.
        if (StaticUtils.adSum <= 0) {
            RequestDataTool requestData42 = RequestDataTool.getInstance(ProductListActivity.this);
            requestData42.requestDataUseGet(HttpsUrl.url42, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String content) {
                    LogUtils.setTag(TAG, "商品list：" + content);

                    try {
                        // The object is created before parsing, so a JSON error partway through
                        // leaves ad non-null but partly filled. In that case the adImage check
                        // below decides whether the banner is shown.
                        ad = new AD();
                        JSONObject mjson = new JSONObject(content);
                        ad.adId = mjson.getInt("id");
                        ad.adName = mjson.getString("name");
                        ad.adImage = mjson.getString("image");
                        ad.adUrl = mjson.getString("url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (ad != null && !TextUtils.isEmpty(ad.adImage)) {
                        // Set only when an ad with a non-empty image was parsed. An ad without an
                        // image leaves adSum unchanged, so the ad is requested again next time.
                        StaticUtils.adSum = 1;
                        adRootLayout.setVisibility(View.VISIBLE);
                        Glide.with(ProductListActivity.this)
                                .load(ad.adImage)
                                .placeholder(R.drawable.loading_spinner)
                                .error(R.drawable.loading_spinner_error)
                                .thumbnail(0.1f)
                                .fitCenter()
                                .into(adImage);
                    } else {
                        adRootLayout.setVisibility(View.GONE);
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String content) {
                }
            });
        }

        String url05 = HttpsUrl.url05 + mainMenuId;
        if ("search".equals(search)) {
            // Values are encoded before concatenation. A null argument is appended as the text
            // "null", because Uri.encode returns null for it and Java string concatenation writes
            // that. tourID is always sent as -1 on this path.
            url05 = HttpsUrl.url34 + "tourNo=" + Uri.encode(tourNo) + "&dayNo=" + Uri.encode(dayNo) + "&districtID=" + Uri.encode(districtID) + "&tourID=-1&date=" + Uri.encode(date);
        }

        LogUtils.setTag(TAG, "商品list返回值url：" + url05);

        RequestDataTool requestData = RequestDataTool.getInstance(ProductListActivity.this);
        requestData.requestDataUseGet(url05, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String content) {
                // Dismissed before parsing, so the dialog closes even if the response is not a
                // valid array.
                progressDialog.dismiss();
                // Cleared before parsing. A bad element stops the loop, so only the rows parsed
                // before it remain. For example, if the third object lacks "price", only the first
                // two can be kept.
                productList.clear();
                try {
                    JSONArray productArray = new JSONArray(content);

                    LogUtils.setTag(TAG, "商品list返回值：" + productArray.toString());
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject jso = productArray.getJSONObject(i);
                        Product product = new Product();
                        product.productId = jso.getInt("tourID");
                        product.productName = jso.getString("name");
                        product.productImage = jso.getString("image");
                        product.productDesc = jso.getString("describe");
                        product.productCode = jso.getString("code");
                        product.productPrice = jso.getDouble("price");
                        product.minDate = jso.getString("min_date");
                        product.maxDate = jso.getString("max_date");
                        product.tourType = jso.getInt("tourType");

                        // Rows whose price is exactly 0 never reach the list or the adapter.
                        if (product.productPrice != 0)
                            productList.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (productList != null && productList.size() > 0) {
                    // typeID comes from the first kept product only. onListItemClick sends the
                    // tapped row's own tourType instead.
                    typeID = productList.get(0).tourType;
                }

                // The adapter is created and attached on the first successful response. Later
                // responses reuse it and only notify it of the change.
                if (productAdapter == null) {
                    productAdapter = new ProductAdapter();
                    setListAdapter(productAdapter);
                } else {
                    productAdapter.notifyDataSetChanged();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String content) {
                // On failure productList and the adapter are left as they were, so the previous
                // results stay on screen.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same parsing and adapter handling as getProductList. It requests a single URL, url50
     * followed by the tour id, and sends no ad request and no search parameters.
     */
    private void getProductList2(String tourID) {
        progressDialog = ProgressDialog.show(ProductListActivity.this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        String url05 = HttpsUrl.url50 + tourID;
        LogUtils.setTag(TAG, "掃描二維碼后，商品list返回值url：" + url05);

        RequestDataTool requestData = RequestDataTool.getInstance(ProductListActivity.this);
        requestData.requestDataUseGet(url05, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String content) {
                progressDialog.dismiss();
                productList.clear();
                try {
                    JSONArray productArray = new JSONArray(content);

                    LogUtils.setTag(TAG, "商品list返回值：" + productArray.toString());
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject jso = productArray.getJSONObject(i);
                        Product product = new Product();
                        product.productId = jso.getInt("tourID");
                        product.productName = jso.getString("name");
                        product.productImage = jso.getString("image");
                        product.productDesc = jso.getString("describe");
                        product.productCode = jso.getString("code");
                        product.productPrice = jso.getDouble("price");
                        product.minDate = jso.getString("min_date");
                        product.maxDate = jso.getString("max_date");
                        product.tourType = jso.getInt("tourType");

                        if (product.productPrice != 0)
                            productList.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (productList != null && productList.size() > 0) {
                    typeID = productList.get(0).tourType;
                }

                if (productAdapter == null) {
                    productAdapter = new ProductAdapter();
                    setListAdapter(productAdapter);
                } else {
                    productAdapter.notifyDataSetChanged();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String content) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * position indexes productList directly because the adapter adds no header rows. The detail
     * screen receives the tapped row's id, name and tourType.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        intent.setClass(ProductListActivity.this, ProductDetailActivity.class);
        intent.putExtra("productId", productList.get(position).productId);
        intent.putExtra("productName", productList.get(position).productName);

        intent.putExtra("typeId", productList.get(position).tourType);

        // The flag is read from shared preferences, not from a field, so it holds the value
        // written by the most recent initViews call.
        if (SharedPreferencesUtils.getSaoYiSao_isSaoYiSao(ProductListActivity.this))
            intent.putExtra("isSaoYiSao", "isSaoYiSao");

        startActivity(intent);

        overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
    }

    /**
     * Reads the outer productList directly, so any change the loaders make to that list shows
     * after notifyDataSetChanged.
     */
    private class ProductAdapter extends BaseAdapter {

        /**
         * Starts as an empty Product and is replaced by the row being bound. getView reads this
         * field rather than a local variable.
         */
        Product productItem = new Product();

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
            // Row ids are the product ids from the server.
            return productList == null ? 0 : productList.get(position).productId;
        }

        /**
         * getView()方法用于获取显示在每个item的具体视图，一般可以设置一个自定义layout的view进行显示
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder mViewHolder;

            if (productList == null || productList.size() == 0) {
            } else {
                productItem = productList.get(position);
            }

            // Views are inflated and looked up once for each new row view, then reused through the
            // tag when ListView passes back a recycled convertView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_product_list_v2, parent, false);

                mViewHolder = new ProductViewHolder();
                mViewHolder.productImage = convertView.findViewById(R.id.item_product_image);
                mViewHolder.tvproductName = convertView.findViewById(R.id.item_product_Name);
                mViewHolder.tvProductDesc = convertView.findViewById(R.id.item_product_desc);
                mViewHolder.tvProductPrice = convertView.findViewById(R.id.item_product_price);
                mViewHolder.tvProductData = convertView.findViewById(R.id.item_product_data);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ProductViewHolder) convertView.getTag();
            }

            // The image size is reapplied on every bind from getIVParams, so recycled rows keep
            // the square size.
            mViewHolder.productImage.setLayoutParams(getIVParams());
            mViewHolder.tvproductName.setText(productItem.productName);
            mViewHolder.tvProductDesc.setText(productItem.productDesc);
            mViewHolder.tvProductPrice.setText("$" + StaticUtils.getDoubleToFormatString(productItem.productPrice));
            mViewHolder.tvProductData.setText(getDataFoString(productItem.minDate, productItem.maxDate));
            // Glide cancels any earlier load on the same ImageView, so a recycled row does not
            // show the image of the product it held before.
            Glide.with(ProductListActivity.this)
                    .load(productItem.productImage)
                    .placeholder(R.drawable.loading_spinner)
                    .thumbnail(0.1f)
                    .into(mViewHolder.productImage);

            return convertView;
        }
    }

    private class ProductViewHolder {
        ImageView productImage;
        TextView tvproductName, tvProductDesc, tvProductPrice, tvProductData;
    }

    /**
     * Returns a square whose side is the screen width minus 32dp. For example, with sysWidth 1080
     * and a 32dp margin of 96 px, the image is 984 by 984.
     */
    private LinearLayout.LayoutParams getIVParams() {
        float f = StaticUtils.sysWidth - StaticUtils.dp2px(ProductListActivity.this, 32);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) f, (int) f);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * Accepts only 8-character strings and uses their last four characters, printing characters
     * 2–3, a slash, then characters 0–1. For example, "12345678" becomes "5678" and prints as
     * "78/56". If both ends match, one value is shown; otherwise a range is shown. If either input
     * is not 8 characters, the result is empty.
     */
    private String getDataFoString(String dataMinStr, String dataMaxStr) {
        String returnStr = "", dataMin = "", dataMax = "";
        if (dataMinStr != null && dataMinStr.length() == 8)
            dataMin = dataMinStr.substring(4, 8);

        if (dataMaxStr != null && dataMaxStr.length() == 8)
            dataMax = dataMaxStr.substring(4, 8);

        if (dataMin.length() == 4 && dataMax.length() == 4) {
            if (TextUtils.equals(dataMin, dataMax)) {
                returnStr = "出發日期：" + dataMin.substring(2, 4) + "/" + dataMin.substring(0, 2);
            } else {
                returnStr = "出發日期：" + dataMin.substring(2, 4) + "/" + dataMin.substring(0, 2) + "至" + dataMax.substring(2, 4) + "/" + dataMax.substring(0, 2);
            }
        }

        return returnStr;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_btn_left) {
            // The activity finishes first. MainActivity is started only when its static reference
            // is null; both branches apply the same exit animation.
            finish();
            if (MainActivity.mainActivity == null) {
                startActivity(new Intent(ProductListActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            } else {
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            }
        } else if (v.getId() == R.id.public_head_btn_search) {
            // The header search button only toggles the search panel between visible and gone.
            if (searchLayout.getVisibility() == View.GONE)
                searchLayout.setVisibility(View.VISIBLE);
            else
                searchLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.public_search_area_name) {
            getAreaList();
        } else if (v.getId() == R.id.public_search_day) {
            getSearchDayNum();
        } else if (v.getId() == R.id.public_search_date) {
            getSearchDate();
        } else if (v.getId() == R.id.public_btn_search) {
            // The search uses the group-number text and the stored area, day and date selections.
            // It passes the mainMenuId field (-1) and "search", so the url34 query is built. The
            // ad request runs again if adSum is still 0.
            groupNo = searchGroupNo.getText().toString();
            getProductList(mainMenuId, "search", dayNum, groupNo, searchAreaID, searchDate);
        } else if (v.getId() == R.id.ad_image_view) {
            // The ad is converted into a MsgBean with an empty title and time so that the news
            // detail screen can show it.
            MsgBean item = new MsgBean();
            item.msgId = ad.adId;
            item.msgTitle = "";
            item.msgContent = ad.adName;
            item.msgImage = ad.adImage;
            item.msgUrl = ad.adUrl;
            item.msgLongTime = 0;
            item.msgTime = "";

            Intent intent = new Intent();
            intent.setClass(ProductListActivity.this, NewsDetailActivity.class);
            intent.putExtra("msgId", item.msgId);
            intent.putExtra("msgBean", item);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // The banner is hidden once the ad has been opened.
            adRootLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ad_btn_delete) {
            adRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the picker from the current label, split on "-" into year, month and day. The middle
     * field is lowered by one because DatePickerDialog months are zero-based, so a month of 3
     * becomes index 2. With no label yet, the picker starts at today's date.
     */
    private void getSearchDate() {
        String beginDateTimestr = tvSearchDate.getText().toString();
        int beginYear, beginMonth, beginDay;
        if (!"".equals(beginDateTimestr)) {
            String[] splitstr = beginDateTimestr.split("-");
            beginYear = Integer.parseInt(splitstr[0]);
            beginMonth = Integer.parseInt(splitstr[1]) - 1;
            beginDay = Integer.parseInt(splitstr[2]);
        } else {
            Calendar c = Calendar.getInstance();
            beginYear = c.get(Calendar.YEAR);
            beginMonth = c.get(Calendar.MONTH);
            beginDay = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog mBeginDate = new DatePickerDialog(ProductListActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Stores the same text in searchDate and the label, with the month raised back to
                // one-based.
                tvSearchDate.setText(searchDate = year + "-" + StaticUtils.format(month + 1) + "-" + StaticUtils.format(day));
            }
        }, beginYear, beginMonth, beginDay);

        mBeginDate.show();
    }

    /**
     * Areas are fetched only while no labels have been built. Later taps reuse the cached lists
     * and go straight to setArea.
     */
    private void getAreaList() {
        if (searchAreaStrList != null && searchAreaStrList.size() != 0) {
            setArea();
        } else {
            progressDialog = ProgressDialog.show(ProductListActivity.this, "", getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(true);
            RequestDataTool requestData = RequestDataTool.getInstance(ProductListActivity.this);
            requestData.requestDataUseGet(HttpsUrl.url45, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String content) {
                    progressDialog.dismiss();

                    try {
                        JSONArray productArray = new JSONArray(content);
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject jso = productArray.getJSONObject(i);
                            WebText item = new WebText();
                            item.webTextNo = jso.getInt("districtID") + "";
                            item.webTextContext = jso.getString("districtName");

                            // Entries are appended without clearing. The cache check above stops a
                            // second fetch once setArea has built the labels.
                            searchAreaList.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty or unparseable response opens no dialog, so the next tap fetches
                    // again.
                    if (searchAreaList != null && searchAreaList.size() > 0) {
                        setArea();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String content) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the label list only once, then opens a dialog sized to 4/5 of the screen width and
     * 3/5 of its height. For example, a 1080 by 1920 screen gives 864 by 1152.
     */
    private void setArea() {
        if (searchAreaStrList != null && searchAreaStrList.size() == 0)
            for (int i = 0; i < searchAreaList.size(); i++) {
                searchAreaStrList.add(searchAreaList.get(i).webTextContext);
            }

        DialogBuilder builder = new DialogBuilder(ProductListActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5);
        builder.setTitle("請選擇地區").setItems(getLayoutInflater(), searchAreaStrList, new DialogBuilder.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                // which indexes searchAreaList because both lists share the same order.
                WebText items = searchAreaList.get(which);
                searchAreaID = items.webTextNo;
                tvSearchArea.setText(items.webTextContext);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Unlike areas, the day list is fetched on every tap, behind a loading dialog that cannot be
     * cancelled.
     */
    private void getSearchDayNum() {
        progressDialog = ProgressDialog.show(ProductListActivity.this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        RequestDataTool requestData = RequestDataTool.getInstance(ProductListActivity.this);
        requestData.requestDataUseGet(HttpsUrl.url35, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String content) {
                progressDialog.dismiss();

                // The list is fetched again on every tap, so drop the previous entries
                dayList.clear();
                try {
                    JSONArray productArray = new JSONArray(content);
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject jso = productArray.getJSONObject(i);
                        WebText item = new WebText();
                        item.webTextNo = jso.getInt("dayNo") + "";
                        item.webTextContext = jso.getString("dayName");

                        dayList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebuilt on every response so its indexes match the refilled dayList.
                days = new String[dayList.size()];
                for (int i = 0; i < dayList.size(); i++) {
                    days[i] = dayList.get(i).webTextContext;
                }

                DialogBuilder builder = new DialogBuilder(ProductListActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5);
                builder.setTitle("請選擇天數").setItems(days, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                        tvSearchDay.setText(days[which]);
                        // The label shows the day name, while dayNum stores the matching dayNo id
                        // that the search sends.
                        dayNum = dayList.get(which).webTextNo;
                    }
                });
                builder.create().show();
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String content) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same MainActivity check and the same animation as the header back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        if (MainActivity.mainActivity == null) {
            startActivity(new Intent(ProductListActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        } else {
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
    }

    /**
     * Closes this screen when the broadcast registered in onCreate is received.
     */
    BroadcastReceiver submit_normal_order_ok_finish_all_activity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(submit_normal_order_ok_finish_all_activity);
    }
}
