/*
 * Runs the app's main screen: a one-page ViewPager under a sliding side menu, a search bar that
 * can be shown or hidden, a home advertisement popup and an update check. onCreate binds the views
 * and starts the ad request. When storage write permission is already granted, it also starts the
 * version check. Search choices for area, days, date and group number are kept in fields that
 * picker dialogs fill; the area and day lists are fetched over HTTP and reused once they are
 * non-empty, then passed to the product list screen. The update path goes from the version dialog
 * through permission handling to a DownloadManager download, whose completion broadcast checks the
 * APK's package name and signing certificates before it opens the installer.
 */
package com.privobex.android.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.main.fragment.MainFragment;
import com.privobex.android.activity.web.LinkActivity;
import com.privobex.android.bean.HomeADBean;
import com.privobex.android.bean.WebText;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.VersionUtil;
import com.privobex.android.util.permission.PermissionUtils;
import com.privobex.android.zxing.CaptureActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主程序
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when writing the home advertisement response to the log.
     */
    private static final String TAG = "MainActivity";

    /**
     * Assigned in onCreate, so it stays null until the first onCreate runs; after that it points
     * to whichever instance was created most recently.
     */
    public static MainActivity mainActivity = null; //主界面的引用

    ImageButton btnHeadLeft;
    SlidingMenu sm;
    ViewPager mainViewPager;

    private ArrayList<Fragment> pagerItemList = new ArrayList<>();//viewPager的子Fragment

    /**
     * Returns the static reference; callers get null if no instance has reached onCreate yet.
     */
    public static MainActivity getMain() {
        return mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_viewpager_main);
        mainActivity = this;
        // The version check runs at startup only when write storage is already granted; otherwise
        // no update prompt appears on this launch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            checkVerson();
        }
        // initView runs after setContentView because every findViewById in it depends on the
        // inflated layout.
        initView();
    }

    private void initView() {
        // Runs before anything else in initView; the picker dialogs later size themselves from
        // StaticUtils.sysWidth and StaticUtils.sysHeight.
        StaticUtils.getScreen(this);  //取得屏幕大小
        btnHeadLeft = (ImageButton) findViewById(R.id.public_head_btn_left);
        btnHeadLeft.setImageResource(R.drawable.btn_main_head_left);
        btnHeadLeft.setOnClickListener(this);
        findViewById(R.id.public_head_btn_search).setOnClickListener(this);
        ((TextView) findViewById(R.id.public_head_tv)).setText("精選");
        //添加左侧侧拉列表
        sm = getSlidingMenu();

        /*--viewpager--*/
        mainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // The pager has exactly one page; the adapter reads pagerItemList, so the fragment must be
        // in the list before setAdapter is called.
        pagerItemList.add(new MainFragment());
        mainViewPager.setCurrentItem(0);
        // Full-screen touch mode lets a swipe anywhere on the content drag the side menu open, not
        // just from the edge.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mainViewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager()));

        /*----头部查询layout区----*/
        searchLayout = (RelativeLayout) findViewById(R.id.public_search_layout);
        searchGroupNo = (EditText) findViewById(R.id.public_search_group_no);
        tvSearchArea = (TextView) findViewById(R.id.public_search_area_name);
        tvSearchArea.setOnClickListener(this);
        tvSearchDay = (TextView) findViewById(R.id.public_search_day);
        tvSearchDay.setOnClickListener(this);
        tvSearchDate = (TextView) findViewById(R.id.public_search_date);
        tvSearchDate.setOnClickListener(this);
        searchBtnSearch = (ImageButton) findViewById(R.id.public_btn_search);
        searchBtnSearch.setOnClickListener(this);
        findViewById(R.id.public_head_btn_scan).setOnClickListener(this);//掃一掃

        // The ad request and the permission prompt come last, after every view is bound, because
        // the ad callback builds dialogs on this activity.
        getHomeAD();//得到首頁廣告
        PermissionUtils.getPersimmions(this);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(downLoadCompleteReceiver);
        } catch (IllegalArgumentException e) {
            // not registered, or already unregistered after the download completed
        }
        super.onDestroy();
    }

    /**
     * Asks for write storage under request code 200, which onRequestPermissionsResult handles; it
     * does nothing if the permission is already held. On Marshmallow and above it calls the
     * Activity method directly, and on older versions it goes through ActivityCompat.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            int permsRequestCode = 200;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(perms, permsRequestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permsRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Code 200 is the storage request. If granted, phone-state access is checked next and
        // requested under code 300 when missing; if refused, the settings dialog is shown. Code
        // 300 refused shows the PermissionUtils help dialog. Any other code is ignored.
        switch (permsRequestCode) {
            case 200:
                // Holds whether the first permission in the code 200 request, write storage, was
                // granted; an empty result array counts as refused.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted) {
                    boolean isCan = PermissionUtils.checkReadPhoneState(MainActivity.this);
                    if (!isCan) {
                        PermissionUtils.requestPermissionByString(MainActivity.this, "permission:" + Manifest.permission.READ_PHONE_STATE, 300);
                    }
                } else {
                    showOpenPermissionsDialog();
                }
                break;
            case 300:
                boolean callPhone = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!callPhone) {
                    PermissionUtils.showOpenPermissionsDialog(MainActivity.this, "幫助", "請打開電話權限", "設置", getString(R.string.cancel));
                }
                break;
        }
    }

    /**
     * 权限
     */
    private void showOpenPermissionsDialog() {
        //Get Package name
        PackageManager pm = getPackageManager();
        // The package lookup fills pi; if it throws or yields an empty name, the fixed package
        // string on the next line is used for the settings link.
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String packageName = pi != null && !TextUtils.isEmpty(pi.packageName) ? pi.packageName : "com.privobex.android";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("幫助");
        builder.setMessage("您需要打開「存儲空間」的權限！");
        builder.setPositiveButton("設置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent detail_intent = new Intent();
                // Opens the system app-details page for this package, where the user can switch
                // storage access on by hand.
                detail_intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                detail_intent.addCategory("android.intent.category.DEFAULT");
                detail_intent.setData(Uri.parse("package:" + packageName));
                startActivity(detail_intent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog aler = builder.create();
        // Touches outside the dialog do not close it, so the user has to choose one of the two
        // buttons.
        aler.setCanceledOnTouchOutside(false);
        aler.show();
    }


    /**
     * Holds the last parsed ad response. It is replaced on every successful request and read later
     * by showHomeAD, viewAd and the image click listener.
     */
    private HomeADBean homeADBean;

    /**
     * Sends a GET for the ad. A popup is shown only when the result code is "100", data is
     * non-empty, its first item is non-null and that item's type is 1. Every other case, including
     * request failure, ends silently.
     */
    private void getHomeAD() {
        RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url51, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String rt) {
                Gson gson = new Gson();
                LogUtils.setTag(TAG, "首頁廣告：" + rt);
                String html = rt;
                // Reset before parsing so that a response Gson cannot parse leaves null, not an
                // earlier ad, and no popup follows.
                homeADBean = null;
                LogUtils.setTag(TAG, html);
                try {
                    homeADBean = gson.fromJson(html, HomeADBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (homeADBean != null) {
                    if (TextUtils.equals(homeADBean.resultcode, "100")) {
                        if (homeADBean.data != null && homeADBean.data.size() > 0) {
                            if (homeADBean.data.get(0) != null) {
                                if (homeADBean.data.get(0).type == 1) {
                                    showHomeAD();
                                }
                            }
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

    /**
     * Holds the most recently built ad dialog; each showHomeAD call overwrites it.
     */
    private AlertDialog aler;

    /**
     * The first item's categoryId picks the layout. Category 4 shows a WebView loading adUrl. Any
     * other category shows an image, and nothing at all appears when the image URL is empty. Both
     * layouts share the same buttons: Details calls viewAd, Close just dismisses, and outside
     * touches are ignored.
     */
    private void showHomeAD() {
        if (homeADBean.data.get(0).categoryId != 4) {
            if (!TextUtils.isEmpty(homeADBean.data.get(0).image)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View adView = View.inflate(this, R.layout.dialog_home_ad, null);
                final RelativeLayout dialogLayout = (RelativeLayout) adView.findViewById(R.id.dialog_layout);
                final ImageView imgView = (ImageView) adView.findViewById(R.id.home_ad_image);
                // The dialog width is known only after layout, so this listener waits for it,
                // removes itself on the first call so it runs once, and then sizes the image. For
                // example, a width of 900 gives an image of 900 by 1080.
                dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                //控件宽度确定后，再继续相关处理
                                dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                float w = dialogLayout.getWidth();
                                // The height is 1.2 times the width, truncated by the int cast; a
                                // width of 901 gives 1081.2, stored as 1081.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) (w * 1.2f));
                                imgView.setLayoutParams(params);
                            }
                        }
                );
                // Tapping the image always opens the full-screen viewer for the same URL, whatever
                // the categoryId.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAdPic(homeADBean.data.get(0).image);
                    }
                });
                // Glide loads at high priority, keeps both the source and the transformed result
                // in the disk cache, shows a 10 percent thumbnail first, and uses fitCenter to
                // scale the picture to fit without cropping.
                Glide.with(this)
                        .load(homeADBean.data.get(0).image)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .thumbnail(0.1f)
                        .fitCenter()
                        .into(imgView);
                builder.setView(adView);
                builder.setPositiveButton("詳情", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        viewAd();
                    }
                });
                builder.setNegativeButton("關閉", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                aler = builder.create();
                aler.setCanceledOnTouchOutside(false);
                aler.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View adView = View.inflate(this, R.layout.dialog_home_ad_webtext, null);
            final RelativeLayout dialogLayout = (RelativeLayout) adView.findViewById(R.id.dialog_web_layout);
            final WebView adWebview = (WebView) adView.findViewById(R.id.home_ad_webview);
            WebSettings webSettings = adWebview.getSettings();
            // JavaScript is on and the cache is off, so the ad page is fetched fresh every time
            // the dialog opens.
            webSettings.setJavaScriptEnabled(true);// 设置运行JavaScript
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不启用缓存
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
            dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            //控件宽度确定后，再继续相关处理
                            dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            float w = dialogLayout.getWidth();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) (w * 1.2f));
                            adWebview.setLayoutParams(params);
                        }
                    }
            );
            // Before KitKat, images are held back until onPageFinished turns them on, so text can
            // appear first; on KitKat and later they load immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }
            adWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded in the same WebView, and returning true keeps
                    // link taps inside the dialog instead of handing them to a browser.
                    adWebview.loadUrl(url);
                    return true;
                }

                // 页面加载完成后，自动加载图片
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The setting only changes on the path where images started switched off,
                    // which is below KitKat.
                    if (!webSettings.getLoadsImagesAutomatically()) {
                        webSettings.setLoadsImagesAutomatically(true);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
            // The page comes from adUrl; for category 4, the Details button opens that same adUrl
            // in LinkActivity with the ad title.
            adWebview.loadUrl(homeADBean.data.get(0).adUrl);
            builder.setView(adView);
            builder.setPositiveButton("詳情", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    viewAd();
                }
            });
            builder.setNegativeButton("關閉", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            aler = builder.create();
            aler.setCanceledOnTouchOutside(false);
            aler.show();
        }
    }

    /**
     * Opens the image viewer with a one-item list at position 0, passed under the keys
     * image_position and big_smail_images.
     */
    private void openAdPic(String picUrl) {
        ArrayList<String> list = new ArrayList<>();
        list.add(picUrl);
        Intent intent = new Intent();
        intent.setClass(this, ImagePagerActivity.class);
        intent.putExtra("image_position", 0);
        intent.putStringArrayListExtra("big_smail_images", list);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Dispatches on the first item's categoryId. 1 opens the image viewer, 2 opens its url with
     * ACTION_VIEW, 3 opens the product detail page, and 4 opens adUrl in LinkActivity. Any other
     * value falls back to the image viewer through openAdPic.
     */
    private void viewAd() {
        if (homeADBean.data.get(0).categoryId == 1) {// 1直接看大图
            ArrayList<String> list = new ArrayList<>();
            list.add(homeADBean.data.get(0).image);
            Intent intent = new Intent();
            intent.setClass(this, ImagePagerActivity.class);
            intent.putExtra("image_position", 0);
            intent.putStringArrayListExtra("big_smail_images", list);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (homeADBean.data.get(0).categoryId == 2) {// 2 跳转到指定页面
            // Any exception from parsing or starting the VIEW intent, such as no app handling the
            // URL, is printed, and the button then does nothing.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(homeADBean.data.get(0).url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (homeADBean.data.get(0).categoryId == 3) {// 还有一种是直接看团；
            // A tourId of zero or less means there is no product to open, so the button does
            // nothing.
            if (homeADBean.data.get(0).tourId > 0) {
                Intent intent = new Intent();
                intent.setClass(this, ProductDetailActivity.class);
                intent.putExtra("productId", homeADBean.data.get(0).tourId);
                intent.putExtra("productName", homeADBean.data.get(0).tourName);
                intent.putExtra("typeId", "");
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            }
        } else if (homeADBean.data.get(0).categoryId == 4) {// 带标题的4 直接看界面；
            Intent intent = new Intent();
            intent.setClass(this, LinkActivity.class);
            intent.putExtra("title", homeADBean.data.get(0).title);
            intent.putExtra("link", homeADBean.data.get(0).adUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else {
            // Unknown categories reuse openAdPic, which builds the same viewer intent as category
            // 1.
            openAdPic(homeADBean.data.get(0).image);
        }
    }

    /*--------------viewPager 宣告------------------*/
    public class MainViewPagerAdapter extends FragmentPagerAdapter {

        public MainViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows pagerItemList, which initView fills with one fragment.
            return pagerItemList.size();
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // An index past the list end falls back to the first fragment instead of throwing.
            if (i < pagerItemList.size()) {
                fragment = pagerItemList.get(i);
            } else {
                fragment = pagerItemList.get(0);
            }
            return fragment;

        }
    }

    /*-------头部查询宣告---------*/
    RelativeLayout searchLayout;
    EditText searchGroupNo; //团号
    TextView tvSearchDay; //天数
    TextView tvSearchArea;  //地区
    TextView tvSearchDate; //出发日期
    ImageButton searchBtnSearch;//搜索btn

    @Override
    public void onClick(View view) {
        // Handles every click by comparing view ids; ids that match no branch are ignored.
        if (view.getId() == R.id.public_head_btn_left) {//左侧剥出btn
            sm.showMenu(true);
        } else if (view.getId() == R.id.public_head_btn_search) { // 头部btn Search
            // Switches the search bar between GONE and VISIBLE; a bar in any state other than
            // GONE, INVISIBLE included, is set to GONE.
            if (searchLayout.getVisibility() == View.GONE) {
                //开启
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                //关闭
                searchLayout.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.public_search_area_name) { //地区
            getAreaList();

        } else if (view.getId() == R.id.public_search_day) { //天数
            getSearchDayNum();

        } else if (view.getId() == R.id.public_search_date) {//出发日期
            getSearchDate();

        } else if (view.getId() == R.id.public_btn_search) {//点击查询btn
            /*----打开产品列表----*/
            groupNo = searchGroupNo.getText().toString();
            // Sends whatever the fields hold. Untouched criteria go with their defaults:
            // districtID "-1", date "", an empty tourNo, and dayNo null until a day has been
            // picked.
            Intent intent = new Intent();
            intent.setClass(this, ProductListActivity.class);
            intent.putExtra("page", "main");
            intent.putExtra("search", "search");
            intent.putExtra("tourNo", groupNo);
            intent.putExtra("dayNo", dayNum); // 天数
            intent.putExtra("districtID", searchAreaID); //召開地區
            intent.putExtra("date", searchDate);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }else if (view.getId()==R.id.public_head_btn_scan){
            //扫一扫
            startActivity(new Intent(this,CaptureActivity.class));
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }
    }

    /*====== 查询条件 =====*/
    String groupNo = "";
    /**
     * Stays "-1" until an area is chosen in setArea's dialog.
     */
    String searchAreaID = "-1";
    /**
     * Stays null until a day is picked, so the product list then gets a null dayNo extra.
     */
    String dayNum;
    String searchDate = "";

    ArrayList<WebText> dayList = new ArrayList<>();
    /**
     * Display names in the same order as dayList. It is built when the day list is first fetched
     * and reused by setDays.
     */
    String days[];
    ArrayList<String> menusList = new ArrayList<>();

    ArrayList<WebText> searchAreaList = new ArrayList<>(); //中文所引
    /**
     * Area names copied from searchAreaList in the same order, so a dialog index picks the
     * matching WebText.
     */
    ArrayList<String> searchAreaStrList = new ArrayList<>();
    /**
     * Shared by the area and day fetches; each new fetch replaces it, and that fetch's callbacks
     * dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Starts the picker from the date label when it has text, split on "-" as year, month and day;
     * otherwise it starts from today. The month is lowered by one because DatePickerDialog counts
     * months from zero.
     */
    private void getSearchDate() {
        int dialogYear, dialogMonth, dialogDay; // 查询--出发日期
        String selectDate = tvSearchDate.getText().toString(); // 查询出发日期 初始值
        if (!"".equals(selectDate)) {
            String[] ss = selectDate.split("-");
            dialogYear = Integer.parseInt(ss[0]);
            // For example, a month part of "07" parses to 7, and the picker gets index 6.
            dialogMonth = Integer.parseInt(ss[1]) - 1;
            dialogDay = Integer.parseInt(ss[2]);
        } else {
            Calendar c = Calendar.getInstance();
            dialogYear = c.get(Calendar.YEAR);
            dialogMonth = c.get(Calendar.MONTH);
            dialogDay = c.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datepickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Adds one back to the zero-based month and writes the same string to both
                // searchDate and the label.
                tvSearchDate.setText(searchDate = year + "-" + StaticUtils.format(month + 1) + "-" + StaticUtils.format(dayOfMonth));
            }
        }, dialogYear, dialogMonth, dialogDay);
        datepickerDialog.show();
    }

    private void getAreaList() {//取得地区资讯
        // Uses the cached names when there are any; otherwise it shows a loading dialog, which the
        // user may cancel, and fetches the list.
        if (searchAreaStrList != null && searchAreaStrList.size() != 0) {
            setArea();
        } else {
            progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(true);
            RequestDataTool.getInstance(MainActivity.this).requestDataUseGet(HttpsUrl.url45, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String rt) {
                    progressDialog.dismiss();
                    try {
                        JSONArray jSONArray = new JSONArray(rt);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            WebText webText = new WebText();
                            // districtID is read as an int and stored as text, which searchAreaID
                            // later passes to the product list.
                            webText.webTextNo = "" + jSONObject.getInt("districtID");
                            webText.webTextContext = jSONObject.getString("districtName");
                            searchAreaList.add(webText);
                        }
                    } catch (Exception e) {
                        // A parse error stops the loop but keeps the entries added so far, so a
                        // partly read response still fills the dialog.
                        e.printStackTrace();
                    }
                    // With an empty result, no chooser opens and the next tap fetches again.
                    if (searchAreaList != null && searchAreaList.size() > 0) {
                        setArea();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void setArea() {
        // The name list is filled only while it is empty, so opening the chooser again does not
        // duplicate entries.
        if (searchAreaStrList != null && searchAreaStrList.size() == 0) {
            for (int i = 0; i < searchAreaList.size(); i++) {
                searchAreaStrList.add(searchAreaList.get(i).webTextContext);
            }
        }
        // The dialog takes four fifths of the stored screen width and three fifths of its height;
        // on a 1080 by 1920 screen that is 864 by 1152, using integer division.
        new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                .setTitle("請選擇地區")
                .setItems(getLayoutInflater(),
                        searchAreaStrList,
                        new DialogBuilder.OnDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                                // which indexes both lists, because setArea copied the names in
                                // the same order.
                                WebText webTextItem = searchAreaList.get(which);
                                searchAreaID = webTextItem.webTextNo;
                                tvSearchArea.setText(webTextItem.webTextContext);
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void getSearchDayNum() { // 取得天数
        // Uses the cached day list when it has entries; otherwise it fetches the list behind a
        // loading dialog that cannot be cancelled.
        if (dayList != null && dayList.size() != 0) {
            setDays();
        } else {
            progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(false);
            RequestDataTool.getInstance(MainActivity.this).requestDataUseGet(HttpsUrl.url35, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String rt) {
                    progressDialog.dismiss();
                    try {
                        JSONArray jSONArray = new JSONArray(rt);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            WebText webText = new WebText();
                            // dayNo is read as an int and stored as text; it later becomes the
                            // dayNo extra for the product list.
                            webText.webTextNo = "" + jSONObject.getInt("dayNo");//讀取入字串
                            webText.webTextContext = jSONObject.getString("dayName");
                            dayList.add(webText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The name array is rebuilt from all of dayList so each dialog index maps to
                    // the same WebText.
                    days = new String[dayList.size()];
                    for (int i = 0; i < dayList.size(); i++) {
                        days[i] = dayList.get(i).webTextContext;
                    }
                    new DialogBuilder(MainActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                            .setTitle("請選擇天數")
                            .setItems(days, new DialogBuilder.OnDialogItemClickListener() {
                                @Override
                                public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                                    tvSearchDay.setText(days[which]);
                                    dayNum = dayList.get(which).webTextNo;
                                }
                            })
                            .create().show();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reached only when dayList is non-empty, so it reuses the days array built by the earlier
     * fetch.
     */
    private void setDays() {
        new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                .setTitle("請選擇天數")
                .setItems(days, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                        tvSearchDay.setText(days[which]);
                        dayNum = dayList.get(which).webTextNo;
                    }
                })
                .create().show();
    }


    /**
     * Pressing the menu key calls toggle, and returning false keeps any options menu from showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toggle();
        return false;
    }

    /**
     * The window in milliseconds within which a second back press exits.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    public void onBackPressed() {  //再按一次离开应用程序
        // The first press shows a toast and records its time. For example, with touchTime 10000, a
        // press at 11500 is 1500 ms later, under 2000, so the app exits; a press at 12500 is 2500
        // ms later, so the toast shows again and the timer restarts.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            Toast.makeText(this, "再按一次退出應用程序", Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            finish();
            // Finishes this screen and then calls ManageApplication's exit.
            ManageApplication.getInstance().exit();

        }

    }
    /*====更新版本====*/
    private String UpgradeInstructions = "";

    /**
     * Fetches version info and reads the version and upgradeInstructions fields from the first
     * element of data. The update dialog opens only when the server version is strictly greater
     * than the installed version code. A missing field or an empty array throws JSONException,
     * which is printed, and no dialog appears.
     */
    private void checkVerson() {// 更新版本
        RequestDataTool.getInstance(this).requestDataUseGet("https://api.travel.example/AppVersionapi/GetTouristVersion", new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String rt) {
                LogUtils.setLog("版本信息", rt);
                try {
                    JSONObject js = new JSONObject(rt);
                    JSONArray ja = js.getJSONArray("data");
                    js = ja.getJSONObject(0);
                    int versionCode = js.getInt("version");
                    UpgradeInstructions = js.getString("upgradeInstructions");
                    if (VersionUtil.getVersionCode(MainActivity.this) < versionCode) {
                        showUpdateDailog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
            }
        });
    }

    /**
     * Shows the server's instructions rendered from HTML. If Update now is tapped without storage
     * permission, it only asks for permission; the download starts on a later tap made with the
     * permission held.
     */
    protected void showUpdateDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("升級新版本");
        builder.setMessage(Html.fromHtml(UpgradeInstructions));
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //需要申请权限
                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions();
                        } else {//已经拥有权限
                            downLoad();
                        }
                    }
                });
        builder.setNegativeButton("以後再說",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling through back also dismisses the dialog, the same as the Later button.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void downLoad() {
        // Downloads only when external storage is mounted; otherwise it shows a toast and nothing
        // is queued.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The completion receiver is registered before enqueue so the completion broadcast
            // cannot arrive before anything is listening.
            registerReceiver(downLoadCompleteReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            DownloadManager downManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse("https://downloads.travel.example:8081/app/android/tour/apk/tour.apk"));
            // The two flags are OR'ed together so the download may use either Wi-Fi or mobile
            // data, and roaming is allowed below.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle("環球假期");
            request.setDescription("下載新版本");
            request.setAllowedOverRoaming(true);
            // The file goes under privobex_cache/apk in public external storage, named by
            // VersionUtil.getApkName. The receiver reads the file back through
            // VersionUtil.getApkFile.
            request.setDestinationInExternalPublicDir("privobex_cache/apk",VersionUtil.getApkName(MainActivity.this));
            downManager.enqueue(request);
        } else {
            ToastUtils.showToast(this, "沒有找到sdcard!");
        }
    }

    /**
     * Handles download completion. It unregisters itself first, so later completions reach
     * nothing, and onDestroy's guarded unregister covers this case. It then finds the APK through
     * VersionUtil.getApkFile, stops with a toast if the signature check fails, and otherwise opens
     * the package installer.
     */
    private BroadcastReceiver downLoadCompleteReceiver = new BroadcastReceiver() { //下载广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                LogUtils.setLog(" 编号：" + id + "的下载任务已经完成！", "666");
                unregisterReceiver(downLoadCompleteReceiver);
                File apk = VersionUtil.getApkFile(MainActivity.this);
                if (!isSignedLikeInstalledApp(apk)) {
                    ToastUtils.showToast(MainActivity.this, "安裝包校驗失敗");
                    return;
                }
                Intent updataIntent = new Intent(Intent.ACTION_VIEW);
                updataIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Points the installer at the file with the package-archive MIME type.
                // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                updataIntent.setDataAndType(Uri.fromFile(apk),"application/vnd.android.package-archive");
                updataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(updataIntent, 200);
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            }
        }
    };

    /**
     * Returns true only when the file exists, its archive info and the installed app's info both
     * carry signatures, the archive's package name equals this app's, and both signature sets are
     * equal. A missing package lookup returns false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            // The signatures are compared as sets, so order does not matter: {A, B} matches {B,
            // A}, but {A, B} does not match {A}.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request code 200 from the installer launch comes back here and is only passed on to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
