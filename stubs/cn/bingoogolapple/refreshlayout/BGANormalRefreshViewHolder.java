/* Stand-in for BGARefreshLayout's normal refresh view holder (not available here): it makes the
 * header shown while pulling down / refreshing and the footer shown while loading more, with the
 * texts the callers set. Written from the callers in this app. */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BGANormalRefreshViewHolder {

    private final Context context;
    private final boolean loadingMoreEnabled;
    private String pullDownRefreshText;
    private String releaseRefreshText;
    private String refreshingText;
    private String loadingMoreText;

    private LinearLayout headerView;
    private ProgressBar headerProgress;
    private TextView headerText;
    private LinearLayout footerView;
    private TextView footerText;

    /**
     * @param loadingMoreEnabled whether scrolling to the end starts loading more
     */
    public BGANormalRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public void setPullDownRefreshText(String text) {
        pullDownRefreshText = text;
    }

    public void setReleaseRefreshText(String text) {
        releaseRefreshText = text;
    }

    public void setRefreshingText(String text) {
        refreshingText = text;
    }

    public void setLoadingMoreText(String text) {
        loadingMoreText = text;
        if (footerText != null) {
            showFooterText();
        }
    }

    boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    View getHeaderView() {
        if (headerView == null) {
            headerView = new LinearLayout(context);
            headerView.setGravity(Gravity.CENTER);
            headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            headerText = new TextView(context);
            headerText.setPadding(dp(8), 0, 0, 0);
            headerView.addView(headerProgress);
            headerView.addView(headerText);
        }
        return headerView;
    }

    View getFooterView() {
        if (footerView == null) {
            footerView = new LinearLayout(context);
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, dp(10), 0, dp(10));
            footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
            footerText = new TextView(context);
            footerText.setPadding(dp(8), 0, 0, 0);
            showFooterText();
            footerView.addView(footerText);
        }
        return footerView;
    }

    private void showFooterText() {
        footerText.setText(loadingMoreText);
        footerText.setVisibility(loadingMoreText == null ? View.GONE : View.VISIBLE);
    }

    /** The header while the list is pulled down, before or past the point where a refresh starts. */
    void changeToPulling(boolean pastRefreshPoint) {
        getHeaderView();
        headerProgress.setVisibility(View.GONE);
        headerText.setText(pastRefreshPoint ? releaseRefreshText : pullDownRefreshText);
    }

    void changeToRefreshing() {
        getHeaderView();
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(refreshingText);
    }

    int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
