/*
 * Displays one web page whose header text and URL come from the launching Intent's "title" and
 * "link" extras. onCreate sets the header and styles the progress bar. If NetTools reports a
 * network, it configures and loads the WebView through setWebview; otherwise it only shows a
 * toast. Two inner clients share the activity's fields: MyWebviewClient keeps navigation inside
 * this WebView and switches image loading on after a page finishes, and MyWebChromeClient drives
 * myProgressBar from load progress.
 */
package com.privobex.android.activity.changlong;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.NetTools;

/**
 * 长隆相关的页面
 */
public class ChanglongWebViewActivity extends Activity {

    WebView linkWebview;
    /**
     * Stays null until setWebview runs. MyWebviewClient reads it, and that client is only
     * installed inside setWebview.
     */
    private WebSettings webSettings;
    private ProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_changlong_web_view);
        findViewById(R.id.news_head_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        linkWebview = (WebView) findViewById(R.id.link_webview);

        // A horizontal ClipDrawable with LEFT gravity reveals the grey fill in proportion to the
        // progress level. At progress 30 of 100, roughly the left 30% of the bar is drawn.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(Color.parseColor("#666666")), Gravity.LEFT,
        ClipDrawable.HORIZONTAL);
        myProgressBar.setProgressDrawable(d);
        
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        String t = intent.getStringExtra("title");
        title.setText(t);
        // When no network is available, setWebview never runs. The WebView then has no settings
        // applied, no clients and no URL.
        if (NetTools.isNetworkAvailable(ChanglongWebViewActivity.this)) {
            Log.v("log", "==link==" + link);
            setWebview(link);
        } else {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(ChanglongWebViewActivity.this, getResources().getString(R.string.no_network), 0).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    private void setWebview(String url) {
        webSettings = linkWebview.getSettings();
        // 是否允许JavaScript运行
        webSettings.setJavaScriptEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 是否启用内置的缩放设施
        webSettings.setBuiltInZoomControls(true);
        // 是否支持缩放
        webSettings.setSupportZoom(true);
        // 是否显示原声的webview缩放控制
        webSettings.setDisplayZoomControls(false);
        // From KitKat on, images load together with the page. On older versions they are deferred
        // until onPageFinished turns them on, so text can render first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // The view client is installed before loadUrl so that the first page load already goes
        // through it.
        linkWebview.setWebViewClient(new MyWebviewClient());
        linkWebview.loadUrl(url);
        linkWebview.setWebChromeClient(new MyWebChromeClient());
    }

    class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            linkWebview.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This only changes anything on the first finished page of a pre-KitKat device. After
            // that the setting is already true and the check does nothing.
            if (!webSettings.getLoadsImagesAutomatically()) {
                webSettings.setLoadsImagesAutomatically(true);

            }
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any other value makes it visible again if it was hidden
            // and sets the value. For example, after a page reaches 100, a new link reporting 10
            // shows the bar again at 10.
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
        public void onReceivedTitle(WebView view, String myTitle) {
            // The page's own title is not used, so the header keeps the title passed in the
            // Intent.
            super.onReceivedTitle(view, myTitle);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }
    }
}
