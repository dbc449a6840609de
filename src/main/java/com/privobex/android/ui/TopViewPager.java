package com.privobex.android.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Home banner pager. While it is attached and visible, and its adapter has more than one page, it
 * moves on one page every few seconds. A touch holds it until the finger is lifted. The adapter
 * may report a very large page count (the banner wraps by position % size); the pager only ever
 * steps to the next position, and from the last one jumps to 0 without animating.
 */
public class TopViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private boolean attached;
    private boolean visible;
    private boolean touching;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1 && !touching) {
                int next = getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            schedule();
        }
    };

    public TopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                schedule();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                schedule();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        schedule();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        schedule();
    }

    /**
     * Restarts the countdown to the next page, or stops it while detached, hidden or touched.
     */
    private void schedule() {
        removeCallbacks(nextPage);
        if (attached && visible && !touching) {
            postDelayed(nextPage, INTERVAL);
        }
    }
}
