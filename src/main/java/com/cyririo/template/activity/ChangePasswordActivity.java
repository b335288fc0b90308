/*
 * Lets the logged-in user change the password. It posts the saved username, the old and new
 * passwords, an empty email field and the token to a user-info update endpoint. The username and
 * token come from static fields of HomeFragmentActivity. The button handler checks both inputs
 * before sending. On error code "0" the screen sets result 1 and finishes; any other code shows
 * the server's message and keeps the screen open. Both callbacks dismiss the one progress dialog,
 * and onResume and onPause report page start and end to the analytics agent.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChangePasswordActivity extends BaseActivity {
	private FrameLayout head_back_btn;
	private TextView head_title;
	private Button action_change;
	private EditText old_password;
	private EditText new_password;
	/**
	 * These three fields are overwritten by each reply inside onSuccess, and no other shown code
	 * reads them.
	 */
	private String response;
	private String msg;
	private String erron;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		progressDialog = new UProgressDialog(ChangePasswordActivity.this, "密码修改中..");
		
		setContentView(R.layout.activity_changepassword_layout);
		
		head_title = (TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("修改密码");
		
		head_back_btn = (FrameLayout)this.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		});
		
		old_password = (EditText)findViewById(R.id.old_password);
		old_password.setTypeface(Typeface.MONOSPACE);
		
		new_password = (EditText)findViewById(R.id.new_password);
		new_password.setTypeface(Typeface.MONOSPACE);
		
		action_change = (Button)findViewById(R.id.action_change);
		action_change.setTypeface(Typeface.MONOSPACE);
		action_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks compare with "" without trimming, so a password of spaces passes. Old
				// is checked first, so when both are empty only the old-password prompt appears.
				if(old_password.getText().toString().equals(""))
				{
					Toast.makeText(ChangePasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				}
				else if(new_password.getText().toString().equals(""))
				{
					Toast.makeText(ChangePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					progressDialog.show();
					// 走修改密码的接口
					AsyncHttpClient client = new AsyncHttpClient();
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", HomeFragmentActivity.username);
					map.put("oldpassword", old_password.getText().toString());
					map.put("newpassword", new_password.getText().toString());
					// The email field is sent empty on every request, next to the password fields.
					map.put("emailnew", "");
					map.put("token", HomeFragmentActivity.token);
					
					// Each map entry becomes one form field of the POST body.
					RequestParams params = new RequestParams(map);
					
					client.post("https://bbs-api.portal.example/index.php?m=user&c=userInfo&a=userInfoUpdate", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							System.out.println("changepassword-->"+arg0);
							
							if(arg0 == 200)
							{
								try
								{
									// The body is decoded as UTF-8 and a leading byte-order mark
									// is dropped before the JSON helpers read it.
									response = new String(arg2, "UTF-8");
									// 去掉UTF-8 BOM
									if(response.startsWith("\uFEFF")){
										response = response.substring(1);
									}
									msg = CommonJsonUtil.getMsg(response);
									erron = CommonJsonUtil.getErron(response);
									// A "0" code means success: a fixed message asks the user to
									// log in again, then the result is set and the screen closes.
									if(erron.equals("0"))
									{
										Toast.makeText(ChangePasswordActivity.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
										// Result code 1 is used rather than RESULT_OK (-1), so a
										// caller must compare against 1 to detect the change.
										ChangePasswordActivity.this.setResult(1);
										ChangePasswordActivity.this.finish();
									}
									else
									{
										Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								}
								catch(Exception e)
								{
									// Covers decoding and parsing failures, and a null error code;
									// the exception is not printed here.
									Toast.makeText(ChangePasswordActivity.this, "修改失败，请稍候重试", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(ChangePasswordActivity.this, "修改失败，请稍候重试", Toast.LENGTH_SHORT).show();
							}
							// Dismissal follows every status branch, so the dialog never outlives
							// a reply.
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Network errors and failing statuses land here and keep both password
							// fields filled for a retry.
							Toast.makeText(ChangePasswordActivity.this, "修改失败，请稍候重试", Toast.LENGTH_SHORT).show();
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
	 * Page start and end are reported under this screen's name in onResume and onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePasswordActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswordActivity");
		MobclickAgent.onPause(this);
	}
}
