/*
 * Shows a single system message passed in by SystemMsgActivity's item click. The avatar URL,
 * author, message body and date are read from the Intent extras under the same keys the list
 * screen writes. They are then bound to the header, avatar and text views, with analytics page
 * tracking in onResume and onPause.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.views.CustomFontTextView;

public class SystemMsgInfoActivity extends BaseActivity {
	private CustomFontTextView head_title;
	private ImageView head_back_btn;
	private SimpleDraweeView iv_avatar;
	private CustomFontTextView tv_title;
	private CustomFontTextView tv_message,time;
	private String authoravatar, author, message, dateline;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four extras are read before the layout is set. If any are missing they are null, and
		// the views are bound with those values.
		Intent intent = getIntent();
		authoravatar = intent.getStringExtra("authoravatar");
		author = intent.getStringExtra("author");
		message = intent.getStringExtra("message");
		dateline = intent.getStringExtra("dateline");
		setContentView(R.layout.activity_sysmsginfo_layout);
		head_title = (CustomFontTextView) findViewById(R.id.head_title);
		head_title.setText("详情");
		head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		iv_avatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		tv_title = (CustomFontTextView) findViewById(R.id.tv_title);
		time = (CustomFontTextView) findViewById(R.id.time);
		tv_message = (CustomFontTextView) findViewById(R.id.tv_message);
		// The avatar is loaded from the URL string that the server returned for authoravatar.
		iv_avatar.setImageURI(Uri.parse(authoravatar));
		tv_title.setText(author);
		tv_message.setText(message);
		time.setText(dateline);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page name matches onPageEnd in onPause so the visit is recorded as one page.
		MobclickAgent.onPageStart("SystemMsgInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemMsgInfoActivity");
		MobclickAgent.onPause(this);
	}
}
