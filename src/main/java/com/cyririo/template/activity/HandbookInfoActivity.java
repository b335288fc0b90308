package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontTextView;

/**
 * 图鉴详情：显示条目页面，可评论、纠错。评论和纠错页面读取这里的静态变量
 */
public class HandbookInfoActivity extends BaseActivity {
    // 条目名称、游戏id、条目页面地址
    public static String pets_name;
    public static String comment_game;
    public static String pets_url;

    private CustomFontTextView head_title;
    private ImageView head_back_btn;
    private WebView handbook_webview;
    private CustomFontButton btn_comment, btn_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handbookinfo);
        pets_name = getIntent().getStringExtra("name");
        pets_url = getIntent().getStringExtra("URL");
        comment_game = getIntent().getStringExtra("gameid");
        if (comment_game == null) {
            comment_game = "gf";
        }

        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_title.setText(pets_name);
        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new HandbookInfoOnClick());
        btn_comment = (CustomFontButton) findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(new HandbookInfoOnClick());
        btn_error = (CustomFontButton) findViewById(R.id.btn_error);
        btn_error.setOnClickListener(new HandbookInfoOnClick());

        handbook_webview = (WebView) findViewById(R.id.handbook_webview);
        handbook_webview.getSettings().setJavaScriptEnabled(true);
        handbook_webview.setWebViewClient(new WebViewClient());
        handbook_webview.loadUrl(pets_url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 评论成功后刷新页面
        if (resultCode == RESULT_OK) {
            handbook_webview.reload();
        }
    }

    private class HandbookInfoOnClick extends BaseViewOnClickListener {

        @Override
        public void onClickOnce(View v) {
            switch (v.getId()) {
            case R.id.head_back_btn:
                finish();
                break;
            case R.id.btn_comment:
                Intent commentIntent = new Intent();
                commentIntent.setClass(HandbookInfoActivity.this, CommentHandbookActivity.class);
                startActivityForResult(commentIntent, 0);
                break;
            case R.id.btn_error:
                Intent errorIntent = new Intent();
                errorIntent.setClass(HandbookInfoActivity.this, ErrorHandbookActivity.class);
                startActivity(errorIntent);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HandbookInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HandbookInfoActivity");
        MobclickAgent.onPause(this);
    }
}
