/*
 * Shows photo albums from a gallery endpoint in a two-column grid, with pull-down refresh and
 * pull-up load-more handled by BGARefreshLayout. onCreate sets up the grid and starts a refresh.
 * The refresh callback resets pageIndex to 1 and calls getData, which replaces photoWallBean; the
 * load-more callback increments pageIndex and calls getDataMore, which appends to the first data
 * entry's Items. The inner adapter reads photoWallBean directly on every count and bind, so each
 * change to that field is followed by notifyDataSetChanged. Tapping a cell opens
 * PhotoWallDescActivity with that album's name and id.
 */
package com.privobex.android.activity.photowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;
import com.privobex.android.bean.PhotoWallBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zxm.photoselector.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相片墙主活动
 */

public class PhotoWallActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView picRecyclerView;
    private PhotoWallRecyclerAdapter picRecyclerAdapter;
    /**
     * Current album list shared with the adapter; only data.get(0).Items is displayed, and its
     * TotalPages limits load-more.
     */
    private PhotoWallBean photoWallBean;
    /**
     * Moment a load-more started; loadingMoreLayoutGone measures from it to keep the indicator
     * visible for at least 2000 ms.
     */
    private long lastClickTime;
    private long spaceTime;
    private LinearLayout loadingMoreLayout;
    private TextView loadMoreTv;
    private static final String TAG = "PhotoWallActivity";
    private BGARefreshLayout bga;
    /**
     * One-based page sent as the "page" parameter: set to 1 on refresh, raised before each
     * load-more, lowered again when a load-more request fails.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_photo_wall);

        findViewById(R.id.public_head_btn_left).setOnClickListener(this);

        bga = (BGARefreshLayout) findViewById(R.id.bga);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_recycler_view);
        loadingMoreLayout = (LinearLayout) findViewById(R.id.loading_more_layout);
        loadMoreTv = (TextView) findViewById(R.id.load_more_tv);

        // The span count of 2 must match horizentalNum in the adapter, which sizes each square
        // cell for two columns.
        GridLayoutManager manager=new GridLayoutManager(this,2);
        picRecyclerView.setLayoutManager(manager);

        // Starting the refresh here makes the delegate callback run, so the first page loads as
        // soon as the screen opens.
        initBGARefreshLayout(bga);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_head_btn_left:
                exitThis();
                break;

            case R.id.item_layout:
                // Position was stored under key_tag by onBindViewHolder, so it refers to the list
                // as it was at the last bind.
                int position = (int) view.getTag(R.id.key_tag);

                // Checking getItemCount first also ensures photoWallBean, data.get(0) and Items
                // exist before they are dereferenced; items with an empty albumId do not navigate.
                if (picRecyclerAdapter != null && picRecyclerAdapter.getItemCount() > position&&!TextUtils.isEmpty(photoWallBean.data.get(0).Items.get(position).albumId)) {
                    Intent intent = new Intent(this, PhotoWallDescActivity.class);
                    intent.putExtra("title", photoWallBean.data.get(0).Items.get(position).albumName);
                    intent.putExtra("albumId", photoWallBean.data.get(0).Items.get(position).albumId);

                    startActivity(intent);
                    overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; exitThis then applies the reverse slide
        // animation to match the forward one used in onClick.
        super.onBackPressed();
        exitThis();
    }

    private void exitThis() {
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    private void initBGARefreshLayout(BGARefreshLayout bgaRefreshLayout) {
        // The delegate must be set before beginRefreshing so that the refresh callback reaches
        // this activity.
        bgaRefreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);

        refreshViewHolder.setPullDownRefreshText(getString(R.string.pull_to_refresh));
        refreshViewHolder.setReleaseRefreshText(getString(R.string.release_to_refresh));
        refreshViewHolder.setRefreshingText(getString(R.string.refreshing));

        bgaRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        bgaRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts at page 1 because getData replaces the whole list rather than
        // appending.
        pageIndex = 1;
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The increment happens before the check, so with TotalPages 3 and pageIndex 3 the next
        // value is 4, the check fails and false is returned; pageIndex stays at 4 until the next
        // refresh resets it.
        pageIndex++;
        if (photoWallBean != null && photoWallBean.data != null && photoWallBean.data.size() > 0
                && photoWallBean.data.get(0) != null && photoWallBean.data.get(0).TotalPages >= pageIndex) {
            // Recorded before the request so that loadingMoreLayoutGone can compute how long the
            // indicator has been showing.
            lastClickTime = System.currentTimeMillis();

            loadingMoreLayout.setVisibility(View.VISIBLE);
            loadMoreTv.setText(PhotoWallActivity.this.getString(R.string.loading));

            getDataMore();

            // Returning true keeps the layout in its loading-more state until getDataMore calls
            // endLoadingMore.
            return true;
        }else{
            try {
                // Called when no further page exists, so the layout leaves its loading state even
                // though no request is sent.
                bga.endLoadingMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("page", "" + pageIndex);

        RequestDataTool.getInstance(this).requestDataUseGet(
                "https://gallery.example/TouristApi_Lv/GetGallery",
                map,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The refresh spinner is stopped before parsing, so it stops even when
                            // the response cannot be parsed.
                            bga.endRefreshing();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Gson gson = new Gson();
                        // Clearing first means a parse failure leaves the field null, and the
                        // adapter then reports zero items.
                        photoWallBean = null;
                        try {
                            // The JSONObject is used only for the log line, but a non-JSON
                            // response throws here and skips the Gson parse too.
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.setTag(TAG, "獲取相片墻====" + jsonObject.toString());
                            photoWallBean = gson.fromJson(response, PhotoWallBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (photoWallBean != null && photoWallBean.data != null && photoWallBean.data.size() > 0 &&
                                photoWallBean.data.get(0).Items != null && photoWallBean.data.get(0).Items.size() > 0) {
                            LogUtils.setLog("photoWallBean.data.get(0).Items.size()", "" + photoWallBean.data.get(0).Items.get(0).coverImage);
                            // The adapter is created only after a non-empty first page.
                            // Later refreshes reuse it and only notify it.
                            if (picRecyclerAdapter == null) {
                                picRecyclerAdapter = new PhotoWallRecyclerAdapter();
                                picRecyclerView.setAdapter(picRecyclerAdapter);
                            } else {
                                picRecyclerAdapter.notifyDataSetChanged();
                            }
                        } else if (picRecyclerAdapter != null) {
                            // An empty or unparsable page still notifies an existing adapter, so
                            // the grid drops the items that photoWallBean no longer holds.
                            picRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String error) {
                        try {
                            bga.endRefreshing();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On failure photoWallBean is left unchanged, so the grid keeps showing
                        // the previous page.
                        ToastUtils.showToast(PhotoWallActivity.this, PhotoWallActivity.this.getString(R.string.network_error));
                    }
                }
        );
    }

    /**
     * Sends the same parameters as getData, but the result is merged into the existing list
     * instead of replacing it.
     */
    private void getDataMore() {
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("page", "" + pageIndex);

        LogUtils.setLog("獲取獲取相片墻,加载更多", "加载更多");
        RequestDataTool.getInstance(this).requestDataUseGet(
                "https://gallery.example/TouristApi_Lv/GetGallery",
                map,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String response) {
                        // The indicator is hidden with the minimum display time enforced, while
                        // the library's loading state ends at once.
                        loadingMoreLayoutGone();
                        try {
                            bga.endLoadingMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        // Parsed into a local bean so that a bad page cannot discard the items
                        // already loaded.
                        PhotoWallBean photoWallBeanMore = null;
                        try {
                            photoWallBeanMore = gson.fromJson(response, PhotoWallBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (photoWallBeanMore != null && photoWallBeanMore.data != null && photoWallBeanMore.data.size() > 0 &&
                                photoWallBeanMore.data.get(0) != null && photoWallBeanMore.data.get(0).Items != null && photoWallBeanMore.data.get(0).Items.size() > 0) {
                            // Only Items are merged; TotalPages and the other fields still come
                            // from the last refresh response.
                            photoWallBean.data.get(0).Items.addAll(photoWallBeanMore.data.get(0).Items);
                            // Caps the list: when the total exceeds 54, the 18 oldest items are
                            // dropped, so 54 + 18 = 72 becomes 54. Positions shift down by 18, and
                            // the notify below rebinds the cells so their key_tag positions match
                            // the shorter list.
                            if (photoWallBean.data.get(0).Items.size() > 54) {
                                for (int i = 0; i < 18; i++) {
                                    photoWallBean.data.get(0).Items.remove(0);
                                }
                            }
                            if (picRecyclerAdapter != null) {
                                picRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String error) {
                        // Restoring pageIndex makes the next load-more request the same page
                        // again.
                        pageIndex--;
                        // Hidden at once on failure, without the minimum display time used on
                        // success.
                        loadingMoreLayout.setVisibility(View.GONE);
                        try {
                            bga.endLoadingMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showToast(PhotoWallActivity.this, PhotoWallActivity.this.getString(R.string.network_error));
                    }
                }
        );

    }


    /**
     * Keeps the indicator visible for at least 2000 ms after lastClickTime: a response after 500
     * ms makes a background thread sleep 1500 ms, then hide the layout on the UI thread.
     */
    private void loadingMoreLayoutGone() {
        long thisTime = System.currentTimeMillis();
        spaceTime = thisTime - lastClickTime;
        if (spaceTime > 2000) {
            loadingMoreLayout.setVisibility(View.GONE);
        } else {
            // Sleeping on a separate thread avoids blocking the UI thread, and runOnUiThread posts
            // the visibility change back, because views may only be changed there.
            Thread loadingMoreThread = new Thread() {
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
            };
            loadingMoreThread.start();
        }
    }

    public class PhotoWallRecyclerAdapter extends RecyclerView.Adapter<PhotoWallRecyclerAdapter.ViewHolder> {
        private int itemWidth;
        private LinearLayout.LayoutParams itemLayoutParams;
        /**
         * Column count used for sizing; it must equal the GridLayoutManager span set in onCreate.
         */
        private int horizentalNum = 2;

        public PhotoWallRecyclerAdapter() {
            setItemWidth();
        }

        /**
         * Splits the screen width between columns after one 10dp gap: with a 1080 px screen and
         * 10dp = 30 px, the cell width is (1080 − 30) / 2 = 525 px.
         */
        public void setItemWidth() {
            int screenWidth = CommonUtils.getWidthPixels(PhotoWallActivity.this);

            int horizentalSpace = StaticUtils.dp2px(PhotoWallActivity.this, 10);
            itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;

            // Equal width and height make each cover square; the shared params object is applied
            // to every bound image.
            itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            itemLayoutParams.bottomMargin = StaticUtils.dp2px(PhotoWallActivity.this, 1);//垂直间隔
        }

        @Override
        public int getItemCount() {
            // Any missing level of the response yields 0, so the adapter can be attached before
            // valid data exists.
            if (photoWallBean == null || photoWallBean.data == null || photoWallBean.data.size() == 0
                    || photoWallBean.data.get(0) == null || photoWallBean.data.get(0).Items == null) {
                return 0;
            }
            return photoWallBean.data.get(0).Items.size();
        }

        @Override
        public PhotoWallRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(PhotoWallActivity.this, R.layout.item_activity_photo_wall, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.itemImage.setLayoutParams(itemLayoutParams);

            // Glide shows the spinner while loading and logo_2 on error, loads a thumbnail at 10%
            // size first, and center-crops the image to fill the square cell.
            Glide.with(PhotoWallActivity.this)
                    .load(photoWallBean.data.get(0).Items.get(position).coverImage)
                    .placeholder(R.drawable.loading_spinner)
                    .error(R.drawable.logo_2)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(holder.itemImage);

            // The position is stored on the clickable layout so that onClick can look the album up
            // again.
            holder.itemLayout.setTag(R.id.key_tag, position);
            holder.itemLayout.setOnClickListener(PhotoWallActivity.this);
            holder.itemTitle.setText(photoWallBean.data.get(0).Items.get(position).albumName);

            // Keeps only the text before the first space of createDate; without a space the whole
            // string is shown.
            String[] strings = photoWallBean.data.get(0).Items.get(position).createDate.split(" ");
            holder.itemTime.setText(strings[0]);
            // Shows the album's image count followed by a unit character.
            holder.itemChildImgLength.setText(photoWallBean.data.get(0).Items.get(position).childImgLength + "張");
        }

        /**
         * Caches each cell's views once at creation so that binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private ImageView itemImage;
            private TextView itemTitle;
            private TextView itemTime;
            private TextView itemChildImgLength;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
                itemImage = (ImageView) itemView.findViewById(R.id.item_image);
                itemTitle = (TextView) itemView.findViewById(R.id.item_title);
                itemTime = (TextView) itemView.findViewById(R.id.item_time);
                itemChildImgLength = (TextView) itemView.findViewById(R.id.item_childImgLength);
            }
        }
    }
}
