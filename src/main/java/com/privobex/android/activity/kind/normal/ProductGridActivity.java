/*
 * Shows a grid of items fetched page by page over HTTP GET, with pull-down refresh and pull-up
 * load-more from BGARefreshLayout. The refresh callback resets pageIndex to 1 and the load-more
 * callback advances it, each then calling getMainVp. Its callbacks close whichever indicator is
 * open, then replace mainBean for page 1 or append the new items to it, and pass mainBean to one
 * reused ProductGridAdapter. Tapping a cell opens a detail screen or an external URL, depending on
 * the item's type.
 */
package com.privobex.android.activity.kind.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;
import com.privobex.android.bean.MainVpBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ProductGridActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private static final String TAG = "ProductGridActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_grid);
        // Page size is the caller's "pageSize" extra plus one: with no extra it is 9 + 1 = 10, and
        // an extra of 5 gives 6.
        pageSize = getIntent().getIntExtra("pageSize",9)+1;
        initView();
    }

    private GridView gridView;
    private TextView head_title;
    private BGARefreshLayout bga;
    /**
     * Holds every item loaded so far. It stays null until the first successful non-empty response.
     */
    MainVpBean mainBean;
    private int pageIndex;
    private int pageSize;
    private ProductGridAdapter productGridAdapter;
    private void initView(){
        findViewById(R.id.head_btn_left).setOnClickListener(this);
        head_title = (TextView) findViewById(R.id.head_title);
        gridView = (GridView) findViewById(R.id.gridView);
        bga = (BGARefreshLayout)findViewById(R.id.bga);
        initBGARefreshLayout(bga);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // Positions past the loaded list are ignored. Type 1 opens the detail screen with
                // the item's tourId and title, type 2 hands its url to ACTION_VIEW, and other
                // types do nothing.
                if (mainBean.data.get(0).list.size()>postion){
                    if (mainBean.data.get(0).list.get(postion).type == 1){
                        Intent intent  = new Intent();
                        intent.setClass(ProductGridActivity.this,ProductDetailActivity.class);
                        intent.putExtra("productId",mainBean.data.get(0).list.get(postion).tourId);
                        intent.putExtra("productName",mainBean.data.get(0).list.get(postion).title);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
                    }else if (mainBean.data.get(0).list.get(postion).type == 2){
                        // A null or unparsable url, or no app able to view it, throws here; the
                        // catch turns the tap into a no-op.
                        try{
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(mainBean.data.get(0).list.get(postion).url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_btn_left:
                finish();
                overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
                break;
        }
    }


    /**
     * Reads only the first data entry's list; because it holds the activity's own mainBean,
     * appended pages appear once setBean notifies.
     */
    class ProductGridAdapter extends BaseAdapter{
        private MainVpBean mainVpBean;
        public ProductGridAdapter(MainVpBean mainVpBean) {
            this.mainVpBean = mainVpBean;
        }

        public void setBean(MainVpBean bean){
            this.mainVpBean = bean;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mainVpBean.data.get(0).list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the item.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A view is inflated only when convertView is null; its children are cached in a
            // GvHolder stored as the view's tag.
            GvHolder holder;
            if (convertView==null){
                convertView = View.inflate(ProductGridActivity.this,R.layout.vp_product_grid_item,null);
                holder = new GvHolder();
                holder.vp_layout = (LinearLayout) convertView.findViewById(R.id.vp_layout);
                holder.vp_iv = (ImageView) convertView.findViewById(R.id.vp_iv);
                holder.vp_title =(TextView) convertView.findViewById(R.id.vp_title);
                holder.vp_money = (TextView) convertView.findViewById(R.id.vp_money);
                convertView.setTag(holder);

            }else{
                holder = (GvHolder)convertView.getTag();
            }
            // Applied on every bind, recycled cells included, so each image gets the square size.
            holder.vp_iv.setLayoutParams(getIvParams(ProductGridActivity.this));
            // Glide shows a 10%-size thumbnail first, a spinner while loading and an error
            // drawable on failure.
            Glide.with(ProductGridActivity.this).load(mainVpBean.data.get(0).list.get(pos).image).
                    thumbnail(0.1f).placeholder(R.drawable.loading_spinner).error(R.drawable.loading_spinner_error).
                    centerCrop().into(holder.vp_iv);
            holder.vp_title.setText(mainVpBean.data.get(0).list.get(pos).title);
            holder.vp_money.setText(mainVpBean.data.get(0).list.get(pos).price);
            return convertView;
        }
    }



    class GvHolder{
        LinearLayout vp_layout;
        ImageView vp_iv;
        TextView vp_title;
        TextView vp_money;
    }

    private LinearLayout.LayoutParams getIvParams(Context context){
        // The side is getIvWith minus dp2px(1), used for width and height. With sysWidth 1080,
        // dp2px(25) = 75 and dp2px(1) = 3, it is 540 - 75 - 3 = 462, and the integer top margin is
        // 3 / 2 = 1.
        int svIvWith = getIvWith(context) - StaticUtils.dp2px(context,1);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(svIvWith, svIvWith);
        ivParams.gravity = Gravity.CENTER_HORIZONTAL;
        ivParams.setMargins(0,StaticUtils.dp2px(context,1) / 2,0,0);
        return ivParams;
    }
    private int getIvWith(Context context){
        return StaticUtils.sysWidth / 2 - StaticUtils.dp2px(context,25);
    }

    private void initBGARefreshLayout(BGARefreshLayout mLayout) {
        //设置代理
        mLayout.setDelegate(this);
        // 为BGARefreshLayout设置刷新UI
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        //设置下拉刷新
        refreshViewHolder.setPullDownRefreshText("下拉刷新");
        //释放刷新
        refreshViewHolder.setReleaseRefreshText("釋放刷新");
        //正在刷新
        refreshViewHolder.setRefreshingText("正在刷新");
        //加载更多
        refreshViewHolder.setLoadingMoreText("加載中...");
        mLayout.setRefreshViewHolder(refreshViewHolder);
        // The delegate must already be set here, because beginRefreshing is what triggers the
        // first page request through onBGARefreshLayoutBeginRefreshing.
        mLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        pageIndex = 1;
        getMainVp();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Loads more only while the pages fetched cannot cover the server's count. With pageSize
        // 10, pageIndex 2 and count 25, 20 < 25, so page 3 is requested; with count 20 the footer
        // closes and false is returned.
        if (pageIndex * pageSize < mainBean.data.get(0).count){
            pageIndex++;
            getMainVp();
            return true;
        }else{
            try{
                bga.endLoadingMore();
            }catch(Exception e){
                e.printStackTrace();
            }
            return false;
        }
    }

    private void getMainVp(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", pageIndex + "");
        map.put("pagesize", pageSize + "");
        RequestDataTool.getInstance(ProductGridActivity.this).requestDataUseGet("https://gh.tours.example/ReferralInfoApi/GetShowList", map,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String json) {
                        // Page 1 means this answer came from a refresh and any higher page from
                        // load-more, so the matching indicator is closed before the body is read.
                        if (pageIndex == 1) {
                            try {
                                bga.endRefreshing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                bga.endLoadingMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Gson gson = new Gson();
                        MainVpBean bean = null;
                        try {
                            // A body Gson cannot parse leaves bean null and is handled like a
                            // server error below.
                            bean = gson.fromJson(json, MainVpBean.class);
                            LogUtils.setTag(TAG, "商品MainVp返回值：" + json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On a null bean or a resultcode other than "100", a failed first page
                        // hides the grid. A failed later page rolls pageIndex back, so the next
                        // load-more asks for it again.
                        if (bean == null || !TextUtils.equals("100",bean.resultcode)){
                            if (pageIndex==1){
                                gridView.setVisibility(View.GONE);
                            }else{
                                pageIndex--;
                            }
                        }else {
                            // Only a first data entry with a non-empty list and a non-null first
                            // item changes anything; otherwise the grid stays as it was.
                            if (bean.data != null && bean.data.size()>0 && bean.data.get(0).list != null
                                    && bean.data.get(0).list.size()>0 && bean.data.get(0).list.get(0) != null){
                                if (pageIndex == 1){
                                    gridView.setVisibility(View.VISIBLE);
                                    mainBean = null;
                                    mainBean = bean;
                                }else{
                                    // Appends in place to the list the adapter already references.
                                    mainBean.data.get(0).list.addAll(bean.data.get(0).list);
                                }
                                // Built once; later loads only swap in mainBean and notify.
                                if (productGridAdapter == null){
                                    productGridAdapter = new ProductGridAdapter(mainBean);
                                    gridView.setAdapter(productGridAdapter);
                                }else{
                                    productGridAdapter.setBean(mainBean);
                                }
                            }
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String e) {
                        // Closes the open indicator. For pages after the first, it steps pageIndex
                        // back so the same page is retried.
                        if (pageIndex == 1){
                            try {
                                bga.endRefreshing();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            try {
                                bga.endLoadingMore();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            pageIndex--;
                        }
                        ToastUtils.showToast(ProductGridActivity.this,"網絡錯誤");
                    }
                });
    }
}
