/*
 * Shows the current user's threads in a pull-to-refresh list with a load-more footer, and opens a
 * thread when a row is tapped. loadData resets page to 1 and replaces mList. loadMoreData
 * increments page first and appends to mList, restoring page on any failure. Both build their
 * parameters through getListParams, which reads page when called, so page must change before the
 * request is built. totalPage comes from the first-page response and decides whether the footer is
 * shown, and loadsuccess lets only one load-more request run at a time.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.cyririo.template.adapter.NewCommunityInfoAdapter;
import com.cyririo.template.listener.BaseOnItemClickListener;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的帖子：当前用户发的帖子，列表同社区版块
 */
public class DynamicsActivity extends BaseActivity {
    private CustomFontTextView head_title;
    private ImageView head_back_btn;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    // 底部加载更多
    private View footerview;
    private NewCommunityInfoAdapter mAdapter;
    private List<CommunityInfoBean> mList = new ArrayList<CommunityInfoBean>();
    private UProgressDialog progressDialog;
    /**
     * The 1-based number of the last page requested. loadData sets it to 1, and loadMoreData moves
     * it up by one, or back down on failure.
     */
    private int page = 1;
    /**
     * Kept as a string because it is sent as a request parameter unchanged.
     */
    private String pagesize = "10";
    /**
     * Starts at 1, so before the first response page < totalPage is false and reaching the last
     * item only removes the footer.
     */
    private int totalPage = 1;
    /**
     * false while a load-more request is in flight. Both callbacks of that request set it back to
     * true.
     */
    private boolean loadsuccess = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamics);
        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_title.setText("我的帖子");
        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.getLoadingLayoutProxy(true, true).setTextTypeface(Typeface.MONOSPACE);
        actualListView = mPullRefreshListView.getRefreshableView();
        footerview = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        // The footer is added as non-selectable with no data, so tapping it does not open a
        // thread.
        actualListView.addFooterView(footerview, null, false);
        mAdapter = new NewCommunityInfoAdapter(this);
        mAdapter.setData(mList);
        actualListView.setAdapter(mAdapter);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the timelabel string followed by the current date and time in
                // abbreviated form, and it is shown as the last-updated text in the pull header.
                String label = getResources().getString(R.string.timelabel)
                        + DateUtils.formatDateTime(DynamicsActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with totalPage 3, page 1 or 2 starts loading the next page, and page 3
                // removes the footer.
                if (page < totalPage) {
                    // Ignores repeated last-item events until the running request has finished.
                    if (loadsuccess) {
                        loadsuccess = false;
                        loadMoreData();
                    }
                } else {
                    actualListView.removeFooterView(footerview);
                }
            }
        });

        actualListView.setOnItemClickListener(new BaseOnItemClickListener() {
            @Override
            public void onItemClickOnce(AdapterView<?> parent, View view, int position, long id) {
                // 列表前面有下拉刷新的头部
                if (position > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "我的帖子");
                    // The pull-to-refresh header takes list position 0, so position 1 is mList
                    // index 0.
                    intent.putExtra("tid", mList.get(position - 1).getTid());
                    intent.setClass(DynamicsActivity.this, FornumActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The dialog is only created here. A load started from onActivityResult or a pull runs
        // without one, which is why the callbacks check it for null.
        if (HomeFragmentActivity.hasLogin) {
            progressDialog = new UProgressDialog(DynamicsActivity.this, "正在努力加载中..");
            progressDialog.show();
            loadData();
        } else {
            // 未登录，先去登录
            Intent intent = new Intent();
            intent.setClass(DynamicsActivity.this, LoginActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are ignored. The login flag alone decides whether to load
        // or close the page.
        if (HomeFragmentActivity.hasLogin) {
            loadData();
        } else {
            finish();
        }
    }

    /**
     * Reads page when called. authorid is set to the logged-in uid, and typeid is sent empty.
     */
    private RequestParams getListParams() {
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        params.put("page", "" + page);
        params.put("pagesize", pagesize);
        params.put("typeid", "");
        params.put("authorid", HomeFragmentActivity.uid);
        return params;
    }

    private void loadData() {
        // Reset before getListParams runs, so a pull after several load-more calls asks for page 1
        // again.
        page = 1;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
                getListParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        if (arg0 == 200) {
                            try {
                                String response = CommonUtils.getResponse(arg2);
                                String erron = CommonJsonUtil.getErron(response);
                                JSONObject jb = JSONObject.parseObject(response);
                                if (erron.equals("0")) {
                                    // Read from the top-level totalPage string. A missing or
                                    // non-numeric value throws, is caught below, and leaves the
                                    // list unchanged.
                                    totalPage = Integer.parseInt(jb.getString("totalPage"));
                                    // Cleared only after erron is "0", so a failed refresh keeps
                                    // the shown rows.
                                    mList.clear();
                                    mList.addAll(JSONArray.parseArray(jb.getJSONObject("data").getString("forumlist"),
                                            CommunityInfoBean.class));
                                    mAdapter.notifyDataSetChanged();
                                    // The footer is removed and then added back only while more
                                    // pages remain. For example, totalPage 1 leaves no footer.
                                    actualListView.removeFooterView(footerview);
                                    if (page < totalPage) {
                                        actualListView.addFooterView(footerview, null, false);
                                    }
                                } else {
                                    Toast.makeText(DynamicsActivity.this, CommonJsonUtil.getMsg(response),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(DynamicsActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        }
                        // Called on every onSuccess path, including the first load that no pull
                        // started, to end the refresh indicator.
                        mPullRefreshListView.onRefreshComplete();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Toast.makeText(DynamicsActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        mPullRefreshListView.onRefreshComplete();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private void loadMoreData() {
        // Incremented before getListParams, so with page 1 the request asks for page 2.
        page++;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post("https://api.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",
                getListParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        if (arg0 == 200) {
                            try {
                                String response = CommonUtils.getResponse(arg2);
                                String erron = CommonJsonUtil.getErron(response);
                                JSONObject jb = JSONObject.parseObject(response);
                                if (erron.equals("0")) {
                                    mList.addAll(JSONArray.parseArray(jb.getJSONObject("data").getString("forumlist"),
                                            CommunityInfoBean.class));
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // 加载更多失败，所以还原page
                                    page--;
                                }
                            } catch (Exception e) {
                                page--;
                                e.printStackTrace();
                            }
                        } else {
                            // On a non-200 status page goes back, so the next last-item event asks
                            // for the same page again.
                            page--;
                            Toast.makeText(DynamicsActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        }
                        // After a successful request page can reach totalPage, for example page 3
                        // of 3, which removes the footer and shows the end toast. After a failure
                        // page has already been restored.
                        if (page >= totalPage) {
                            // 数据已全部加载，移除加载更多
                            actualListView.removeFooterView(footerview);
                            Toast.makeText(DynamicsActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                        // Cleared on every onSuccess path, so the next last-item event can start
                        // another request.
                        loadsuccess = true;
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        // A transport failure also restores page and clears the flag, but leaves
                        // the footer alone.
                        page--;
                        Toast.makeText(DynamicsActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        loadsuccess = true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause for Umeng page timing.
        MobclickAgent.onPageStart("DynamicsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DynamicsActivity");
        MobclickAgent.onPause(this);
    }
}
