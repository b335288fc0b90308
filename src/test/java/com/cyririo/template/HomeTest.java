/*
 * Exercises the home tab under Robolectric by comparing what the feed, slider, guide panel and
 * search screen show with the tables returned by state(). Each test builds the home activity,
 * takes its feed list, then taps rows or views and checks the intents captured with nextStarted or
 * follow. Expected lists are rebuilt from the state tables in the order the screen should use, so
 * a change in ordering or filtering shows up as a list mismatch. titles reads row titles through
 * the adapter, so rows that are not on screen are counted too.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.SearchAllActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.gf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tab: the feed, its slider and guides, refresh, opening a guide, a slide or a thread, and search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void feedShowsSliderThreadsAndGuides() throws Exception {
        Activity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView list = feed(home);
        JSONObject db = state();

        List<String> recommended = new ArrayList<String>();
        List<JSONObject> threads = db.getJSONArray("threads").toJavaList(JSONObject.class);
        // The feed lists recommended threads in reverse of their stored order, so the loop walks
        // from the end; only recommend "1" counts.
        for (int i = threads.size() - 1; i >= 0; i--) {
            if ("1".equals(threads.get(i).getString("recommend"))) {
                recommended.add(threads.get(i).getString("subject"));
            }
        }
        // The feed has 2 header rows before its threads, so titles starts at index 2.
        assertEquals(recommended, titles(list, 2));

        // The slider's pager adapter loops the slides, so the real adapter is unwrapped to read
        // each slide once.
        SliderAdapter slides = ((InfinitePagerAdapter) ((ViewPagerEx) home.findViewById(R.id.daimajia_slider_viewpager))
                .getAdapter()).getRealAdapter();
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < slides.getCount(); i++) {
            urls.add(slides.getSliderView(i).getBundle().getString("url"));
        }
        List<String> activities = new ArrayList<String>();
        db.getJSONArray("activities").toJavaList(JSONObject.class).forEach(a -> activities.add(a.getString("url")));
        // Slides must match the activities table one to one and in order.
        assertEquals(activities, urls);

        // The guide panel fills after the feed, so the wait needs both its visibility and a second
        // title.
        waitFor(() -> home.findViewById(R.id.guide_layout).getVisibility() == View.VISIBLE
                && !text(home, R.id.title2).isEmpty());
        List<JSONObject> guides = new ArrayList<JSONObject>();
        List<JSONObject> all = db.getJSONArray("guides").toJavaList(JSONObject.class);
        for (JSONObject g : all) {
            // Only recommend-slug guides fill the panel; the first two fill its two slots.
            if (g.getString("slug").equals("recommend")) {
                guides.add(g);
            }
        }
        assertEquals(guides.get(0).getString("title"), text(home, R.id.title1));
        assertEquals(guides.get(0).getString("author"), text(home, R.id.author1));
        assertEquals(guides.get(1).getString("title"), text(home, R.id.title2));
        assertEquals(guides.get(1).getString("date"), text(home, R.id.time2));

        // a guide opens the web view on the page the server gave
        tap(home.findViewById(R.id.guide_layout2));
        Intent web = nextStarted(home, SysWebViewActivity.class);
        // Guide pages are numbered by the guide's position in the whole table plus one, e.g. the
        // third stored guide maps to page guide3.
        String url = "http://api.guides.example/page/guide" + (all.indexOf(guides.get(1)) + 1);
        assertEquals(url, web.getStringExtra("URL"));
        Activity page = Robolectric.buildActivity(SysWebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // a slide does the same with its activity's page
        ViewPagerEx pager = (ViewPagerEx) home.findViewById(R.id.daimajia_slider_viewpager);
        // Child 0 of the pager can be any slide, so only membership among the slide URLs is
        // checked.
        tap(pager.getChildAt(0));
        web = nextStarted(home, SysWebViewActivity.class);
        assertTrue(web.getStringExtra("URL"), urls.contains(web.getStringExtra("URL")));
    }

    @Test
    public void threadOpensAndRefreshShowsItsNewViewCount() throws Exception {
        Activity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView list = feed(home);
        String newest = "";
        for (JSONObject t : state().getJSONArray("threads").toJavaList(JSONObject.class)) {
            // Ends with the tid of the last recommended thread in stored order, which is the first
            // one shown.
            newest = "1".equals(t.getString("recommend")) ? t.getString("tid") : newest;
        }
        // Row 2 is the first thread after the two headers.
        String views = text(row(list, 2), R.id.tv_like_count);
        String title = text(row(list, 2), R.id.tv_title);

        tick();
        // The real row view, position 2 and id 0 are passed, as the list itself would.
        list.performItemClick(row(list, 2), 2, 0);
        Intent open = nextStarted(home, FornumActivity.class);
        assertEquals(newest, open.getStringExtra("tid"));
        Activity thread = Robolectric.buildActivity(FornumActivity.class, open).setup().get();
        waitFor(() -> texts(thread).contains(title));

        // The old adapter is kept so the wait can tell when the refresh has put in a new one.
        ListAdapter before = list.getAdapter();
        ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).setRefreshing();
        waitFor(() -> list.getAdapter() != before);
        // Opening the thread raised its view count, so the refreshed row shows one more than
        // before.
        assertEquals("" + (Integer.parseInt(views) + 1), text(row(list, 2), R.id.tv_like_count));
        // the refreshed rows still hand their game on to the thread screen
        tick();
        list.performItemClick(row(list, 2), 2, 0);
        assertEquals(state().getJSONObject("forum").getString("gameid"),
                nextStarted(home, FornumActivity.class).getStringExtra("gameid"));
    }

    @Test
    public void searchShowsMatchesAndMoreOnScroll() throws Exception {
        Activity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        feed(home);
        tap(home.findViewById(R.id.head_main_search));
        Activity search = follow(home, SearchAllActivity.class);

        // Searching with an empty box only shows a toast.
        tap(search.findViewById(R.id.search_btn));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_view)).setText("讨论");
        tap(search.findViewById(R.id.search_btn));
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.all_list)).getRefreshableView();
        waitFor(() -> search.findViewById(R.id.list_layout).isShown() && list.getAdapter() != null);
        assertTrue(search.findViewById(R.id.all_list).isShown());
        // One header row precedes the results, and the first page holds 10.
        List<String> first = titles(list, 1);
        assertEquals(10, first.size());
        ListAdapter shown = list.getAdapter();

        // Scrolls until the end-of-data toast appears.
        scrollUntil(list, () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // more pages go into the shown adapter, so the list keeps its scroll place
        assertSame(shown, list.getAdapter());
        List<String> all = titles(list, 1);
        assertEquals(first, all.subList(0, 10));
        List<JSONObject> matches = new ArrayList<JSONObject>();
        for (JSONObject t : state().getJSONArray("threads").toJavaList(JSONObject.class)) {
            if (t.getString("subject").contains("讨论") || t.getString("message").contains("讨论")) {
                // Inserting at 0 reverses stored order, the order results are expected in.
                matches.add(0, t);
            }
        }
        // More than 10 matches means at least a second page was needed.
        assertTrue(matches.size() > 10);
        List<String> subjects = new ArrayList<String>();
        matches.forEach(t -> subjects.add(t.getString("subject")));
        assertEquals(subjects, all);

        tick();
        // Row 11, after one header, is the 11th result and the first of page 2, so it must open
        // matches.get(10).
        list.performItemClick(row(list, 11), 11, 0);
        Intent thread = nextStarted(search, FornumActivity.class);
        assertEquals(matches.get(10).getString("tid"), thread.getStringExtra("tid"));

        // a second search on the same screen starts again from page 1 and pages on from there
        tap(search.findViewById(R.id.search_btn));
        // A fresh search shows a first page of 10 again instead of keeping every loaded result.
        waitFor(() -> titles(list, 1).size() == 10);
        // its load-more row is back, and a tap on it opens nothing
        assertEquals(1, list.getFooterViewsCount());
        // The footer row is disabled, so the adapter ignores taps on it.
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
        scrollUntil(list, () -> titles(list, 1).size() == all.size());
        assertEquals(all, titles(list, 1));
    }

    // ---- helpers ----

    /** The tv_title of every adapter row, through the adapter as the list draws them. */
    static List<String> titles(ListView list, int headers) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Skips headers and footers; with one header, one footer and 12 rows this reads indexes 1
        // to 10.
        for (int i = headers; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build each row anew, so rows off screen are
            // read as well.
            out.add(text(adapter.getView(i, null, list), R.id.tv_title));
        }
        return out;
    }
}
