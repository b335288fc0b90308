/*
 * Shows one forum board as a pull-to-refresh list: a header row with the board's icon, counters,
 * follow button, up to three pinned threads and four menu tabs, with pages of threads below it.
 * getHeaderData sets fid and the menu data from a cached or fetched header, then starts
 * getIsCollect, getTopData and getMenu1Data, which all use that fid. Each tab keeps its own list,
 * page counter, total-page count and in-flight flag, while newList and mAdapter hold whatever tab
 * menu_select names. Loads that have a cache file in localFile show it first and then refetch from
 * the network and overwrite it.
 */
package com.cyririo.template.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.NewPostActivity;
import com.cyririo.template.adapter.NewCommunityInfoAdapter;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityHeaderBean;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.OperDialog;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 资讯信息页面
 */
public class CommunityInfoFragment extends Fragment {
	/**
	 * Wrapper that draws the pull indicator. Its refresh callback and last-item callback drive
	 * reloading and paging. The load callbacks call onRefreshComplete on it to end the spinner.
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inner ListView from getRefreshableView. The header, the footer, every adapter and both item
	 * listeners are attached to this view, not to the wrapper.
	 */
	private ListView actualListView;

	// 自定义加载提示框
	private UProgressDialog progressDialog;
	// 标题
	private CustomFontTextView head_title;
	/**
	 * Hidden in onCreateView with GONE, so it takes no space in the title bar, unlike the back
	 * button, which is only made INVISIBLE.
	 */
	private ImageView head_ico_action;
	// 左上角按钮
	private FrameLayout head_back_btn;
	// 右上角
	private CustomFontTextView head_text_action;
	/**
	 * Clickable area behind the text action. Its click starts the post editor under request code
	 * 1.
	 */
	private FrameLayout head_action_btn;

	/**
	 * Views inside the community_header_item row. The header loads fill the name and counters, and
	 * getTopData fills the three pinned titles.
	 */
	private CustomFontTextView forum_name, tv_attention_count, tv_thread_count,
			tv_today_count, top1_title, top2_title, top3_title;
	/**
	 * Filled through UILUtils.displayImage with the icon URL from the header bean, both from the
	 * cache and from the network header load.
	 */
	private ImageView forum_icon;
	/**
	 * The four tab buttons. menu_select values 0 to 3 map to new, good, office and nearby in that
	 * order. Each tab switch gives the chosen button its selected background and resets the other
	 * three.
	 */
	private Button btn_menu_new, btn_menu_good, btn_menu_office, btn_menu_nearby;
	/**
	 * top1 to top3 show entries 0, 1 and 2 of headerList. top_layout wraps them and is hidden when
	 * the pinned list is empty.
	 */
	private LinearLayout top1, top2, top3, top_layout = null;
	/**
	 * Follow button. Its look and text are set by getIsCollect and by the follow and unfollow
	 * callbacks, and hasfavorite decides which request a tap sends.
	 */
	private Button btn_attention;
	// 底部加载更多
	private View footerview;

	/**
	 * True when the current fid was found among the user's followed boards, or after a successful
	 * follow. A tap sends a follow request when this is false and an unfollow request with favid
	 * when it is true.
	 */
	private boolean hasfavorite = false;
	/**
	 * First-page loads replace this with a new adapter and call setAdapter. Tab switches to a
	 * stored list and load-more reuse the existing instance through setData and
	 * notifyDataSetChanged.
	 */
	private NewCommunityInfoAdapter mAdapter;

	/**
	 * Menu entries from the header data. When the good, office or nearby tab is first opened,
	 * entry 1, 2 or 3 supplies its typeid through getLink.
	 */
	private List<CommunityMenuBean> menudataList;
	/**
	 * Parsed header. A null parse result is replaced with a blank bean before its getters are
	 * read.
	 */
	private CommunityHeaderBean communityHeaderBean;
	// 解析出来的数据，不同菜单解析出不同数据，newList承载listview数据
	private List<CommunityInfoBean> mList, headerList, newList;
	/**
	 * One list per tab, null until that tab's first page loads. The menu listener fetches when the
	 * list is null and reuses it otherwise, and load-more appends to the matching list.
	 */
	private List<CommunityInfoBean> communityInfoBeans1, communityInfoBeans2,
			communityInfoBeans3, communityInfoBeans4;
	/**
	 * Total page counts read from the top-level totalPage field of each first-page response. They
	 * start at 0, so before the first response no tab counts as having more pages.
	 */
	private int totalpagemenu1, totalpagemenu2, totalpagemenu3, totalpagemenu4;

	/**
	 * Cache directory on external storage. Each cache file name is a fixed prefix plus gameid; for
	 * example community_header_data_ plus gf gives community_header_data_gf.
	 */
	private String localFile = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/MoeGr_GF/temp_data/";
	// 分类
	private String type = "";
	// 版块id
	private String fid = "";
	// icon
	private String imgurl = "";
	// 标题
	private String title = "";
	// 今日新帖
	private String todayposts = "";
	// 帖子总数
	private String threads = "";
	// 昨日新帖
	private String yesterdayposts = "";
	// 关注记录的id
	private String favid = "";
	/**
	 * Appended to the header request path and to all four cache file names, so it selects both the
	 * fetched board and the files read back.
	 */
	private String gameid = "gf";

	/**
	 * Current tab, 0 to 3. The refresh and last-item listeners read it to choose which tab's
	 * reload or load-more runs, and loadMoreData1 to 4 check it before pointing newList at their
	 * list.
	 */
	private int menu_select = 0;
	/**
	 * Values sent as the typeid request parameter. The newest tab sends an empty typeid, not
	 * typeid1.
	 */
	private String typeid1 = "", typeid2 = "", typeid3 = "", typeid4 = "";
	/**
	 * Per-tab paging: pagemenuN is the last page requested, counting from 1, and pagesizemenuN is
	 * sent as a string. getMenu2Data to getMenu4Data reset both, and refreshData resets pagemenu1.
	 */
	private int pagemenu1 = 1;
	private String pagesizemenu1 = "10";
	/**
	 * Cleared before loadMoreData1 starts and set again in both of its callbacks. While a page is
	 * in flight, repeated last-item events start no second request; the other three flags work the
	 * same way for their tabs.
	 */
	private boolean load1success=true;
	private int pagemenu2 = 1;
	private String pagesizemenu2 = "10";
	private boolean load2success=true;
	private int pagemenu3 = 1;
	private String pagesizemenu3 = "10";
	private boolean load3success=true;
	private int pagemenu4 = 1;
	private String pagesizemenu4 = "10";
	private boolean load4success=true;

