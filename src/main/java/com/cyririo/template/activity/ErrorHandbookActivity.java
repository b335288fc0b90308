/*
 * Sends a correction note for the handbook entry whose URL and game id are held in static fields
 * of HandbookInfoActivity. onCreate shows that URL in a text view and prefills the nickname from
 * the saved username. It also creates one progress dialog for all sends. The send handler rejects
 * a blank message and posts game id, URL, nickname, the static uid from HomeFragmentActivity and
 * the message to a feedback endpoint. The server's message is shown for every parsed reply; the
 * screen closes only when the error code is "0".
 */
package com.cyririo.template.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class ErrorHandbookActivity extends BaseActivity {
	private ImageView head_back_btn;
	private CustomFontTextView head_title;
	private SharedPreferences sp;
	private CustomFontEditText nickname;
	private CustomFontTextView urlname;
	private CustomFontEditText message;
	private CustomFontButton action_dosend;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_errorhand_layout);

		nickname = (CustomFontEditText)findViewById(R.id.nickname);
		urlname = (CustomFontTextView)findViewById(R.id.urlname);
		
		// The URL is read once here, and the request later takes it back from this view, so the
		// posted url always matches what is displayed.
		urlname.setText(HandbookInfoActivity.pets_url);
		
		message = (CustomFontEditText)findViewById(R.id.message);

		head_title = (CustomFontTextView)findViewById(R.id.head_title);
		head_title.setText("纠错");

		head_back_btn = (ImageView)this.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ErrorHandbookActivity.this.finish();
			}
		});

		// Uses the same preferences file and key as the comment form; with no saved name the ""
		// default leaves the field unfilled.
		sp = ErrorHandbookActivity.this.getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE);
		String username = sp.getString("username", "");
		if(!username.equals(""))
		{
			nickname.setText(username);
		}
		
		progressDialog = new UProgressDialog(ErrorHandbookActivity.this, "纠错提交中,请稍候..");
		
		action_dosend = (CustomFontButton)findViewById(R.id.action_dosend);
		action_dosend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimmed before the check, so a message of only whitespace is refused with a
				// prompt and nothing is sent.
				if(message.getText().toString().trim().equals(""))
				{
					Toast.makeText(ErrorHandbookActivity.this, "请输入纠错信息", Toast.LENGTH_SHORT).show();
				}
				else
				{
					progressDialog.show();
					// 走纠错接口
					AsyncHttpClient client = new AsyncHttpClient();
					
					RequestParams params = new RequestParams();
					params.put("gameid", HandbookInfoActivity.comment_game);
					params.put("url", urlname.getText().toString());
					// Sent as typed and possibly empty; unlike the comment form there is no
					// anonymous fallback.
					params.put("username", nickname.getText().toString());
					// Taken from the static field at click time, so it carries whatever value that
					// field holds then.
					params.put("uid", HomeFragmentActivity.uid);
					params.put("message", message.getText().toString());
					
					client.post("http://api.portal.example/index.php?c=api_feedback&a=post", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) 
						{
							System.out.println(arg0);
							if(arg0 == 200)
							{
								try
								{
									// Decoded as UTF-8, with a leading byte-order mark removed so
									// the JSON helpers see the object first.
									String response = new String(arg2, "UTF-8");
									// 去掉UTF-8 BOM
									if(response.startsWith("\uFEFF")){
										response = response.substring(1);
									}
									
									String erron = CommonJsonUtil.getErron(response);
									String msg = CommonJsonUtil.getMsg(response);
									
									// Shown before the code is checked, so both success and
									// server-side errors surface the server's own text.
									Toast.makeText(ErrorHandbookActivity.this, msg, Toast.LENGTH_SHORT).show();
									
									// Only "0" closes the form; any other code keeps the message
									// and nickname for editing.
									if(erron.equals("0"))
									{
										ErrorHandbookActivity.this.finish();
									}
								}
								catch(Exception e)
								{
									// Parsing or decoding failures, or a null code, end here with
									// a generic retry toast.
									Toast.makeText(ErrorHandbookActivity.this, "提交失败，请重试..", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(ErrorHandbookActivity.this, "提交失败，请重试..", Toast.LENGTH_SHORT).show();
							}
							
							// Placed after both status branches, so any parsed or unparsed reply
							// closes the dialog.
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) 
						{
							// Network errors and failing statuses keep the typed note and show the
							// same retry toast.
							Toast.makeText(ErrorHandbookActivity.this, "提交失败，请重试..", Toast.LENGTH_SHORT).show();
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
}
