/*
 * Registers a forum account. The form is checked on the device, then email, username and password
 * are POSTed to the register endpoint, with the password sent twice, as password and password2.
 * The server's message is shown whatever the outcome, and erron "0" closes the screen. A progress
 * dialog made for each submit is closed by whichever response callback runs, and page tracking is
 * reported on resume and pause.
 */
package com.cyririo.template.activity;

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
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity{
	private CustomFontTextView head_title;
	private ImageView head_back_btn;
	/**
	 * Both params and httpClient are replaced by new instances on every submit that passes the
	 * checks.
	 */
	private RequestParams params;
	private AsyncHttpClient httpClient;
	private CustomFontButton action_doreg;
	private CustomFontEditText username;
	private CustomFontEditText email;
	private CustomFontEditText password;
	private UProgressDialog progressDialog;
	private String response;
	private String erron;
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		head_title = (CustomFontTextView)findViewById(R.id.head_title);
		head_title.setText("帐号注册");
		head_back_btn = (ImageView)findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		action_doreg = (CustomFontButton)findViewById(R.id.action_doreg);
		username = (CustomFontEditText)findViewById(R.id.username);
		email = (CustomFontEditText)findViewById(R.id.email);
		password = (CustomFontEditText)findViewById(R.id.password);
		action_doreg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks run in order and only the first failure is shown. Text is not
				// trimmed, so spaces count as input. A 5-character password such as "abc12" is
				// rejected, while "abc123" passes.
				if(username.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				}else if(email.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, "请输入Email邮箱", Toast.LENGTH_SHORT).show();
				}else if(password.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else if(password.getText().toString().length()<6){
					Toast.makeText(RegisterActivity.this, "密码长度不小于6位", Toast.LENGTH_SHORT).show();
				}else{
					// A new dialog is created per submit, so callbacks always close the one for
					// the latest request.
					progressDialog = new UProgressDialog(RegisterActivity.this, "正在注册..");
					progressDialog.show();
					httpClient = new AsyncHttpClient();
					Map<String, String> map = new HashMap<String, String>();
					map.put("email", email.getText().toString());
					map.put("username", username.getText().toString());
					map.put("password", password.getText().toString());
					// password2 is filled from the same field because the form has one password
					// input.
					map.put("password2", password.getText().toString());
					params = new RequestParams(map);
					httpClient.post("https://api.forum.example/register.php", params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							System.out.println("onSuccess-->" + arg0);
							if (arg0 == 200) {
								try {
									response = new String(arg2, "UTF-8");
									// strip a leading UTF-8 BOM
									if (response.startsWith("\uFEFF")) {
										response = response.substring(1);
									}
									System.out.println("response-->" + response);
									erron = CommonJsonUtil.getErron(response);
									msg = CommonJsonUtil.getMsg(response);
									// The server message is shown before erron is checked, so it
									// appears on both success and refusal; appending "" shows
									// "null" instead of failing if msg is null.
									Toast.makeText(RegisterActivity.this, msg+"", Toast.LENGTH_SHORT).show();
									if(erron.equals("0")){
										// Only erron "0" leaves the screen; any other code keeps
										// the form filled so the user can edit it and retry.
										finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
									// The dialog is closed here on a parse error, so the check
									// below then finds it no longer showing.
									if(progressDialog.isShowing())
										progressDialog.dismiss();
								}
							}else{
								Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							}
							if(progressDialog.isShowing())
								progressDialog.dismiss();
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							System.out.println("onFailure-->"+arg0);
							// Network errors and non-2xx replies get the same busy-network toast
							// as a bad response body.
							Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							if(progressDialog.isShowing())
								progressDialog.dismiss();
						}
					});
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity"); 
		MobclickAgent.onPause(this);
	}
}
