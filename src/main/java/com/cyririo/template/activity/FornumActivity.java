/*
 * Shows one thread. It loads page 1 of its floors, reads the recommend counts from the first
 * entry, appends later pages on last-item events, and posts replies from the bottom box. Reply
 * details live in public static fields that sendReply reads and resetReply clears, so every
 * instance and any class that writes them share the same values. loadData builds a fresh mList and
 * a new FornumAdapter each time, while loadMoreData appends to that list. A successful reply
 * clears the reply state and reloads the first page.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.cyririo.template.adapter.FornumAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.OperDialog;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 帖子详情：第0行是主题贴，其后是回复楼层，滑到底部加载下一页；底部回复框回复主题或楼层
 */
public class FornumActivity extends BaseActivity {
	// 回复类型 0回复主题 1回复楼层，及楼层回复的引用内容，由FornumAdapter设置
	public static int replytype = 0;
	public static String replyauthor = "";
	public static String replymessage = "";
	public static String replydate = "";
	public static String noticetoUid = "";
	// 顶/踩数，由FornumHeaderView读写
	public static String recommend_add = "0";
	/**
	 * Kept as strings and overwritten from the first floor on each successful first-page load.
	 */
	public static String recommend_sub = "0";

	// 每层楼的字段，缺少的补""，列表字段补空列表
	private static final String[] keys = { "tid", "pid", "title", "author", "authorid", "avatarUrl", "level",
			"floor", "dateline" };
	/**
	 * These keys are copied into each floor map as ArrayLists, while the keys above are copied as
	 * strings.
	 */
	private static final String[] listkeys = { "message", "attachments", "block" };

	private ImageView head_back_btn;
	private CustomFontTextView head_title;
	private FrameLayout head_action_btn;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private View footerview;
	private CustomFontEditText postmessage;
	private CustomFontButton action_dosend;
	private UProgressDialog progressDialog;

	private FornumAdapter mAdapter;
	/**
	 * Null until the first successful loadData, and loadMoreData cannot run before then because
	 * totalpage is still 0.
	 */
	private List<HashMap<String, Object>> mList;
	private String tid;

	private int page = 1;
	/**
	 * Defaults to 0, so page (1) < totalpage is false before the first response, and reaching the
	 * last item only removes the footer.
	 */
	private int totalpage;
	private String pagesize = "10";
	private boolean loadsuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread id from the intent is used by every request here and is passed to the accuse
		// screen.
		tid = getIntent().getStringExtra("tid");
		setContentView(R.layout.activity_fornum);

