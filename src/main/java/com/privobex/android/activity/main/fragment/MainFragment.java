/*
 * Builds the shop home screen from three parts: a banner pager that seems to loop forever, with
 * dot indicators; a pager showing two products per page, with bar indicators; and a grid of menu
 * images. initView finds and sizes the views, then starts three independent loads whose replies
 * can arrive in any order. The menu comes from a cache and the network on worker threads, lands in
 * the shared StaticUtils.mainMenuBean, and reaches the grid through menuHandler. The product pager
 * reads the mainVpBean field and the banner reads mainHeadGallaryList each time a page is built.
 * Taps on banner images and product halves all come to onClick, which uses view ids and tags to
 * choose a detail, list or grid screen, or a browser.
 */
package com.privobex.android.activity.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.kind.normal.ProductGridActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.main.listtener.MItemClickListener;
import com.privobex.android.bean.MainMenu;
import com.privobex.android.bean.MainVpBean;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.TopViewPager;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.MenuListUtil;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//商品首页的碎片
public class MainFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MainFragment";
    /**
     * Page count the banner adapter reports when it has two or more images, so the user can swipe
     * for a very long time in either direction; positions are mapped back to an image with
     * position modulo list size.
     */
    public static final int VP_COUNT = 1000000;

    LayoutInflater inflater;

    private NestedScrollView main_scroll_view;

    private TopViewPager topViewPager;
    private LinearLayout pointGroup;

    private LinearLayout mid_vp_layout;
    private ViewPager main_vp;
    private LinearLayout pointGroup2;

    private RelativeLayout banarLayout;
    GridView mainMenuGridView;

    /**
     * Banner entries; cleared and refilled on each parse, and read by TopVpAdapter, setIndexView
     * and onClick through position modulo size.
     */
    ArrayList<MainMenu> mainHeadGallaryList = new ArrayList<>();


    MainMenuGridAdapter mainMenuGridAdapter;
    private MainVpAdapter mainVpAdapter;
    /**
     * Last product reply that passed the checks in getMainVp; getVpCount, MainVpAdapter and
     * onClick all read only data.get(0).list and data.get(0).totalPages from it.
     */
    MainVpBean mainVpBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_viewpager_fragment_main, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        // Runs before any sizing below reads StaticUtils.sysHeight or StaticUtils.sysWidth.
        StaticUtils.getScreen(getActivity());

        banarLayout = (RelativeLayout)view.findViewById(R.id.banar_layout);
        main_scroll_view = (NestedScrollView)view.findViewById(R.id.main_scroll_view);
        main_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                LogUtils.setTag(TAG, "scrollX=" + scrollX + ";---scrollY=" + scrollY + ";---oldScrollX=" + oldScrollX + ";---oldScrollY=" + oldScrollY);
                // When a single scroll event jumps from near the top (old Y at most 20) to 260 or
                // more, the view is put back at the old Y, e.g. 0 to 300 is undone while 0 to 200
                // or 40 to 300 pass.
                if(oldScrollY<=20&&scrollY>=260){
                    main_scroll_view.scrollTo(0,oldScrollY);
                    return;
                }
            }
        });
        topViewPager = (TopViewPager) view.findViewById(R.id.top_vp);
        pointGroup = (LinearLayout) view.findViewById(R.id.pointGroup);
        pointGroup2 = (LinearLayout) view.findViewById(R.id.pointGroup2);
        mid_vp_layout = (LinearLayout) view.findViewById(R.id.mid_vp_layout);
        main_vp = (ViewPager) view.findViewById(R.id.main_vp);
        // Height comes from getVpHeight, so the pager is exactly as tall as one product half.
        main_vp.setLayoutParams(getVpParams(getContext()));
        mainMenuGridView = (GridView)view.findViewById(R.id.main_menu_gridview);
        // Grid row spacing in pixels: 75 on screens taller than 1500 px, else 35.
        if(StaticUtils.sysHeight>1500) {
            mainMenuGridView.setVerticalSpacing(75);
        }else{
            mainMenuGridView.setVerticalSpacing(35);
        }

        mainMenuGridView.setOnItemClickListener(new MItemClickListener(getActivity(),"main"));

        // Banner height is one fifth of the screen height, e.g. 1920 px gives 384 px.
        topViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                StaticUtils.sysHeight / 5
        ));

        // The three loads below don't wait for each other; each one shows or hides its own section
        // when its reply arrives.
        getMainMenuList();

        getMainVp();//获取首页商品列表
        getHeadGalleryList();//获取主页Gallery


    }


    /**
     * Asks for the first page of products. A reply that fails to parse, or whose resultcode isn't
     * "100", hides the strip, as a network failure does. A valid reply with an empty first list
     * leaves the strip and mainVpBean as they were. Otherwise the bean is stored, the adapter is
     * created once or told to refresh, and the indicators are rebuilt.
     */
    private void getMainVp() {
        RequestDataTool.getInstance(getActivity()).requestDataUseGet(
                "https://gh.shop.example/ReferralInfoApi/GetShowList?page=1"
                , new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        MainVpBean mainVpBean = null;
                        try {
                            mainVpBean = gson.fromJson(json, MainVpBean.class);
                            LogUtils.setTag(TAG, "商品MainVp返回值url：https://gh.shop.example/ReferralInfoApi/GetShowList?page=1");
                            LogUtils.setTag(TAG, "商品MainVp返回值："+json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(mainVpBean != null&&TextUtils.equals("100",mainVpBean.resultcode)){
                            // Every later step indexes data.get(0).list, so at least one non-null
                            // first item is required before anything is stored or shown.
                            if(!(mainVpBean.data != null && mainVpBean.data.size() > 0 && mainVpBean.data.get(0).list != null && mainVpBean.data.get(0).list.size() > 0 && mainVpBean.data.get(0).list.get(0) != null)){
                                return;
                            }
                            mid_vp_layout.setVisibility(View.VISIBLE);
                            MainFragment.this.mainVpBean = null;
                            MainFragment.this.mainVpBean = mainVpBean;
                            // The adapter reads mainVpBean on every call, so on later replies only
                            // notifyDataSetChanged is needed.
                            if(mainVpAdapter == null){
                                mainVpAdapter = new MainVpAdapter();
                                main_vp.setAdapter(mainVpAdapter);
                            }else {
                                mainVpAdapter.notifyDataSetChanged();
                            }
                            setTabLayoutAndViewPager();
                        }else{
                            mid_vp_layout.setVisibility(View.GONE);
                        }


                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String url) {
                        mid_vp_layout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Rebuilds one bar per pager page: each bar is 2dp tall and weighted equally so together they
     * span the row. The first is green and the rest gray. With one page or none the row is hidden
     * and left empty.
     */
    private void setTabLayoutAndViewPager(){
        pointGroup2.removeAllViews();
        int mCount = getVpCount();
        if (mCount > 1) {
            pointGroup2.setVisibility(View.VISIBLE);
            for (int i = 0; i < mCount; i++) {
                View pointView = new View(getContext());
                // Gray is set on every bar and then replaced by the green resource on the first
                // one only.
                pointView.setBackgroundColor(Color.parseColor("#dddddd"));
                if (i == 0) {
                    pointView.setBackgroundResource(R.color.green_4b);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, StaticUtils.dp2px(getContext(), 2));
                params.weight = 1;
                pointView.setLayoutParams(params);
                pointGroup2.addView(pointView);
                //pointGroup中添加了多少个View就有几个点

            }
        }else{
            pointGroup2.setVisibility(View.GONE);
        }
        // Each call registers one more listener; they all run the same recolouring on every page
        // change.
        main_vp.addOnPageChangeListener(new HomeCotegoryPagerListener());

    }

    /**
     * Lights the bar matching the selected page; pages and bars line up one to one because both
     * counts come from getVpCount.
     */
    class HomeCotegoryPagerListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            int count = pointGroup2.getChildCount();
            // With one bar or none the row is empty or hidden, so there is nothing to recolour.
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    pointGroup2.getChildAt(i).setBackgroundColor(Color.parseColor("#dddddd"));
                }
                pointGroup2.getChildAt(position).setBackgroundResource(R.color.green_4b);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }




    //每页两个商品，有更多页时再留一个"more items"位置
    private int getVpCount(){

        // Pages hold items 2p and 2p+1. When more pages exist on the server, one extra slot right
        // after the last item shows "more items": with 6 items that gives 6/2+1 = 4 pages, and the
        // slot at index 6 is the left half of page 3. With 5 items it gives 5/2+1 = 3 pages, and
        // index 5 is the right half of page 2.
        int vpCount = 0;
        int s = mainVpBean.data.get(0).list.size();
        if(mainVpBean.data.get(0).totalPages>1){
            if(s>0){
                vpCount = (s/2)+1;
            }else{
                vpCount = 0;
            }
        }else{
            // Without more pages this is ceil(s/2): 5 items give (4/2)+1 = 3 pages, 6 items give
            // (5/2)+1 = 3 pages.
            if(s>0){
                vpCount = ((s-1)/2)+1;
            }else{
                vpCount = 0;
            }
        }
        return vpCount;
    }

    /**
     * Square image that is 1dp narrower than its half, centred, with a top margin of half a dp in
     * pixels.
     */
    private LinearLayout.LayoutParams getIvParams(Context context){

        int with = getIvWith(context)-StaticUtils.dp2px(context,1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, with);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0,StaticUtils.dp2px(context,1)/2,0,0);
        return params;

    }

    private LinearLayout.LayoutParams getVpParams(Context context){

        int height = getVpHeight(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        return params;

    }


    /**
     * Applied to a half with no product so it keeps the size of a filled half (image width by
     * pager height). The 5dp margin sits on the inner edge, so the two halves keep a gap between
     * them.
     */
    private LinearLayout.LayoutParams getLeftAndRightLinearLayoutParams(Context context,boolean isRight){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getIvWith(context),getVpHeight(context));
        if(isRight){
            params.setMargins(StaticUtils.dp2px(context, 5),0,0,0);
        }else {
            params.setMargins(0,0,StaticUtils.dp2px(context, 5),0);
        }
        return params;
    }

    /**
     * Half the screen width less 25dp, e.g. 1080 px at density 3 gives 540 - 75 = 465 px.
     */
    private int getIvWith(Context context){
        return StaticUtils.sysWidth/2-StaticUtils.dp2px(context,25);
    }

    /**
     * Image width plus 50dp for the title and price, e.g. 465 + 150 = 615 px.
     */
    private int getVpHeight(Context context){
        return getIvWith(context)+StaticUtils.dp2px(context,50);
    }

    /**
     * Gray centred label filling the whole slot it is put in, used for the slot after the last
     * item.
     */
    private TextView getMoreItemsTV(){
        TextView tv = new TextView(getContext());
        tv.setTextSize(23);
        tv.setTextColor(getResources().getColor(R.color.gray_99));
        tv.setText("more items");
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        paramsTv.gravity = Gravity.CENTER;
        tv.setLayoutParams(paramsTv);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // The product halves carry their item index as the plain tag, set in MainVpAdapter. The
        // banner images carry their pager position under R.id.key_tag instead.
        switch (v.getId()){
            case R.id.main_vp_left_layout:
                // Left halves hold even indices (page * 2).
                int pos1 =(int) v.getTag();
                if(mainVpBean.data.get(0).list.size() > pos1 ) {
                    // Type 1 opens the product screen with the item's tourId and title. Type 2
                    // opens the item's url in whatever app handles ACTION_VIEW. Any other type
                    // does nothing.
                    if (mainVpBean.data.get(0).list.get(pos1).type == 1) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("productId", mainVpBean.data.get(0).list.get(pos1).tourId);
                        intent.putExtra("productName", mainVpBean.data.get(0).list.get(pos1).title);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                    }else if(mainVpBean.data.get(0).list.get(pos1).type == 2){
                        // A malformed url or no matching app throws, and the tap is then ignored.
                        try{
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(mainVpBean.data.get(0).list.get(pos1).url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    // An index past the list can only be the "more items" slot, which is shown
                    // only when totalPages is above 1. The grid screen gets the current list size
                    // as pageSize.
                    if(mainVpBean.data.get(0).totalPages>1){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProductGridActivity.class);
                        intent.putExtra("pageSize", mainVpBean.data.get(0).list.size());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                    }
                }
                break;
            case R.id.main_vp_right_layout:
                // Right halves hold odd indices (page * 2 + 1).
                int pos2 =(int) v.getTag();
                if(mainVpBean.data.get(0).list.size() > pos2 ) {
                    if (mainVpBean.data.get(0).list.get(pos2).type == 1) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("productId", mainVpBean.data.get(0).list.get(pos2).tourId);
                        intent.putExtra("productName", mainVpBean.data.get(0).list.get(pos2).title);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);

                    }else if(mainVpBean.data.get(0).list.get(pos2).type == 2){
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(mainVpBean.data.get(0).list.get(pos2).url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(mainVpBean.data.get(0).list.size() == pos2){
                    if(mainVpBean.data.get(0).totalPages>1){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProductGridActivity.class);
                        intent.putExtra("pageSize", mainVpBean.data.get(0).list.size());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                    }
                }
                break;
            case R.id.item_main_head_gallery_image_view:
                if(mainHeadGallaryList.size()>0) {
                    // The tag is the raw pager position, not the item index. With 3 images,
                    // position 499999 maps to 499999 % 3 = 1.
                    int p = (int) v.getTag(R.id.key_tag);
                    MainMenu mainMenuGalleryItem = mainHeadGallaryList.get(p % (mainHeadGallaryList.size()));
                    // A tourID of -1 marks a category entry, which opens the filtered product
                    // list; any other value opens that product directly.
                    if (mainMenuGalleryItem.mainMenutourID != -1) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("productId", mainMenuGalleryItem.mainMenutourID);
                        intent.putExtra("productName", mainMenuGalleryItem.mainMenuName);
                        intent.putExtra("typeId", mainMenuGalleryItem.mainMenuTypeId);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProductListActivity.class);
                        // The list screen gets neutral filter values: no search, day count "0" and
                        // empty tour, date and district fields.
                        intent.putExtra("page", "main");
                        intent.putExtra("search", "nosearch");
                        intent.putExtra("mainMenuName", mainMenuGalleryItem.mainMenuName);
                        intent.putExtra("mainMenuId", mainMenuGalleryItem.mainMenuId);
                        intent.putExtra("typeId", mainMenuGalleryItem.mainMenuTypeId);
                        intent.putExtra("dayNo", "0");
                        intent.putExtra("tourNo", "");
                        intent.putExtra("date", "");
                        intent.putExtra("districtID", "");
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                    }
                }
                break;
        }
    }


