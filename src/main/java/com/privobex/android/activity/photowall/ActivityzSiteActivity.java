/*
 * Shows a two-column grid of activities that are in progress, fetched from the server page by
 * page, with pull-to-refresh and load-more handled by BGARefreshLayout. The refresh begun in
 * onCreate triggers onBGARefreshLayoutBeginRefreshing, which resets pageIndex to 1 and calls
 * getData, and getData replaces activityOnBean with the first page. Loading more raises pageIndex
 * and, while it does not exceed TotalPages of the first data entry, getDataMore appends that
 * page's Items to the first entry's list. The adapter reads straight from
 * activityOnBean.data.get(0).Items, so each change to the data is followed by
 * notifyDataSetChanged. Tapping a cell whose activity is in progress and has an albumId opens
 * SlideShowPicActivity.
 */
package com.privobex.android.activity.photowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;
import com.privobex.android.bean.ActivityOnBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lid.lib.LabelImageView;
import com.zxm.photoselector.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityzSiteActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {


    private static final String TAG = "ActivityzSiteActivity";
    private BGARefreshLayout bga;
    /**
     * Holds the shared state for the grid: only the first element of data is read, and its Items
     * list grows as more pages load.
     */
    private ActivityOnBean activityOnBean;
    private LinearLayout loadingMoreLayout;
    private TextView loadMoreTv;
    private RecyclerView picRecyclerView;
    private ActivityOnRecyclerAdapter picRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_activityz_site);
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        bga = (BGARefreshLayout) findViewById(R.id.activity_on_bga);
        picRecyclerView = (RecyclerView) findViewById(R.id.activity_on_pic_recycler_view);
        loadingMoreLayout=(LinearLayout)findViewById(R.id.activity_on_loading_more_layout);
        loadMoreTv=(TextView)findViewById(R.id.activity_on_load_more_tv);
        // Two columns, matching horizentalNum in the adapter, which sizes each cell to half the
        // screen width.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        picRecyclerView.setLayoutManager(manager);
        initBGARefreshLayout(bga);
    }
    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.public_head_btn_left:
                exitThis();
                break;
            case R.id.activity_on_layout:
                // The position is the one that onBindViewHolder stored on the cell under
                // R.id.key_tag.
                int position=(Integer) view.getTag(R.id.key_tag);
                // Opens the slideshow only for an item with a non-empty albumId and activityState
                // 1, the same state that the grid marks with a green label.
                if(activityOnBean!=null&&activityOnBean.data!=null&&activityOnBean.data.size()>0&&
                        activityOnBean.data.get(0)!=null&&activityOnBean.data.get(0).Items!=null&&activityOnBean.data.get(0).Items.size()>0&&
                        activityOnBean.data.get(0).Items.get(0)!=null&&!TextUtils.isEmpty(activityOnBean.data.get(0).Items.get(position).albumId)&&
                        activityOnBean.data.get(0).Items.get(position).activityState==1){
                    LogUtils.setLog("這裡開始進入幻燈片了","666666");
                    Intent intent=new Intent(ActivityzSiteActivity.this,SlideShowPicActivity.class);
                    intent.putExtra("title",activityOnBean.data.get(0).Items.get(position).albumName);
                    intent.putExtra("albumId",activityOnBean.data.get(0).Items.get(position).albumId);
                    startActivity(intent);
                    overridePendingTransition( R.anim.right_to_left_activity,
                            R.anim.left_to_left_activity );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super already finishes the screen, and exitThis adds the slide-out animation.
        super.onBackPressed();
        exitThis();
    }

    private void exitThis() {
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }


    /**
     * 初始化刷新组件
     *
     * @param mLayout
     */
    private void initBGARefreshLayout( BGARefreshLayout mLayout ) {
        mLayout.setDelegate( this );
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder( this, true );
        // 设置下拉刷新的提示文字
        refreshViewHolder.setPullDownRefreshText( getString( R.string.pull_to_refresh ) );
        refreshViewHolder.setReleaseRefreshText( getString( R.string.release_to_refresh ) );
        refreshViewHolder.setRefreshingText( getString( R.string.refreshing ) );
        mLayout.setRefreshViewHolder( refreshViewHolder );
        // Starting a refresh here calls onBGARefreshLayoutBeginRefreshing, so the first page loads
        // as soon as the screen opens.
        mLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing( BGARefreshLayout refreshLayout) {
        // A refresh always starts again from page 1, so the later load-more counts continue from
        // the refreshed data.
        pageIndex = 1;
        getData();
    }

    /*
     * 当前页
     */
    private int pageIndex;
    private long lastClickTime;
    private long spaceTime;

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore( BGARefreshLayout refreshLayout) {
        // The page is raised before the check, so it is compared as the page to fetch: with
        // TotalPages 3 and pageIndex 3, the value 4 is greater than 3 and no request is made.
        pageIndex++;
        boolean loadMore = false;
        if (activityOnBean != null && activityOnBean.data != null && activityOnBean.data.size() > 0 &&
                activityOnBean.data.get(0) != null
                && activityOnBean.data.get(0).TotalPages >= pageIndex) {
            // Marks when the loading footer appeared, so that loadingMoreLayoutGone can keep it
            // visible for at least 2 seconds.
            lastClickTime=System.currentTimeMillis();
            loadingMoreLayout.setVisibility(View.VISIBLE);
            loadMoreTv.setText(getString(R.string.loading));
            loadMore = true;
            getDataMore();
        } else {
            try {
                bga.endLoadingMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadMore = false;
        }
        // Reports whether a page request was started.
        return loadMore;
    }

    /*
     * 數據請求
     */
    private void getData() {

        Map< String, String > map = new HashMap< String, String >();
        // The same query is sent on refresh and on load more, and only the page value differs,
        // taken from pageIndex.
        map.put( "_api", "1" );
        map.put( "platform", "app" );
        map.put( "page", pageIndex + "" );

        RequestDataTool.getInstance( ActivityzSiteActivity.this ).requestDataUseGet(
                "https://service.example/ActivityApi/GetActivityList_InProcess", map, new RequestDataTool.SuccessfulRequestData() {

                    @Override
                    public void onSuccess( String response ) {
                        try {
                            bga.endRefreshing();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        // Cleared first, so a reply that fails to parse leaves it null and the
                        // adapter then reports 0 items.
                        activityOnBean = null;
                        try {
                            // This parse serves the log line, and a reply that is not JSON throws
                            // here before Gson runs, leaving activityOnBean null.
                            JSONObject jsonObject = new JSONObject( response );
                            LogUtils.setTag(TAG,"返回正在進行中的活動=="+jsonObject.toString());
                            activityOnBean = gson.fromJson( response, ActivityOnBean.class );
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        // The adapter is created only once there is at least one item.
                        if (activityOnBean != null &&
                                activityOnBean.data != null && activityOnBean.data.size() > 0
                                && activityOnBean.data.get(0) != null && activityOnBean.data.get(0).Items != null
                                && activityOnBean.data.get(0).Items.size() > 0
                                && activityOnBean.data.get(0).Items.get(0) != null){
                            // The adapter is built and attached on the first non-empty reply, and
                            // later replies only notify it because it reads activityOnBean
                            // directly.
                            if(picRecyclerAdapter==null){
                                picRecyclerAdapter=new ActivityOnRecyclerAdapter();
                                picRecyclerView.setAdapter(picRecyclerAdapter);
                            }else{
                                picRecyclerAdapter.notifyDataSetChanged();
                            }
                        } else if (picRecyclerAdapter != null) {
                            picRecyclerAdapter.notifyDataSetChanged();
                        }
                    }

                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail( String url ) {
                        try {
                            bga.endRefreshing();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        // On failure activityOnBean is left as it was, so the grid keeps showing
                        // the last data.
                        ToastUtils.showToast( ActivityzSiteActivity.this, getString( R.string.network_error ) );
                    }
                } );
    }

    /*
     * 加载更多
     */
    private void getDataMore() {
        Map< String, String > map = new HashMap< String, String >();
        map.put( "_api", "1" );
        map.put( "platform", "app" );
        map.put( "page", pageIndex + "" );
        LogUtils.setLog( "獲取獲取相片墻,加载更多", "加载更多" );

        RequestDataTool.getInstance( ActivityzSiteActivity.this ).requestDataUseGet(
                "https://service.example/ActivityApi/GetActivityList_InProcess", map, new RequestDataTool.SuccessfulRequestData() {

                    @Override
                    public void onSuccess( String response ) {
                        // Hides the footer, held for at least 2 seconds after load-more began.
                        loadingMoreLayoutGone();
                        try {
                            bga.endLoadingMore();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        ActivityOnBean bean=null;
                        try {
                            bean = gson.fromJson( response, ActivityOnBean.class );
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        // An extra page is used only if it parsed and its first entry has an Items
                        // list.
                        if(bean!=null&&bean.data!=null&&bean.data.size()>0&&bean.data.get(0)!=null&&bean.data.get(0).Items!=null){
                            // Items are appended to the list that is already shown, so adapter
                            // positions continue: 10 shown plus 10 new gives positions 0 to 19.
                            if(activityOnBean.data.get(0).Items!=null&&activityOnBean.data.get(0).Items.size()>0&&
                                    activityOnBean.data.get(0).Items.get(0)!=null){
                                activityOnBean.data.get(0).Items.addAll(bean.data.get(0).Items);
                                if(picRecyclerAdapter!=null){
                                    picRecyclerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                }, new RequestDataTool.FailRequestData() {

                    @Override
                    public void onFail( String url ) {
                        // Undoes the increment made in onBGARefreshLayoutBeginLoadingMore, so the
                        // next load-more asks for the same page again.
                        pageIndex--;
                        loadingMoreLayout.setVisibility( View.GONE );
                        try {
                            bga.endLoadingMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showToast( ActivityzSiteActivity.this, getString( R.string.network_error ) );
                    }
                } );
    }

    // 加載提示至少顯示2秒後再隱藏
    private void loadingMoreLayoutGone(){
        // For example, a reply 500 ms after the footer appeared gives spaceTime 500, and the
        // footer then hides after a further 1500 ms. A reply after more than 2000 ms hides it at
        // once.
        long currentTime=System.currentTimeMillis();
        spaceTime=currentTime-lastClickTime;
        if(spaceTime>2000){
            loadingMoreLayout.setVisibility( View.GONE );
        }else{
            // The wait runs on a separate thread so the UI thread is not blocked, and the hide is
            // posted back through runOnUiThread because views may only change there.
            new Thread(){
                public void run(){
                    SystemClock.sleep(2000-spaceTime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingMoreLayout.setVisibility( View.GONE );
                        }
                    });
                }
            }.start();
        }
    }

    public class ActivityOnRecyclerAdapter extends RecyclerView.Adapter<ActivityOnRecyclerAdapter.ViewHolder> {
        private int itemWidth;
        private int horizentalNum = 2;
        private RecyclerView.LayoutParams params;
        private LinearLayout.LayoutParams itemLayoutParams;

        public ActivityOnRecyclerAdapter() {
            setItemWidth();
        }

        public void setItemWidth(){
            // With a 1080 px screen and 60 dp equal to 180 px, itemWidth is (1080 - 1 × 180) / 2 =
            // 450, so each image is a 450 by 450 square.
            int screenWidth = CommonUtils.getWidthPixels(ActivityzSiteActivity.this);
            int horizentalSpace = StaticUtils.dp2px(ActivityzSiteActivity.this, 60);
            itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;
            itemLayoutParams=new LinearLayout.LayoutParams(itemWidth,itemWidth);
            itemLayoutParams.gravity= Gravity.CENTER;
            itemLayoutParams.bottomMargin= StaticUtils.dp2px(ActivityzSiteActivity.this, 5);
            itemLayoutParams.topMargin=StaticUtils.dp2px(ActivityzSiteActivity.this, 30);
            // Each cell is half the screen width, 540 px in the example above, and as tall as its
            // content, while the image inside it is centred.
            params = new RecyclerView.LayoutParams(screenWidth / horizentalNum, RecyclerView.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getItemCount() {
            // Returns 0 whenever any level of the response is missing, so onBindViewHolder is only
            // called when Items exists.
            if (activityOnBean == null || activityOnBean.data == null || activityOnBean.data.size() == 0
                    || activityOnBean.data.get(0) == null || activityOnBean.data.get(0).Items == null) {
                return 0;
            }
            return activityOnBean.data.get(0).Items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(ActivityzSiteActivity.this, R.layout.item_activity_activity_on, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The same two LayoutParams objects are set on every cell, so all cells share one
            // size.
            holder.itemLayout.setLayoutParams(params);
            holder.itemImage .setLayoutParams(itemLayoutParams);
            // The image is cropped to fill its square, and logo_2 is shown if the cover fails to
            // load.
            Glide.with(ActivityzSiteActivity.this)
                    .load( activityOnBean.data.get(0).Items.get(position).coverImage )
                    .placeholder(R.drawable.loading_spinner)
                    .error(R.drawable.logo_2)
                    .thumbnail( 0.1f ).centerCrop().into(holder.itemImage);
            holder.itemImage.setLabelText(activityOnBean.data.get(0).Items.get(position).activityStateStr);
            // The position is stored on the cell and read back in onClick to find the tapped item.
            holder.itemLayout.setTag(R.id.key_tag,position);
            holder.itemLayout.setOnClickListener(ActivityzSiteActivity.this);
            holder.itemTitle.setText(activityOnBean.data.get(0).Items.get(position).albumName);
            // Items in progress get a green label and no time, and any other state gets a gray
            // label and shows startTime.
            if( activityOnBean.data.get(0).Items.get(position).activityState==1){
                //正在活動中
                holder.itemTime.setVisibility(View.GONE);
                holder.itemImage.setLabelBackgroundColor(getResources().getColor(R.color.green_4b));
            }else{
                holder.itemImage.setLabelBackgroundColor(getResources().getColor(R.color.gray_99));
                holder.itemTime.setVisibility(View.VISIBLE);
                holder.itemTime.setText(activityOnBean.data.get(0).Items.get(position).startTime);
            }
        }

        /**
         * Looks up the four child views once per inflated cell, so binding only sets their
         * content.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private LabelImageView itemImage;
            private TextView itemTitle;
            private TextView itemTime;
            public ViewHolder(View itemView) {
                super(itemView);
                itemLayout=(LinearLayout)itemView.findViewById(R.id.activity_on_layout);
                itemImage=(LabelImageView)itemView.findViewById(R.id.activity_on_image);
                itemTitle=(TextView) itemView.findViewById(R.id.activity_on_title);
                itemTime=(TextView) itemView.findViewById(R.id.activity_on_time);
            }
        }
    }


}