		head_title = (CustomFontTextView) findViewById(R.id.head_title);
		head_title.setText(getIntent().getStringExtra("title"));
		head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右上角菜单：举报该帖
		head_action_btn = (FrameLayout) findViewById(R.id.head_action_btn);
		head_action_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final OperDialog dialog = new OperDialog(FornumActivity.this, 1);
				dialog.setListener(new OperDialog.OperDialogListener() {

					@Override
					public void onClick(View view) {
						// Only btn_accuse is handled, and other ids leave the dialog open.
						switch (view.getId()) {
						case R.id.btn_accuse:
							Intent intent = new Intent();
							intent.putExtra("tid", tid);
							intent.setClass(FornumActivity.this, AccuseActivity.class);
							startActivity(intent);
							dialog.dismiss();
							break;
						}
					}

					@Override
					public void onDismiss() {
					}
				});
				dialog.show();
			}
		});

		postmessage = (CustomFontEditText) findViewById(R.id.postmessage);
		action_dosend = (CustomFontButton) findViewById(R.id.action_dosend);
		action_dosend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 与发帖相同的检查顺序：内容、表情、登录
				if (postmessage.getText().toString().trim().equals("")) {
					Toast.makeText(FornumActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else if (NewPostActivity.containsEmoji(postmessage.getText().toString())) {
					Toast.makeText(FornumActivity.this, "请不要输入表情", Toast.LENGTH_SHORT).show();
				} else if (!HomeFragmentActivity.hasLogin) {
					// Login is started without requesting a result, so send has to be pressed
					// again after logging in.
					Intent intent = new Intent();
					intent.setClass(FornumActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					sendReply();
				}
			}
		});
		// Clears static reply state that another thread page may have left behind. It must run
		// after postmessage has been found, because it sets that view's text and hint.
		resetReply();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		footerview = getLayoutInflater().inflate(R.layout.load_more, null);
		actualListView.addFooterView(footerview);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// totalpage is 0 until the first load succeeds, so early last-item events only
				// remove the footer.
				if (page < totalpage) {
					if (loadsuccess) {
						loadsuccess = false;
						loadMoreData();
					}
				} else {
					actualListView.removeFooterView(footerview);
				}
			}
		});

		// Created before any request, so the callbacks that call isShowing never see it null.
		progressDialog = new UProgressDialog(FornumActivity.this, "正在努力加载中..");
		progressDialog.show();
		loadData();
	}

	/**
	 * 加载第一页：主题贴和第一页回复
	 */
	private void loadData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		// The first page is always requested. page is set to 1 only after a successful response,
		// so a failed refresh keeps the current page count.
		params.put("page", "1");
		params.put("pagesize", pagesize);
		params.put("token", HomeFragmentActivity.token);
		httpClient.post("https://api.forum.example/index.php?m=forum&c=forumThread&a=viewThread", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println("fornum-->" + statusCode);
						if (statusCode == 200) {
							try {
								String response = CommonUtils.getResponse(responseBody);
								System.out.println("fornum-->" + response);
								String erron = CommonJsonUtil.getErron(response);
								if (erron.equals("0")) {
									JSONObject jb = JSONObject.parseObject(response);
									totalpage = Integer.parseInt(jb.getString("totalPage"));
									page = 1;
									JSONArray data = jb.getJSONArray("data");
									// data[0] is treated as the thread post. An empty data array
									// throws here, is caught, and shows the load-failed toast.
									recommend_add = data.getJSONObject(0).getString("recommend_add");
									recommend_sub = data.getJSONObject(0).getString("recommend_sub");
									// A new list and adapter replace the old ones, since the
									// adapter receives the list and the reply box in its
									// constructor.
									mList = getList(data);
									// 还有下一页时才显示加载更多
									actualListView.removeFooterView(footerview);
									// Example: with totalpage 2 the footer is added again, and
									// with 1 it stays removed.
									if (page < totalpage) {
										actualListView.addFooterView(footerview);
									}
									mAdapter = new FornumAdapter(FornumActivity.this, mList, postmessage);
									actualListView.setAdapter(mAdapter);
								} else {
									Toast.makeText(FornumActivity.this, CommonJsonUtil.getMsg(response) + "",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(FornumActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(FornumActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						}
						mPullRefreshListView.onRefreshComplete();
						// The progressDialog field is shared with sendReply, so this dismisses
						// whichever dialog was assigned last.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(FornumActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
	}

	/**
	 * 加载下一页回复，失败时还原page
	 */
	private void loadMoreData() {
		// Incremented before the parameters are built, so with page 1 this requests page 2.
		page++;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		params.put("page", "" + page);
		params.put("pagesize", pagesize);
		params.put("token", HomeFragmentActivity.token);
		httpClient.post("https://api.forum.example/index.php?m=forum&c=forumThread&a=viewThread", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							try {
								String response = CommonUtils.getResponse(responseBody);
								String erron = CommonJsonUtil.getErron(response);
								if (erron.equals("0")) {
									// The new floors are appended to the list the adapter already
									// holds, so a notify is enough.
									mList.addAll(getList(JSONObject.parseObject(response).getJSONArray("data")));
									mAdapter.notifyDataSetChanged();
								} else {
									page--;
								}
							} catch (Exception e) {
								page--;
								e.printStackTrace();
							}
						} else {
							page--;
							Toast.makeText(FornumActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						}
						// Example: after page 3 of 3 loads, the footer is removed and the end
						// toast shown. After a failure page has already been restored.
						if (page >= totalpage) {
							actualListView.removeFooterView(footerview);
							Toast.makeText(FornumActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
						loadsuccess = true;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						page--;
						Toast.makeText(FornumActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						loadsuccess = true;
					}
				});
	}

	/**
	 * 回复主题(replytype 0)或楼层(replytype 1，带引用)，成功后重新加载
	 */
	private void sendReply() {
		// Replaces the shared dialog field with a sending dialog, which the callbacks below
		// dismiss.
		progressDialog = new UProgressDialog(FornumActivity.this, "正在发送中..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		// Sent as typed, without trimming, even though the empty check used trimmed text.
		params.put("message", postmessage.getText().toString());
		params.put("token", HomeFragmentActivity.token);
		// After resetReply these fields are 0 and empty strings, which makes the post a reply to
		// the thread.
		params.put("replytype", "" + replytype);
		params.put("replyauthor", replyauthor);
		params.put("replymessage", replymessage);
		params.put("replydate", replydate);
		params.put("noticetoUid", noticetoUid);
		httpClient.post("https://api.forum.example/index.php?m=forum&c=forumThread&a=newReply", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println("newreply-->" + statusCode);
						if (statusCode == 200) {
							try {
								String response = CommonUtils.getResponse(responseBody);
								String erron = CommonJsonUtil.getErron(response);
								// The server's msg is shown whether erron reports success or
								// failure.
								Toast.makeText(FornumActivity.this, CommonJsonUtil.getMsg(response) + "",
										Toast.LENGTH_SHORT).show();
								if (erron.equals("0")) {
									// Clears the reply state before reloading, so the next reply
									// goes to the thread unless a floor is chosen again.
									resetReply();
									loadData();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(FornumActivity.this, "回复失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(FornumActivity.this, "回复失败，请重试", Toast.LENGTH_SHORT).show();
						}
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(FornumActivity.this, "回复失败，请重试", Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
	}

	/**
	 * 清空回复框和回复字段，回到回复主题
	 */
	private void resetReply() {
		replytype = 0;
		replyauthor = "";
		replymessage = "";
		replydate = "";
		noticetoUid = "";
		postmessage.setText("");
		postmessage.setHint(R.string.fornum_reply_hint);
	}

	/**
	 * 把接口的楼层数组转成适配器读取的列表，嵌套数组转为ArrayList
	 */
	private List<HashMap<String, Object>> getList(JSONArray data) {
		// Example: a floor with no title gets "" for it, and one with no attachments array gets an
		// empty ArrayList, so the adapter never reads a missing key.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < data.size(); i++) {
			JSONObject floor = data.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (String key : keys) {
				map.put(key, floor.getString(key) == null ? "" : floor.getString(key));
			}
			for (String key : listkeys) {
				JSONArray array = floor.getJSONArray(key);
				// Each JSONArray is copied into a new ArrayList rather than stored as a JSONArray.
				map.put(key, array == null ? new ArrayList<Object>() : new ArrayList<Object>(array));
			}
			list.add(map);
		}
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause for Umeng page timing.
		MobclickAgent.onPageStart("FornumActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FornumActivity");
		MobclickAgent.onPause(this);
	}
}