/**
 * Shows the cached banner JSON right away, if any, then asks the network. A successful reply is
 * parsed again and replaces the cached entries; a failure keeps what the cache showed.
 */
private void getHeadGalleryList(){

    String headGalleryList_cache = SharedPreferencesUtils.getHeadGalleryList_cache(getActivity());
    if (!TextUtils.isEmpty(headGalleryList_cache)) {
        getMainHeadGallaryList(headGalleryList_cache,true);
    }

    RequestDataTool.getInstance(getContext()).requestDataUseGet(HttpsUrl.url02,
            new RequestDataTool.SuccessfulRequestData() {
        @Override
        public void onSuccess(String json) {
            LogUtils.setLog("首页banar数据",json);
            getMainHeadGallaryList(json,false);
        }
    }, new RequestDataTool.FailRequestData() {
        @Override
        public void onFail(String url) {

        }
    });
}


    //获取主页Gallery
    private void getMainHeadGallaryList(String jsonStr,boolean isCache) {
        // Cleared first, so the network reply replaces the cached entries instead of adding to
        // them.
        mainHeadGallaryList.clear();
        try {
            JSONArray jSONArray = new JSONArray(jsonStr);
            // Each object must hold all six keys. A missing key or wrong type throws, parsing
            // stops there and only the entries read before it are kept.
            for(int i=0;i<jSONArray.length();i++){
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                MainMenu mainMenuItem = new MainMenu();
                mainMenuItem.mainMenuId = jSONObject.getInt("categoryID");
                mainMenuItem.mainMenuName = jSONObject.getString("categoryName");
                mainMenuItem.mainMenuImage = jSONObject.getString("image");
                mainMenuItem.mainMenuTypeId = jSONObject.getInt("typeID");
                mainMenuItem.mainMenuLeftTypeName = jSONObject.getString("type");
                mainMenuItem.mainMenutourID = jSONObject.getInt("tourID");
                mainHeadGallaryList.add(mainMenuItem);
                // Only network data is written back, once for each entry read, so an empty array
                // or a first entry that fails to parse is never cached.
                if(!isCache){
                    SharedPreferencesUtils.setHeadGalleryList_cache(getContext(),jsonStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any entries at all, from either source, show the banner and rebuild its pages and dots;
        // none hide it.
        if(mainHeadGallaryList.size()>0){
            banarLayout.setVisibility(View.VISIBLE);
            initGallaryViews();
        }else{
            banarLayout.setVisibility(View.GONE);
        }

    }





    /**
     * When the shared menu is still empty, a worker thread fills it from the cache while the
     * network is asked in parallel. Each source that leaves the menu non-empty posts 0x11 to
     * menuHandler, which builds or refreshes the grid on the handler's thread. When the menu is
     * already loaded, the grid adapter is set at once and nothing is fetched.
     */
    private void  getMainMenuList(){
        if(MenuListUtil.mainMenuIsEmpty()){
            new Thread(){
                @Override
                public void run() {
                    String mainmenuCache = SharedPreferencesUtils.getMainMenuList_cache(getContext());
                    LogUtils.setLog("先取緩存_主",""+(!TextUtils.isEmpty(mainmenuCache)));
                    if(!TextUtils.isEmpty(mainmenuCache)){
                        // Parses into the shared menu, and the check right after it decides
                        // whether the grid is told to draw.
                        MenuListUtil.getMenuListFromCache(mainmenuCache);
                        if(!MenuListUtil.mainMenuIsEmpty()){
                            menuHandler.sendEmptyMessage(0x11);
                        }
                    }
                }
            }.start();

            // The reply may come after this fragment has left its activity, so the cache is written through the context it has now.
            final Context context = getContext();
            RequestDataTool.getInstance(getContext()).requestDataUseGet(HttpsUrl.url03,
                    new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    final String response = json;
                    // Parsing runs off the thread that delivered the reply; the grid is only
                    // touched later through menuHandler.
                    new Thread(){
                        @Override
                        public void run() {
                            LogUtils.setLog("主界面下载了","");
                            MenuListUtil.getMenuList(response);
                            // A reply that leaves the menu empty is neither cached nor shown, so
                            // an earlier cached menu stays in use.
                            if(!MenuListUtil.mainMenuIsEmpty()){
                                SharedPreferencesUtils.setMainMenuList_cache(context, response);
                                menuHandler.sendEmptyMessage(0x11);
                            }
                        }
                    }.start();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {

                }
            });

        }else{

            // Keeps the reference so menuHandler can refresh this adapter instead of building
            // another.
            mainMenuGridView.setAdapter(mainMenuGridAdapter=new MainMenuGridAdapter());
        }

    }



    /**
     * Rebuilds the dots and sets a new adapter each time the banner data changes, then starts near
     * the middle of the long page range so both swipe directions are open. Each call also adds
     * another page listener.
     */
    public void initGallaryViews() {
        setIndexView();

        TopVpAdapter topVpAdapter = new TopVpAdapter();
        topViewPager.setAdapter(topVpAdapter);
        if(mainHeadGallaryList.size()>0) {
            // Picks the largest multiple of the list size not above 500000, so the start page is
            // image 0 and matches the first lit dot. With 3 images, 500000 % 3 = 2, so paging
            // starts at 499998.
            int currentPager =  500000-500000%(mainHeadGallaryList.size());
            topViewPager.setCurrentItem(currentPager);
        }

        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pointGroup.getChildCount() > 1) {
                    for (int i = 0; i < pointGroup.getChildCount(); i++) {
                        pointGroup.getChildAt(i).setBackgroundResource(R.drawable.slecet_point_gray);
                    }
                    // Pager positions run far past the dot count, so the modulo maps them back,
                    // e.g. position 499999 with 3 dots lights dot 1.
                    pointGroup.getChildAt(position % (pointGroup.getChildCount())).setBackgroundResource(R.drawable.slecet_point_light);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    /**
     * One 10dp dot per banner entry, the first lit and the rest gray. Every dot after the first
     * gets a 20 px left margin.
     */
    private void setIndexView() {
        pointGroup.removeAllViews();
        for (int i = 0; i < mainHeadGallaryList.size(); i++) {
            View pointView = new View(getContext());
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.slecet_point_light);
            } else {
                pointView.setBackgroundResource(R.drawable.slecet_point_gray);
            }
            //画一个点 传入宽和高
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(StaticUtils.dp2px(getContext(), 10), StaticUtils.dp2px(getContext(), 10));
            if (i > 0) {//留边距
                params.leftMargin = 20;
            }
            pointView.setLayoutParams(params);
            //加载点
            pointGroup.addView(pointView);
            //pointGroup中添加了多少个View就有几个点

        }
    }




    class TopVpAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // No images gives no pages, and one image gives a single page that can't be swiped.
            // Two or more give VP_COUNT pages, which cycle through the images.
            return (mainHeadGallaryList.size() != 1) ? ((mainHeadGallaryList.size() == 0) ? 0 : VP_COUNT) : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The id lets onClick recognise banner taps, and the tag keeps the pager position that
            // onClick maps back to an image.
            ImageView iv = new ImageView(getContext());
            if(mainHeadGallaryList.size()>0) {
                iv.setId(R.id.item_main_head_gallery_image_view);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(mainHeadGallaryList.get(position % (mainHeadGallaryList.size())).mainMenuImage).centerCrop().into(iv);
                iv.setTag(R.id.key_tag,position);
                iv.setOnClickListener(MainFragment.this);
                container.addView(iv);
            }
            return iv;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }



    /**
     * Page count and content both come from mainVpBean. Each page holds two halves, and a half
     * past the end of the list is either emptied or turned into the "more items" slot.
     */
    class MainVpAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getVpCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Page p shows items 2p and 2p+1; these indices become the tags onClick reads.
            int position = pos*2;
            View view = View.inflate(getActivity(), R.layout.vp_main_item, null);
            LinearLayout main_vp_left_layout = (LinearLayout) view.findViewById(R.id.main_vp_left_layout);
            LinearLayout main_vp_right_layout = (LinearLayout) view.findViewById(R.id.main_vp_right_layout);
            ImageView vp_main_left_iv = (ImageView) view.findViewById(R.id.vp_main_left_iv);
            ImageView vp_main_right_iv = (ImageView) view.findViewById(R.id.vp_main_right_iv);
            vp_main_left_iv.setLayoutParams(getIvParams(getContext()));
            vp_main_right_iv.setLayoutParams(getIvParams(getContext()));
            TextView vp_main_left_title = (TextView) view.findViewById(R.id.vp_main_left_title);
            TextView vp_main_right_title = (TextView) view.findViewById(R.id.vp_main_right_title);
            TextView vp_main_left_money = (TextView) view.findViewById(R.id.vp_main_left_money);
            TextView vp_main_right_money = (TextView) view.findViewById(R.id.vp_main_right_money);
            main_vp_left_layout.setTag(position);
            main_vp_right_layout.setTag(position+1);
            main_vp_left_layout.setOnClickListener(MainFragment.this);
            main_vp_right_layout.setOnClickListener(MainFragment.this);

            // A left index past the list only occurs for the slot at index size, reached when the
            // list length is even and more pages exist. The right half is then past the list too,
            // so its background is cleared.
            if(mainVpBean.data.get(0).list.size() > position){
                Glide.with(getActivity()).load(mainVpBean.data.get(0).list.get(position).image)
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.loading_spinner)
                        .error(R.drawable.loading_spinner_error)
                        .centerCrop()
                        .into(vp_main_left_iv);

                vp_main_left_title.setText(mainVpBean.data.get(0).list.get(position).title);
                vp_main_left_money.setText(mainVpBean.data.get(0).list.get(position).price);

            }else {
                main_vp_left_layout.removeAllViews();
                main_vp_left_layout.setLayoutParams(getLeftAndRightLinearLayoutParams(getContext(),false));
                if(mainVpBean.data.get(0).totalPages>1) {
                    TextView textView = getMoreItemsTV();
                    main_vp_left_layout.addView(textView);
                }
                main_vp_right_layout.setBackgroundColor(0);

            }

            // With 5 items and one server page, page 2 shows item 4 on the left. Its right index 5
            // equals the size but totalPages is 1, so that half is left blank with a clear
            // background.
            if(mainVpBean.data.get(0).list.size() > position + 1){
                Glide.with(getActivity()).load(mainVpBean.data.get(0).list.get(position + 1).image)
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.loading_spinner)
                        .error(R.drawable.loading_spinner_error)
                        .centerCrop()
                        .into(vp_main_right_iv);

                vp_main_right_title.setText(mainVpBean.data.get(0).list.get(position + 1).title);
                vp_main_right_money.setText(mainVpBean.data.get(0).list.get(position + 1).price);

            }else {
                main_vp_right_layout.removeAllViews();
                main_vp_right_layout.setLayoutParams(getLeftAndRightLinearLayoutParams(getContext(),true));
                if(mainVpBean.data.get(0).list.size() == position + 1 && (mainVpBean.data.get(0).totalPages>1)) {

                    TextView textView = getMoreItemsTV();
                    main_vp_right_layout.addView(textView);
                }else {
                    main_vp_right_layout.setBackgroundColor(0);
                }

            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment;
     * worker threads post to it so the grid is changed on that thread.
     */
    final Handler menuHandler = new Handler()  {
        @Override
        public void handleMessage(Message msg)
        {
            if (!MenuListUtil.mainMenuIsEmpty()){
                if(mainMenuGridAdapter == null){
                    // The first message sets the adapter; later ones only refresh it.
                    mainMenuGridView.setAdapter(mainMenuGridAdapter=new MainMenuGridAdapter());
                }else {
                    mainMenuGridAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Reads the shared StaticUtils.mainMenuBean directly, so the grid shows whatever the latest
     * cache or network parse left there.
     */
    class MainMenuGridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return MenuListUtil.mainMenuIsEmpty()?0:StaticUtils.mainMenuBean.data.size();
        }

        @Override
        public Object getItem(int position) {
            return MenuListUtil.mainMenuIsEmpty()?null:StaticUtils.mainMenuBean.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return MenuListUtil.mainMenuIsEmpty()?0:position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = new ImageView(getContext());
            }
            // Three cells per row after 60dp of spacing, each half as tall as wide: 1080 px at
            // density 3 gives (1080 - 180) / 3 = 300 by 150 px.
            int w = ((StaticUtils.sysWidth-StaticUtils.dp2px(getContext(),60))/3);
            convertView.setLayoutParams(new AbsListView.LayoutParams(w,w/2));
                if(StaticUtils.mainMenuBean.data.size() > position) {
                    // Loading through the fragment ties the image request to the fragment's
                    // lifecycle.
                    Glide.with(MainFragment.this).load(StaticUtils.mainMenuBean.data.get(position).image).error(R.drawable.loading_spinner_error).fitCenter().into((ImageView) convertView);
                }
            return convertView;
        }

        private class MainMenuGvHolder{
           ImageView itemMainMenuImage;
        }

    }


}
