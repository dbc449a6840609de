/* Stand-in for BGARefreshLayout (not available here): a vertical layout around one list, grid or
 * scroll child. Pulling the child down while it is at its top starts a refresh; scrolling it to its
 * end starts loading more. Both are handed to the delegate. Written from the callers in this app. */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        /** A refresh has started; the caller ends it with endRefreshing(). */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** The end of the list was reached; return true if a load began (ended with endLoadingMore()). */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private static final int REFRESH_POINT_DP = 60;

    private BGARefreshLayoutDelegate delegate;
    private BGANormalRefreshViewHolder holder;
    private View contentView;
    private View headerView;
    private View footerView;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean pulling;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContentView(getChildAt(0));
        }
    }

    /** The wrapped child fills the space the header and footer leave, and its scrolling is watched. */
    private void setContentView(View child) {
        contentView = child;
        contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        beginLoadingMoreAtEnd();
                    }
                }
            });
        } else if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        beginLoadingMoreAtEnd();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
        if (headerView != null) {
            removeView(headerView);
        }
        if (footerView != null) {
            removeView(footerView);
            footerView = null;
        }
        holder = refreshViewHolder;
        headerView = holder.getHeaderView();
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        if (holder.isLoadingMoreEnabled()) {
            footerView = holder.getFooterView();
            footerView.setVisibility(GONE);
            addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Starts a refresh as if the list had been pulled down, and tells the delegate. */
    public void beginRefreshing() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (holder != null) {
            holder.changeToRefreshing();
            setHeaderHeight(holder.dp(REFRESH_POINT_DP));
        }
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /** Starts loading more, showing the footer, and tells the delegate; a false answer ends it at once. */
    public void beginLoadingMore() {
        if (refreshing || loadingMore || delegate == null) {
            return;
        }
        loadingMore = true;
        if (footerView != null) {
            footerView.setVisibility(VISIBLE);
        }
        if (!delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            endLoadingMore();
        }
    }

    public void endLoadingMore() {
        loadingMore = false;
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    private void beginLoadingMoreAtEnd() {
        if (holder != null && holder.isLoadingMoreEnabled() && contentView != null
                && !contentView.canScrollVertically(1)) {
            beginLoadingMore();
        }
    }

    private void setHeaderHeight(int height) {
        if (headerView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
        headerView.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private boolean atTop() {
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (canPull() && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && atTop()) {
                    pulling = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean canPull() {
        return holder != null && delegate != null && !refreshing && !loadingMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // A drag up on a list that is already at its end (or too short to scroll) also loads more.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !pulling && downY - ev.getY() > touchSlop) {
            beginLoadingMoreAtEnd();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canPull();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && canPull() && dy > touchSlop && atTop()) {
                    pulling = true;
                }
                if (pulling) {
                    // Pulling is damped to half the finger's travel.
                    int height = (int) Math.max(0, dy / 2);
                    holder.changeToPulling(height >= holder.dp(REFRESH_POINT_DP));
                    setHeaderHeight(height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && headerView.getLayoutParams().height >= holder.dp(REFRESH_POINT_DP)) {
                        beginRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
