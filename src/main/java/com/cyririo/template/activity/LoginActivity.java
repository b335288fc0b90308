/*
 * Login screen that first checks that both fields are filled, then posts the credentials as form
 * parameters. When the response's error code is "0", it copies the token and user fields into
 * HomeFragmentActivity's static session fields, saves the pair in the APP_CYRIRIO preferences,
 * returns RESULT_OK and closes. Any other outcome shows a toast and leaves the screen open. A
 * progress dialog is shown before the request and dismissed in both the success and failure
 * callbacks. The register link opens RegisterActivity without closing this screen.
 */
package com.cyririo.template.activity;

import android.content.Intent;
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 登录，与自动登录同一个接口；成功后写入登录状态和配置文件，返回RESULT_OK
 */
public class LoginActivity extends BaseActivity {
	private CustomFontTextView head_title;
	private ImageView head_back_btn;
	private CustomFontEditText username;
	private CustomFontEditText password;
	private CustomFontButton action_dologin;
	private CustomFontTextView action_register;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		head_title = (CustomFontTextView) findViewById(R.id.head_title);
		head_title.setText("帐号登录");
		head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		username = (CustomFontEditText) findViewById(R.id.username);
		password = (CustomFontEditText) findViewById(R.id.password);
		action_register = (CustomFontTextView) findViewById(R.id.action_register);
		action_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		action_dologin = (CustomFontButton) findViewById(R.id.action_dologin);
		action_dologin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, so with both fields blank only the username prompt
				// shows. Input made only of spaces is not empty and passes.
				if (username.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (password.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					// A new dialog is made for each attempt and kept in the field so the async
					// callbacks can dismiss it.
					progressDialog = new UProgressDialog(LoginActivity.this, "正在登录..");
					progressDialog.show();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username.getText().toString());
					map.put("password", password.getText().toString());
					RequestParams params = new RequestParams(map);
					// When saving, the callbacks read the text fields again, so the stored values
					// are what the fields hold when the response arrives.
					httpClient.post("https://api.forum-host.example/login.php", params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							System.out.println("login-->" + statusCode);
							// Only HTTP 200 is parsed; any other code delivered to onSuccess gets
							// the busy toast.
							if (statusCode == 200) {
								try {
									String response = CommonUtils.getResponse(responseBody);
									String erron = CommonJsonUtil.getErron(response);
									// For any other code, the server's message is shown; the + ""
									// turns it into a String for the toast.
									if (erron.equals("0")) {
										// 与autoLogin读取方式一致
										JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
										HomeFragmentActivity.token = CommonJsonUtil.getToken(response);
										HomeFragmentActivity.uid = data.getString("uid");
										HomeFragmentActivity.avtUrl = data.getString("avtUrl");
										HomeFragmentActivity.username = data.getString("username");
										// Set after all session fields are filled, so code that
										// checks hasLogin finds the token, uid, avatar and name
										// already in place.
										HomeFragmentActivity.hasLogin = true;
										// 保存帐号密码，下次启动自动登录
										SharedPreferences.Editor editor = getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE).edit();
										editor.putString("username", username.getText().toString());
										editor.putString("password", password.getText().toString());
										// commit writes synchronously, so the saved pair is on
										// disk before the screen closes.
										editor.commit();
										Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
										// Callers that started this screen for a result see
										// RESULT_OK only on this path; leaving by the back button
										// keeps the default canceled result.
										setResult(RESULT_OK);
										finish();
									} else {
										Toast.makeText(LoginActivity.this, CommonJsonUtil.getMsg(response) + "", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// Any exception thrown while parsing or reading the response
									// fields ends here, shows a retry toast and keeps the screen
									// open.
									e.printStackTrace();
									Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							}
							// The dialog is dismissed on every onSuccess path, including after
							// finish() and after a caught exception.
							if (progressDialog.isShowing())
								progressDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Network errors and error statuses reported as failures share the
							// busy toast and also close the dialog.
							Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							if (progressDialog.isShowing())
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
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
