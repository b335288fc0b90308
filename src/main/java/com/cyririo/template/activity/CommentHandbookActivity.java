/*
 * Posts a comment on the handbook entry whose game id and name are held in static fields of
 * HandbookInfoActivity. A nickname field is prefilled from the username saved in the "APP_CYRIRIO"
 * preferences. The send handler rejects blank text and falls back to a fixed anonymous name when
 * the nickname is blank. It then posts game id, name, content and user name to the comment
 * endpoint. A reply with error code "0" sets RESULT_OK and finishes; every other outcome shows a
 * retry toast and leaves the form filled.
 */
package com.cyririo.template.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class CommentHandbookActivity extends BaseActivity 
{
	private ImageView head_back_btn;
	private CustomFontTextView head_title;
	private SharedPreferences sp;
	private CustomFontEditText nickname;
	private CustomFontEditText message;
	private CustomFontButton action_dosend;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_commenthand_layout);
		
		head_title = (CustomFontTextView)findViewById(R.id.head_title);
		// Relies on HandbookInfoActivity.pets_name already holding the entry name; the same value
		// is later sent as the "name" parameter.
		head_title.setText(HandbookInfoActivity.pets_name);
		
		head_back_btn = (ImageView)this.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				CommentHandbookActivity.this.finish();
			}
		});
		
		nickname = (CustomFontEditText)findViewById(R.id.nickname);
		message = (CustomFontEditText)findViewById(R.id.message);
		
		// A missing key yields the "" default, in which case the nickname field keeps whatever the
		// layout gives it.
		sp = CommentHandbookActivity.this.getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE);
		String username = sp.getString("username", "");
		if(!username.equals(""))
		{
			nickname.setText(username);
		}
		
		progressDialog = new UProgressDialog(CommentHandbookActivity.this, "评论提交中,请稍候..");
		
		action_dosend = (CustomFontButton)findViewById(R.id.action_dosend);
		action_dosend.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// Trimmed before the check, so input of only spaces, such as "   ", counts as
				// empty and triggers the prompt.
				if(message.getText().toString().trim().equals(""))
				{
					Toast.makeText(CommentHandbookActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A fresh dialog replaces the one from onCreate on each send. The callbacks
					// dismiss through the field, so they close whichever dialog was shown last.
					progressDialog = new UProgressDialog(CommentHandbookActivity.this, "评论提交中,请稍候..");
					progressDialog.show();
					
					// 走评论接口
					AsyncHttpClient client = new AsyncHttpClient();
					
					RequestParams params = new RequestParams();
					params.put("gameid", HandbookInfoActivity.comment_game);
					params.put("name", HandbookInfoActivity.pets_name);
					params.put("content", message.getText().toString());
					
					// Blankness is tested on the trimmed text, but a non-blank nickname is sent
					// untrimmed, e.g. " Ann " goes out with its spaces.
					if(nickname.getText().toString().trim().equals(""))
					{
						params.put("username", "匿名");
					}
					else
					{
						params.put("username", nickname.getText().toString());
					}
					
					// Prints the four values joined with no separator, for console inspection
					// only.
					System.out.println(HandbookInfoActivity.comment_game + HandbookInfoActivity.pets_name + nickname.getText().toString() + message.getText().toString());
					
					client.post("http://api.portal.example/index.php?c=api_memo&a=comment", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int arg0, Header[] arg1,	byte[] arg2) 
						{
							if(arg0 == 200)
							{
								try
								{
									String response = new String(arg2, "UTF-8");
									// 去掉UTF-8 BOM
									if(response.startsWith("\uFEFF")){
										response = response.substring(1);
									}
									// The parsed object is only printed; the error code is read
									// separately from the raw string. A body that is not JSON
									// throws here and takes the catch path before any code is
									// read.
									JSONObject jb = JSONObject.parseObject(response);
									System.out.println(jb.toString());
									
									String erron = CommonJsonUtil.getErron(response);
									
									if(erron.equals("0"))
									{
										// 评论成功
										Toast.makeText(CommentHandbookActivity.this, "评论成功..", Toast.LENGTH_SHORT).show();
										
										// Tells a caller that started this screen for a result
										// that the comment was stored.
										CommentHandbookActivity.this.setResult(RESULT_OK);
										
										CommentHandbookActivity.this.finish();
									}
									else
									{
										Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
									Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
							}
							// Runs after both status branches and the catch, so the dialog closes
							// on every reply.
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) 
						{
							// Transport errors and failing statuses end here with the same retry
							// toast, leaving the inputs untouched.
							Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}
						
					});
				}
			}
		});
	}
	
	/**
	 * Page start and end are reported under this screen's name across resume and pause.
	 */
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("CommentHandbookActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentHandbookActivity");
		MobclickAgent.onPause(this);
	}
}