	/**
	 * Inflates the layout, creates the loading dialog and sets up the title bar with the back
	 * button invisible, the icon action gone and the post text action shown. onActivityCreated
	 * later attaches listeners to these fields, so they must be bound here first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.communityinfo_layout, container,
				false);

		// Shown only by the menu listener before the first good, office or nearby load. The
		// callbacks of getMenu2Data to getMenu4Data dismiss it when it is showing.
		progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		head_title = (CustomFontTextView) view.findViewById(R.id.head_title);
		head_title.setText(getResources().getString(R.string.community_title));
		head_back_btn = (FrameLayout) view.findViewById(R.id.back_frame);
		head_back_btn.setVisibility(View.INVISIBLE);
		head_ico_action = (ImageView) view.findViewById(R.id.head_ico_action);
		head_ico_action.setVisibility(View.GONE);
		head_text_action = (CustomFontTextView) view
				.findViewById(R.id.head_text_action);
		head_text_action.setVisibility(View.VISIBLE);
		head_text_action.setText("发帖");
		head_action_btn = (FrameLayout) view.findViewById(R.id.head_action_btn);

		return view;
	}

	/**
	 * Builds the header and footer rows and attaches every listener. It calls getHeaderData once
	 * the header views exist, which starts the first data loads.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 右上角发帖按钮
		head_action_btn.setOnClickListener(new BaseViewOnClickListener() {

			@Override
			public void onClickOnce(View v) {
				// Starts the post editor with the board title and fid under request code 1.
				// onActivityResult case 1 refreshes the header, the follow state and the newest
				// tab when the editor returns RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("title", title);
				intent.putExtra("fid", fid);
				intent.setClass(getActivity(), NewPostActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// The header and footer go onto this view before any setAdapter call in the load methods.
		// On older platform versions ListView accepts headers only before an adapter is set.
		actualListView = mPullRefreshListView.getRefreshableView();
		LayoutInflater inflater_s = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and kept in footerview, so the load methods remove and re-add this same
		// instance to show or hide the load-more row.
		footerview = inflater_s.inflate(R.layout.load_more, null);
		// 为listview加载页脚
		actualListView.addFooterView(footerview, null, false);
		// 加载头部
		View headerView = ((LayoutInflater) getActivity().getSystemService(
				getActivity().LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.community_header_item, null);
		// These lookups search headerView, which is not yet attached to the list, so they must use
		// that view rather than the fragment's root.
		forum_icon = (ImageView) headerView.findViewById(R.id.forum_icon);
		forum_name = (CustomFontTextView) headerView
				.findViewById(R.id.forum_name);
		tv_attention_count = (CustomFontTextView) headerView
				.findViewById(R.id.tv_attention_count);
		tv_thread_count = (CustomFontTextView) headerView
				.findViewById(R.id.tv_thread_count);
		tv_today_count = (CustomFontTextView) headerView
				.findViewById(R.id.tv_today_count);
		top_layout = (LinearLayout) headerView.findViewById(R.id.top_layout);
		top1 = (LinearLayout) headerView.findViewById(R.id.top1);
		top2 = (LinearLayout) headerView.findViewById(R.id.top2);
		top3 = (LinearLayout) headerView.findViewById(R.id.top3);

		top1_title = (CustomFontTextView) headerView
				.findViewById(R.id.top1_title);
		top2_title = (CustomFontTextView) headerView
				.findViewById(R.id.top2_title);
		top3_title = (CustomFontTextView) headerView
				.findViewById(R.id.top3_title);
		// One instance serves all four tab buttons and tells them apart by view id.
		MenuOnClickListener menuOnClickListener = new MenuOnClickListener();

		btn_menu_new = (Button) headerView.findViewById(R.id.btn_menu_new);
		btn_menu_good = (Button) headerView.findViewById(R.id.btn_menu_good);
		btn_menu_office = (Button) headerView.findViewById(R.id.btn_menu_office);
		btn_menu_nearby = (Button) headerView.findViewById(R.id.btn_menu_nearby);
		
		btn_menu_new.setOnClickListener(menuOnClickListener);
		btn_menu_good.setOnClickListener(menuOnClickListener);
		btn_menu_office.setOnClickListener(menuOnClickListener);
		btn_menu_nearby.setOnClickListener(menuOnClickListener);
		
		// Together with the wrapper's own header row, this makes list positions 0 and 1 non-data
		// rows, which the click and long-click listeners below allow for.
		actualListView.addHeaderView(headerView, null, false);

		// Bound before getHeaderData, because with cached data getIsCollect runs at once from
		// there and sets this button's look.
		btn_attention = (Button) headerView.findViewById(R.id.btn_attention);
		// 加载头部数据
		getHeaderData();

		// 3个置顶的监听
		top1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// last_time is shared with top2, top3 and the list item listener, so a tap on any
				// of them within 500 ms of the last tap is ignored. Example: taps at 1000 and 1300
				// ms give d_time 300, which only moves last_time to 1300; a tap at 1900 ms gives
				// 600 and opens the thread.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// 双击不能响应
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.putExtra("title", title);
					// Index 0 of headerList, which getTopData fills. The row is visible only when
					// that list had at least one entry.
					intent.putExtra("tid", headerList.get(0).getTid());
					intent.setClass(getActivity(), FornumActivity.class);
					startActivity(intent);
				}
			}
		});
		top2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// 双击不能响应
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.putExtra("title", title);
					// Index 1 of headerList. getTopData shows this row only when the pinned list
					// has two or more entries.
					intent.putExtra("tid", headerList.get(1).getTid());
					intent.setClass(getActivity(), FornumActivity.class);
					startActivity(intent);
				}

			}
		});
		top3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// 双击不能响应
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.putExtra("title", title);
					// Index 2 of headerList. getTopData shows this row only when the pinned list
					// has three or more entries.
					intent.putExtra("tid", headerList.get(2).getTid());
					intent.setClass(getActivity(), FornumActivity.class);
					startActivity(intent);
				}
			}
		});

		// 关注
		btn_attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 只有是登陆状态才能操作
				if (HomeFragmentActivity.hasLogin) {
					// hasfavorite picks the request: follow when false, unfollow with the stored
					// favid when true. Each callback flips hasfavorite and the button only when
					// erron is 0.
					if (!hasfavorite) {
						// 没有被收藏，收藏
						AsyncHttpClient httpClient = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						// The follow request identifies the board by fid, which the header load
						// set.
						params.put("id", fid);
						params.put("token", HomeFragmentActivity.token);
						httpClient
								.post("https://api.forum.example/index.php?m=home&c=favorite&a=favoriteForumAdd",
										params, new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(int arg0,
													Header[] arg1, byte[] arg2) {
												// Only an HTTP 200 body is parsed. A parse exception
												// is printed and leaves the button and hasfavorite
												// unchanged.
												if (arg0 == 200) {
													try {
														String response = CommonUtils
																.getResponse(arg2);
														System.out
																.println("responseAdd-->"
																		+ response);
														String erron = CommonJsonUtil
																.getErron(response);
														String msg = CommonJsonUtil
																.getMsg(response);
														// favid is read from the top level of the response,
														// not from data. It is kept so a later unfollow can
														// send it as the favorite parameter.
														JSONObject jb = JSONObject
																.parseObject(response);
														if (erron
																.equals("0")) {
															Toast.makeText(
																	getActivity(),
																	msg,
																	Toast.LENGTH_SHORT)
																	.show();
															btn_attention
																	.setBackgroundResource(R.drawable.btn_bg_collect_yes_shape);
															btn_attention
																	.setText("已关注");
															favid = jb.getString("favid");
															hasfavorite=true;
														} else {
															Toast.makeText(
																	getActivity(),
																	msg,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													Toast.makeText(
															getActivity(),
															"网络繁忙，请稍后再试哟~",
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void onFailure(int arg0,
													Header[] arg1, byte[] arg2,
													Throwable arg3) {
												Toast.makeText(getActivity(),
														"网络繁忙，请稍后再试哟~",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
					} else {
						// 已经被收藏，取消收藏
						AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("token", HomeFragmentActivity.token);
						// checkall is sent as 1 together with the stored favid. The button goes
						// back to its unfollowed look only when the reply's erron is 0.
						params.put("checkall", "1");
						params.put("favorite", favid);
						asyncHttpClient
								.post("https://api.forum.example//index.php?m=home&c=favorite&a=favoriteDel",
										params, new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(int arg0,
													Header[] arg1, byte[] arg2) {
												System.out.println("arg0"
														+ arg0);
												// A status other than 200 on this path shows no
												// toast. The failure toast comes only from
												// onFailure, a non-zero erron or a parse exception.
												if (arg0 == 200) {
													try {
														String response = CommonUtils
																.getResponse(arg2);
														String erron = CommonJsonUtil
																.getErron(response);
														if (erron
																.equals("0")) {
															Toast.makeText(
																	getActivity(),
																	"取消关注成功",
																	Toast.LENGTH_SHORT)
																	.show();
															hasfavorite = false;
															btn_attention
																	.setBackgroundResource(R.drawable.btn_bg_collect_no_shape);
															btn_attention
																	.setText("关注版块");
														} else {
															Toast.makeText(
																	getActivity(),
																	"取消关注失败",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} catch (Exception e) {
														Toast.makeText(
																getActivity(),
																"取消关注失败",
																Toast.LENGTH_SHORT)
																.show();
														e.printStackTrace();
													}
												}
											}

											@Override
											public void onFailure(int arg0,
													Header[] arg1, byte[] arg2,
													Throwable arg3) {
												Toast.makeText(getActivity(),
														"取消关注失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
					}
				} else {
					//跳转到登陆
					Intent intent=new Intent();
					// Request code 0 makes onActivityResult call getIsCollect once the user is
					// logged in.
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});

		// Both true arguments select the start and end loading layouts, so the typeface applies to
		// the pull-down and pull-up indicators.
		mPullRefreshListView.getLoadingLayoutProxy(true, true)
				.setTextTypeface(Typeface.MONOSPACE);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新时间 节点
						String label = getResources().getString(
								R.string.timelabel)
								+ DateUtils.formatDateTime(getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// 重新请求头部数据
						getHeaderDataFromUrl(false);
						// Passing false keeps getHeaderDataFromUrl from starting the follow,
						// pinned and newest loads again, so getIsCollect is called directly. Then
						// only the tab named by menu_select reloads page 1, and that loader ends
						// the refresh animation in its callbacks.
						getIsCollect();
						if (menu_select == 0) {
							// 刷新新鲜
							refreshData();
						} else if (menu_select == 1) {
							getMenu2Data(typeid2);
						} else if (menu_select == 2) {
							getMenu3Data(typeid3);
						} else if (menu_select == 3) {
							getMenu4Data(typeid4);
						}
						

					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Runs when the list scrolls to its last row. If the tab's requested page
						// is below its total, one load-more starts under the flag guard; otherwise
						// the footer is removed. Example: pagemenu1 2 with totalpagemenu1 3 loads
						// page 3, while 3 with 3 removes the footer.
						if (menu_select == 0) {
							// 要做加载更多动作
							if (pagemenu1 < totalpagemenu1) {
								if(load1success){
									load1success=false;
									loadMoreData1();
								}
								
							} else {
								// 数据刚好加载完毕
								actualListView.removeFooterView(footerview);
							}
						} else if (menu_select == 1) {
							// 要做加载更多动作
							if (pagemenu2 < totalpagemenu2) {
								if(load2success){
									load2success=false;
									loadMoreData2(typeid2);
								}
							} else {
								// 数据刚好加载完毕
								actualListView.removeFooterView(footerview);
							}
						} else if (menu_select == 2) {
							// 要做加载更多动作
							if (pagemenu3 < totalpagemenu3) {
								if(load3success){
									load3success=false;
									loadMoreData3(typeid3);
								}
							} else {
								// 数据刚好加载完毕
								actualListView.removeFooterView(footerview);
							}
						} else if (menu_select == 3) {
							// 要做加载更多动作
							if (pagemenu4 < totalpagemenu4) {
								if(load4success){
									load4success=false;
									loadMoreData4(typeid4);
								}
								
							} else {
								// 数据刚好加载完毕
								actualListView.removeFooterView(footerview);
							}
						}
					}

				});

		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Shares last_time with the three pinned-row listeners, so a list tap right after
				// a pinned tap is also ignored.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// 双击不能响应
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					// 点击列表
					if (position > 1) {
						// 点击了列表
						Intent intent = new Intent();
						intent.putExtra("title", title);
						// 列表前面有两个头部
						intent.putExtra("tid", newList.get(position - 2)
								.getTid());
						intent.setClass(getActivity(), FornumActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Header rows get no dialog, but the method still returns true, so a long press
				// there is consumed too.
				if (arg2 > 1) {
					// Only btn_delete and btn_accuse are handled in the dialog's click callback.
					// arg2 is final so the callback can turn it into a newList index.
					final OperDialog dialog = new OperDialog(getActivity(), 1);
					dialog.show();
					dialog.setListener(new OperDialog.OperDialogListener() {

						@Override
						public void onDismiss() {
						}

						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.btn_delete:
								// 暂时不可删除
								dialog.dismiss();
								break;
							case R.id.btn_accuse:
								// Passes the long-pressed row's thread id to AccuseActivity;
								// position 3 maps to newList index 1. startActivity is used, so no
								// result comes back to onActivityResult.
								Intent intent = new Intent();
								intent.putExtra("tid", newList.get(arg2 - 2)
										.getTid());
								System.out.println(newList.get(arg2 - 2)
										.getTid());
								intent.setClass(getActivity(),
										AccuseActivity.class);
								// 暂时不要返回值
								startActivity(intent);
								dialog.dismiss();
								break;
							}
						}
					});
				}
				// Returning true marks the long press as handled, so no item click follows it.
				return true;
			}
		});
	}

	// 获取新鲜数据
	private void getMenu1Data() {
		// 菜单1是新鲜数据
		String fileStr = CommonUtils.readFile(localFile,
				"communityinfo_fiddata_" + gameid);
		// Cache-first load of the newest tab. With no cached file it fetches page pagemenu1 over
		// the network. With a cache it shows the cached page at once and, when online, fetches
		// again and replaces it.
		if (fileStr == null) {
			// 从网络获取数据
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", HomeFragmentActivity.token);
			// typeid is sent empty for the newest tab. The other tabs send the typeid chosen when
			// they were opened.
			params.put("page", "" + pagemenu1);
			params.put("pagesize", pagesizemenu1);
			params.put("typeid", "");
			params.put("fid", fid);
			httpClient
					.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									System.out.println("onSuccess-->" + arg0);
									if (arg0 == 200) {
										try {
											String response = CommonUtils
													.getResponse(arg2);
											System.out
													.println("responseCommunity-->"
															+ response);
											String erron = CommonJsonUtil
													.getErron(response);
											JSONObject jb = JSONObject.parseObject(response);
											if (erron
													.equals("0")) {
												JSONObject data = (JSONObject) jb
														.get("data");
												// totalPage comes from the top level of the
												// response, next to data. It decides whether the
												// footer stays: with pagemenu1 1 and totalPage 1,
												// the footer is removed before setAdapter.
												totalpagemenu1 = Integer
														.parseInt(jb.getString("totalPage"));
												JSONArray forumlist = data
														.getJSONArray("forumlist");
												System.out.println(forumlist
														.toString());
												// After these assignments mList, communityInfoBeans1
												// and newList all refer to the same parsed list,
												// which later load-more calls extend.
												mList = JSONArray
														.parseArray(
																data.getString("forumlist"),
																CommunityInfoBean.class);
												communityInfoBeans1 = mList;
												newList = communityInfoBeans1;

												// A fresh adapter is set on each first-page load.
												// The menu listener later reuses this instance when
												// switching back to a tab with stored data.
												mAdapter = new NewCommunityInfoAdapter(
														getActivity());
												mAdapter.setData(newList);
												// 如果数据刚好加载完毕，则不加载更多
												if (pagemenu1 == totalpagemenu1) {
													actualListView
															.removeFooterView(footerview);
												}
												actualListView
														.setAdapter(mAdapter);

												// The raw response is stored only after it parsed
												// with erron 0, so the cache branch below reads back
												// a body with the same layout.
												CommonUtils
														.saveData(
																localFile,
																"communityinfo_fiddata_"
																		+ gameid,
																response);
											} else {
												Toast.makeText(getActivity(),
														"网络繁忙，请稍后再试哟~",
														Toast.LENGTH_SHORT)
														.show();
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										Toast.makeText(getActivity(),
												"网络繁忙，请稍后再试哟~",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
							});
		} else {
			// 读取本地吧数据
			try {
				// 有本地数据直接显示，而不是隐藏
				String response = fileStr;

				// Cached text is parsed exactly like a network reply. A parse exception leaves the
				// list as it was and still falls through to the online refresh below.
				System.out.println("responseCommunity-->" + response);
				String erron = CommonJsonUtil.getErron(response);
				JSONObject jb = JSONObject.parseObject(response);
				if (erron.equals("0")) {
					JSONObject data = (JSONObject) jb.get("data");
					totalpagemenu1 = Integer.parseInt(jb
							.getString("totalPage"));
					mList = JSONArray.parseArray(
							data.getString("forumlist"),
							CommunityInfoBean.class);
					communityInfoBeans1 = mList;
					newList = communityInfoBeans1;

					mAdapter = new NewCommunityInfoAdapter(getActivity());
					mAdapter.setData(newList);
					// 如果数据刚好加载完毕，则不加载更多
					if (pagemenu1 == totalpagemenu1) {
						actualListView
								.removeFooterView(footerview);
					}
					actualListView.setAdapter(mAdapter);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Runs only when a network connection is reported. This response replaces the cached
			// list and rewrites the cache file, and both callbacks end the refresh indicator that
			// getHeaderData started with setRefreshing.
			if (CommonUtils.isConnectNet(getActivity())) {
				// 从网络获取数据
				AsyncHttpClient httpClient = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", HomeFragmentActivity.token);
				params.put("page", "" + pagemenu1);
				params.put("pagesize", pagesizemenu1);
				params.put("typeid", "");
				params.put("fid", fid);
				httpClient
						.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
								params, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int arg0,
											Header[] arg1, byte[] arg2) {
										System.out.println("onSuccess-->"
												+ arg0);
										if (arg0 == 200) {
											try {
												String response = CommonUtils
														.getResponse(arg2);
												System.out
														.println("responseCommunity-->"
																+ response);
												String erron = CommonJsonUtil
														.getErron(response);
												JSONObject jb = JSONObject.parseObject(response);
												if (erron
														.equals("0")) {
													JSONObject data = (JSONObject) jb
															.get("data");
													totalpagemenu1 = Integer
															.parseInt(jb.getString("totalPage"));
													mList = JSONArray
															.parseArray(
																	data.getString("forumlist"),
																	CommunityInfoBean.class);
													communityInfoBeans1 = mList;
													newList = communityInfoBeans1;

													mAdapter = new NewCommunityInfoAdapter(
															getActivity());
													mAdapter.setData(newList);
													// 如果数据刚好加载完毕，则不加载更多
													if (pagemenu1 == totalpagemenu1) {
														actualListView
																.removeFooterView(footerview);
													}
													actualListView
															.setAdapter(mAdapter);

													CommonUtils
															.saveData(
																	localFile,
																	"communityinfo_fiddata_"
																			+ gameid,
																	response);

												}

											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										// Called for any status and after a parse exception, so
										// the pull indicator ends even when the list was not
										// replaced.
										mPullRefreshListView.onRefreshComplete();
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										mPullRefreshListView.onRefreshComplete();
									}
								});
			}
		}
	}

	// 获取最热数据
	private void getMenu2Data(String typeid2) {
		// Each call restarts the good tab at page 1 and drops the pages loaded after it. The
		// parameter typeid2 shadows the field of the same name, and the value sent is the
		// argument.
		pagemenu2 = 1;
		pagesizemenu2 = "10";
		// 不是显示本地数据，是直接进来就展示的
		if (pagemenu2 < totalpagemenu2) {
			actualListView.removeFooterView(footerview);
			actualListView.addFooterView(footerview, null, false);
		}
		// 从网络获取数据
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu2);
		params.put("pagesize", pagesizemenu2);
		params.put("typeid", typeid2);
		params.put("fid", fid);
		System.out.println("typeid-->" + typeid2 + "fid-->" + fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseCommunity-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb
													.get("data");
											// Stored for the last-item listener, which keeps
											// loading while pagemenu2 is below this value.
											totalpagemenu2 = Integer
													.parseInt(jb.getString("totalPage"));
											mList = JSONArray
													.parseArray(
															data
																	.getString("forumlist"),
															CommunityInfoBean.class);
											// Replacing communityInfoBeans2 with the fresh page
											// means any later load-more appends to this new list,
											// not to the old one.
											communityInfoBeans2 = mList;
											newList = communityInfoBeans2;

											mAdapter = new NewCommunityInfoAdapter(
													getActivity());
											mAdapter.setData(newList);
											// 如果数据刚好加载完毕，则不加载更多
											if (pagemenu2 == totalpagemenu2) {
												actualListView
														.removeFooterView(footerview);
											}
											actualListView.setAdapter(mAdapter);

										} else {
											Toast.makeText(getActivity(),
													"网络繁忙，请稍后再试哟~",
													Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								// Dismisses the dialog the menu listener opened for a first visit.
								// During a pull refresh the dialog is not showing, and only the
								// refresh indicator is ended.
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.onRefreshComplete();
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// On a transport failure the tab keeps its old list and adapter,
								// and only the dialog, the indicator and a toast are handled.
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.onRefreshComplete();
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	// 获取官方数据
	private void getMenu3Data(String typeid3) {
		// Same reset as the good tab: page 1 again, so later load-more starts from page 2 of the
		// office tab.
		pagemenu3 = 1;
		pagesizemenu3 = "10";
		// 不是显示本地数据，是直接进来就展示的
		if (pagemenu3 < totalpagemenu3) {
			actualListView.removeFooterView(footerview);
			actualListView.addFooterView(footerview, null, false);
		}
		// 从网络获取数据
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu3);
		params.put("pagesize", pagesizemenu3);
		params.put("typeid", typeid3);
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseCommunity-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb
													.get("data");
											// Stored for the last-item listener, which keeps
											// loading office pages while pagemenu3 is below this
											// value.
											totalpagemenu3 = Integer
													.parseInt(jb.getString("totalPage"));
											mList = JSONArray
													.parseArray(
															data
																	.getString("forumlist"),
															CommunityInfoBean.class);
											communityInfoBeans3 = mList;
											newList = communityInfoBeans3;

											mAdapter = new NewCommunityInfoAdapter(
													getActivity());
											mAdapter.setData(newList);
											// 如果数据刚好加载完毕，则不加载更多
											if (pagemenu3 == totalpagemenu3) {
												actualListView
														.removeFooterView(footerview);
											}
											actualListView.setAdapter(mAdapter);

										} else {
											Toast.makeText(getActivity(),
													"网络繁忙，请稍后再试哟~",
													Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								// Closes the dialog opened by the menu listener and ends any pull
								// refresh, whatever the status or parse outcome.
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.onRefreshComplete();
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.onRefreshComplete();
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	// 获取附近数据
	private void getMenu4Data(String typeid4) {
		// Same reset as the other tabs: page 1, so nearby load-more starts from page 2.
		pagemenu4 = 1;
		pagesizemenu4 = "10";
		// 不是显示本地数据，是直接进来就展示的
		if (pagemenu4 < totalpagemenu4) {
			actualListView.removeFooterView(footerview);
			actualListView.addFooterView(footerview, null, false);
		}
		// 从网络获取数据
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu4);
		params.put("pagesize", pagesizemenu4);
		params.put("typeid", typeid4);
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseCommunity-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb
													.get("data");
											// Stored for the last-item listener, which keeps
											// loading nearby pages while pagemenu4 is below this
											// value.
											totalpagemenu4 = Integer
													.parseInt(jb.getString("totalPage"));
											mList = JSONArray
													.parseArray(
															data
																	.getString("forumlist"),
															CommunityInfoBean.class);
											communityInfoBeans4 = mList;
											newList = communityInfoBeans4;

											mAdapter = new NewCommunityInfoAdapter(
													getActivity());
											mAdapter.setData(newList);
											// 如果数据刚好加载完毕，则不加载更多
											if (pagemenu4 == totalpagemenu4) {
												actualListView
														.removeFooterView(footerview);
											}
											actualListView.setAdapter(mAdapter);

										} else {
											Toast.makeText(getActivity(),
													"网络繁忙，请稍后再试哟~",
													Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										e.printStackTrace();
										// Ends the indicator inside the catch too. The call after
										// the if-else runs again afterwards, so a parse exception
										// calls onRefreshComplete twice.
										mPullRefreshListView.onRefreshComplete();
									}
								} else {
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.onRefreshComplete();
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.onRefreshComplete();
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	// 获取头部数据
	private void getHeaderData() {
		// 首先读取本地数据
		String fileStr = CommonUtils.readFile(localFile,
				"community_header_data_" + gameid);
		// With no cached header, getHeaderDataFromUrl(true) loads it and then starts the follow,
		// pinned and newest loads itself, so no load runs here before fid is known.
		if (fileStr == null) {
			// 从服务器请求
			getHeaderDataFromUrl(true);
		} else {
			// 读取本地数据
			try {
				String response = fileStr;
				// A leading byte order mark, U+FEFF, is dropped before parsing so the JSON text
				// starts at its first brace.
				if (response.startsWith("\ufeff")) {
					response = response.substring(1);
				}
				String data = JSONObject.parseObject(response).getString(
						"data");
				// The header object sits under data. When parsing yields null, a blank bean stands
				// in so the getters below have an object to read.
				communityHeaderBean = JSON.parseObject(data,
						CommunityHeaderBean.class);
				if (communityHeaderBean == null) {
					communityHeaderBean = new CommunityHeaderBean();
				}
				// fid must be set before getIsCollect, getTopData and getMenu1Data run below,
				// because all three compare with it or send it.
				fid = communityHeaderBean.getFid();
				imgurl = communityHeaderBean.getIcon();
				title = communityHeaderBean.getTitle();
				todayposts = communityHeaderBean.getTodayposts();
				threads = communityHeaderBean.getThreads();
				yesterdayposts = communityHeaderBean.getYesterdayposts();
				// 设置菜单
				menudataList = communityHeaderBean.getMenu();
				if (menudataList == null) {
					menudataList = new ArrayList<CommunityMenuBean>();
				}
				if (menudataList.size() > 0) {
					typeid1 = menudataList.get(0).getLink();
				} else if (menudataList.size() > 1) {
					typeid1 = menudataList.get(0).getLink();
					typeid2 = menudataList.get(1).getLink();
				} else if (menudataList.size() > 2) {
					typeid1 = menudataList.get(0).getLink();
					typeid2 = menudataList.get(1).getLink();
					typeid3 = menudataList.get(2).getLink();
				} else if (menudataList.size() > 3) {
					typeid1 = menudataList.get(0).getLink();
					typeid2 = menudataList.get(1).getLink();
					typeid3 = menudataList.get(2).getLink();
					typeid4 = menudataList.get(3).getLink();
				}
				// The header views are filled from the cache before any network reply, so the
				// board shows at once when a cache exists.
				UILUtils.displayImage(imgurl, forum_icon);
				forum_name.setText(title);
				tv_attention_count.setText(threads);
				tv_thread_count.setText(todayposts);
				tv_today_count.setText(yesterdayposts);

				// 首先加载是否关注
				getIsCollect();
				// 首页置顶数据
				getTopData();
				// 第一菜单默认加载最新
				getMenu1Data();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 如果有网就刷新一下
			if (CommonUtils.isConnectNet(getActivity())) {
				// When online, the cached screen is refreshed: setRefreshing shows the pull
				// indicator, and getHeaderDataFromUrl(true) fetches the header again and reruns
				// the follow, pinned and newest loads with the new fid.
				mPullRefreshListView.setRefreshing();
				getHeaderDataFromUrl(true);
			}

		}
	}

	// 从服务器获取头部数据
	private void getHeaderDataFromUrl(final boolean isFirst) {
		// Fetches the header with a GET that carries no token; gameid is appended to the path.
		// With isFirst true it then runs the follow, pinned and newest loads; with false it only
		// refreshes the header views and cache.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("https://api.portal.example/menu/data/" + gameid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							if (arg0 == 200) {
								String response = CommonUtils.getResponse(arg2);
								System.out.println("headerdata_response-->"
										+ response);
								// When data holds nothing parsable the bean is null, and a blank
								// bean is used as in getHeaderData.
								String data = JSONObject.parseObject(response).getString(
										"data");
								communityHeaderBean = JSON.parseObject(data,
										CommunityHeaderBean.class);
								System.out.println("-->"
										+ communityHeaderBean);
								if (communityHeaderBean == null) {
									communityHeaderBean = new CommunityHeaderBean();
								}
								fid = communityHeaderBean.getFid();
								imgurl = communityHeaderBean.getIcon();
								title = communityHeaderBean.getTitle();
								todayposts = communityHeaderBean.getTodayposts();
								threads = communityHeaderBean.getThreads();
								yesterdayposts = communityHeaderBean
										.getYesterdayposts();
								// 设置菜单
								menudataList = communityHeaderBean.getMenu();
								if (menudataList == null) {
									menudataList = new ArrayList<CommunityMenuBean>();
								}
								if (menudataList.size() > 0) {
									typeid1 = menudataList.get(0).getLink();
								} else if (menudataList.size() > 1) {
									typeid1 = menudataList.get(0).getLink();
									typeid2 = menudataList.get(1).getLink();
								} else if (menudataList.size() > 2) {
									typeid1 = menudataList.get(0).getLink();
									typeid2 = menudataList.get(1).getLink();
									typeid3 = menudataList.get(2).getLink();
								} else if (menudataList.size() > 3) {
									typeid1 = menudataList.get(0).getLink();
									typeid2 = menudataList.get(1).getLink();
									typeid3 = menudataList.get(2).getLink();
									typeid4 = menudataList.get(3).getLink();
								}
								UILUtils.displayImage(imgurl, forum_icon);
								forum_name.setText(title);
								tv_attention_count.setText(threads);
								tv_thread_count.setText(todayposts);
								tv_today_count.setText(yesterdayposts);

								// 保存到本地
								CommonUtils.saveData(localFile,
										"community_header_data_" + gameid,
										response);
								// Only the first load starts these three, which read fid from the
								// header just parsed. Pull refresh and the post-return path pass
								// false and call getIsCollect and the list loaders themselves.
								if (isFirst) {
									// 首先加载是否关注
									getIsCollect();
									// 首页置顶数据
									getTopData();
									// 第一菜单默认加载最新
									getMenu1Data();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A failed header fetch is silent: the views keep what the cache showed, and
					// with isFirst no follow-up loads start.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	// 首先获取是否已经收藏过
	private void getIsCollect() {
		// 首先读取本地数据，如果有本地数据先展示，然后再用网络刷新
		// 首先查询用户关注的板块列表
		String fileStr = CommonUtils.readFile(localFile,
				"communityinfo_iscollect_data_" + gameid);
		// Sets hasfavorite by finding fid among the fid and favid pairs of the user's followed
		// boards. Without a cache it only asks the server; with one it first applies the cached
		// list and then, when online, asks again.
		if (fileStr == null) {
			AsyncHttpClient queryClient = new AsyncHttpClient();
			RequestParams queryparams = new RequestParams();
			queryparams.put("token", HomeFragmentActivity.token);
			queryparams.put("page", "");
			queryparams.put("pagesize", "");
			queryClient
					.post("https://api.forum.example/index.php?m=home&c=favorite&a=favoriteList&type=forum",
							queryparams, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									System.out.println("onSuccess-->" + arg0);
									List<HashMap<String, String>> queryList = new ArrayList<HashMap<String, String>>();
									if (arg0 == 200) {
										try {
											String response = CommonUtils
													.getResponse(arg2);
											System.out.println("response-->"
													+ response);
											String erron = CommonJsonUtil
													.getErron(response);

											JSONObject jb = JSONObject.parseObject(response);
											if (erron
													.equals("0")) {
												// The button is reset to unfollowed before scanning,
												// so a board no longer in the server list shows as
												// unfollowed after this reply. The loop below sets
												// it back when fid matches.
												hasfavorite = false;
												btn_attention.setBackgroundResource(R.drawable.btn_bg_collect_no_shape);
												btn_attention.setText("关注版块");
												JSONObject data = (JSONObject) jb
														.get("data");

												JSONArray favoriteList = data
														.getJSONArray("favoriteList");
												System.out
														.println(favoriteList
																.toString());
												for (int i = 0; i < favoriteList
														.size(); i++) {
													// Each entry keeps only fid and favid. favid is what
													// the unfollow request later sends.
													HashMap<String, String> queryMap = new HashMap<String, String>();
													queryMap.put(
															"fid",
															favoriteList
																	.getJSONObject(
																			i)
																	.getString(
																			"fid"));
													queryMap.put(
															"favid",
															favoriteList
																	.getJSONObject(
																			i)
																	.getString(
																			"favid"));
													queryList.add(queryMap);
												}
												CommonUtils
														.saveData(
																localFile,
																"communityinfo_iscollect_data_"
																		+ gameid,
																response);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// 判断是否包含fid
									for (int i = 0; i < queryList.size(); i++) {
										if (fid.equals(queryList.get(i).get(
												"fid"))) {
											hasfavorite = true;
											favid = queryList.get(i).get("favid");
											btn_attention
													.setBackgroundResource(R.drawable.btn_bg_collect_yes_shape);
											btn_attention.setText("已关注");
										}
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
								}
							});
		} else {
			// 读取本地数据
			String response = fileStr;
			// The cache branch applies the cached list without first resetting the button, so only
			// a match changes the state here.
			List<HashMap<String, String>> queryList = new ArrayList<HashMap<String, String>>();
			try {
				// 过滤掉开头的BOM
				if (response.startsWith("\ufeff")) {
					response = response.substring(1);
				}
				System.out.println("response-->" + response);
				String erron = CommonJsonUtil.getErron(response);

				JSONObject jb = JSONObject.parseObject(response);
				if (erron.equals("0")) {
					JSONObject data = (JSONObject) jb
							.get("data");

					JSONArray favoriteList = data
							.getJSONArray("favoriteList");
					System.out
							.println(favoriteList
									.toString());
					for (int i = 0; i < favoriteList
							.size(); i++) {
						HashMap<String, String> queryMap = new HashMap<String, String>();
						queryMap.put(
								"fid",
								favoriteList
										.getJSONObject(
												i)
										.getString(
												"fid"));
						queryMap.put(
								"favid",
								favoriteList
										.getJSONObject(
												i)
										.getString(
												"favid"));
						queryList.add(queryMap);
					}
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 判断是否包含fid
			for (int i = 0; i < queryList.size(); i++) {
				if (fid.equals(queryList.get(i).get("fid"))) {
					hasfavorite = true;
					favid = queryList.get(i).get("favid");
					btn_attention
							.setBackgroundResource(R.drawable.btn_bg_collect_yes_shape);
					btn_attention.setText("已关注");
				}
			}

			// Fresh list when online. Its reply may switch the button back to unfollowed if fid is
			// missing from the new list.
			if (CommonUtils.isConnectNet(getActivity())) {
				AsyncHttpClient queryClient = new AsyncHttpClient();
				RequestParams queryparams = new RequestParams();
				queryparams.put("token", HomeFragmentActivity.token);
				queryparams.put("page", "");
				queryparams.put("pagesize", "");
				queryClient
						.post("https://api.forum.example/index.php?m=home&c=favorite&a=favoriteList&type=forum",
								queryparams, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int arg0,
											Header[] arg1, byte[] arg2) {
										System.out.println("onSuccess-->"
												+ arg0);
										List<HashMap<String, String>> queryList = new ArrayList<HashMap<String, String>>();
										if (arg0 == 200) {
											try {
												String response = CommonUtils
														.getResponse(arg2);
												System.out
														.println("response-->"
																+ response);
												String erron = CommonJsonUtil
														.getErron(response);

												JSONObject jb = JSONObject.parseObject(response);
												if (erron
														.equals("0")) {
													hasfavorite = false;
													btn_attention.setBackgroundResource(R.drawable.btn_bg_collect_no_shape);
													btn_attention.setText("关注版块");
													JSONObject data = (JSONObject) jb
															.get("data");

													JSONArray favoriteList = data
															.getJSONArray("favoriteList");
													System.out
															.println(favoriteList
																	.toString());
													for (int i = 0; i < favoriteList
															.size(); i++) {
														HashMap<String, String> queryMap = new HashMap<String, String>();
														queryMap.put(
																"fid",
																favoriteList
																		.getJSONObject(
																				i)
																		.getString(
																				"fid"));
														queryMap.put(
																"favid",
																favoriteList
																		.getJSONObject(
																				i)
																		.getString(
																				"favid"));
														queryList
																.add(queryMap);
													}
												}
												// The response is written to the cache whenever it
												// was read and parsed without an exception, not only
												// when erron is 0.
												CommonUtils.saveData(
														localFile,
														"communityinfo_iscollect_data_"
																+ gameid,
														response);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// 判断是否包含fid
										for (int i = 0; i < queryList.size(); i++) {
											if (fid.equals(queryList.get(i).get(
													"fid"))) {
												hasfavorite = true;
												favid = queryList.get(i).get(
														"favid");
												btn_attention
														.setBackgroundResource(R.drawable.btn_bg_collect_yes_shape);
												btn_attention.setText("已关注");
											}
										}
									}

									// A failed favorites request leaves hasfavorite and the button
									// as the cache set them.
									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {

									}
								});
			}
		}
	}

	// 获取置顶数据
	private void getTopData() {
		// 首先读取本地数据，如果有本地数据先展示，然后再用网络刷新
		// 然后查询是否有头部
		String fileStr = CommonUtils.readFile(localFile,
				"communityinfo_topdata_" + gameid);
		// Loads pinned threads for fid with order top and empty paging values into headerList. The
		// three pinned-row click listeners index into this same list.
		if (fileStr == null) {
			// 更新头部信息
			AsyncHttpClient headClient = new AsyncHttpClient();
			RequestParams headParams = new RequestParams();
			headParams.put("pagesize", "");
			headParams.put("page", "");
			headParams.put("order", "top");
			headParams.put("fid", fid);
			headClient
					.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=focusThreadList",
							headParams, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									System.out.println("onSuccess-->" + arg0);
									try {
										if (arg0 == 200) {
											// Decoded with new String as UTF-8 instead of
											// CommonUtils.getResponse, then a leading byte order
											// mark is dropped before parsing.
											String response = new String(arg2,
													"UTF-8");
											// 过滤掉开头的BOM
											if (response.startsWith("\ufeff")) {
												response = response.substring(1);
											}
											System.out
													.println("responseHeader-->"
															+ response);
											String erron = CommonJsonUtil
													.getErron(response);
											JSONObject jb = JSONObject.parseObject(response);
											if (erron
													.equals("0")) {
												JSONObject data = (JSONObject) jb
														.get("data");
												headerList = JSONArray
														.parseArray(
																data.getString("forumlist"),
																CommunityInfoBean.class);
												// Row visibility follows the count: 0 hides the
												// whole block, 1 and 2 show that many rows, and 3 or
												// more show all three and ignore entries after index
												// 2. Example: two entries show top1 and top2 and
												// hide top3.
												if (headerList.size() == 0) {
													top_layout
															.setVisibility(View.GONE);
												} else if (headerList.size() == 1) {
													top_layout
															.setVisibility(View.VISIBLE);
													top1.setVisibility(View.VISIBLE);
													top1_title.setText(headerList
															.get(0).getSubject());
													top2.setVisibility(View.GONE);
													top3.setVisibility(View.GONE);
												} else if (headerList.size() == 2) {
													top_layout
															.setVisibility(View.VISIBLE);
													top1.setVisibility(View.VISIBLE);
													top1_title.setText(headerList
															.get(0).getSubject());
													top2.setVisibility(View.VISIBLE);
													top2_title.setText(headerList
															.get(1).getSubject());
													top3.setVisibility(View.GONE);
												} else if (headerList.size() >= 3) {
													top_layout
															.setVisibility(View.VISIBLE);
													top1.setVisibility(View.VISIBLE);
													top1_title.setText(headerList
															.get(0).getSubject());
													top2.setVisibility(View.VISIBLE);
													top2_title.setText(headerList
															.get(1).getSubject());
													top3.setVisibility(View.VISIBLE);
													top3_title.setText(headerList
															.get(2).getSubject());
												}
												// Saved only after erron 0 and a successful parse,
												// so the cache branch can rebuild the same rows
												// offline.
												CommonUtils
														.saveData(
																localFile,
																"communityinfo_topdata_"
																		+ gameid,
																response);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {

								}
							});
		} else {
			// 读取本地数据
			String response = fileStr;
			try {
				// 过滤掉开头的BOM
				if (response.startsWith("\ufeff")) {
					response = response.substring(1);
				}
				// Cached pinned list is shown first with the same count rules. A parse exception
				// only prints and falls through to the online refresh.
				System.out.println("responseHeader-->" + response);
				String erron = CommonJsonUtil.getErron(response);
				JSONObject jb = JSONObject.parseObject(response);
				if (erron.equals("0")) {
					JSONObject data = (JSONObject) jb
							.get("data");
					headerList = JSONArray.parseArray(
							data.getString("forumlist"),
							CommunityInfoBean.class);
					if (headerList.size() == 0) {
						top_layout.setVisibility(View.GONE);
					} else if (headerList.size() == 1) {
						top_layout.setVisibility(View.VISIBLE);
						top1.setVisibility(View.VISIBLE);
						top1_title.setText(headerList.get(0).getSubject());
						top2.setVisibility(View.GONE);
						top3.setVisibility(View.GONE);
					} else if (headerList.size() == 2) {
						top_layout.setVisibility(View.VISIBLE);
						top1.setVisibility(View.VISIBLE);
						top1_title.setText(headerList.get(0).getSubject());
						top2.setVisibility(View.VISIBLE);
						top2_title.setText(headerList.get(1).getSubject());
						top3.setVisibility(View.GONE);
					} else if (headerList.size() >= 3) {
						top_layout.setVisibility(View.VISIBLE);
						top1.setVisibility(View.VISIBLE);
						top1_title.setText(headerList.get(0).getSubject());
						top2.setVisibility(View.VISIBLE);
						top2_title.setText(headerList.get(1).getSubject());
						top3.setVisibility(View.VISIBLE);
						top3_title.setText(headerList.get(2).getSubject());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Online refresh of the pinned rows. It sends the current fid, which the header load
			// may have just changed.
			if (CommonUtils.isConnectNet(getActivity())) {
				// 更新头部信息
				AsyncHttpClient headClient = new AsyncHttpClient();
				RequestParams headParams = new RequestParams();
				headParams.put("pagesize", "");
				headParams.put("page", "");
				headParams.put("order", "top");
				headParams.put("fid", fid);
				headClient
						.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=focusThreadList",
								headParams, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int arg0,
											Header[] arg1, byte[] arg2) {
										System.out
												.println("onSuccess-->" + arg0);
										try {
											if (arg0 == 200) {
												String response = CommonUtils
														.getResponse(arg2);
												System.out
														.println("responseHeader-->"
																+ response);
												String erron = CommonJsonUtil
														.getErron(response);
												JSONObject jb = JSONObject.parseObject(response);
												if (erron
														.equals("0")) {
													JSONObject data = (JSONObject) jb
															.get("data");
													headerList = JSONArray
															.parseArray(
																	data.getString("forumlist"),
																	CommunityInfoBean.class);
													if (headerList.size() == 0) {
														top_layout
																.setVisibility(View.GONE);
													} else if (headerList
															.size() == 1) {
														top_layout
																.setVisibility(View.VISIBLE);
														top1.setVisibility(View.VISIBLE);
														top1_title
																.setText(headerList
																		.get(0)
																		.getSubject());
														top2.setVisibility(View.GONE);
														top3.setVisibility(View.GONE);
													} else if (headerList
															.size() == 2) {
														top_layout
																.setVisibility(View.VISIBLE);
														top1.setVisibility(View.VISIBLE);
														top1_title
																.setText(headerList
																		.get(0)
																		.getSubject());
														top2.setVisibility(View.VISIBLE);
														top2_title
																.setText(headerList
																		.get(1)
																		.getSubject());
														top3.setVisibility(View.GONE);
													} else if (headerList
															.size() >= 3) {
														top_layout
																.setVisibility(View.VISIBLE);
														top1.setVisibility(View.VISIBLE);
														top1_title
																.setText(headerList
																		.get(0)
																		.getSubject());
														top2.setVisibility(View.VISIBLE);
														top2_title
																.setText(headerList
																		.get(1)
																		.getSubject());
														top3.setVisibility(View.VISIBLE);
														top3_title
																.setText(headerList
																		.get(2)
																		.getSubject());
													}
													CommonUtils
															.saveData(
																	localFile,
																	"communityinfo_topdata_"
																			+ gameid,
																	response);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {

									}
								});
			}
		}
	}

	/**
	 * Time of the last accepted or ignored tap, shared by the three pinned rows and the list item
	 * listener for the 500 ms double-tap guard.
	 */
	long last_time = 0;

