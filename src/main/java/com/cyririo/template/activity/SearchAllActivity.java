/*
 * A keyword search screen for forum posts. A tap on the search button posts page 1 of the query
 * and rebuilds the list from the reply. It also stores the server's total page count. When the
 * last row comes into view, loadMoreData fetches the next page and appends it to the same list.
 * The page counter and the loadsuccess flag, shared by the scroll listener and the request
 * callbacks, keep at most one load-more request running. Tapping a row opens FornumActivity for
 * that result.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyririo.template.adapter.CommunityAdapter;
import com.cyririo.template.adapter.CommunityInfoAdapter;
import com.cyririo.template.listener.BaseOnItemClickListener;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SearchAllActivity extends BaseActivity {
	/**
	 * The list the adapter shows. A new search makes it the same object as searchList, and
	 * loadMoreData then appends each later page to it in place.
	 */
	private List<CommunityInfoBean> searchnewList;
	private ImageView head_back_btn;
	private CustomFontTextView head_title;

	private PullToRefreshListView all_list;
	private ListView main_list;
	private CommunityInfoAdapter mAdapter;
	private CommunityAdapter communityAdapter;
	private View footerview;

	private UProgressDialog progressDialog;

	private CustomFontEditText search_view;
	private ImageView ico_clear;
	private FrameLayout search_btn;
	private CustomFontTextView search_text;

	private LinearLayout list_layout;

	private List<HashMap<String, String>> communityList;
	/**
	 * The page parsed most recently. After a new search it is also the adapter's list, until
	 * loadMoreData points it at a newly parsed page.
	 */
	private List<CommunityInfoBean> searchList;

	/**
	 * The last page requested. loadMoreData raises it before sending and lowers it again when that
	 * page is not added.
	 */
	private int page = 1;
	private int totalpage;
	/**
	 * True while no load-more request is running. The scroll listener clears it and both
	 * loadMoreData callbacks set it back.
	 */
	private boolean loadsuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);

		head_title = (CustomFontTextView) findViewById(R.id.head_title);
		head_title.setText("搜索");

		head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_view = (CustomFontEditText) findViewById(R.id.search_view);
		ico_clear = (ImageView) findViewById(R.id.ico_clear);
		// The field starts empty, so the clear icon starts hidden. The text watcher then shows or
		// hides it.
		ico_clear.setVisibility(View.GONE);
		ico_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_view.setText("");
			}
		});
		search_view.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field through the icon also lands here and hides the icon again.
				if (!search_view.getText().toString().equals("")) {
					ico_clear.setVisibility(View.VISIBLE);
				} else {
					ico_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_btn = (FrameLayout) findViewById(R.id.search_btn);
		search_text = (CustomFontTextView) findViewById(R.id.search_text);
		search_text.setTypeface(Typeface.MONOSPACE);
		search_btn.setOnClickListener(new BaseViewOnClickListener() {
			@Override
			public void onClickOnce(View v) {
				// Empty input only shows a toast. No request is sent.
				if (search_view.getText().toString().equals("")) {
					Toast.makeText(SearchAllActivity.this, "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each search shows a new dialog. Every path in both callbacks dismisses it.
					progressDialog = new UProgressDialog(
							SearchAllActivity.this, "魔王正在努力搜索中..");
					progressDialog.show();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("token", HomeFragmentActivity.token);
					params.put("kw", search_view.getText().toString());
					params.put("gameid", "gf");
					// A new search always restarts at page 1, whatever was loaded before.
					params.put("page", "1");
					String url = "https://api.bbs.board.example/index.php?m=search&c=search&a=searchForum";
					httpClient.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println(statusCode);
							if (statusCode == 200) {
								try {
									String jsonstr = new String(
											responseBody, "UTF-8");
									// strip a leading byte order mark
									if(jsonstr.startsWith("\ufeff")){
										jsonstr = jsonstr.substring(1);
									}
									System.out.println(jsonstr);
									String erron = CommonJsonUtil.getErron(jsonstr);
									String msg = CommonJsonUtil.getMsg(jsonstr);
									// Only the value "0" from getErron counts as success. Any
									// other value shows the server's message and leaves the
									// current list unchanged.
									if(erron.equals("0")){
										JSONObject jb = JSONObject.parseObject(jsonstr);
										// If totalPage is missing or not a number, parseInt
										// throws. The catch below then shows the failure toast.
										totalpage = Integer.parseInt(jb.getString("totalPage"));
										// Resetting the page lets the scroll check compare against
										// the new total. For example, with totalPage 3, pages 2
										// and 3 load by scrolling, and then the footer goes.
										page = 1;
										searchList = JSONArray.parseArray(jb.getString("data"), CommunityInfoBean.class);
										searchnewList = searchList;
										// Removing the footer first and then adding it keeps
										// exactly one footer. This holds even when an earlier
										// search or the end of results already removed it.
										main_list.removeFooterView(footerview);
										main_list.addFooterView(footerview, null, false);
										mAdapter = new CommunityInfoAdapter(
												SearchAllActivity.this,
												searchnewList);
										main_list.setAdapter(mAdapter);
										list_layout.setVisibility(View.VISIBLE);
										all_list.setVisibility(View.VISIBLE);
									}else{
										Toast.makeText(SearchAllActivity.this,msg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(SearchAllActivity.this,
											"搜索失败，请重试", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(SearchAllActivity.this,
										"搜索失败，请重试", Toast.LENGTH_SHORT).show();
							}
							// Reached after each outcome of a received response, so the dialog
							// closes on success, on a server error and on a parse failure.
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(SearchAllActivity.this, "搜索失败，请重试",
									Toast.LENGTH_SHORT).show();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
				}
			}
		});

		list_layout = (LinearLayout) findViewById(R.id.list_layout);

		all_list = (PullToRefreshListView) findViewById(R.id.all_list);
		all_list.setMode(PullToRefreshBase.Mode.DISABLED);
		main_list = all_list.getRefreshableView();
		// The list stays hidden until the first successful search makes it visible.
		all_list.setVisibility(View.GONE);
		list_layout.setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerview = inflater.inflate(R.layout.load_more, null);
		// The footer is added before any adapter is set, which older platform versions require for
		// footers to work. It is not selectable, so a tap on it reaches no item handler.
		main_list.addFooterView(footerview, null, false);

		all_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// A new page is requested only while pages remain and no request is running. Once
				// the last page is reached, the footer is removed instead.
				if (page < totalpage) {
					if (loadsuccess == true) {
						// Clearing the flag before the request stops repeated last-item events
						// from sending the same page twice.
						loadsuccess = false;
						loadMoreData();
					}
				} else {
					main_list.removeFooterView(footerview);
				}
			}
		});

		main_list.setOnItemClickListener(new BaseOnItemClickListener() {
			@Override
			public void onItemClickOnce(AdapterView<?> parent, View view,
					int position, long id) {
					// position is offset by one for the pull-to-refresh header
					Intent intent = new Intent();
					intent.putExtra("title",
							searchnewList.get(position - 1).getForumname());
					intent.putExtra("tid", searchnewList.get(position - 1).getTid());
					intent.setClass(SearchAllActivity.this, FornumActivity.class);
					startActivity(intent);
				}

		});
	}

	/**
	 * Raises page before the request and puts it back on every path that adds nothing. The next
	 * last-item event then retries the same page. For example, page 1 becomes 2, and a non-zero
	 * value from getErron brings it back to 1.
	 */
	private void loadMoreData() {
		page++;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("kw", search_view.getText().toString());
		params.put("gameid", "gf");
		params.put("page", "" + page);
		String url = "https://api.bbs.board.example/index.php?m=search&c=search&a=searchForum";
		httpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println(statusCode);
				if (statusCode == 200) {
					try {
						String jsonstr = new String(responseBody, "UTF-8");
						// strip a leading byte order mark
						if(jsonstr.startsWith("\ufeff")){
							jsonstr = jsonstr.substring(1);
						}
						System.out.println(jsonstr);
						String erron = CommonJsonUtil.getErron(jsonstr);
						String msg = CommonJsonUtil.getMsg(jsonstr);
						if(erron.equals("0")){
							JSONObject jb = JSONObject.parseObject(jsonstr);
							searchList = JSONArray.parseArray(jb.getString("data"), CommunityInfoBean.class);
							// Appends to the list object the adapter was built with, so
							// notifyDataSetChanged shows the new rows without a new adapter.
							searchnewList.addAll(searchList);
							mAdapter.notifyDataSetChanged();
						}else{
							page--;
							Toast.makeText(SearchAllActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						page--;
					}
				} else {
					page--;
				}
				// Runs after both success and rollback. For example, once page 3 of 3 arrives, the
				// footer is removed and a toast reports that there is no more data.
				if(page >= totalpage){
					main_list.removeFooterView(footerview);
					Toast.makeText(SearchAllActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				}
				// Allows the next last-item event to request again.
				loadsuccess = true;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a failed request the page is rolled back but the end-of-results check is
				// skipped, so the footer stays and scrolling retries.
				page--;
				Toast.makeText(SearchAllActivity.this, "网络繁忙，请稍后再试哟~",
						Toast.LENGTH_SHORT).show();
				loadsuccess = true;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause for analytics.
		MobclickAgent.onPageStart("SearchAllActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchAllActivity");
		MobclickAgent.onPause(this);
	}
}
