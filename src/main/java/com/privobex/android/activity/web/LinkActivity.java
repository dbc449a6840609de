/*
 * Shows a web page inside the app. onCreate reads the "title" and "link" intent extras and puts
 * the title in the header, or the app name when the title is empty. It then tints the progress
 * bar, configures the WebView and loads the link. Two inner clients share the activity's WebView,
 * settings and progress bar: the chrome client drives the bar from load progress, and the view
 * client keeps navigation inside this WebView and turns image loading back on when a page
 * finishes. The header's left button and the system back key both close the screen with the same
 * slide-out animation.
 */
package com.privobex.android.activity.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.util.LogUtils;

public class LinkActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LinkActivity";
    private TextView web_head_title;
    WebView linkWebview;
    private WebSettings webSettings;
    ProgressBar myProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        initViews();
        String title = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = getString(R.string.app_name);
        }
        web_head_title.setText(title);

        //設置Progressiba的顏色
        ClipDrawable d = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.green_4b)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        myProgressBar.setProgressDrawable(d);

        String link = getIntent().getStringExtra("link");
        // The link extra is passed to loadUrl unchanged, with no check for null or emptiness.
        LogUtils.setTag(TAG,"==link=="+link);
        setWebview(link);
    }
    private void initViews() {
        findViewById(R.id.web_head_btn_left).setOnClickListener(this);
        web_head_title = (TextView)findViewById(R.id.web_head_title);
        linkWebview = (WebView)findViewById(R.id.link_webview);
        myProgressBar = (ProgressBar)findViewById(R.id.myProgressBar);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.web_head_btn_left:
                finish();
                // Calling overridePendingTransition right after finish applies this exit animation
                // to the closing transition; onBackPressed repeats the same pair so both ways out
                // look alike.
                overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
                break;
        }
    }
    private void setWebview(String ur) {
        // The settings are kept in a field so MyWebviewClient.onPageFinished can read and change
        // the image-loading flag after the page has loaded.
        webSettings = linkWebview.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // SINGLE_COLUMN layout together with overview mode and the wide viewport below makes pages
        // fit the screen width instead of opening zoomed in.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //4.4 以下先不自动加载图片，页面加载完毕后再开启
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            webSettings.setLoadsImagesAutomatically(true);
        }else{
            webSettings.setLoadsImagesAutomatically(false);
        }

        //设置webview的client，便于自己的处理各种情况
        linkWebview.setWebViewClient(new MyWebviewClient());
        //设置WEB视图
        linkWebview.loadUrl(ur);

        //设置WebChromeClient类
        linkWebview.setWebChromeClient(new MyWebChromeClient());
    }
    class  MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value, for example 30 when a followed link
            // starts loading, makes the bar visible again and sets its level, so the bar comes
            // back for each new page.
            if(newProgress==100){
                myProgressBar.setVisibility(View.INVISIBLE);
            }else{
                if(View.INVISIBLE == myProgressBar.getVisibility()){
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }
    }
    class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this WebView and returning true keeps followed links inside the
            // activity instead of handing them to another app.
            linkWebview.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if(!webSettings.getLoadsImagesAutomatically()){
                webSettings.setLoadsImagesAutomatically(true);
            }
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
    }
}