	/**
	 * Switches tabs. Tapping the current tab does nothing. Otherwise the backgrounds are swapped,
	 * the footer is removed, and the tab either shows its stored list through the existing adapter
	 * or, on its first visit, loads page 1; only the good, office and nearby tabs show the loading
	 * dialog for that.
	 */
	private class MenuOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 最新
			case R.id.btn_menu_new:
				if (menu_select != 0) {
					btn_menu_new.setBackgroundResource(R.mipmap.menu_new_select);
					btn_menu_good.setBackgroundResource(R.mipmap.menu_good);
					btn_menu_office.setBackgroundResource(R.mipmap.menu_office);
					btn_menu_nearby.setBackgroundResource(R.mipmap.menu_nearby);

					// The footer comes off on every switch. A first-page load adds it back only
					// when its previous total exceeded one page.
					actualListView.removeFooterView(footerview);
					menu_select = 0;
					// 区分该菜单是否已经加载过
					if (communityInfoBeans1 == null) {
						// 显示默认数据

						getMenu1Data();

					} else {
						// 有数据直接显示
						newList = communityInfoBeans1;
						// Reuses mAdapter from the last first-page load and only swaps its data to
						// the stored newest list.
						mAdapter.setData(newList);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			// 最热
			case R.id.btn_menu_good:
				if (menu_select != 1) {
					btn_menu_good.setBackgroundResource(R.mipmap.menu_good_select);
					btn_menu_new.setBackgroundResource(R.mipmap.menu_new);
					btn_menu_office.setBackgroundResource(R.mipmap.menu_office);
					btn_menu_nearby.setBackgroundResource(R.mipmap.menu_nearby);

					actualListView.removeFooterView(footerview);
					// 区分该菜单是否已经加载过
					if (communityInfoBeans2 == null) {
						// 显示默认数据
						if (menudataList == null) {
							// typeid2 comes from menu entry 1 when the list has one; otherwise the
							// literal 100 is sent.
							typeid2 = "100";
						} else {
							if (menudataList.size() > 1) {
								typeid2 = menudataList.get(1).getLink() + "";
							} else {
								typeid2 = "100";
							}
						}

						// 加载loading
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						getMenu2Data(typeid2);
					} else {
						// 有数据直接显示
						newList = communityInfoBeans2;
						mAdapter.setData(newList);
						mAdapter.notifyDataSetChanged();
					}
					// menu_select changes after getMenu2Data starts. Its callbacks do not read
					// menu_select, so this order does not change what they display.
					menu_select = 1;
				}
				break;
			// 官方
			case R.id.btn_menu_office:
				// 如果当前不是官方
				if (menu_select != 2) {
					btn_menu_office
							.setBackgroundResource(R.mipmap.menu_office_select);
					btn_menu_good.setBackgroundResource(R.mipmap.menu_good);
					btn_menu_new.setBackgroundResource(R.mipmap.menu_new);
					btn_menu_nearby.setBackgroundResource(R.mipmap.menu_nearby);

					actualListView.removeFooterView(footerview);
					// 区分该菜单是否已经加载过
					if (communityInfoBeans3 == null) {
						// 显示默认数据
						if (menudataList == null) {
							// typeid3 comes from menu entry 2 when present; otherwise the literal
							// 100 is sent.
							typeid3 = "100";
						} else {
							if (menudataList.size() > 2) {
								typeid3 = menudataList.get(2).getLink() + "";
							} else {
								typeid3 = "100";
							}
						}
						// 加载loading
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						getMenu3Data(typeid3);
					} else {
						// 有数据直接显示
						newList = communityInfoBeans3;
						mAdapter.setData(newList);
						mAdapter.notifyDataSetChanged();
					}
					// 修改进入当前菜单
					menu_select = 2;
				}
				break;
			// 附近
			case R.id.btn_menu_nearby:
				// 如果当前不是附近
				if (menu_select != 3) {
					btn_menu_nearby
							.setBackgroundResource(R.mipmap.menu_nearby_press);
					btn_menu_good.setBackgroundResource(R.mipmap.menu_good);
					btn_menu_new.setBackgroundResource(R.mipmap.menu_new);
					btn_menu_office.setBackgroundResource(R.mipmap.menu_office);

					actualListView.removeFooterView(footerview);
					// 区分该菜单是否已经加载过
					if (communityInfoBeans4 == null) {
						// 显示默认数据
						if (menudataList == null) {
							// typeid4 comes from menu entry 3 when present; otherwise the literal
							// 100 is sent.
							typeid4 = "100";
						} else {
							if (menudataList.size() > 3) {
								typeid4 = menudataList.get(3).getLink() + "";
							} else {
								typeid4 = "100";
							}
						}
						// 加载loading
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						getMenu4Data(typeid4);
					} else {
						// 有数据直接显示
						newList = communityInfoBeans4;
						mAdapter.setData(newList);
						mAdapter.notifyDataSetChanged();
					}
					// 修改进入当前菜单
					menu_select = 3;
				}
				break;
			default:
				break;
			}

		}

	}

	// 刷新数据
	private void refreshData() {
		// Reloads page 1 of the newest tab for pull refresh and after a post. It sets a new
		// adapter, rewrites the cache and always ends the refresh indicator, using the previous
		// total for the footer as getMenu2Data does.
		pagemenu1 = 1;
		// 不是显示本地数据，是直接进来就展示的
		if (pagemenu1 < totalpagemenu1) {
			actualListView.removeFooterView(footerview);
			actualListView.addFooterView(footerview, null, false);
		}

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu1);
		params.put("pagesize", pagesizemenu1);
		params.put("typeid", "");
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseRefresh-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb.get("data");
											// The updated total is left to the last-item listener,
											// which removes the footer once pagemenu1 is no longer
											// below it.
											totalpagemenu1 = Integer
													.parseInt(jb.getString("totalPage"));
											mList = JSONArray
													.parseArray(
															data.getString("forumlist"),
															CommunityInfoBean.class);
											communityInfoBeans1 = mList;
											newList = communityInfoBeans1;

											mAdapter = new NewCommunityInfoAdapter(
													getActivity());
											mAdapter.setData(newList);
											
											actualListView.setAdapter(mAdapter);
											CommonUtils
											.saveData(
													localFile,
													"communityinfo_fiddata_"
															+ gameid,
													response);
										} else {
											Toast.makeText(getActivity(),
													"网络繁忙，请稍后再试哟~",
													Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								// Runs for any status or parse outcome, so the pull indicator
								// always stops after a reply.
								mPullRefreshListView.onRefreshComplete();

							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								mPullRefreshListView.onRefreshComplete();
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	/**
	 * Requests the next newest-tab page and appends it to communityInfoBeans1. pagemenu1 is raised
	 * before sending and lowered on each failure path, so it keeps naming the last page actually
	 * loaded.
	 */
	private void loadMoreData1() {
		pagemenu1++;

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu1);
		params.put("pagesize", pagesizemenu1);
		params.put("typeid", "");
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseRefresh-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb
													.get("data");
											mList = JSONArray
													.parseArray(
															data.getString("forumlist"),
															CommunityInfoBean.class);
											// Appending here also grows newList while the newest
											// tab is shown, because after a first-page load both
											// names hold the same list object.
											communityInfoBeans1.addAll(mList);
											if (menu_select == 0) {
												newList = communityInfoBeans1;
											}

											// 通知更新
											mAdapter.notifyDataSetChanged();
										} else {
											// 加载更多失败，所以还原pagenum
											pagemenu1--;
										}
									} catch (Exception e) {
										// 加载更多失败，所以还原pagenum
										pagemenu1--;
										e.printStackTrace();
									}
								} else {
									// 加载更多失败，所以还原pagenum
									pagemenu1--;
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								// Example: totalpagemenu1 3 with page 3 loaded gives 3 >= 3, so
								// the footer is removed and a no-more toast appears. After a
								// failed reply the check uses the restored page number.
								if (pagemenu1 >= totalpagemenu1) {
									// 数据已全部加载，移除加载更多
									actualListView.removeFooterView(footerview);
									Toast.makeText(getActivity(),
											"没有更多数据了",
											Toast.LENGTH_SHORT).show();
								} 
								// 加载更多完成
								load1success=true;

							}

							// Transport failures restore the page and clear the in-flight state
							// but skip the end-of-data check, so the footer stays for another try.
							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// 加载更多失败，所以还原pagenum
								pagemenu1--;
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
								load1success=true;
							}
						});
	}

	/**
	 * Next page of the good tab, using the typeid given by the last-item listener. Paging,
	 * rollback and flag handling match loadMoreData1.
	 */
	private void loadMoreData2(String typeid) {
		pagemenu2++;

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu2);
		params.put("pagesize", pagesizemenu2);
		params.put("typeid", typeid);
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseRefresh-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb
													.get("data");
											mList = JSONArray
													.parseArray(
															data.getString("forumlist"),
															CommunityInfoBean.class);
											// Extends the good tab's stored list. newList is
											// pointed at it only if the good tab is still selected
											// when the reply arrives.
											communityInfoBeans2.addAll(mList);
											if (menu_select == 1) {
												newList = communityInfoBeans2;
											}

											// 通知更新
											mAdapter.notifyDataSetChanged();
										} else {
											// 加载更多失败，所以还原pagenum
											pagemenu2--;
										}
									} catch (Exception e) {
										// 加载更多失败，所以还原pagenum
										pagemenu2--;
										e.printStackTrace();
									}
								} else {
									// 加载更多失败，所以还原pagenum
									pagemenu2--;
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								// Example: totalpagemenu2 2 with page 2 loaded removes the footer
								// and shows the no-more toast.
								if (pagemenu2 >= totalpagemenu2) {
									// 数据已全部加载，移除加载更多
									actualListView.removeFooterView(footerview);
									Toast.makeText(getActivity(),
											"没有更多数据了",
											Toast.LENGTH_SHORT).show();
								} 
								// 加载更多完成
								load2success=true;
							}

							// Rolls pagemenu2 back and sets load2success again, so the next
							// last-item event asks for the same page.
							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// 加载更多失败，所以还原pagenum
								pagemenu2--;
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
								load2success=true;
							}
						});
	}

	/**
	 * Next page of the office tab. Paging, rollback and flag handling match loadMoreData1.
	 */
	private void loadMoreData3(String typeid) {
		pagemenu3++;

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu3);
		params.put("pagesize", pagesizemenu3);
		params.put("typeid", typeid);
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseRefresh-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb.get("data");
											mList = JSONArray.parseArray(data.getString("forumlist"),
															CommunityInfoBean.class);
											// Extends the office tab's stored list. newList
											// follows it only while menu_select is 2.
											communityInfoBeans3.addAll(mList);
											if (menu_select == 2) {
												newList = communityInfoBeans3;
											}

											// 通知更新
											mAdapter.notifyDataSetChanged();
										} else {
											// 加载更多失败，所以还原pagenum
											pagemenu3--;
										}
									} catch (Exception e) {
										// 加载更多失败，所以还原pagenum
										pagemenu3--;
										e.printStackTrace();
									}
								} else {
									// 加载更多失败，所以还原pagenum
									pagemenu3--;
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}

								// Once pagemenu3 reaches totalpagemenu3 the footer is removed and
								// the no-more toast is shown.
								if (pagemenu3 >= totalpagemenu3) {
									// 数据已全部加载，移除加载更多
									actualListView.removeFooterView(footerview);
									Toast.makeText(getActivity(),
											"没有更多数据了",
											Toast.LENGTH_SHORT).show();
								}
								// 加载更多完成
								load3success=true;
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// 加载更多失败，所以还原pagenum
								pagemenu3--;
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
								load3success=true;
							}
						});
	}

	/**
	 * Next page of the nearby tab. Paging, rollback and flag handling match loadMoreData1.
	 */
	private void loadMoreData4(String typeid) {
		pagemenu4++;

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu4);
		params.put("pagesize", pagesizemenu4);
		params.put("typeid", typeid);
		params.put("fid", fid);
		httpClient
				.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								System.out.println("onSuccess-->" + arg0);
								if (arg0 == 200) {
									try {
										String response = CommonUtils
												.getResponse(arg2);
										System.out
												.println("responseRefresh-->"
														+ response);
										String erron = CommonJsonUtil
												.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron
												.equals("0")) {
											JSONObject data = (JSONObject) jb
													.get("data");
											mList = JSONArray
													.parseArray(
															data.getString("forumlist"),
															CommunityInfoBean.class);
											// Extends the nearby tab's stored list. newList
											// follows it only while menu_select is 3.
											communityInfoBeans4.addAll(mList);
											if (menu_select == 3) {
												newList = communityInfoBeans4;
											}

											// 通知更新
											mAdapter.notifyDataSetChanged();
										} else {
											// 加载更多失败，所以还原pagenum
											pagemenu4--;
										}
									} catch (Exception e) {
										// 加载更多失败，所以还原pagenum
										pagemenu4--;
										e.printStackTrace();
									}
								} else {
									// 加载更多失败，所以还原pagenum
									pagemenu4--;
									Toast.makeText(getActivity(),
											"网络繁忙，请稍后再试哟~",
											Toast.LENGTH_SHORT).show();
								}
								// Once pagemenu4 reaches totalpagemenu4 the footer is removed and
								// the no-more toast is shown.
								if (pagemenu4 >= totalpagemenu4) {
									// 数据已全部加载，移除加载更多
									actualListView.removeFooterView(footerview);
									Toast.makeText(getActivity(),
											"没有更多数据了",
											Toast.LENGTH_SHORT).show();
								} 
								// 加载更多完成
								load4success=true;
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// 加载更多失败，所以还原pagenum
								pagemenu4--;
								Toast.makeText(getActivity(),
										"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
										.show();
								load4success=true;
							}
						});
	}

	/**
	 * Handles returns from the login screen, request 0, and the post editor, request 1. Other
	 * request codes do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 登陆之后刷新
		case 0:
			// After a return from login, the follow state is reloaded only if the user is now
			// logged in, so the button matches the new account.
			if (HomeFragmentActivity.hasLogin) {
				// 查询是否收藏，刷新之后都要更新视图
				getIsCollect();
			}
			break;
		// 发帖之后刷新，数据刷新为最新，其余菜单为普通
		case 1:
			// RESULT_OK from the post editor reloads the header counts without the follow-up
			// loads, reads the follow state again and reloads page 1 of the newest tab. Then the
			// newest tab's button is shown as selected.
			if (resultCode == getActivity().RESULT_OK) {
				// 重新更新头部数据，为了刷新帖子数量
				getHeaderDataFromUrl(false);
				// 刷新收藏按钮状态
				getIsCollect();

				// 刷新显示数据
				refreshData();
				// 设置菜单默认数据显示为最新，并且把所有菜单按钮修改为普通状态
				btn_menu_new
						.setBackgroundResource(R.mipmap.menu_new_select);
				btn_menu_good
						.setBackgroundResource(R.mipmap.menu_good);
				btn_menu_office
						.setBackgroundResource(R.mipmap.menu_office);
				btn_menu_nearby
						.setBackgroundResource(R.mipmap.menu_nearby);
				// Reset so refresh and paging act on the newest tab that refreshData just loaded.
				// Lists stored for other tabs stay and are reused on their next selection.
				menu_select=0;
			}
			break;

		default:
			break;
		}
	}
}
