/*
 * Shows a paged, three-column grid of history photos for the album id passed in the Intent, and
 * opens a full-screen pager when a photo is tapped. When the screen is created the refresh layout
 * starts refreshing. That calls getData, which fetches the first page with lastId 0 and replaces
 * historyPicBean. Pulling up calls onBGARefreshLayoutBeginLoadingMore, which checks TotalPages and
 * then calls getDataMore to fetch the next page with the stored lastId and append its Items to the
 * same bean. The adapter reads historyPicBean directly for its count and its URLs (root plus
 * imgPath), so that one field is the state every part shares.
 */
package com.privobex.android.activity.photowall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;
import com.privobex.android.bean.HistoryPicBean;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.zxm.photoselector.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the click listener both for the back button and for every photo view the adapter
 * creates, and it is the refresh delegate for the BGARefreshLayout.
 */
public class HistoryPicActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    //刷新布局
    private BGARefreshLayout bga;
    //照片墙视图
    private RecyclerView picRecyclerView;
    /**
     * Created lazily on the first successful response that has items, and reused afterwards.
     */
    private PicRecyclerAdapter picRecyclerAdapter;
    //当前加载的页面
    private int pageIndex;
    //活动ID
    private String activityId;

    /**
     * Footer shown while a load-more request runs and kept visible for at least two seconds.
     */
    private LinearLayout loadingMoreLayout;
    private TextView loadMoreTv;
    /**
     * Time in milliseconds when the current load-more started, used to work out how long the
     * footer has been shown.
     */
    private long lastClickTime;
    /**
     * Written on the UI thread in loadingMoreLayoutGone and then read by the background thread
     * that delays hiding the footer.
     */
    private long spaceTime;
    //总的图片信息，用于Glide下载
    private HistoryPicBean historyPicBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_history_pic);

        findViewById(R.id.news_head_btn_left).setOnClickListener(this);

        bga = (BGARefreshLayout) findViewById(R.id.bga);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_recycler_view);
        // The span count of 3 must equal horizentalNum in the adapter, or the computed square item
        // widths won't fill a row.
        picRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        loadingMoreLayout = (LinearLayout) findViewById(R.id.loading_more_layout);
        loadMoreTv = (TextView) findViewById(R.id.load_more_tv);
        //设置标题
        TextView title =  (TextView) findViewById(R.id.title);
        //接收Intent
        Intent intent = getIntent();
        // If this extra is missing or empty, getData and getDataMore only end the refresh or
        // load-more and send no request, so the grid stays empty.
        activityId = intent.getStringExtra("albumId");

        String titleName = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(titleName)){
            title.setText(titleName);
        }

        // Must run after activityId is read, because beginRefreshing triggers the delegate and
        // getData right away.
        initBGARefreshLayout(bga);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.news_head_btn_left:
                //返回键
                exitThis();
                break;
            case R.id.cm_image:
                //图片查看
                int postion = (int)view.getTag(R.id.key_tag);
                ArrayList<String> imageUrlsList = null;
                // The URL list is built from the whole current Items list in the same order the
                // adapter uses, so the tapped position indexes the same photo.
                if (historyPicBean != null && historyPicBean.data != null && historyPicBean.data.size() > 0){
                    //有数据
                    if(historyPicBean.data.get(0).Items != null && historyPicBean.data.get(0).Items.size() > 0 && historyPicBean.data.get(0).Items.get(0) != null){
                        imageUrlsList = new ArrayList<>();
                        for (int i = 0; i < historyPicBean.data.get(0).Items.size(); i++) {
                            imageUrlsList.add(historyPicBean.data.get(0).root + historyPicBean.data.get(0).Items.get(i).imgPath);
                        }
                    }
                }
                // If there is no data or the first item is null, the tap does nothing.
                if (imageUrlsList != null && imageUrlsList.size() > 0){
                    //跳转到图片查看
                    Intent intent = new Intent();
                    intent.setClass(this, ImagePagerActivity.class);
                    intent.putExtra("image_position", postion);
                    intent.putStringArrayListExtra("big_smail_images", imageUrlsList);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity, and exitThis adds the closing slide
        // animation.
        super.onBackPressed();
        exitThis();
    }

    /**
     * 点击返回键需要处理的事件
     */
    private void exitThis(){
        //移除activity
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    /**
     * Sets this activity as delegate, turns on load-more in the view holder and sets the prompt
     * texts, then starts a refresh that loads the first page.
     */
    private void initBGARefreshLayout(BGARefreshLayout mLayout) {
        // 为BGARefreshLayout 设置代理
        mLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder2 = new BGANormalRefreshViewHolder(this, true);
        // 设置下拉刷新文字内容
        refreshViewHolder2.setPullDownRefreshText(getString(R.string.pull_to_refresh));
        // 设置正在刷新文字内容
        refreshViewHolder2.setRefreshingText(getString(R.string.refreshing));
        // 设置释放刷新文字内容
        refreshViewHolder2.setReleaseRefreshText(getString(R.string.release_to_refresh));
        // 设置刷新样式
        mLayout.setRefreshViewHolder(refreshViewHolder2);
        //刷新数据
        mLayout.beginRefreshing();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //执行刷新操作
        pageIndex = 1;
        // A refresh always restarts the page count at 1, because getData asks for the first page
        // again.
        getData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        boolean result = false;

        // Incremented before the check, so with TotalPages 3 the first two pulls load pages 2 and
        // 3 and the third pull (pageIndex 4) ends at once with no request; it stays incremented on
        // that branch and is only stepped back in the load-more failure handler.
        pageIndex++;
        if (historyPicBean != null && historyPicBean.data != null && historyPicBean.data.size() > 0){
            if (historyPicBean.data.get(0) != null && historyPicBean.data.get(0).TotalPages >= pageIndex){
                //需要执行请求数据操作
                result = true;
                // Marks when loading started so loadingMoreLayoutGone can keep the footer up for
                // at least 2000 ms.
                lastClickTime = System.currentTimeMillis();
                loadingMoreLayout.setVisibility(View.VISIBLE);
                loadMoreTv.setText(getString(R.string.loading));
                getDataMore();
            }else {
                //不能请求数据了
                try {
                    bga.endLoadingMore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            //不能请求数据了
            try {
                bga.endLoadingMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // True tells the layout that a load-more is now running and will be ended later by
        // getDataMore's callbacks, false that there is nothing more to load.
        return result;
    }

    /**
     * 获取数据
     */
    private void getData(){
        if (!TextUtils.isEmpty(activityId)){
            Map<String, String> map = new HashMap<>();
            map.put("_api", "1");
            map.put("platform", "app");
            map.put("activityId", activityId);
            // lastId 0 requests the first page, and the lastId in the response is kept in the bean
            // for the next load-more.
            map.put("lastId", "0");
            RequestDataTool
                    .getInstance(this)
                    .requestDataUseGet("https://api.example/TouristApi_Lv/GetTourImagesHistory", map, new RequestDataTool.SuccessfulRequestData() {
                        @Override
                        public void onSuccess(String resultJson) {
                            try {
                                bga.endRefreshing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtils.setLog("获取历史图片", resultJson);
                            Gson gson = new Gson();
                            // Cleared before parsing, so a response that fails to parse leaves
                            // null and the adapter count drops to 0.
                            historyPicBean = null;
                            try {
                                historyPicBean = gson.fromJson(resultJson, HistoryPicBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Notified before the checks below, so old photos disappear even when
                            // the new response has no items.
                            if (picRecyclerAdapter != null){
                                picRecyclerAdapter.notifyDataSetChanged();
                            }

                            if (historyPicBean != null && historyPicBean.data != null && historyPicBean.data.size() > 0 && historyPicBean.data.get(0) != null){
                                LogUtils.setLog("活动图片 pic_url_list", "幻灯片1111");
                                if(historyPicBean.data.get(0).Items != null && historyPicBean.data.get(0).Items.size() > 0 ){
                                    // The adapter is only attached once data with items exists,
                                    // and its constructor measures the item size.
                                    if (picRecyclerAdapter == null){
                                        picRecyclerAdapter = new PicRecyclerAdapter();
                                        picRecyclerView.setAdapter(picRecyclerAdapter);
                                    }else {
                                        //通知更新
                                        picRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        }
                    }, new RequestDataTool.FailRequestData() {
                        @Override
                        public void onFail(String urll) {
                            try {
                                bga.endRefreshing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtils.setLog("获取历史图片失败了", "55555");
                            // On failure historyPicBean is left as it was, so the photos already
                            // shown remain.
                            ToastUtils.showToast(HistoryPicActivity.this, getString(R.string.network_error));
                        }
                    });
        }else {
            try {
                bga.endRefreshing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取更多数据
     */
    private void getDataMore(){
        if (!TextUtils.isEmpty(activityId)){
            Map<String, String> map = new HashMap<>();
            map.put("_api", "1");
            map.put("platform", "app");
            map.put("activityId", activityId);
            // Only reached from load-more after data.get(0) was checked to be non-null. Each
            // load-more response moves this lastId on.
            map.put("lastId", historyPicBean.data.get(0).lastId + "");
            RequestDataTool
                    .getInstance(this)
                    .requestDataUseGet("https://api.example/TouristApi_Lv/GetTourImagesHistory", map, new RequestDataTool.SuccessfulRequestData() {
                        @Override
                        public void onSuccess(String resultJson) {
                            // Hides the footer after the minimum display time rather than
                            // immediately.
                            loadingMoreLayoutGone();
                            try {
                                bga.endLoadingMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Gson gson = new Gson();
                            HistoryPicBean picBean = null;
                            try {
                                picBean = gson.fromJson(resultJson, HistoryPicBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (picBean != null && picBean.data != null && picBean.data.size() > 0 && picBean.data.get(0) != null){
                                if(picBean.data.get(0).Items != null && picBean.data.get(0).Items.size() > 0 ){
                                    // Appends in place to the existing Items list, so getItemCount
                                    // grows without replacing the bean; lastId only moves on when
                                    // the page had items.
                                    historyPicBean.data.get(0).Items.addAll(picBean.data.get(0).Items);
                                    historyPicBean.data.get(0).lastId = picBean.data.get(0).lastId;
                                    if (picRecyclerAdapter != null){
                                        //通知更新
                                        picRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }, new RequestDataTool.FailRequestData() {
                        @Override
                        public void onFail(String urll) {
                            // Steps pageIndex back so the next pull tries the same page number
                            // again against TotalPages.
                            pageIndex--;
                            loadingMoreLayout.setVisibility(View.GONE);
                            try {
                                bga.endLoadingMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtils.setLog("获取历史图片失败了", "55555");
                            ToastUtils.showToast(HistoryPicActivity.this, getString(R.string.network_error));
                        }
                    });
        }else {
            loadingMoreLayout.setVisibility(View.GONE);
            try {
                bga.endLoadingMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 底部加载更多提醒消失
     */
    private void loadingMoreLayoutGone(){
        //计算时间间隔
        long clickTime = System.currentTimeMillis();
        // For example, a response after 500 ms gives spaceTime 500, and the thread then sleeps
        // 1500 ms before hiding the footer, while a response after 2500 ms hides it at once.
        spaceTime = clickTime - lastClickTime;

        if(spaceTime > 2000){
            loadingMoreLayout.setVisibility(View.GONE);
        }else {
            // The wait runs on a separate thread so the UI thread isn't blocked, and the view
            // change is posted back through runOnUiThread.
            new Thread(){
                @Override
                public void run() {
                    SystemClock.sleep(2000 - spaceTime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingMoreLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 历史图片的适配器
     */
    public class PicRecyclerAdapter extends RecyclerView.Adapter<PicRecyclerAdapter.ViewHolder>{

        /**
         * Column count used for the width calculation, kept in step with the layout manager's span
         * count.
         */
        private int horizentalNum = 3;
        //每个Item的宽度，高宽一样
        private int itemWidth;
        //每个Item的布局参数
        private RecyclerView.LayoutParams itemLayoutParams;

        public PicRecyclerAdapter() {
            setItemWidth();
        }

        /**
         * 设置每个Item的宽度
         */
        public void setItemWidth(){
            int screenWidth = CommonUtils.getWidthPixels(HistoryPicActivity.this);
            int horizentalSpace = StaticUtils.dp2px(HistoryPicActivity.this, 2);
            // For example, a 1080 px screen with a 2 dp gap of 6 px gives (1080 - 2 * 6) / 3 = 356
            // px, and integer division drops any remainder.
            itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;
            // A single params object with equal width and height and a 1 dp bottom margin is
            // shared by every item view this adapter creates.
            itemLayoutParams = new RecyclerView.LayoutParams(itemWidth, itemWidth);
            itemLayoutParams.bottomMargin = StaticUtils.dp2px(HistoryPicActivity.this, 1);
        }

        @Override
        public int getItemCount() {
            // A later refresh may leave no usable data, in which case the count is 0. It reads
            // historyPicBean directly, so it reflects both a replaced bean and items appended in place.
            if (historyPicBean == null || historyPicBean.data == null || historyPicBean.data.size() == 0
                    || historyPicBean.data.get(0) == null || historyPicBean.data.get(0).Items == null){
                return 0;
            }
            return historyPicBean.data.get(0).Items.size();
        }

        @Override
        public PicRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            ImageView itemView = new ImageView(HistoryPicActivity.this);
            // Gives each photo the cm_image id so the activity's onClick handles it through that
            // case.
            itemView.setId(R.id.cm_image);
            itemView.setBackgroundColor(Color.TRANSPARENT);

            itemView.setLayoutParams(itemLayoutParams);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PicRecyclerAdapter.ViewHolder holder, int position) {
            //Glide图片下载
            Glide
                    .with(HistoryPicActivity.this)
                    .load(historyPicBean.data.get(0).root + historyPicBean.data.get(0).Items.get(position).imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_spinner)
                    .error(R.drawable.loading_spinner_error)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(holder.itemImage);
            // Holders are recycled, so the tag is reset on every bind to the current position that
            // onClick reads.
            holder.itemImage.setTag(R.id.key_tag, position);
            holder.itemImage.setOnClickListener(HistoryPicActivity.this);
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            private ImageView itemImage;

            public ViewHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder always passes an ImageView.
                itemImage = (ImageView) itemView;
            }

        }

    }

}
