/*
 * Message hub with two rows, thread messages and system messages, each opening its own list
 * screen, plus a back button. The unread counts come from HomeFragmentActivity's static counters
 * and are read in onResume rather than onCreate. Returning from a list screen therefore redraws
 * them with whatever those counters hold at that moment. All three clicks use one handler type
 * that dispatches on the view id.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.views.CustomFontTextView;

/**
 * 我的消息：帖子消息和系统消息两行，显示各自的未读数
 */
public class MyMessageActivity extends BaseActivity {
    private CustomFontTextView head_title, tv_threadmsg_count, tv_sysmsg_count;
    private ImageView head_back_btn;
    private RelativeLayout item_threadmsg_layout, item_sysmsg_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_title.setText("我的消息");
        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        // Each view gets its own listener instance, so the 500 ms double-tap guard in the base
        // listener applies per view, not across all three.
        head_back_btn.setOnClickListener(new MyMessageOnClick());
        item_threadmsg_layout = (RelativeLayout) findViewById(R.id.item_threadmsg_layout);
        item_threadmsg_layout.setOnClickListener(new MyMessageOnClick());
        item_sysmsg_layout = (RelativeLayout) findViewById(R.id.item_sysmsg_layout);
        item_sysmsg_layout.setOnClickListener(new MyMessageOnClick());
        tv_threadmsg_count = (CustomFontTextView) findViewById(R.id.tv_threadmsg_count);
        tv_sysmsg_count = (CustomFontTextView) findViewById(R.id.tv_sysmsg_count);
    }

    private class MyMessageOnClick extends BaseViewOnClickListener {

        @Override
        public void onClickOnce(View v) {
            // Dispatch is by view id, and ids without a case are ignored.
            switch (v.getId()) {
            case R.id.head_back_btn:
                finish();
                break;
            case R.id.item_threadmsg_layout:
                Intent threadIntent = new Intent();
                threadIntent.setClass(MyMessageActivity.this, ThreadMsgActivity.class);
                startActivity(threadIntent);
                break;
            case R.id.item_sysmsg_layout:
                Intent sysIntent = new Intent();
                sysIntent.setClass(MyMessageActivity.this, SystemMsgActivity.class);
                startActivity(sysIntent);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 未读数由NotificationService更新，进入消息列表后清零
        tv_threadmsg_count.setText("" + HomeFragmentActivity.mypostInt);
        tv_sysmsg_count.setText("" + HomeFragmentActivity.pmInt);
        MobclickAgent.onPageStart("MyMessageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyMessageActivity");
        MobclickAgent.onPause(this);
    }
}
