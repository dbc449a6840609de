/* Stand-in for the SlidingMenu library (not available here): a FrameLayout that holds a menu view
 * behind a content view. Showing the menu moves the content right by the width minus the behind
 * offset, so the menu beside it can be seen and touched; a horizontal drag (touch mode full screen)
 * or a tap on the uncovered content edge opens or closes it. Written from the callers in this app. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Touch mode: the menu can be dragged open from anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behindFrame;
    private final FrameLayout contentFrame;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean menuShowing;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behindFrame = new FrameLayout(context);
        behindFrame.setVisibility(View.INVISIBLE);
        contentFrame = new FrameLayout(context);
        addView(behindFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the view shown above (the screen's own content). */
    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu view shown behind the content. */
    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** The part of the content left visible beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) behindFrame.getLayoutParams();
        lp.rightMargin = behindOffset;
        behindFrame.setLayoutParams(lp);
        requestLayout();
    }

    /** How much the menu is darkened while it is only partly uncovered (0..1). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Shows the menu. There is no slide animation, so animate has no effect. */
    public void showMenu(boolean animate) {
        menuShowing = true;
        setContentOffset(menuWidth());
    }

    public void showContent() {
        menuShowing = false;
        setContentOffset(0);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void setContentOffset(float offset) {
        contentFrame.setTranslationX(offset);
        behindFrame.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!dragging) {
            // The width is known only now, so an open menu is placed again after each layout.
            setContentOffset(menuShowing ? menuWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = contentFrame.getTranslationX();
                dragging = false;
                // With the menu open, a touch on the uncovered content edge belongs to the menu.
                return menuShowing && downX >= downOffset;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    if (menuShowing ? dx < 0 : (dx > 0 && touchModeAbove == TOUCHMODE_FULLSCREEN
                            && !canChildScrollLeft(contentFrame, downX, downY))) {
                        dragging = true;
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                if (dragging) {
                    setContentOffset(Math.max(0, Math.min(menuWidth(), downOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (contentFrame.getTranslationX() > menuWidth() / 2f) {
                        showMenu(false);
                    } else {
                        showContent();
                    }
                } else if (menuShowing) {
                    // A tap on the content edge closes the menu.
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }

    /** Whether a view under the point can still scroll its content left (e.g. a pager), so the drag is its own. */
    private boolean canChildScrollLeft(View v, float x, float y) {
        if (v.canScrollHorizontally(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                float cx = x + v.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + v.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canChildScrollLeft(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == behindFrame && behindFrame.getVisibility() == View.VISIBLE) {
            int width = menuWidth();
            float open = width > 0 ? contentFrame.getTranslationX() / width : 1f;
            int alpha = (int) (255 * fadeDegree * (1f - Math.min(1f, open)));
            if (alpha > 0) {
                canvas.save();
                canvas.clipRect(0, 0, contentFrame.getTranslationX(), getHeight());
                canvas.drawColor(Color.argb(alpha, 0, 0, 0));
                canvas.restore();
            }
        }
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) contentFrame.getTranslationX();
        if (shadowDrawable != null && shadowWidth > 0 && left > 0) {
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }
}
