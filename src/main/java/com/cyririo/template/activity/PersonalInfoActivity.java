/*
 * Shows a forum user's profile. The uid, avatar URL and username come from the launching Intent,
 * and the avatar and name are shown at once. A POST carrying the uid and the static token from
 * HomeFragmentActivity fetches the remaining stats. On a 200 response the parsed values are first
 * stored in String fields, and then all ten text views are set together, so a non-zero erron or a
 * parse error leaves the unparsed ones at their "" defaults. Tapping the avatar opens
 * ImagePagerActivity on a one-image list, and page start and end are reported to the analytics
 * agent on resume and pause.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class PersonalInfoActivity extends BaseActivity{
	private UProgressDialog progressDialog;
	private CustomFontTextView head_title;
	private ImageView head_back_btn;
	private CustomFontTextView user_subject;
	private CustomFontTextView user_group;
	private CustomFontTextView reg_time;
	private CustomFontTextView online_time;
	private CustomFontTextView last_visit;
	private CustomFontTextView last_post;
	private CustomFontTextView inter;
	private CustomFontTextView mana;
	private CustomFontTextView money;
	private CustomFontTextView contribution;
	private CircleImageView avatar;
	private CustomFontTextView username;
	/**
	 * Each parsed value starts as "" because the views are filled from these fields even when the
	 * request reports an error, so a value never parsed shows blank rather than null.
	 */
	private String user_subjectStr = "";
	private String user_groupStr = "";
	private String reg_timeStr = "";
	private String online_timeStr = "";
	private String last_visitStr = "";
	private String last_postStr = "";
	private String interStr = "";
	private String manaStr = "";
	private String moneyStr = "";
	private String contributionStr = "";
	/**
	 * uid, avtUrl and usernameStr are overwritten in onCreate by getStringExtra, which returns
	 * null when the caller did not put that extra.
	 */
	private String uid = "";
	private String avtUrl = "";
	private String usernameStr = "";
	/**
	 * Shared by the response callback: response holds the decoded body with any BOM removed, and
	 * erron and msg hold the status code and message read from it.
	 */
	private String response;
	private String erron;
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		avtUrl = intent.getStringExtra("avtUrl");
		usernameStr = intent.getStringExtra("username");
		// The dialog is shown before the layout is set and closes only in onSuccess or onFailure,
		// so it stays up for the whole request.
		progressDialog = new UProgressDialog(this, "正在努力加载中..");
		progressDialog.show();
		setContentView(R.layout.activity_personal_info_layout);
		head_title = (CustomFontTextView)findViewById(R.id.head_title);
		head_title.setText("个人信息");
		head_back_btn = (ImageView)findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		avatar = (CircleImageView)findViewById(R.id.avatar);
		username = (CustomFontTextView)findViewById(R.id.username);
		// Avatar and name come straight from the Intent, not from the server reply, so they appear
		// before the request finishes.
		UILUtils.displayavaImage(avtUrl, avatar);
		username.setText(usernameStr);
		avatar.setOnClickListener(new BaseViewOnClickListener() {
			
			@Override
			public void onClickOnce(View arg0) {
				ArrayList<String> urls = new ArrayList<String>();
				// Appending "" turns a null avtUrl into the text "null" instead of adding a null
				// element to the list.
				urls.add(avtUrl+"");
				// Index 0 because the list holds only this one URL.
				imageBrower(0, urls);
			}
		});
		user_subject = (CustomFontTextView)findViewById(R.id.user_subject);
		user_group = (CustomFontTextView)findViewById(R.id.user_group);
		reg_time = (CustomFontTextView)findViewById(R.id.reg_time);
		online_time = (CustomFontTextView)findViewById(R.id.online_time);
		last_visit = (CustomFontTextView)findViewById(R.id.last_visit);
		last_post = (CustomFontTextView)findViewById(R.id.last_post);
		inter = (CustomFontTextView)findViewById(R.id.inter);
		mana = (CustomFontTextView)findViewById(R.id.mana);
		money = (CustomFontTextView)findViewById(R.id.money);
		contribution = (CustomFontTextView)findViewById(R.id.contribution);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		// The token is read from the static field at call time, so whatever value
		// HomeFragmentActivity holds right now is sent.
		map.put("token", HomeFragmentActivity.token);
		RequestParams params = new RequestParams(map);
		String url = "https://api.forum.example/index.php?m=user&c=userInfo&a=userInfo";
		httpClient.post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						System.out.println("personal-->"+arg0);
						// Only status 200 is parsed; any other status passed to onSuccess just
						// shows the load-failure toast.
						if (arg0 == 200) {
							try {
								response = new String(arg2, "UTF-8");
								// strip a leading UTF-8 BOM
								if (response.startsWith("\uFEFF")) {
									response = response.substring(1);
								}
								// msg and erron are read through CommonJsonUtil, and the same body
								// is parsed again here to reach the "data" object; erron "0" is
								// the only case that reads data.
								msg = CommonJsonUtil.getMsg(response);
								erron = CommonJsonUtil.getErron(response);
								JSONObject jb = JSONObject.parseObject(response);
								if (erron.equals("0")) {
									JSONObject data = jb.getJSONObject("data");
									user_subjectStr = data.getString("posts");
									user_groupStr = data.getString("grouptitle");
									reg_timeStr = data.getString("regdate");
									online_timeStr = data.getString("oltime");
									last_visitStr = data.getString("lastvisit");
									last_postStr = data.getString("lastpost");
									interStr = data.getString("credits");
									// extcredits is an array of objects with title and value; each
									// title is matched exactly against three labels, unmatched
									// titles are ignored, and a repeated title keeps its last
									// value. For example, an entry whose title equals the first
									// label and whose value is "12" sets manaStr to "12".
									JSONArray extcredits = data.getJSONArray("extcredits");
									for(int i = 0;i<extcredits.size();i++){
										String title = extcredits.getJSONObject(i).getString("title");
										String value = extcredits.getJSONObject(i).getString("value");
										if(title.equals("威望")){
											manaStr = value;
										}else if(title.equals("金钱")){
											moneyStr = value;
										}else if(title.equals("贡献")){
											contributionStr = value;
										}
									}
								}else{
									Toast.makeText(PersonalInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
							}
							// These calls sit after the try/catch, so the views are refreshed even
							// after an error toast, showing whatever was parsed before the
							// failure.
							user_subject.setText(user_subjectStr);
							user_group.setText(user_groupStr);
							reg_time.setText(reg_timeStr);
							online_time.setText(online_timeStr);
							last_visit.setText(last_visitStr);
							last_post.setText(last_postStr);
							inter.setText(interStr);
							mana.setText(manaStr);
							money.setText(moneyStr);
							contribution.setText(contributionStr);
						}else{
							Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}
						// Both callbacks end by closing the dialog; the isShowing check avoids
						// dismissing it twice.
						if(progressDialog.isShowing())
							progressDialog.dismiss();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						if(progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
	}
	/**
	 * Opens the image pager at the given position; the extra keys image_urls and image_index are
	 * what ImagePagerActivity must read, and 0 means no exit animation for this screen.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(PersonalInfoActivity.this,
                ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
    }
	@Override
    public void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause for the visit to be
		// paired.
		MobclickAgent.onPageStart("PersonalInfoActivity"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("PersonalInfoActivity"); 
		MobclickAgent.onPause(this);
	}
}
