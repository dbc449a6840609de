/*
 * Supplies a page whose view is inflated from the vp_activity_on_view layout. BaseView's
 * constructor calls inflateView first and then withData, which here does nothing, so the page
 * shows only the inflated layout.
 */
package com.privobex.android.activity.photowall.viewpager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.R;
import com.privobex.android.bean.ActivityOnBean;

public class ActivityOnView extends BaseView {
    private static final String TAG = "PhotoWallActivity";
    private RecyclerView picRecyclerView;
    private BGARefreshLayout bga;
    private LinearLayout loadingMoreLayout;
    private TextView loadMoreTv;
    private ActivityOnBean activityOnBean;

    public ActivityOnView(Activity context) {
        super(context);
    }

    @Override
    public View inflateView() {
        // Passing null as the root inflates the layout detached, so whoever holds view must add it
        // to a container.
        return View.inflate(context, R.layout.vp_activity_on_view, null);
    }

    @Override
    public void withData() {

    }


}
