/*
 * Same flow as the platform-WebView page, but the page is drawn by the X5 WebView from the
 * x5_webview layout. The intent's "URL" is loaded with JavaScript on, each reported title is
 * copied into the header, and attach adds the share/comment/correct menu. The comment page started
 * from that menu returns its result here, and RESULT_OK reloads the page.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.listener.WebShareOnClickListener;
import com.cyririo.template.views.CustomFontTextView;

/**
 * X5内核WebView打开网页，标题取网页标题；"share" 为 "true" 时右上角可分享、评论、纠错
 */
public class X5WebViewActivity extends BaseActivity {
    private CustomFontTextView head_title;
    private ImageView head_back_btn;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5webview);
        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The view type is the X5 WebView class imported above, not android.webkit.WebView.
        webview = (WebView) findViewById(R.id.x5_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面打开
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                // Called on each page load, so the title the menu reads from the header is the one
                // for the page now shown.
                head_title.setText(title);
            }
        });
        webview.loadUrl(getIntent().getStringExtra("URL"));
        // Placed after setContentView, because attach looks up the header action button in this
        // activity's layout.
        WebShareOnClickListener.attach(this, head_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 评论成功后刷新页面
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK reloads, whatever the request code was.
            webview.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("X5WebViewActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("X5WebViewActivity");
        MobclickAgent.onPause(this);
    }
}
