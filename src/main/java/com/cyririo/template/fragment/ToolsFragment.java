/*
 * Shows a pull-to-refresh list of tool menu entries fetched from a remote endpoint, and opens the
 * tapped entry's link in a web view screen. onCreateView inflates the layout, sets the header
 * title, hides the search frame, wires the settings button and takes the inner ListView.
 * onActivityCreated then attaches a ToolAdapter, starts the first load and registers the refresh
 * and item-click listeners. getTool posts menuid=tool, parses data.menu into mList, hands that
 * list to the adapter and ends the refresh animation. The item-click handler reads the same mList
 * to find each link.
 */
package com.cyririo.template.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.adapter.ToolAdapter;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.views.CustomFontTextView;

import java.util.List;

import org.apache.http.Header;

public class ToolsFragment extends Fragment {
    /**
     * One listener instance serves the settings button and routes its clicks through
     * BaseViewOnClickListener to onClickOnce.
     */
    private ToolsOnceOnClickListener toolsOnceOnClickListener = new ToolsOnceOnClickListener();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private CustomFontTextView head_title;
    /**
     * Replaced by getTool on each successful reply and passed to mAdapter as is, so a list
     * position maps to the same element here and in the adapter.
     */
    List<CommunityMenuBean> mList;
    ToolAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tools_layout, container, false);
        head_title = (CustomFontTextView) view.findViewById(R.id.head_title);
        head_title.setText("工具箱");
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.head_main_search);
        frameLayout.setVisibility(View.GONE);
        FrameLayout btn_setting_nav = (FrameLayout) view.findViewById(R.id.btn_setting_nav);
        btn_setting_nav.setOnClickListener(toolsOnceOnClickListener);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        // The pull-to-refresh widget wraps a plain ListView; the adapter and item clicks are set
        // on that inner view, not on the wrapper.
        mListView = mPullToRefreshListView.getRefreshableView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so mListView is already set when the adapter
        // is attached here.
        mAdapter = new ToolAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The first load happens at once, without waiting for a pull; later loads come only from
        // onRefresh.
        getTool();
        // 下拉刷新开始
        mPullToRefreshListView
                .getLoadingLayoutProxy(true, true)
                .setTextTypeface(Typeface.MONOSPACE);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Builds the label from the timelabel string resource plus the current date and
                // time, with month and weekday names abbreviated.
                String label = getResources().getString(R.string.timelabel) + DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 设置最后刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The refresh animation keeps running until a callback in getTool calls
                // onRefreshComplete.
                getTool();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // MyApplication.isX5 decides which of the two web view activities opens; both get
                // the same extras.
                if (MyApplication.isX5) {
                    intent.setClass(getActivity(), X5WebViewActivity.class);
                } else {
                    intent.setClass(getActivity(), SysWebViewActivity.class);
                }
                // position 0 is the pull-to-refresh header
                intent.putExtra("URL", mList.get(position - 1).getLink());
                // Both extras are strings; share is passed as the text "true", not as a boolean.
                intent.putExtra("type", "");
                intent.putExtra("share", "true");
                startActivity(intent);
            }
        });
    }

    /**
     * Handles taps on the settings button only; clicks from any other view id fall through the
     * switch and do nothing.
     */
    private class ToolsOnceOnClickListener extends BaseViewOnClickListener {
        @Override
        public void onClickOnce(View v) {
            switch (v.getId()) {
                case R.id.btn_setting_nav:
                    // Reads the static login flag at click time, so a login made after this
                    // fragment was created is taken into account.
                    if (HomeFragmentActivity.hasLogin) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PersonalActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Each call creates its own client and request. Both the success and the failure paths stop
     * the refresh animation and give a toast on errors.
     */
    private void getTool() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("menuid", "tool");
        asyncHttpClient.post("https://api.portal.example/menu/data/gf", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply that comes after the user has left the screen has no activity to show in.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The body is decoded as UTF-8; a null body, bad JSON or a missing data object
                    // throws inside the try and shows the server-error toast.
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jb = JSONObject.parseObject(response);
                    mList = JSONArray.parseArray(jb.getJSONObject("data").getString("menu"), CommunityMenuBean.class);
                    // An empty or null list still goes to the adapter below, so rows from an
                    // earlier load are replaced rather than kept.
                    if (mList == null || mList.size() == 0) {
                        Toast.makeText(getActivity(), "暂无数据，请稍候重试..", Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.setData(mList);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "服务器异常，请稍候重试..", Toast.LENGTH_SHORT).show();
                }
                // Runs after both a parsed reply and a parse error, so the animation stops in
                // either case.
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Same guard as onSuccess: with no activity there is nothing to toast into, so the
                // refresh view is left as is.
                if (getActivity() == null) {
                    return;
                }
                mPullToRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "网络异常，请稍候重试..", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
