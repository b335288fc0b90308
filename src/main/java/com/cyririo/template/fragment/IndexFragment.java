/*
 * Drives the home screen: a pull-to-refresh list of recommended threads, topped by a header that
 * holds an image slider of activity banners and up to two guide cards. Start-up first renders any
 * cached JSON kept under localFile and then refreshes from the server, or fetches directly when no
 * cache exists. Offline with no cache, it shows a no-network icon. The banner/recommend request
 * and the guide request run independently and fill the shared fields activityList, recommendlist
 * and guideBeanses, which the click handlers later index into. Every load path switches the same
 * group of loading, error and list views between mutually exclusive states.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.activity.SearchAllActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.adapter.IndexAdapter;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.GuideBeans;
import com.cyririo.template.modules.IndexHeaderBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as the click listener of every banner slide and as the slider's page-change
 * listener; the three page-change callbacks do nothing.
 */
public class IndexFragment extends Fragment implements
		BaseSliderView.OnSliderClickListener,ViewPagerEx.OnPageChangeListener{

	private FrameLayout head_main_search;
	private FrameLayout btn_setting_nav;
	/**
	 * The pull-to-refresh wrapper owns the refresh gesture and indicator, while actualListView is
	 * the ListView inside it that holds the header and the adapter.
	 */
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private View headerView;
	private SliderLayout mSlider;
	/**
	 * Last server or cache payload; getLoadData and getRefreshData write this exact string to the
	 * cache file when isSave is true.
	 */
	private String response;
	/**
	 * Status code and message pulled from the most recent payload; "0" in erron is the only value
	 * treated as success.
	 */
	private String erron, msg;
	/**
	 * Rebuilt on every successful parse; each entry becomes one slide whose bundle carries the
	 * entry's URL.
	 */
	private List<IndexHeaderBean> activityList;
	/**
	 * One string map per recommended thread, in list order; item clicks read entry position-2, so
	 * this list must stay in step with the adapter built from it.
	 */
	private List<HashMap<String, String>> recommendlist;
	/**
	 * Cache directory on external storage; the home payload is stored there under the name
	 * "index_data" and read back by loadData.
	 */
	private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/MoeGr_GF/temp_data/";
	private Context context;
	/**
	 * Time of the last accepted or rejected list click, in milliseconds; it starts at 0, so the
	 * first click always passes the 500 ms check.
	 */
	private long last_time;

	private CustomFontTextView head_title;
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico;
	private ImageView nonetico;
	/**
	 * Replaced by a new adapter on each successful load instead of being updated in place.
	 */
	private IndexAdapter mAdapter;

	private LinearLayout guide_layout;
	private LinearLayout guide_layout1;
	private CustomFontTextView title1;
	private CustomFontTextView author1;
	private CustomFontTextView time1;
	private ImageView img1;
	private LinearLayout guide_layout2;
	private CustomFontTextView title2;
	private CustomFontTextView author2;
	private CustomFontTextView time2;
	private ImageView img2;

	/**
	 * Image options shared by both guide thumbnails: one placeholder covers loading, empty URI and
	 * failure, and images are cached in memory and on disk.
	 */
	DisplayImageOptions options;
	/**
	 * Guide posts from the last guide request, in server order; card 1 opens entry 0 and card 2
	 * opens entry 1.
	 */
	private List<GuideBeans> guideBeanses;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the network check, toasts and the refresh time label, so those calls do not go
		// through getActivity().
		context = MyApplication.getInstance();
		View view = inflater.inflate(R.layout.index_layout, container, false);
		head_title = (CustomFontTextView) view.findViewById(R.id.head_title);
		head_title.setText(getResources().getString(R.string.index_title));
		head_main_search = (FrameLayout) view
				.findViewById(R.id.head_main_search);
		btn_setting_nav = (FrameLayout) view.findViewById(R.id.btn_setting_nav);
		load_layout = (RelativeLayout) view.findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) view.findViewById(R.id.loadingbar);
		nodataico = (ImageView) view.findViewById(R.id.nodataico);
		nonetico = (ImageView) view.findViewById(R.id.nonetico);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		// Everything starts hidden; onActivityCreated switches to the loading state once the
		// listeners are ready to be attached.
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);

		LayoutInflater inflaterHeader = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because ListView.addHeaderView attaches it later.
		headerView = inflaterHeader.inflate(R.layout.index_forad_viewpager,
				null);

		mSlider = (SliderLayout) headerView.findViewById(R.id.slider);

		// Keeps the banner at a 2:1 ratio of screen width, e.g. a width of 1080 gives a 1080 x 540
		// slider.
		RelativeLayout.LayoutParams rsParams = new RelativeLayout.LayoutParams(
				MyApplication.screenWidth, MyApplication.screenWidth / 2);
		mSlider.setLayoutParams(rsParams);

		PagerIndicator pagerIndicator = (PagerIndicator) headerView
				.findViewById(R.id.custom_indicator);
		mSlider.setCustomIndicator(pagerIndicator);
		mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		mSlider.setCustomAnimation(new DescriptionAnimation());
		// Auto-cycle interval between slides, in milliseconds.
		mSlider.setDuration(3500);
		mSlider.addOnPageChangeListener(this);
		// Passing false for isSelectable keeps the header from being treated as a clickable list
		// item.
		actualListView.addHeaderView(headerView, null, false);

		guide_layout = (LinearLayout) headerView
				.findViewById(R.id.guide_layout);
		guide_layout1 = (LinearLayout) headerView
				.findViewById(R.id.guide_layout1);
		title1 = (CustomFontTextView) headerView.findViewById(R.id.title1);
		author1 = (CustomFontTextView) headerView.findViewById(R.id.author1);
		time1 = (CustomFontTextView) headerView.findViewById(R.id.time1);
		img1 = (ImageView) headerView.findViewById(R.id.img1);

		guide_layout2 = (LinearLayout) headerView
				.findViewById(R.id.guide_layout2);
		title2 = (CustomFontTextView) headerView.findViewById(R.id.title2);
		author2 = (CustomFontTextView) headerView.findViewById(R.id.author2);
		time2 = (CustomFontTextView) headerView.findViewById(R.id.time2);
		img2 = (ImageView) headerView.findViewById(R.id.img2);


		// Guide thumbnails fill the width at a 16:5 ratio; the multiply runs before the integer
		// divide, so a width of 1080 gives 5400 / 16 = 337 pixels.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, MyApplication.getWidth()*5/16);

		img1.setLayoutParams(llp);
		img2.setLayoutParams(llp);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_guide_loading)
				.showImageForEmptyUri(R.mipmap.icon_guide_loading)
				.showImageOnFail(R.mipmap.icon_guide_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading state: the spinner inside load_layout is shown and the list stays hidden until a
		// load path chooses the next state.
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		nodataico.setOnClickListener(new ReLoadClickListener());
		nonetico.setOnClickListener(new ReLoadClickListener());
		// Both requests are asynchronous and independent, so the guide cards may be filled before
		// or after the list.
		loadData();
		loadGuideData();

		head_main_search.setOnClickListener(new FrameLayoutOnClickListerner());
		btn_setting_nav.setOnClickListener(new FrameLayoutOnClickListerner());
		// The first two arguments ask for the proxy covering both pull directions, so header and
		// footer labels get the monospace face.
		mPullRefreshListView.getLoadingLayoutProxy(true, true).setTextTypeface(
				Typeface.MONOSPACE);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Label built from the string resource plus the current date and time in
				// abbreviated form.
				String label = getResources().getString(R.string.timelabel)
						+ DateUtils.formatDateTime(context, System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull reloads both the list data and the guide cards; getRefreshData ends the
				// refresh indicator in every outcome.
				refreshData();
				loadGuideData();
			}
		});


		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				// Debounce: a click within 500 ms of the previous one is dropped, and last_time
				// still moves forward. Clicks at 0, 300 and 700 ms are therefore accepted, dropped
				// (300 < 500) and dropped (700 - 300 = 400), so a steady fast tapping stays
				// blocked.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Ignore clicks that come within 500 ms of the previous one
				if (d_time < 500) {
					last_time = current_time;
					return;
				} else {
					last_time = current_time;
				}

				// The first two positions are treated as rows ahead of the data (headerView plus
				// one more), so position 2 maps to recommendlist index 0.
				if(position>1){
					Intent intent = new Intent();
					intent.putExtra("title", recommendlist.get(position-2).get(
							"forumname"));
					intent.putExtra("tid", recommendlist.get(position-2).get("tid"));
					intent.putExtra("type", "index");
					intent.putExtra("fid", recommendlist.get(position - 2).get("fid"));
					intent.putExtra("title", recommendlist.get(position - 2).get(
							"forumname"));
					intent.putExtra("gameid", recommendlist.get(position-2).get(
							"gameid"));
					intent.putExtra("threads", recommendlist.get(position-2).get(
							"threads"));
					intent.putExtra("todayposts", recommendlist.get(position-2).get(
							"todayposts"));
					intent.putExtra("yesterdayposts", recommendlist.get(position-2).get(
							"yesterdayposts"));
					intent.putExtra("forumImgurl", recommendlist.get(position-2).get(
							"forumImgurl"));
					intent.setClass(getActivity(), FornumActivity.class);
					startActivity(intent);
				}

			}
		});

		// Opens guide entry 0 in a web view; isX5 selects which of the two web view activities is
		// used.
		guide_layout1.setOnClickListener(new BaseViewOnClickListener() {
			@Override
			public void onClickOnce(View v) {
				Intent intent = new Intent();
				intent.putExtra("URL", guideBeanses.get(0).getUrl());
				intent.putExtra("type", "");
				if (MyApplication.isX5) {
					intent.setClass(getActivity(), X5WebViewActivity.class);
				}else{
					intent.setClass(getActivity(), SysWebViewActivity.class);
				}
				startActivity(intent);
			}
		});

		guide_layout2.setOnClickListener(new BaseViewOnClickListener() {
			@Override
			public void onClickOnce(View v) {
				Intent intent = new Intent();
				intent.putExtra("URL", guideBeanses.get(1).getUrl());
				intent.putExtra("type", "");
				if (MyApplication.isX5) {
					intent.setClass(getActivity(), X5WebViewActivity.class);
				}else{
					intent.setClass(getActivity(), SysWebViewActivity.class);
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * Requests the first page of the "recommend" guide list, limited to two posts, and fills the
	 * two guide cards from the "data.posts" array of the reply.
	 */
	private void loadGuideData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("slug", "recommend");
		params.put("page", "1");
		params.put("size", "2");
		httpClient.post("https://api.guides.example/guides/doclist/gf", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							// Only status 200 is handled; any parse or data error is caught below,
							// and the cards keep whatever they showed before.
							if (statusCode == 200) {
								String response = CommonUtils
										.getResponse(responseBody);
								JSONObject jb = JSONObject
										.parseObject(response);
								System.out.println("loadGuideData-->"+ response);
								// fastjson maps each post object onto GuideBeans; a missing array
								// yields null, which the next step turns into an empty list.
								guideBeanses = JSONArray.parseArray(
										jb.getJSONObject("data").getString(
												"posts"), GuideBeans.class);
								if(guideBeanses == null){
									guideBeanses = new ArrayList<>();
								}
								System.out.println("-->"+ guideBeanses.size());
								// Zero posts hide the whole guide area, one post shows only card
								// 1, and two or more fill both cards while ignoring any extra
								// entries.
								if(guideBeanses.size() == 0){
									guide_layout.setVisibility(View.GONE);
								}else if(guideBeanses.size() ==1){
									guide_layout.setVisibility(View.VISIBLE);
									guide_layout1.setVisibility(View.VISIBLE);
									guide_layout2.setVisibility(View.GONE);
									title1.setText(guideBeanses.get(0).getTitle());
									author1.setText(guideBeanses.get(0).getAuthor().getName());
									time1.setText(guideBeanses.get(0).getDate());
									// A thumbnail loads only when the post has at least one
									// attachment; it uses the full-size image URL of the first
									// attachment.
									if(guideBeanses.get(0).getAttachments()!=null&&
											guideBeanses.get(0).getAttachments().size()>=1){
										UILUtils.display(guideBeanses.get(0).getAttachments().get(0)
												.getImages().getFull().getUrl(), img1, options);
									}
								}else if(guideBeanses.size() >1){
									guide_layout.setVisibility(View.VISIBLE);
									guide_layout1.setVisibility(View.VISIBLE);
									guide_layout2.setVisibility(View.VISIBLE);
									title1.setText(guideBeanses.get(0).getTitle());
									author1.setText(guideBeanses.get(0).getAuthor().getName());
									time1.setText(guideBeanses.get(0).getDate());
									if(guideBeanses.get(0).getAttachments()!=null&&
											guideBeanses.get(0).getAttachments().size()>=1){
										UILUtils.display(guideBeanses.get(0).getAttachments().get(0)
												.getImages().getFull().getUrl(), img1, options);
									}
									title2.setText(guideBeanses.get(1).getTitle());
									author2.setText(guideBeanses.get(1).getAuthor().getName());
									time2.setText(guideBeanses.get(1).getDate());

									if(guideBeanses.get(1).getAttachments()!=null&&
											guideBeanses.get(1).getAttachments().size()>=1){
										// Card 2's image view is made visible only when it has an
										// attachment; card 1's image view visibility is never
										// changed here.
										img2.setVisibility(View.VISIBLE);
										UILUtils.display(guideBeanses.get(1).getAttachments().get(0)
												.getImages().getFull().getUrl(), img2, options);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A failed guide request changes nothing, so the previous cards stay on
					// screen.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * Chooses the start-up path from two facts, network availability and whether a cached payload
	 * exists: online with cache renders the cache and then refreshes; online without cache
	 * fetches; offline with cache renders the cache only; offline without cache shows the
	 * no-network icon.
	 */
	private void loadData() {
		String fileStr = CommonUtils.readFile(localFile, "index_data");
		if (CommonUtils.isConnectNet(context)) {
			if (fileStr == null) {
				getLoadData(true);
			} else {
				getDataFromFile(fileStr, true, true);
			}
		} else {
			if (fileStr == null) {
				load_layout.setVisibility(View.VISIBLE);
				loadingbar.setVisibility(View.GONE);
				nodataico.setVisibility(View.GONE);
				nonetico.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
			} else {
				getDataFromFile(fileStr, true, false);
			}
		}

	}

	/**
	 * Pull-to-refresh entry point; always saves a successful reply to the cache.
	 */
	private void refreshData() {
		getRefreshData(true);
	}

	/**
	 * Renders a cached payload with the same parsing as the network paths. isLoad selects the
	 * initial-load visibility rules, and isCon says whether a network refresh should follow once
	 * the cache is shown.
	 */
	private void getDataFromFile(String fileStr, boolean isLoad, boolean isCon) {
		try {
			response = fileStr;
			// Drops a leading byte order mark so the JSON parsers see '{' as the first character.
			if (response.startsWith("\ufeff")) {
				response = response.substring(1);
			}
			System.out.println("IndexFragment-->" + response);
			erron = CommonJsonUtil.getErron(response);
			msg = CommonJsonUtil.getMsg(response);
			// A non-zero status with isLoad true shows the no-data icon; with isLoad false the
			// list is left visible and shows the previous content.
			if (erron.equals("0")) {
				JSONObject jb = JSONObject.parseObject(response);
				activityList = JSON.parseArray(
						jb.getJSONObject("data").getString("activitylist"),
						IndexHeaderBean.class);
				if (activityList == null) {
					activityList = new ArrayList<IndexHeaderBean>();
				}
				// Old slides are cleared first so repeated loads do not add duplicate banners.
				mSlider.removeAllSliders();
				String url;
				for (int i = 0; i < activityList.size(); i++) {
					url = activityList.get(i).getUrl();
					DefaultSliderView defaultSliderView = new DefaultSliderView(
							getActivity());
					defaultSliderView.image(activityList.get(i).getPic())
							.setOnSliderClickListener(this);
					// Each slide gets its own bundle holding its target URL, which onSliderClick
					// reads back.
					defaultSliderView.bundle(new Bundle());
					defaultSliderView.getBundle().putString("url", url);
					mSlider.addSlider(defaultSliderView);
				}
				// Each recommend object is flattened into a map of strings; "&nbsp;" is replaced
				// with a space only in title and message. The item click handler reads the forum
				// fields from these maps.
				JSONArray recommendarray = jb.getJSONObject("data")
						.getJSONArray("recommendlist");
				recommendlist = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < recommendarray.size(); i++) {
					HashMap<String, String> recommendMap = new HashMap<String, String>();
					recommendMap.put("tid", recommendarray.getJSONObject(i)
							.getString("tid"));
					recommendMap.put("title", recommendarray.getJSONObject(i)
							.getString("title").replace("&nbsp;", " "));
					recommendMap.put("views", recommendarray.getJSONObject(i)
							.getString("views"));
					recommendMap.put("replies", recommendarray.getJSONObject(i)
							.getString("replies"));
					recommendMap.put("dateline", recommendarray.getJSONObject(i)
							.getString("dateline"));
					recommendMap.put("author", recommendarray.getJSONObject(i)
							.getString("author"));
					recommendMap.put("authorid", recommendarray
							.getJSONObject(i).getString("authorid"));
					recommendMap.put("authoravatar", recommendarray
							.getJSONObject(i).getString("authoravatar"));
					recommendMap.put("pid", recommendarray.getJSONObject(i)
							.getString("pid"));
					recommendMap.put("tpic", recommendarray.getJSONObject(i)
							.getString("tpic"));
					recommendMap.put("forumname", recommendarray
							.getJSONObject(i).getString("forumname"));
					recommendMap.put("message", recommendarray
							.getJSONObject(i).getString("message").replace("&nbsp;", " "));
					recommendMap.put("threads", recommendarray.getJSONObject(i)
							.getString("threads"));
					recommendMap.put("todayposts", recommendarray
							.getJSONObject(i).getString("todayposts"));
					recommendMap.put("yesterdayposts", recommendarray
							.getJSONObject(i).getString("yesterdayposts"));
					recommendMap.put("forumImgurl", recommendarray
							.getJSONObject(i).getString("forumImgurl"));
					recommendMap.put("fid", recommendarray.getJSONObject(i)
							.getString("fid"));
					recommendMap.put("gameid", recommendarray.getJSONObject(i)
							.getString("gameid"));
					recommendMap.put("digest", recommendarray.getJSONObject(i)
							.getString("digest"));
					recommendlist.add(recommendMap);
				}

				// Initial load forces both list views visible; the non-initial branch sets
				// visibility only when isShown() is false.
				if (isLoad) {
					load_layout.setVisibility(View.GONE);
					loadingbar.setVisibility(View.GONE);
					nodataico.setVisibility(View.GONE);
					nonetico.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					actualListView.setVisibility(View.VISIBLE);
				} else {
					load_layout.setVisibility(View.GONE);
					loadingbar.setVisibility(View.GONE);
					nodataico.setVisibility(View.GONE);
					nonetico.setVisibility(View.GONE);
					if (!mPullRefreshListView.isShown()) {
						mPullRefreshListView
								.setVisibility(View.VISIBLE);
					}
					if (!actualListView.isShown()) {
						actualListView.setVisibility(View.VISIBLE);
					}
				}
				// The adapter is rebuilt from the new list so positions and recommendlist stay
				// aligned.
				mAdapter = new IndexAdapter(getActivity(), recommendlist);
				actualListView.setAdapter(mAdapter);
			} else {
				if (isLoad) {
					load_layout.setVisibility(View.VISIBLE);
					loadingbar.setVisibility(View.GONE);
					nodataico.setVisibility(View.VISIBLE);
					nonetico.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.GONE);
					actualListView.setVisibility(View.GONE);
				} else {

					load_layout.setVisibility(View.GONE);
					loadingbar.setVisibility(View.GONE);
					nodataico.setVisibility(View.GONE);
					nonetico.setVisibility(View.GONE);
					if (!mPullRefreshListView.isShown()) {
						mPullRefreshListView
								.setVisibility(View.VISIBLE);
					}
					if (!actualListView.isShown()) {
						actualListView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			load_layout.setVisibility(View.VISIBLE);
			loadingbar.setVisibility(View.GONE);
			nodataico.setVisibility(View.VISIBLE);
			nonetico.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
			actualListView.setVisibility(View.GONE);
		}
		// Runs whether parsing succeeded or failed. Online start-up shows the refresh indicator
		// and fetches fresh data; offline, or when isLoad is false, the indicator is simply
		// closed.
		if (isLoad) {
			if (isCon) {
				mPullRefreshListView.setRefreshing();
				getRefreshData(true);
			} else {
				mPullRefreshListView.onRefreshComplete();
			}
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * First fetch when no cache exists: asks for three activity banners and the first 20
	 * recommended threads. Unlike getRefreshData, every failure replaces the screen with an error
	 * icon.
	 */
	private void getLoadData(final boolean isSave) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("blockid", "gf");
		params.put("activity_size", "3");
		params.put("recommendpage", "1");
		params.put("recommendpagesize", "20");
		httpClient.post("https://api.bbs.example/index.php?m=index&c=activityandrecommend&a=actandrecList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						System.out.println("IndexFragment-->"+ statusCode);
						// A success callback with a non-200 status is treated like a network
						// failure and shows the no-network icon.
						if (statusCode == 200) {
							try {
								response = CommonUtils
										.getResponse(responseBody);
								System.out.println("IndexFragment-->" + response);
								erron = CommonJsonUtil.getErron(response);
								msg = CommonJsonUtil.getMsg(response);
								// Same parse as getDataFromFile; the list is shown only after the
								// slides and recommendlist are fully rebuilt.
								if (erron.equals("0")) {
									JSONObject jb = JSONObject
											.parseObject(response);
									activityList = JSON.parseArray(
											jb.getJSONObject("data").getString(
													"activitylist"),
											IndexHeaderBean.class);
									if (activityList == null) {
										activityList = new ArrayList<IndexHeaderBean>();
									}
									mSlider.removeAllSliders();
									String url;
									for (int i = 0; i < activityList.size(); i++) {
										url = activityList.get(i).getUrl();

										DefaultSliderView defaultSliderView = new DefaultSliderView(
												getActivity());
										defaultSliderView
												.image(activityList.get(i).getPic())
												.setOnSliderClickListener(
														IndexFragment.this);
										defaultSliderView.bundle(new Bundle());
										defaultSliderView.getBundle()
												.putString("url", url);
										mSlider.addSlider(defaultSliderView);
									}
									JSONArray recommendarray = jb
											.getJSONObject("data")
											.getJSONArray("recommendlist");
									// A fresh list object, so the adapter created below never
									// shares a list with an earlier adapter.
									recommendlist = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < recommendarray.size(); i++) {
										HashMap<String, String> recommendMap = new HashMap<String, String>();
										recommendMap
												.put("tid", recommendarray
														.getJSONObject(i)
														.getString("tid"));
										recommendMap.put("title",
												recommendarray.getJSONObject(i)
														.getString("title").replace("&nbsp;", " "));
										recommendMap.put("views",
												recommendarray.getJSONObject(i)
														.getString("views"));
										recommendMap.put("replies",
												recommendarray.getJSONObject(i)
														.getString("replies"));
										recommendMap
												.put("dateline", recommendarray
														.getJSONObject(i)
														.getString("dateline"));
										recommendMap
												.put("author", recommendarray
														.getJSONObject(i)
														.getString("author"));
										recommendMap
												.put("authorid",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"authorid"));
										recommendMap
												.put("authoravatar",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"authoravatar"));
										recommendMap
												.put("pid", recommendarray
														.getJSONObject(i)
														.getString("pid"));
										recommendMap
												.put("tpic", recommendarray
														.getJSONObject(i)
														.getString("tpic"));
										recommendMap
												.put("forumname",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"forumname"));
										recommendMap
												.put("message",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"message").replace("&nbsp;", " "));
										recommendMap
												.put("threads",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"threads"));
										recommendMap
												.put("todayposts",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"todayposts"));
										recommendMap
												.put("yesterdayposts",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"yesterdayposts"));
										recommendMap
												.put("forumImgurl",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"forumImgurl"));
										recommendMap.put("fid",
												recommendarray.getJSONObject(i)
														.getString("fid"));
										recommendMap.put("gameid",
												recommendarray.getJSONObject(i)
														.getString("gameid"));
										recommendMap
												.put("digest", recommendarray
														.getJSONObject(i)
														.getString("digest"));
										recommendlist.add(recommendMap);
									}

									load_layout.setVisibility(View.GONE);
									loadingbar.setVisibility(View.GONE);
									nodataico.setVisibility(View.GONE);
									nonetico.setVisibility(View.GONE);
									mPullRefreshListView.setVisibility(View.VISIBLE);
									actualListView.setVisibility(View.VISIBLE);
									mAdapter = new IndexAdapter(getActivity(),
											recommendlist);
									actualListView.setAdapter(mAdapter);

									// The raw reply is cached only after it has parsed
									// successfully, so loadData never stores a payload that
									// already failed here.
									if (isSave) {
										CommonUtils.saveData(localFile,
												"index_data", response);
									}
								} else {
									// Server-reported error: its message is toasted, and the
									// no-data icon offers a retry through ReLoadClickListener.
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
									load_layout.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);
									nodataico.setVisibility(View.VISIBLE);
									nonetico.setVisibility(View.GONE);
									mPullRefreshListView.setVisibility(View.GONE);
									actualListView.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// A parse error shows the no-data icon but does not toast, since
								// msg may not have been read.
								e.printStackTrace();
								load_layout.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								nonetico.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.GONE);
								actualListView.setVisibility(View.GONE);
							}
						} else {
							load_layout.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							nodataico.setVisibility(View.GONE);
							nonetico.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
							actualListView.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Transport failure: the no-network icon is shown and also acts as a retry
						// button.
						load_layout.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						nodataico.setVisibility(View.GONE);
						nonetico.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Same request as getLoadData, but used when content may already be on screen: on server
	 * error, parse error or failure the current list is left untouched. The refresh indicator is
	 * closed in every case.
	 */
	private void getRefreshData(final boolean isSave) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("blockid", "gf");
		params.put("activity_size", "3");
		params.put("recommendpage", "1");
		params.put("recommendpagesize", "20");
		httpClient.post("https://api.bbs.example/index.php?m=index&c=activityandrecommend&a=actandrecList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						System.out.println("IndexFragment-->"+ statusCode);
						if (statusCode == 200) {
							try {
								response = CommonUtils
										.getResponse(responseBody);
								System.out.println("IndexFragment-->" + response);
								erron = CommonJsonUtil.getErron(response);
								msg = CommonJsonUtil.getMsg(response);
								if (erron.equals("0")) {
									JSONObject jb = JSONObject
											.parseObject(response);
									activityList = JSON.parseArray(
											jb.getJSONObject("data").getString(
													"activitylist"),
											IndexHeaderBean.class);
									if (activityList == null) {
										activityList = new ArrayList<IndexHeaderBean>();
									}
									mSlider.removeAllSliders();
									String url;
									for (int i = 0; i < activityList.size(); i++) {
										url = activityList.get(i).getUrl();

										DefaultSliderView defaultSliderView = new DefaultSliderView(
												getActivity());
										defaultSliderView
												.image(activityList.get(i).getPic())
												.setOnSliderClickListener(
														IndexFragment.this);
										defaultSliderView.bundle(new Bundle());
										defaultSliderView.getBundle()
												.putString("url", url);
										mSlider.addSlider(defaultSliderView);
									}
									JSONArray recommendarray = jb
											.getJSONObject("data")
											.getJSONArray("recommendlist");
									recommendlist = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < recommendarray.size(); i++) {
										HashMap<String, String> recommendMap = new HashMap<String, String>();
										recommendMap
												.put("tid", recommendarray
														.getJSONObject(i)
														.getString("tid"));
										recommendMap.put("title",
												recommendarray.getJSONObject(i)
														.getString("title").replace("&nbsp;", " "));
										recommendMap.put("views",
												recommendarray.getJSONObject(i)
														.getString("views"));
										recommendMap.put("replies",
												recommendarray.getJSONObject(i)
														.getString("replies"));
										recommendMap
												.put("dateline", recommendarray
														.getJSONObject(i)
														.getString("dateline"));
										recommendMap
												.put("author", recommendarray
														.getJSONObject(i)
														.getString("author"));
										recommendMap
												.put("authorid",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"authorid"));
										recommendMap
												.put("authoravatar",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"authoravatar"));
										recommendMap
												.put("pid", recommendarray
														.getJSONObject(i)
														.getString("pid"));
										recommendMap
												.put("tpic", recommendarray
														.getJSONObject(i)
														.getString("tpic"));
										recommendMap
												.put("forumname",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"forumname"));
										recommendMap
												.put("message",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"message").replace("&nbsp;", " "));
										recommendMap
												.put("threads",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"threads"));
										recommendMap
												.put("todayposts",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"todayposts"));
										recommendMap
												.put("yesterdayposts",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"yesterdayposts"));
										recommendMap
												.put("forumImgurl",
														recommendarray
																.getJSONObject(i)
																.getString(
																		"forumImgurl"));
										recommendMap.put("fid",
												recommendarray.getJSONObject(i)
														.getString("fid"));
										recommendMap.put("gameid", recommendarray.getJSONObject(i)
												.getString("gameid"));
										recommendMap
												.put("digest", recommendarray
														.getJSONObject(i)
														.getString("digest"));
										recommendlist.add(recommendMap);
									}
									mAdapter = new IndexAdapter(getActivity(),
											recommendlist);
									actualListView.setAdapter(mAdapter);

									// Only a fully parsed reply replaces the cache file, so a bad
									// refresh never overwrites good cached data.
									if (isSave) {
										CommonUtils.saveData(localFile,
												"index_data", response);
									}
									load_layout.setVisibility(View.GONE);
									loadingbar.setVisibility(View.GONE);
									nodataico.setVisibility(View.GONE);
									nonetico.setVisibility(View.GONE);
									// Visibility changes only when a view is not already shown,
									// which leaves a visible list alone during refresh.
									if (!mPullRefreshListView.isShown()) {
										mPullRefreshListView
												.setVisibility(View.VISIBLE);
									}
									if (!actualListView.isShown()) {
										actualListView.setVisibility(View.VISIBLE);
									}
								} else {
									// A server error only toasts; the previous list and cache
									// remain.
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs for any status, including non-200 and caught exceptions, so the
						// pull indicator never stays open after a reply.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Network failure just ends the refresh; existing content stays.
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Opens the URL stored in the clicked slide's bundle; isX5 chooses between the two web view
	 * activities, the same rule the guide cards use.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		Intent intent= new Intent();
		if (MyApplication.isX5) {
            intent.setClass(getActivity(),X5WebViewActivity.class);
        }else{
            intent.setClass(getActivity(), SysWebViewActivity.class);
        }
		// Concatenation with an empty string turns the stored Object into a String extra.
		intent.putExtra("URL", ""+slider.getBundle().get("url"));
		intent.putExtra("type", "");
		startActivity(intent);
	}

	/**
	 * Required by ViewPagerEx.OnPageChangeListener; slide changes need no handling here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported with the same name so the analytics library can pair
		// them into one visit.
		MobclickAgent.onPageStart("IndexFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IndexFragment");
	}

	/**
	 * Retry handler attached to both error icons: it returns to the loading state and reruns the
	 * same two loads as start-up.
	 */
	private class ReLoadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			load_layout.setVisibility(View.VISIBLE);
			loadingbar.setVisibility(View.VISIBLE);
			nodataico.setVisibility(View.GONE);
			nonetico.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
			actualListView.setVisibility(View.GONE);
			loadData();
			loadGuideData();
		}

	}

	/**
	 * Header button handler that routes by view id; only the search and settings buttons are
	 * attached in this class.
	 */
	private class FrameLayoutOnClickListerner extends BaseViewOnClickListener {


		@Override
		public void onClickOnce(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.head_main_search:
					intent.setClass(getActivity(), SearchAllActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_setting_nav:
					// Settings opens the personal page when the shared login flag is set and the
					// login screen otherwise.
					if(HomeFragmentActivity.hasLogin){
						intent.setClass(getActivity(), PersonalActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.btn_mail_nav:
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), MyMessageActivity.class);
					startActivity(intent2);
					break;
			}
		}
	}

}
