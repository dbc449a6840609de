/*
 * Turns finger drags at the list's top into header height and at its end into footer bottom
 * margin, scaled down by OFFSET_RADIO. A release past the threshold fires onRefresh or onLoadMore
 * and sets mPullRefreshing or mPullLoading, which block further pulls of that kind until the owner
 * calls stopRefresh or stopLoadMore. Scroller animations, stepped from computeScroll, carry the
 * header or footer back.
 */
package com.privobex.android.util.refersh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.privobex.android.R;

/**
 * ListView with pull-down-to-refresh (one header row) and pull-up or tap-to-load-more (one footer
 * row). Both are built in code and added as non-selectable rows, so item positions count the
 * header as position 0. Pull-to-refresh is on from the start; load-more is off until
 * setPullLoadEnable(true).
 */
public class XListView extends ListView {

    /**
     * Called on the UI thread from onTouchEvent or the footer's click; the owner answers each with
     * stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag resistance: a 90-pixel finger move changes the header height or footer margin by 50
     * pixels.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 400;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int FOOTER_HEIGHT_DP = 50;
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    private IXListViewListener mListViewListener;
    private final Scroller mScroller;
    private int mScrollBack;
    private float mLastY = -1;

    // header: its visible part grows from 0 as the list is pulled down
    private final LinearLayout mHeaderView;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderHint;
    /**
     * In pixels. Pulling the header past this height arms a refresh, and while refreshing the
     * header rests at exactly this height.
     */
    private final int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // footer: its bottom margin grows as the list is pulled up past its end
    private final LinearLayout mFooterView;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterHint;
    private final int mPullLoadMoreDelta;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mHeaderHeight = dp(HEADER_HEIGHT_DP);
        mPullLoadMoreDelta = dp(PULL_LOAD_MORE_DELTA_DP);

        // Each row is a plain container holding the header or footer view, so those views get
        // LinearLayout.LayoutParams that the height and margin setters below can cast and change.
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        headerContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mHeaderHint = new TextView(context);
        mHeaderHint.setPadding(dp(8), 0, 0, 0);
        mHeaderHint.setText(R.string.pull_to_refresh);
        headerContent.addView(mHeaderHint);
        mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        headerContainer.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerContainer, null, false);

        LinearLayout footerContainer = new LinearLayout(context);
        footerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterView.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterHint = new TextView(context);
        mFooterHint.setPadding(dp(8), 0, 0, 0);
        mFooterHint.setText("上拉載入更多");
        mFooterView.addView(mFooterHint);
        // Tapping the footer also loads more; startLoadMore drops the tap when load-more is off or
        // already running.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.setVisibility(View.GONE);
        footerContainer.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(FOOTER_HEIGHT_DP)));
        addFooterView(footerContainer, null, false);
    }

    /**
     * Turning load-more off clears a running load and hides the footer without telling the
     * listener, so a later stopLoadMore does nothing; turning it on only shows the footer.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
            setFooterLoading(false);
            mFooterView.setVisibility(View.GONE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Ends a refresh: the header goes back up out of sight.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(false, false);
            // mPullRefreshing is cleared first so resetHeaderHeight animates the header to 0
            // rather than keeping it at full height.
            resetHeaderHeight();
        }
    }

    /**
     * Ends a load-more: the footer shows its normal hint again.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the position when no DOWN was seen since the last release, so the first MOVE gives
        // a delta of 0 rather than a jump measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep the delta unaffected by the list content moving as
                // the header grows; a positive value means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && atTop()
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && !mPullLoading && atBottom()
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Upward drags give a negative delta, hence the minus: a 36-pixel upward move
                    // adds 20 pixels of margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Refresh starts only past the full header height, e.g. 60 dp at density 2 is
                    // 120 px, so a visible height of 121 or more.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderState(false, true);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Runs after mPullRefreshing is set, so a refresh just started settles at full
                    // header height instead of 0.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while an animation runs: each frame copies the current y into the header height or
        // footer margin and asks for another frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private boolean atTop() {
        View first = getChildAt(0);
        // Requiring the header row's top edge at or below the padding stops a partly scrolled-off
        // header row from counting as top.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    private boolean atBottom() {
        // When all rows fit on screen both atTop and atBottom hold, and onTouchEvent tries the
        // header branch first.
        return getLastVisiblePosition() == getCount() - 1;
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // The cast drops fractions each move, so a scaled delta of 0.9 changes nothing;
        // setSelection(0) then keeps the header row at the top while it grows.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        setHeaderState(getHeaderVisibleHeight() > mHeaderHeight, false);
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // While refreshing the whole header stays in sight; otherwise it goes back to 0.
        if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
            return;
        }
        // With a 120 px header: height 150 while refreshing animates by -30 to 120, and height 150
        // when idle animates by -150 to 0.
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        setFooterBottomMargin(margin);
        if (!mPullLoading) {
            // The hint switches at the same threshold used on release, e.g. 50 dp at density 2 is
            // 100 px, so 101 px shows the release text.
            mFooterHint.setText(margin > mPullLoadMoreDelta ? "鬆開載入更多" : "上拉載入更多");
        }
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // The margin always returns to 0; unlike the header, the footer is not held open while
            // loading.
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        // Clamped at 0 because negative heights are the MATCH_PARENT and WRAP_CONTENT markers (-1
        // and -2), which would change how the header is sized.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void setHeaderState(boolean readyToRefresh, boolean refreshing) {
        mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            mHeaderHint.setText(R.string.refreshing);
        } else if (readyToRefresh) {
            mHeaderHint.setText(R.string.release_to_refresh);
        } else {
            mHeaderHint.setText(R.string.pull_to_refresh);
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterView.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterView.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        mFooterView.setLayoutParams(lp);
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            mFooterHint.setText(R.string.loading);
        } else {
            mFooterHint.setText("上拉載入更多");
        }
    }

    private int dp(int value) {
        // Same rounding as StaticUtils.dp2px: 60 dp at density 2.625 is 157.5, plus 0.5 gives 158.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
