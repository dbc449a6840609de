/*
 * First-run guide that pages through a fixed set of images. One ImageView is built per drawable in
 * ids and shown in a ViewPager with a zoom-out transition. The prev and next buttons move one page
 * at a time within 0..mData.size()-1. The page-change listener restyles both buttons and switches
 * the cancel label between "略過" and "進入" on the last page. From any page, the cancel button opens
 * StartActivity and finishes this screen.
 */
package com.privobex.android.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity implements View.OnClickListener {
    ViewPager vPage = null;
    HelpAdapter mAdapter = null;
    List<ImageView> mData = new ArrayList<ImageView>();
    /**
     * The order of this array is the page order; its 11 entries become pages 0 to 10.
     */
    int[] ids = {R.drawable.w01,R.drawable.w02,R.drawable.w03,R.drawable.w04,R.drawable.w05,R.drawable.w06,
            R.drawable.w07,R.drawable.w08,R.drawable.w09,R.drawable.w10, R.drawable.w11};

    ListView g = null;

    TextView btnCancel;
    TextView btnNext;
    TextView btnPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_welcome_help);
        LogUtils.setLog("HelpActivity","HelpActivity_onCreate");

        vPage = (ViewPager)findViewById(R.id.welcome_help_page);
        btnCancel = (TextView)findViewById(R.id.welcome_help_btn_cancel);
        btnCancel.setOnClickListener(this);
        btnPre = (TextView)findViewById(R.id.welcome_help_btn_pre);
        btnPre.setOnClickListener(this);
        btnNext = (TextView)findViewById(R.id.welcome_help_btn_next);
        btnNext.setOnClickListener(this);
        // Page 0 is shown first, and the listener is attached only after page 0 is set, so nothing
        // restyles the prev button for it; this gives it its pressed look at start.
        btnPre.setBackgroundResource(R.drawable.drawable_pre_press);

        resetView();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.welcome_help_btn_cancel){
            startActivity(new Intent().setClass(this, StartActivity.class));
            finish();
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }
        else if(v.getId() == R.id.welcome_help_btn_pre){
            int p = vPage.getCurrentItem();
            // These bounds checks make prev do nothing on page 0 and next do nothing on the last
            // page.
            if(p > 0){
                vPage.setCurrentItem(p -1);
            }
        }
        else if(v.getId() == R.id.welcome_help_btn_next){
            int p = vPage.getCurrentItem();
            if(p < mData.size() -1){
                vPage.setCurrentItem(p + 1);
            }
        }
    }

    private void getData(List<ImageView> mData){
        // The list is cleared first so that running resetView again rebuilds the pages instead of
        // appending a second copy of every image.
        mData.clear();
        for(int i = 0;i < ids.length;i++)
        {
            ImageView image = new ImageView(HelpActivity.this);
            image.setImageResource(ids[i]);
            mData.add(image);
        }
    }

    private void resetView(){
        // Drops any page views left from an earlier adapter before the new one is attached.
        vPage.removeAllViews();

        getData(mData);
        mAdapter = new HelpAdapter(mData, vPage);
        vPage.setAdapter(mAdapter);

        vPage.setCurrentItem(0);
        vPage.setPageTransformer(true, new ZoomOutPageTransformer());
        vPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // arg0==1:正在滑动;arg0==2:滑动完毕;arg0==0:什么都没做。
            }

            // 当当前页面被滑动时调用
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // 当新的页面被选中时调用
            @Override
            public void onPageSelected(int p) {
                // With 11 images the last index is 10. Page 10 gets the "進入" label and the pressed
                // next look, page 0 gets the pressed prev look, and pages 1 to 9 show both buttons
                // in their normal style.
                if(p == mData.size()-1){
                    btnCancel.setText("進入");
                    btnNext.setBackgroundResource(R.drawable.drawable_next_press);
                    btnPre.setBackgroundResource(R.drawable.btn_style_drawable_pre);
                }
                else if(p == 0){
                    btnNext.setBackgroundResource(R.drawable.btn_style_drawable_next);
                    btnPre.setBackgroundResource(R.drawable.drawable_pre_press);
                    btnCancel.setText("略過");
                }
                else{
                    btnCancel.setText("略過");
                    btnNext.setBackgroundResource(R.drawable.btn_style_drawable_next);
                    btnPre.setBackgroundResource(R.drawable.btn_style_drawable_pre);
                }
            }
        });
    }
}
