/*
 * Shows a menu of eight category entries and a back button, and opens a follow-up screen with a
 * slide-in animation when one is tapped. The first category opens OneDayActivity with no extras.
 * The other seven open ChanglongWebViewActivity and pass a "title" and a "link" string extra,
 * which that screen reads in onCreate to set its header and load the page. The header button and
 * the system back key both leave through exitThis, which applies the reverse slide animation.
 */
package com.privobex.android.activity.changlong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privobex.android.R;
import com.privobex.android.util.ManageApplication;

/**
 * 长隆主题攻略页
 */
public class ChangLongRaidersActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with the ManageApplication singleton before the layout is
        // inflated.
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chang_long_raiders);
        initView();
    }

    /**
     * All nine click targets send their events to this activity's onClick. A new category
     * therefore needs both a listener here and a matching case in the switch.
     */
    private void initView() {
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.category01).setOnClickListener(this);
        findViewById(R.id.category02).setOnClickListener(this);
        findViewById(R.id.category03).setOnClickListener(this);
        findViewById(R.id.category04).setOnClickListener(this);
        findViewById(R.id.category05).setOnClickListener(this);
        findViewById(R.id.category06).setOnClickListener(this);
        findViewById(R.id.category07).setOnClickListener(this);
        findViewById(R.id.category08).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. An id with no case falls out of the switch and does
        // nothing.
        switch (v.getId()) {
        case R.id.public_head_btn_left:
            exitThis();
            break;
        case R.id.category01: {
            // 一天尽览
            Intent intent = new Intent(this, OneDayActivity.class);
            startActivity(intent);
            // overridePendingTransition is called right after startActivity so that this
            // enter/exit animation pair replaces the default transition for the launch.
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category02: {
            // 花車巡遊
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "花車巡遊中心湖景演藝";
            String link = "http://zh.chimelong.com/Oceankingdom/zone/hqh_byjc02.shtml";
            // The keys "title" and "link" must match the exact keys that ChanglongWebViewActivity
            // passes to getStringExtra. If a key is renamed here only, the web screen receives
            // null for that value.
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category03: {
            // 主題區域
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "主題區域";
            String link = "http://zh.chimelong.com/Oceankingdom/zone/index.shtml";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category04: {
            // 大型剧场表演
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "大型劇場表演";
            String link = "http://zh.chimelong.com/Oceankingdom/service/time.shtml";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category05: {
            // 特色餐饮
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "特色餐飲";
            String link = "http://zh.chimelong.com/Oceankingdom/about/restaurant03.shtml";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category06: {
            // 珍惜動物展館
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "珍惜動物展館";
            String link = "http://zh.chimelong.com/Oceankingdom/zone/htw_dwzg02.shtml";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category07: {
            // 动感游戏设施
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "動感遊戲設施";
            String link = "http://zh.chimelong.com/Oceankingdom/zone/hxs.shtml";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        case R.id.category08: {
            // 世界之最
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "世界之最";
            String link = "http://zh.chimelong.com/Oceankingdom/about/index.shtml";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
        }

    }

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed() finishes the activity. exitThis() runs afterwards so
        // that the custom slide-out animation is used instead of the default one.
        super.onBackPressed();
        exitThis();
    }

    /**
     * Closes the screen with the left_to_right / right_to_right animation pair. Both back paths
     * share this method, so their exit transitions stay the same.
     */
    private void exitThis() {
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }
}
