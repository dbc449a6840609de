/*
 * Shows the photos of one album in a three-column grid with pull-to-refresh and load-more; the
 * album id and title come from the launching Intent. A refresh resets pageIndex to 1, and getData
 * replaces photoWallDescBean with the parsed response. Loading more increments pageIndex, and
 * getDataMore appends that page's Items to the list in the first data entry. The inner adapter
 * keeps no list of its own and reads photoWallDescBean directly, so each change to the bean is
 * followed by notifyDataSetChanged. Tapping a photo opens ImagePagerActivity at that position,
 * with full URLs built from root plus each item's image.
 */
package com.privobex.android.activity.photowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;
import com.privobex.android.bean.PhotoWallDescBean;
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

public class PhotoWallDescActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView picRecyclerView;
    private PhotoWallRecyclerAdapter picRecyclerAdapter;
    /**
     * Only data.get(0) is used; its root is a prefix joined to each item's image to form the URL
     * that is loaded.
     */
    private PhotoWallDescBean photoWallDescBean;
    private String albumId;
    private TextView loadMoreTv;
    private LinearLayout loadingMoreLayout;
    private BGARefreshLayout bga;
    /**
     * The 1-based page requested next: set to 1 on refresh, incremented before a load-more, and
     * decremented when that load-more request fails.
     */
    private int pageIndex;
    /**
     * Milliseconds between the start of a load-more and its response, read by
     * loadingMoreLayoutGone and its delay thread.
     */
    private long spaceTime;
    /**
     * Wall-clock time at which the current load-more began, used to keep the loading footer up for
     * at least two seconds.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_photo_wall_desc);
        Intent intent = getIntent();
        albumId = intent.getStringExtra("albumId");
        findViewById(R.id.news_head_btn_left).setOnClickListener(this);
        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText(intent.getStringExtra("title"));
        bga = (BGARefreshLayout) findViewById(R.id.bga);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_recycler_view);
        loadingMoreLayout = (LinearLayout) findViewById(R.id.loading_more_layout);
        loadMoreTv = (TextView) findViewById(R.id.load_more_tv);

        // Three columns, matching horizentalNum in the adapter, which sizes each cell to a third
        // of the screen width.
        picRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // This ends with beginRefreshing, which triggers the first load; the adapter is only
        // created once a non-empty response arrives.
        initBGARefreshLayout(bga);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cm_image:

                // The tag written in onBindViewHolder holds the adapter position; the cast unboxes
                // it to int.
                int postion = (int) v.getTag(R.id.key_tag);
                LogUtils.setLog("去圖片詳", "" + postion);
                ArrayList<String> imageUrlsList = null;
                // Every level of the bean is checked, so the URL list is built only when there is
                // at least one item.
                if (photoWallDescBean != null && photoWallDescBean.data != null && photoWallDescBean.data.size() > 0 && photoWallDescBean.data.get(0).Items != null && photoWallDescBean.data.get(0).Items.size() > 0 && photoWallDescBean.data.get(0).Items.get(0) != null) {
                    imageUrlsList = new ArrayList<String>();
                    for (int i = 0, iMax = photoWallDescBean.data.get(0).Items.size(); i < iMax; i++) {
                        // Same root-plus-image concatenation the adapter loads, so index i in this
                        // list matches grid position i.
                        imageUrlsList.add(photoWallDescBean.data.get(0).root + photoWallDescBean.data.get(0).Items.get(i).image);
                    }
                }
                if (imageUrlsList != null && imageUrlsList.size() > 0) {
                    LogUtils.setLog("去圖片詳情66666", "進來了");
                    Intent intent = new Intent();
                    intent.setClass(this, ImagePagerActivity.class);
                    // The pager opens on the tapped image because indexes line up with grid
                    // positions.
                    intent.putExtra("image_position", postion);
                    intent.putStringArrayListExtra("big_smail_images", imageUrlsList);
                    startActivity(intent);
                    // Enter animation pair; exitThis plays the reverse pair when the screen
                    // closes.
                    overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
                LogUtils.setLog("去圖片詳情33333", "");
                break;
            case R.id.news_head_btn_left:
                exitThis();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitThis();
    }

    /**
     * Renders each entry of data.get(0).Items as a square ImageView, reading the activity's bean
     * on every call.
     */
    public class PhotoWallRecyclerAdapter extends
            RecyclerView.Adapter<PhotoWallRecyclerAdapter.ViewHolder> {

        private int itemWidth;
        private RecyclerView.LayoutParams itemLayoutParams;
        private int horizentalNum = 3;

        public PhotoWallRecyclerAdapter() {
            super();
            setItemWidth();
        }

        public void setItemWidth() {
            int screenWidth = CommonUtils.getWidthPixels(PhotoWallDescActivity.this);
            int horizentalSpace = StaticUtils.dp2px(PhotoWallDescActivity.this, 2);
            // The width left after two 2dp gaps is split three ways. Example: 1080px screen at
            // density 3 gives 6px gaps, so (1080 - 2*6) / 3 = 356px; integer division drops any
            // remainder.
            itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;
            // Equal width and height make square cells; this one params object is handed to every
            // item view created.
            itemLayoutParams = new RecyclerView.LayoutParams(itemWidth, itemWidth);
            itemLayoutParams.bottomMargin = StaticUtils.dp2px(PhotoWallDescActivity.this, 1);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView itemImage;

            public ViewHolder(View itemView) {
                super(itemView);
                itemImage = (ImageView) itemView;
            }
        }

        @Override
        public int getItemCount() {
            // a failed refresh clears the bean while the adapter is still attached
            if (photoWallDescBean == null || photoWallDescBean.data == null || photoWallDescBean.data.size() == 0
                    || photoWallDescBean.data.get(0) == null || photoWallDescBean.data.get(0).Items == null) {
                return 0;
            }
            // This count grows each time getDataMore appends a page to the same list.
            return photoWallDescBean.data.get(0).Items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cm_image id routes taps to the image branch of onClick's switch.
            ImageView view = new ImageView(PhotoWallDescActivity.this);
            view.setId(R.id.cm_image);
            view.setBackgroundColor(0);
            view.setLayoutParams(itemLayoutParams);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // thumbnail(0.1f) shows a tenth-size version first, and centerCrop fills the square
            // cell; the spinner drawables cover loading and error.
            Glide.with(PhotoWallDescActivity.this).load(photoWallDescBean.data.get(0).root + photoWallDescBean.data.get(0).Items.get(position).image).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_spinner)
                    .error(R.drawable.loading_spinner_error).thumbnail(0.1f).centerCrop().into(holder.itemImage);
            // The tag is rewritten on every bind because holders are recycled across positions.
            holder.itemImage.setTag(R.id.key_tag, position);
            holder.itemImage.setOnClickListener(PhotoWallDescActivity.this);

        }
    }

    //返回/退回
    private void exitThis() {
        // overridePendingTransition runs right after finish so the closing screen slides out with
        // this animation pair.
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }


    /**
     * 下拉刷新加载更多重新设置
     *
     * @param mLayout
     */
    private void initBGARefreshLayout(BGARefreshLayout mLayout) {
        // The delegate receives the refresh and load-more callbacks implemented below.
        mLayout.setDelegate(this);
        // The second argument enables the load-more footer, as the next comment notes.
        BGANormalRefreshViewHolder refreshViewHolder2 = new BGANormalRefreshViewHolder(this, true);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        refreshViewHolder2.setPullDownRefreshText(getString(R.string.pull_to_refresh));
        refreshViewHolder2.setReleaseRefreshText(getString(R.string.release_to_refresh));
        refreshViewHolder2.setRefreshingText(getString(R.string.refreshing));
        mLayout.setRefreshViewHolder(refreshViewHolder2);
        // 可选操作
        mLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts from the first page, and getData replaces every item shown.
        pageIndex = 1;
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The returned value reports whether a load-more request was started.
        boolean dobreak = false;
        pageIndex++;//加载本页下一页
        // Example: with TotalPages 3 and pageIndex already 3, pageIndex becomes 4 and 3 >= 4
        // fails, so no request is sent.
        if (photoWallDescBean != null && photoWallDescBean.data != null && photoWallDescBean.data.size() > 0 && photoWallDescBean.data.get(0) != null && photoWallDescBean.data.get(0).TotalPages >= pageIndex) {
            // Recorded so loadingMoreLayoutGone can keep the footer visible for at least 2000 ms.
            lastClickTime = System.currentTimeMillis();
            loadingMoreLayout.setVisibility(View.VISIBLE);
            loadMoreTv.setText(getString(R.string.loading));
            getDataMore();
            dobreak = true;
        } else {
            try {
                // With no further page, the layout's load-more state is ended at once.
                bga.endLoadingMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dobreak;
    }


    /**
     * 获取相片
     */

    private void getData() {
        //请求参数Map
        Map<String, String> mParms = new HashMap<String, String>();
        mParms.put("_api", "1");
        mParms.put("platform", "app");
        mParms.put("albumId", "" + albumId);//相簿
        // The same parameters as getDataMore apart from pageIndex, which is 1 here after a
        // refresh.
        mParms.put("page", "" + pageIndex);
        RequestDataTool.getInstance(this).requestDataUseGet("https://gallery.example/TouristApi_Lv/GetGalleryDetails", mParms, new RequestDataTool.SuccessfulRequestData() {

            @Override
            public void onSuccess(String xxjson) {
                try {
                    // The refresh indicator is stopped first, whatever the outcome of parsing.
                    bga.endRefreshing();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.setLog("id獲取相片", "");
                LogUtils.setLog("id獲取相片", "" + xxjson);
                Gson gson = new Gson();

                // Cleared before parsing, so an unparseable response leaves the bean null rather
                // than keeping the previous page.
                photoWallDescBean = null;
                try {
                    photoWallDescBean = gson.fromJson(xxjson, PhotoWallDescBean.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (photoWallDescBean != null && photoWallDescBean.data != null && photoWallDescBean.data.size() > 0 && photoWallDescBean.data.get(0).Items != null && photoWallDescBean.data.get(0).Items.size() > 0) {
                    // The adapter is created and attached lazily on the first non-empty response;
                    // later responses only notify it.
                    if (picRecyclerAdapter == null) {
                        picRecyclerAdapter = new PhotoWallRecyclerAdapter();
                        picRecyclerView.setAdapter(picRecyclerAdapter);
                    } else {
                        picRecyclerAdapter.notifyDataSetChanged();
                    }
                } else if (picRecyclerAdapter != null) {
                    // An empty or unparseable response still notifies, so the grid drops the items
                    // shown before.
                    picRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }, new RequestDataTool.FailRequestData() {

            @Override
            public void onFail(String url) {
                try {
                    bga.endRefreshing();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the bean is left as it was, so the grid keeps its current photos.
                ToastUtils.showToast(PhotoWallDescActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 加載更多相片
     */

    private void getDataMore() {
        //請求參數Map
        Map<String, String> mParms = new HashMap<String, String>();
        mParms.put("_api", "1");
        mParms.put("platform", "app");
        mParms.put("albumId", "" + albumId);//相簿
        mParms.put("page", "" + pageIndex);
        LogUtils.setLog("獲取獲取相片墻,加载更多", "加载更多");
        RequestDataTool.getInstance(this).requestDataUseGet("https://gallery.example/TouristApi_Lv/GetGalleryDetails", mParms, new RequestDataTool.SuccessfulRequestData() {

            @Override
            public void onSuccess(String xxjson) {
                // The footer is hidden no sooner than two seconds after the load-more began.
                loadingMoreLayoutGone();
                try {
                    bga.endLoadingMore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                PhotoWallDescBean photoWallDescBean_more = null;
                try {
                    photoWallDescBean_more = gson.fromJson(xxjson, PhotoWallDescBean.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a page with at least one item is merged; an empty page appends nothing.
                if (photoWallDescBean_more != null && photoWallDescBean_more.data != null && photoWallDescBean_more.data.size() > 0 && photoWallDescBean_more.data.get(0) != null && photoWallDescBean_more.data.get(0).Items != null && photoWallDescBean_more.data.get(0).Items.size() > 0) {
                    // New items join the first page's list, and the new page's root is not read,
                    // so their URLs are built with the first page's root.
                    photoWallDescBean.data.get(0).Items.addAll(photoWallDescBean_more.data.get(0).Items);
                    if (picRecyclerAdapter != null) {
                        picRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new RequestDataTool.FailRequestData() {

            @Override
            public void onFail(String url) {
                // Rolled back so the next load-more asks for the same page again.
                pageIndex--;
                loadingMoreLayout.setVisibility(View.GONE);
                try {
                    bga.endLoadingMore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showToast(PhotoWallDescActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * The footer stays visible for at least 2000 ms in total. Example: a response after 500 ms
     * makes the thread sleep 1500 ms before hiding it.
     */
    private void loadingMoreLayoutGone() {//多幾多2秒取消
        long currentTime = System.currentTimeMillis();
        spaceTime = currentTime - lastClickTime;
        if (spaceTime > 2000) {
            loadingMoreLayout.setVisibility(View.GONE);
        } else {
            // The sleep runs on a background thread so the main thread is not blocked, and the
            // visibility change is posted back with runOnUiThread because views must be changed on
            // the UI thread.
            new Thread() {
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
}
