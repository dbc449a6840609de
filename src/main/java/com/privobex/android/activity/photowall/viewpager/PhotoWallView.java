/*
 * Builds a page from the vp_photo_wall_view layout. BaseView's constructor inflates it, then
 * withData looks up the refresh layout, the picture recycler and the load-more widgets, and gives
 * the recycler a two-column grid.
 */
package com.privobex.android.activity.photowall.viewpager;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;

public class PhotoWallView extends BaseView {
    private static final String TAG = "PhotoWallActivity";
    private RecyclerView picRecyclerView;
    private BGARefreshLayout bga;
    private LinearLayout loadingMoreLayout;
    private TextView loadMoreTv;

    public PhotoWallView(Activity context) {
        super(context);
    }

    @Override
    public View inflateView() {
        return View.inflate(context, R.layout.vp_photo_wall_view, null);
    }

    @Override
    public void withData() {
        // view is already set here because BaseView calls inflateView before withData; an id
        // missing from the layout makes findViewById return null and leaves that field null.
        bga = (BGARefreshLayout) view.findViewById(R.id.bga);
        picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recycler_view);
        loadingMoreLayout = (LinearLayout) view.findViewById(R.id.loading_more_layout);
        loadMoreTv = (TextView) view.findViewById(R.id.load_more_tv);
        // A span count of 2 lays the recycler's items out two per row.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        picRecyclerView.setLayoutManager(manager);
    }
}
