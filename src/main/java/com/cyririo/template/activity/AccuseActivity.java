/*
 * Shows a report form for the item whose id arrives as the "tid" intent extra, and posts the typed
 * message, the shared token and that id to a report endpoint. The send handler reads the static
 * login flag and token from HomeFragmentActivity. A user who is not logged in is sent to
 * LoginActivity instead of posting. The reply handler decodes the body, shows the server's
 * message, and closes the screen only when the error code is "0". Both callbacks dismiss the
 * progress dialog built in onCreate.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class AccuseActivity extends BaseActivity {
	private ImageView head_back_btn;
	private CustomFontTextView head_title;
	private CustomFontButton action_dosend;
	private UProgressDialog progressDialog;
	/**
	 * Starts as an empty string but is replaced in onCreate by the "tid" extra, which is null when
	 * the caller put no such extra.
	 */
	private String tid = "";
	private CustomFontEditText et_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built once here and reused for every tap; show() in the click handler is balanced by
		// dismiss() in both response callbacks.
		progressDialog = new UProgressDialog(AccuseActivity.this, "正在举报..");
		
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		
		setContentView(R.layout.activity_accuse_layout);
		
		head_title = (CustomFontTextView)findViewById(R.id.head_title);
		head_title.setText("举报");
		
		head_back_btn = (ImageView)this.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new BaseViewOnClickListener() {
			
			@Override
			public void onClickOnce(View v) {
				AccuseActivity.this.finish();
			}
		});
		
		et_message = (CustomFontEditText)findViewById(R.id.et_message);
		
		action_dosend = (CustomFontButton)findViewById(R.id.action_dosend);
		action_dosend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The static flag is read on each tap rather than once in onCreate, so the branch
				// follows its value at the moment of the click.
				if(HomeFragmentActivity.hasLogin)
				{
					progressDialog.show();
					// 发请求
					AsyncHttpClient client = new AsyncHttpClient();
					
					RequestParams params = new RequestParams();
					// The text is sent as typed, with no trimming or emptiness check here.
					params.put("message", et_message.getText().toString());
					params.put("token", HomeFragmentActivity.token);
					params.put("tid", tid);
					
					client.post("https://bbs-api.portal.example/index.php?m=misc&c=miscReport&a=report&rtype=post", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							System.out.println("arg0" + arg0);
							
							// Only status 200 is parsed; any other code that still reaches
							// onSuccess, such as 204, gets the generic retry toast.
							if(arg0 == 200)
							{
								try
								{
									// After decoding, a leading U+FEFF byte-order mark is cut off
									// so the string handed to CommonJsonUtil begins with the JSON
									// itself.
									String response = new String(arg2, "UTF-8");
									// 去掉UTF-8 BOM
									if(response.startsWith("\uFEFF")){
										response = response.substring(1);
									}
									String msg = CommonJsonUtil.getMsg(response);
									String erron = CommonJsonUtil.getErron(response);
									
									Toast.makeText(AccuseActivity.this, msg, Toast.LENGTH_SHORT).show();
									// The server message is already shown, so error code "0" only
									// adds closing the screen; any other code, for example "1",
									// leaves the text in place for another try.
									if(erron.equals("0"))
									{
										AccuseActivity.this.finish();
									}
									
									
								}
								catch(Exception e)
								{
									Toast.makeText(AccuseActivity.this,"举报失败，请重试", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								
							}
							else
							{
								Toast.makeText(AccuseActivity.this,"举报失败，请重试", Toast.LENGTH_SHORT).show();
							}
							
							// Runs after every branch above, including the catch, so a reply
							// always closes the dialog.
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Reached on transport errors or non-success statuses; the form keeps
							// its text for a retry.
							Toast.makeText(AccuseActivity.this,"举报失败，请重试", Toast.LENGTH_SHORT).show();
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}
						
					});
				}
				else
				{
					// LoginActivity is started without finishing this screen, so returning from it
					// lands back here with the typed message kept.
					Intent intent = new Intent();
					intent.setClass(AccuseActivity.this, LoginActivity.class);
					AccuseActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Page start and end calls are paired across onResume and onPause, so each visible period is
	 * reported under this screen's name.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccuseActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccuseActivity");
		MobclickAgent.onPause(this);
	}
}
