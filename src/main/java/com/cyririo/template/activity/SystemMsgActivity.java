/*
 * Loads one page of system messages from the server and shows them in a list, with a detail screen
 * opened on tap. onCreate hides every panel and calls loadData, which shows the loading bar and
 * posts the request. The response handler then switches to one of three states: the list, the
 * no-data icon, or the no-network icon. Tapping either icon runs loadData again as a retry. mList
 * is rebuilt on each successful response, and the item click listener reads from it, so the list
 * and the adapter always come from the same load.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.SystemMsgAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SystemMsgActivity extends BaseActivity {
	private CustomFontTextView head_title;
	private ImageView head_back_btn;

	/**
	 * load_layout holds the loading bar and both status icons; it is visible in every state except
	 * the one where the list is shown.
	 */
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico;
	private ImageView nonetico;

	/**
	 * One map per message, keyed id, author, authorid, authoravatar, message and dateline; it is
	 * replaced, not appended to, on each successful load.
	 */
	private List<HashMap<String, String>> mList;
	private String msg;
	private String erron, response;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private SystemMsgAdapter mAdapter;
	/**
	 * Time in milliseconds of the last item tap, used to drop repeated taps; it starts at 0, so
	 * the first tap always passes.
	 */
	private long last_time;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared HomeFragmentActivity.pmInt value as soon as this screen opens.
		HomeFragmentActivity.pmInt = 0;
		setContentView(R.layout.activity_systemmsg_layout);
		head_title = (CustomFontTextView) findViewById(R.id.head_title);
		head_title.setText("系统消息");
		head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		nodataico = (ImageView) findViewById(R.id.nodataico);
		nonetico = (ImageView) findViewById(R.id.nonetico);

		// Everything starts hidden and pull-to-refresh is disabled; reloading is done only through
		// the status icons.
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		loadData();
		// Both icons retry the same request, so either error state can be left by tapping.
		nodataico.setOnClickListener(new SystemMsgOnclickListener());
		nonetico.setOnClickListener(new SystemMsgOnclickListener());

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// A tap within 500 ms of the previous one is ignored but still moves last_time
				// forward. For example, with taps at 1000, 1300 and 1700 ms, only the first opens
				// the detail screen, since the gaps are 300 and 400 ms.
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					// List positions are offset by one from mList: position 1 reads mList.get(0).
					// The four extras are the ones SystemMsgInfoActivity reads.
					intent.putExtra("authoravatar",
							mList.get(position - 1).get("authoravatar"));
					intent.putExtra("author", mList.get(position - 1).get(
							"author"));
					intent.putExtra("message", mList.get(position - 1).get(
							"message"));
					intent.putExtra("dateline", mList.get(position - 1).get(
							"dateline"));
					intent.setClass(SystemMsgActivity.this,
							SystemMsgInfoActivity.class);
					SystemMsgActivity.this.startActivity(intent);
				}
			}
		});

	}


	/**
	 * Resets the view to the loading state, then posts page 1 with the announcepm filter and the
	 * shared token; the visible state is decided only in the callbacks.
	 */
	private void loadData() {
		System.out.println("loadData");
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		AsyncHttpClient httpClient = new AsyncHttpClient();

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", HomeFragmentActivity.token);
		map.put("page", "1");
		map.put("filter", "announcepm");
		map.put("gameid", "gf");
		RequestParams params = new RequestParams(map);
		httpClient.post("https://api.board.example/index.php?m=user&c=userMsg&a=pm", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("collectcommunity-->" + statusCode);
						if (statusCode == 200) {
							mList = new ArrayList<HashMap<String, String>>();
							try {
								// A leading byte order mark is removed so the JSON parser sees '{'
								// as the first character.
								response = new String(responseBody, "UTF-8");
								if(response.startsWith("\ufeff"))
								{
									response = response.substring(1);
								}
								System.out.println("response-->" + response);
								erron = CommonJsonUtil.getErron(response);
								msg = CommonJsonUtil.getMsg(response);
								// "data" is read before erron is checked, but it is only iterated
								// when erron is "0".
								JSONArray pmList = JSONObject.parseObject(
										response).getJSONArray("data");
								if (erron.equals("0")) {
									HashMap<String, String> dataMap = new HashMap<String, String>();
									for (int i = 0; i < pmList.size(); i++) {

										dataMap = new HashMap<String, String>();
										JSONObject pm = pmList
												.getJSONObject(i);
										dataMap.put("id",
												pm.getString("id"));
										// The author name and the body are split out of the
										// "message" field at the first "&nbsp; " marker. If there
										// is no marker, message[1] throws, and the catch below
										// shows the no-data icon.
										String[] message=pm.getString("message").split("&nbsp; ");
										dataMap.put("author",message[0]);
										dataMap.put("authorid",
												pm.getString("authorid"));
										dataMap.put(
												"authoravatar",
												pm.getString("authoravatar"));
										dataMap.put("message",message[1]);
										dataMap.put(
												"dateline",
												pm.getString("dateline"));
										mList.add(dataMap);
									}
									// An empty "data" array counts as no data, not as an error:
									// the no-data icon is shown and a tap on it reloads.
									if (mList != null && mList.size() != 0) {
										load_layout.setVisibility(View.GONE);
										loadingbar.setVisibility(View.GONE);
										nodataico.setVisibility(View.GONE);
										nonetico.setVisibility(View.GONE);

										mPullRefreshListView
												.setVisibility(View.VISIBLE);
										actualListView
												.setVisibility(View.VISIBLE);

										mAdapter = new SystemMsgAdapter(
												SystemMsgActivity.this, mList);
										actualListView.setAdapter(mAdapter);

									} else {
										load_layout.setVisibility(View.VISIBLE);
										loadingbar.setVisibility(View.GONE);
										nodataico.setVisibility(View.VISIBLE);

										mPullRefreshListView
												.setVisibility(View.GONE);
										actualListView.setVisibility(View.GONE);
										nonetico.setVisibility(View.GONE);
									}

								} else {
									// The server's msg text is shown, and the screen falls back to
									// the no-data state.
									Toast.makeText(SystemMsgActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									load_layout.setVisibility(View.VISIBLE);
									nonetico.setVisibility(View.GONE);
									nodataico.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);

									mPullRefreshListView
											.setVisibility(View.GONE);
									actualListView.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// Any parse or decoding error ends in the same no-data state.
								// mList may be partly filled, but the list stays hidden.
								load_layout.setVisibility(View.VISIBLE);
								nonetico.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);

								mPullRefreshListView.setVisibility(View.GONE);
								actualListView.setVisibility(View.GONE);
								e.printStackTrace();
							}

						} else {
							// A success callback with a status other than 200 is also treated as
							// no data, not as a network failure.
							load_layout.setVisibility(View.VISIBLE);
							nodataico.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							nonetico.setVisibility(View.GONE);

							mPullRefreshListView.setVisibility(View.GONE);
							actualListView.setVisibility(View.GONE);

						}
					}

					@Override
					public void onFailure(int statuscode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only a request failure shows the no-network icon.
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.VISIBLE);
						nodataico.setVisibility(View.GONE);
						loadingbar.setVisibility(View.GONE);

						mPullRefreshListView.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Shared by both status icons; each tap starts a new request.
	 */
	private class SystemMsgOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadData();

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("SystemMsgActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemMsgActivity");
		MobclickAgent.onPause(this);
	}
}
