/*
 * Shows images full screen. The launching Intent passes a list of image URLs under
 * BIG_SMAIL_IMAGES and a start index under IMAGE_POSITION. onCreate builds a pager over those URLs
 * and opens it at the start page, or at the page saved by onSaveInstanceState if the activity is
 * being recreated, then binds a circle indicator to the pager. The inner adapter creates one
 * zoomable PhotoView per page, sized to the screen, and loads its URL with Glide. The go_back view
 * and the back key both close the activity with a fade transition.
 */
package com.privobex.android.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privobex.android.R;
import com.privobex.android.image.viewpagerindicator.CirclePageIndicator;
import com.privobex.android.image.viewpagerindicator.HackyViewPager;
import com.privobex.android.image.viewpagerindicator.PageIndicator;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zxm.photoselector.util.CommonUtils;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity {
    public static final String STATE_POSITION = "STATE_POSITION";
    public static final String IMAGE_POSITION = "image_position";
    public final static String BIG_SMAIL_IMAGES = "big_smail_images";
    HackyViewPager pager;
    PageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image_pager_big_smail);
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        Bundle bundle = getIntent().getExtras();
        ArrayList<String> imageUrlsList = bundle.getStringArrayList(BIG_SMAIL_IMAGES);
        // Falls back to the first image when no index is passed.
        int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);

        // A saved position takes priority over the intent's index, so recreation returns to the
        // page that was showing.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pager = (HackyViewPager) findViewById(R.id.image_big_smail_pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrlsList));
        pager.setCurrentItem(pagerPosition);
        mIndicator = (CirclePageIndicator) findViewById(R.id.image_big_smail_indicator);
        mIndicator.setViewPager(pager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records the visible page so that onCreate can restore it.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, including back after finishing, so the event is never
        // reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return false;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> images;
        private ViewPager.LayoutParams itemLayoutParams;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            setItemWidth();
        }

        /**
         * Runs once per adapter. Every page shares this single screen-width by screen-height
         * params object.
         */
        public void setItemWidth() {
            int screenWidth = CommonUtils.getWidthPixels(ImagePagerActivity.this);
            int screenHeight = CommonUtils.getHeightPixels(ImagePagerActivity.this);
            itemLayoutParams = new ViewPager.LayoutParams();
            itemLayoutParams.width = screenWidth;
            itemLayoutParams.height = screenHeight;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the PhotoView that instantiateItem returned, so it can be removed from the
            // container directly.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ImagePagerActivity.this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setLayoutParams(itemLayoutParams);
            photoView.enable();
            // Shows a thumbnail at a tenth of full size first and cross-fades to the full image.
            // loading_spinner shows while the image is fetched and loading_spinner_error shows if
            // the load fails. DiskCacheStrategy.ALL caches both the source and the resized result
            // on disk.
            Glide.with(ImagePagerActivity.this)
                    .load(images.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_spinner)
                    .error(R.drawable.loading_spinner_error)
                    .fitCenter()
                    .thumbnail(0.1f)
                    .crossFade()
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, which is the object instantiateItem
            // returns.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no state; the activity restores the page position on its own.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
