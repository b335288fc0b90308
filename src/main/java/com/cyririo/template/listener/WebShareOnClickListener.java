/*
 * Puts a share/comment/correct menu behind the header action button when the page's intent asks
 * for it. attach is the only way to create the listener, and it captures the activity, the header
 * view and the intent's "URL". Each tap that passes the base class's 500 ms guard opens an action
 * sheet, and the chosen action reads the header text at that moment as the title. Comment and
 * correct first write the title, the address and a fixed game id into HandbookInfoActivity's
 * static fields, which the opened pages read.
 */
package com.cyririo.template.listener;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.cyririo.template.activity.CommentHandbookActivity;
import com.cyririo.template.activity.ErrorHandbookActivity;
import com.cyririo.template.activity.HandbookInfoActivity;
import com.moegr.gf.R;

/**
 * 网页右上角按钮：分享、评论、纠错。标题取页头显示的网页标题。
 * 评论页面以 startActivityForResult 打开，评论成功（RESULT_OK）后由网页页面刷新。
 */
public class WebShareOnClickListener extends BaseViewOnClickListener {
    private final FragmentActivity activity;
    private final TextView head_title;
    private final String url;

    private WebShareOnClickListener(FragmentActivity activity, TextView head_title, String url) {
        this.activity = activity;
        this.head_title = head_title;
        this.url = url;
    }

    /** 页面 intent 的 "share" 为 "true" 时显示页头右上角按钮，点击弹出菜单 */
    public static void attach(FragmentActivity activity, TextView head_title) {
        Intent intent = activity.getIntent();
        // The constant comes first, so a missing "share" extra is null, compares false, and leaves
        // the button hidden.
        if ("true".equals(intent.getStringExtra("share"))) {
            // When sharing is on, the activity's layout must contain head_action_btn, because the
            // next line uses it without a check.
            View head_action_btn = activity.findViewById(R.id.head_action_btn);
            head_action_btn.setVisibility(View.VISIBLE);
            head_action_btn.setOnClickListener(new WebShareOnClickListener(activity, head_title, intent.getStringExtra("URL")));
        }
    }

    @Override
    public void onClickOnce(View v) {
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("分享", "评论", "纠错")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // The title is read at click time, not at attach time, so it is the title the web
                // page last reported.
                String title = head_title.getText().toString();
                // Indexes follow the order of setOtherButtonTitles: 0 is share, 1 is comment, 2 is
                // correct.
                switch (index) {
                    case 0:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, title);
                        // The body is the title, then a space, then the page address.
                        share.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                        activity.startActivity(Intent.createChooser(share, "分享"));
                        break;
                    case 1:
                    case 2:
                        // The static fields are set before the page that reads them is started.
                        HandbookInfoActivity.pets_name = title;
                        HandbookInfoActivity.pets_url = url;
                        HandbookInfoActivity.comment_game = "gf";
                        if (index == 1) {
                            // Started for a result with request code 0, so the hosting web page's
                            // onActivityResult can reload on RESULT_OK; the correction page is
                            // started without a result.
                            activity.startActivityForResult(new Intent(activity, CommentHandbookActivity.class), 0);
                        } else {
                            activity.startActivity(new Intent(activity, ErrorHandbookActivity.class));
                        }
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }
}
