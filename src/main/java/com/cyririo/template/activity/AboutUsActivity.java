/*
 * Shows the app's label, read through the package manager, and its version name after a fixed
 * prefix, with a back button that closes the page. Page start and end are reported to Umeng
 * analytics from onResume and onPause.
 */
package com.cyririo.template.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.views.CustomFontTextView;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {
    private CustomFontTextView head_title, tv_app_name, tv_app_version;
    private ImageView head_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_title.setText("关于我们");
        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_app_name = (CustomFontTextView) findViewById(R.id.tv_app_name);
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        tv_app_version = (CustomFontTextView) findViewById(R.id.tv_app_version);
        // getPackageInfo declares a checked exception for a package it cannot find. That exception
        // is only logged, and the version view keeps whatever text the layout gave it.
        try {
            tv_app_version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so each visit to this page is timed
        // once.
        MobclickAgent.onPageStart("AboutUsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }
}
