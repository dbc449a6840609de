package com.privobex.android.activity.welcome;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per ImageView of the guide. The views are added to the pager when a page is needed and
 * removed again when it goes out of range.
 */
public class HelpAdapter extends PagerAdapter {
    private final List<ImageView> views;

    /**
     * The pager is the one this adapter is set on; pages are added to the container it is handed
     * in instantiateItem, which is that pager.
     */
    public HelpAdapter(List<ImageView> views, ViewPager pager) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
