/*
 * Shows the web page named by the intent's "link" extra in a WebView, with a thin grey progress
 * bar that follows the load. onCreate wires the header back button and styles the bar, then calls
 * setWebview only when the network check passes; otherwise it just shows a toast. setWebview
 * configures the shared webSettings and installs two clients. MyWebviewClient keeps navigation
 * inside this WebView and turns image loading back on after a page finishes. MyWebChromeClient
 * drives the progress bar.
 */
package com.privobex.android.activity.huifang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.NetTools;

/**
 * 描述：会访详情页WebView类
 */
public class HuiFangWebActivity extends Activity{
    WebView linkWebview;
    /**
     * Kept so MyWebviewClient.onPageFinished can re-enable image loading; it is assigned only in
     * setWebview, which runs only when the network check passes.
     */
    private WebSettings webSettings;
    private ProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_huifang_web);
        //返回键
        findViewById(R.id.news_head_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            }
        });
        myProgressBar=(ProgressBar)findViewById(R.id.myProgressBar);
        linkWebview=(WebView)findViewById(R.id.link_webview);
        // The ClipDrawable shows a left-anchored horizontal slice of the grey fill sized by its
        // level, so the bar draws as a grey strip that grows from the left as progress rises.
        ClipDrawable d=new ClipDrawable(new ColorDrawable(Color.parseColor("#666666")),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        myProgressBar.setProgressDrawable(d);
        //链接地址
        String link = getIntent().getStringExtra("link");
        // With no network nothing is loaded and the WebView stays blank; only the toast tells the
        // user why.
        if (NetTools.isNetworkAvailable(this)){
            Log.v("log","=="+"link"+"=="+link);
            setWebview(link);
        }else{
            Toast.makeText(this,getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same slide-out animation pair as the header back button, so both exits look
        // alike.
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }
    /**
     * 加载网页
     */
    private void setWebview(String url){
        webSettings=linkWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);//开启JavaScript支持
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单列布局
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小。
        // From KitKat on, images load with the page; on older versions they are held back until
        // onPageFinished enables them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 判断系统版本是不是4.4或以上android的版本
            webSettings.setLoadsImagesAutomatically(true); // 加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        linkWebview.setWebViewClient(new MyWebviewClient());
        linkWebview.loadUrl(url);
        linkWebview.setWebChromeClient(new MyWebChromeClient());
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any lower value shows it again, so a later navigation
            // inside the page brings the bar back.
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view,title);
        }
        @Override
        public void onReceivedIcon(WebView view,Bitmap icon){
            super.onReceivedIcon(view, icon);
        }
    }
    class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView, and returning true tells WebView the
            // load is handled here rather than in another app.
            linkWebview.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // This is false only on pre-KitKat devices, where setWebview disabled automatic image
            // loading for the first load.
            if (!webSettings.getLoadsImagesAutomatically()) {
                webSettings.setLoadsImagesAutomatically(true);
            }
        }
    }
}
