/*
 * Opens the launcher's discover tab, finds the ToolsFragment and checks its tool list end to end.
 * The list must hold three tools with their links and first image. A pull-to-refresh must replace
 * the adapter's data list, still with three tools, and remove the refreshing label. Tapping a tool
 * must open SysWebViewActivity with that tool's URL and sharing on, and the WebView must load the
 * URL.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.adapter.ToolAdapter;
import com.cyririo.template.fragment.ToolsFragment;
import com.cyririo.template.modules.CommunityMenuBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.gf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppTestBase {

    @Test
    public void toolListRefreshAndOpen() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ((View) home.findViewById(R.id.toolbar_discover_btn)).performClick();
        // Running the pending transactions makes the fragment shown by the tab click appear in the
        // fragment list before it is searched.
        home.getSupportFragmentManager().executePendingTransactions();
        View tab = null;
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) {
                tab = ((ToolsFragment) f).getView();
            }
        }
        assertTrue(texts(tab).contains("工具箱"));
        PullToRefreshListView pull = tab.findViewById(R.id.pullToRefreshListView);
        ListView list = pull.getRefreshableView();
        // The pull list wraps ToolAdapter in a HeaderViewListAdapter for its header and footer, so
        // the wrapped adapter is taken to read the tool data.
        ToolAdapter tools = (ToolAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> tools.getCount() == 3);
        List<String> links = new ArrayList<String>();
        for (CommunityMenuBean m : tools.getData()) {
            links.add(m.getLink());
        }
        assertEquals(Arrays.asList("http://api.portal.example/page/tool1", "http://api.portal.example/page/tool2",
                "http://api.portal.example/page/tool3"), links);
        assertEquals("http://api.portal.example/img/tool1.png", tools.getData().get(0).getImage());

        // A refresh is detected by identity: the adapter must end up holding a different data list
        // object.
        List<CommunityMenuBean> before = tools.getData();
        pull.setRefreshing();
        assertTrue(texts(list).contains("正在刷新..."));
        waitFor(() -> tools.getData() != before);
        assertEquals(3, tools.getCount());
        assertTrue(!texts(list).contains("正在刷新..."));

        // Position 2 selects the second tool because the pull list's header sits at position 0, so
        // tool2's link is expected.
        list.performItemClick(null, 2, 2);
        Intent page = nextStarted(home, SysWebViewActivity.class);
        assertEquals("http://api.portal.example/page/tool2", page.getStringExtra("URL"));
        assertEquals("true", page.getStringExtra("share"));
        // Building the web screen from that intent must load the same URL into its WebView.
        SysWebViewActivity web = Robolectric.buildActivity(SysWebViewActivity.class, page).setup().get();
        assertEquals("http://api.portal.example/page/tool2",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
