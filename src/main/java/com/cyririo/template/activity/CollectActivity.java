/*
 * Lists the forums the user has followed and lets each row unfollow one. onCreate binds an inner
 * adapter that reads the shared mList directly. loadData posts the static login token and refills
 * mList with one map per favorite, holding fid, favid and title, then refreshes the adapter. When
 * HomeFragmentActivity.hasLogin is false, LoginActivity is started for a result first, and
 * onActivityResult then either loads or closes the page. Unfollowing posts the row's favid and, on
 * success, removes that map from mList.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontButton;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的收藏：关注的版块，每行可取消关注
 */
public class CollectActivity extends BaseActivity {
    private CustomFontTextView head_title;
    private ImageView head_back_btn;
    private ListView collect_list;
    private CollectAdapter mAdapter;
    /**
     * Created once and only cleared or changed afterwards, so the adapter always sees the current
     * rows without being set again.
     */
    private List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    /**
     * A new dialog is created on each loadData call, and either callback of that request dismisses
     * it.
     */
    private UProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_title.setText("我的收藏");
        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collect_list = (ListView) findViewById(R.id.collect_list);
        mAdapter = new CollectAdapter();
        collect_list.setAdapter(mAdapter);

        // hasLogin and token are static fields of HomeFragmentActivity, so the list can only be
        // requested once login has set them; otherwise login is started with request code 0.
        if (HomeFragmentActivity.hasLogin) {
            loadData();
        } else {
            // 未登录，先去登录
            Intent intent = new Intent();
            intent.setClass(CollectActivity.this, LoginActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are ignored. Only the login flag, checked after returning,
        // decides whether the list loads or the page closes.
        if (HomeFragmentActivity.hasLogin) {
            loadData();
        } else {
            finish();
        }
    }

    private void loadData() {
        progressDialog = new UProgressDialog(CollectActivity.this, "正在努力加载中..");
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        // page and pagesize are sent empty, and this class keeps no paging state.
        params.put("page", "");
        params.put("pagesize", "");
        httpClient.post("https://api.forum.example/index.php?m=home&c=favorite&a=favoriteList&type=forum",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // Only status 200 is parsed. Any other status that reaches onSuccess shows
                        // the busy message and leaves the list as it was.
                        if (arg0 == 200) {
                            try {
                                String response = CommonUtils.getResponse(arg2);
                                String erron = CommonJsonUtil.getErron(response);
                                // erron "0" marks success. Any other value shows the server's msg
                                // text, and the earlier rows stay.
                                if (erron.equals("0")) {
                                    JSONArray favoriteList = JSONObject.parseObject(response)
                                            .getJSONObject("data").getJSONArray("favoriteList");
                                    // The list is cleared only after a successful parse, so a
                                    // failed reload keeps the old rows on screen.
                                    mList.clear();
                                    for (int i = 0; i < favoriteList.size(); i++) {
                                        // favid is kept for deleting the favorite, and fid is kept
                                        // as a fallback label. getString gives null for a missing
                                        // key, and getView handles a null title.
                                        JSONObject favorite = favoriteList.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("fid", favorite.getString("fid"));
                                        map.put("favid", favorite.getString("favid"));
                                        map.put("title", favorite.getString("title"));
                                        mList.add(map);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    // The toast comes after notifyDataSetChanged, so an emptied
                                    // list is drawn as empty as well as announced.
                                    if (mList.size() == 0) {
                                        Toast.makeText(CollectActivity.this, "暂无收藏", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(CollectActivity.this, CommonJsonUtil.getMsg(response),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Parse errors are only logged. The dialog is still dismissed
                                // below, because that step sits outside the try block.
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(CollectActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every onSuccess path, after the status and parse handling, so
                        // the dialog never stays up after a response.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Toast.makeText(CollectActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    // 取消关注
    private void deleteFavorite(final HashMap<String, String> favorite) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        // favid from the row tells the server which favorite to drop, and checkall is always "1".
        params.put("checkall", "1");
        params.put("favorite", favorite.get("favid"));
        asyncHttpClient.post("https://api.forum.example//index.php?m=home&c=favorite&a=favoriteDel",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        try {
                            String response = CommonUtils.getResponse(arg2);
                            // Both checks must pass. For example, status 200 with erron "1" shows
                            // the failure toast, and mList is unchanged.
                            if (arg0 == 200 && CommonJsonUtil.getErron(response).equals("0")) {
                                Toast.makeText(CollectActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                                // remove(Object) matches by equals, and HashMaps compare by
                                // content. The first entry with the same fid, favid and title is
                                // removed, which is normally the map this row was built from.
                                mList.remove(favorite);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(CollectActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(CollectActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Toast.makeText(CollectActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads mList directly and uses the row position as its id, so positions and ids shift after a
     * removal.
     */
    private class CollectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so the title and listener below are set again on every call to
            // overwrite the previous row's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(CollectActivity.this).inflate(R.layout.collect_item, parent, false);
            }
            final HashMap<String, String> favorite = mList.get(position);
            CustomFontTextView tv_collect_title = (CustomFontTextView) convertView.findViewById(R.id.tv_collect_title);
            // 没有版块名时显示版块id
            tv_collect_title.setText(favorite.get("title") != null ? favorite.get("title") : "版块 " + favorite.get("fid"));
            CustomFontButton btn_collect_delete = (CustomFontButton) convertView.findViewById(R.id.btn_collect_delete);
            // A new listener is set on each bind and captures this position's map, so a recycled
            // row's button unfollows the favorite it currently shows.
            btn_collect_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFavorite(favorite);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CollectActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CollectActivity");
        MobclickAgent.onPause(this);
    }
}
