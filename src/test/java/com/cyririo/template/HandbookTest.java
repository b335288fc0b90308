/*
 * Drives the launcher's handbook tab under Robolectric and checks what each section loads and
 * shows against the expected server data. Tests build the home activity and open the tab with
 * openHandbook. They wait on adapter sizes from count and items, then tap section entries, filter
 * options, the sure button and list rows; scrollToEnd stands in for a fling so paging can be
 * checked. Tapped rows start the web page activity, whose head menu pageMenu opens for share,
 * comment and correction. receiveTitle passes the served page title to the page, and stored looks
 * up the rows that comments and corrections leave in the shared state.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.activity.CommentHandbookActivity;
import com.cyririo.template.activity.ErrorHandbookActivity;
import com.cyririo.template.activity.HandbookInfoActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.fragment.HandBookNewFragment;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.modules.GuideBeans;
import com.cyririo.template.modules.MissionHandBean;
import com.cyririo.template.modules.RolesHandBean;
import com.cyririo.template.modules.SkillsHandBean;
import com.cyririo.template.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.gf.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every helper is static, so the comment and correction tests can reuse openCharacter, pageMenu
 * and receiveTitle on a fresh home activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HandbookTest extends AppTestBase {

    /** Opens the launcher's handbook tab (the third radio button) and returns the tab's view. */
    static View openHandbook(HomeFragmentActivity home) {
        ((View) home.findViewById(R.id.toolbar_personalcenter_btn)).performClick();
        // The click only queues the fragment transaction; without running pending transactions the
        // handbook fragment may not be in getFragments yet, and the lookup would fail.
        home.getSupportFragmentManager().executePendingTransactions();
        // Returns the view of the first HandBookNewFragment found, whatever other tab fragments
        // the manager holds.
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HandBookNewFragment) {
                return ((HandBookNewFragment) f).getView();
            }
        }
        // Reached only when no handbook fragment was added, so the test fails at once rather than
        // going on with a null view.
        throw new AssertionError("no handbook tab");
    }

    /**
     * A list with no adapter yet counts as empty, so waitFor conditions can poll a list before its
     * first load sets one.
     */
    static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> items(AdapterView<?> list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
        // unwrapping it makes index 0 the first data item instead of a header.
        ListAdapter a = (ListAdapter) list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<T> out = new ArrayList<T>();
        for (int i = 0; i < a.getCount(); i++) {
            // The cast is unchecked, so a wrong T only fails where the caller uses an element,
            // such as the RolesHandBean cast in the character test.
            out.add((T) a.getItem(i));
        }
        return out;
    }

    /** Scrolls a list to its end and lets it report an idle scroll, as a finger's fling does. */
    static void scrollToEnd(AbsListView list) {
        // On a 24-item list this selects index 23, the last row. The next line reads the private
        // scroll listener by reflection and calls its idle callback directly, since a selection
        // alone does not send the idle event.
        list.setSelection(list.getCount() - 1);
        // Advances the main looper 100 ms of virtual time so the selection is laid out before the
        // idle event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps option `option` of filter group `group` on the shown filter list. */
    static void pickFilter(View tab, int group, int option) {
        // Lets the filter rows lay out first; getChildAt only returns rows already attached to the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView filters = tab.findViewById(R.id.filter_list);
        // group indexes the filter list's attached child rows, so it only reaches groups that are
        // laid out.
        AdapterView<?> grid = filters.getChildAt(group).findViewById(R.id.filter_grid);
        // With a null view, position and id are both the option index, which is what the grid's
        // item click listener receives.
        grid.performItemClick(null, option, option);
    }

    /**
     * In these tests, tapping the sure button starts each section's first load, or a reload with
     * the picked filters.
     */
    static void sure(View tab) throws InterruptedException {
        tap(tab.findViewById(R.id.btn_sure));
    }

    @Test
    public void charactersFilteredPagedAndOpened() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View tab = openHandbook(home);
        AdapterView<?> groups = tab.findViewById(R.id.group_grid);
        AdapterView<?> filters = tab.findViewById(R.id.filter_list);
        AbsListView grid = tab.findViewById(R.id.character_grid);
        // The tab is ready only when both the four section entries and the two filter groups have
        // arrived.
        waitFor(() -> count(groups) == 4 && count(filters) == 2);
        List<String> sections = new ArrayList<String>();
        for (Object m : items(groups)) {
            sections.add(((CommunityMenuBean) m).getLink());
        }
        // Sections must keep server order, identified by each menu entry's link.
        assertEquals(Arrays.asList("roles", "skills", "missions", "guides"), sections);
        // Nothing loads into the character grid before sure is tapped.
        assertEquals(0, count(grid));
        TextView toggle = tab.findViewById(R.id.btn_filter);
        // The first tap hides the filter panel and the second shows it again; the hint text
        // changes to match each state.
        toggle.performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.fliter_layout).getVisibility());
        assertEquals("点击打开筛选条件~", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fliter_layout).getVisibility());
        assertEquals("点击隐藏筛选条件~", toggle.getText().toString());

        // With no filter picked, sure loads a first page of 20 characters.
        sure(tab);
        waitFor(() -> count(grid) == 20);
        assertTrue(texts(tab).contains("晨星"));
        // Reaching the end loads the next page; a total of 24 means that page held 4 characters.
        scrollToEnd(grid);
        waitFor(() -> count(grid) == 24);
        // A second scroll past the last page must add nothing; settle lets any pending load finish
        // before the count is checked again.
        scrollToEnd(grid);
        settle();
        assertEquals(24, count(grid));

        // The first option of the first group reloads with a filter, and its 8 characters replace
        // the 24 instead of being added to them.
        pickFilter(tab, 0, 0);
        sure(tab);
        waitFor(() -> count(grid) == 8);
        List<String> names = new ArrayList<String>();
        for (Object r : items(grid)) {
            names.add(((RolesHandBean) r).getName());
        }
        assertEquals(Arrays.asList("晨星", "白桦", "松果", "琥珀", "银杏", "鹭羽", "铃兰", "流萤"), names);

        // Position 1 is the second character in the filtered list, whose page is role2.
        grid.performItemClick(null, 1, 1);
        Intent page = nextStarted(home, SysWebViewActivity.class);
        assertEquals("http://api.handbook.example/page/role2", page.getStringExtra("URL"));
        assertEquals("true", page.getStringExtra("share"));
        // Building the page activity from the captured intent checks that the URL is loaded into
        // its WebView, not only passed along.
        SysWebViewActivity web = Robolectric.buildActivity(SysWebViewActivity.class, page).setup().get();
        assertEquals("http://api.handbook.example/page/role2",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The head title comes from the page's own title element, handed over by receiveTitle.
        assertEquals("白桦", receiveTitle(web));
        assertEquals("白桦", text(web, R.id.head_title));

        // Menu button 0 shares: an ACTION_SEND text intent, wrapped in a chooser, whose text is
        // the title, a space, then the URL.
        pageMenu(web, 0);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("白桦 http://api.handbook.example/page/role2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sureBeforeFiltersLoadAsksToWait() throws Exception {
        // Offline, the menu comes at once from an earlier start's file; filters and guide menu are still on their way.
        CommonUtils.saveData(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MoeGr_GF/temp_data/",
                "handbook_menudata_gf", post("http://api.handbook.example/menu/data/gf", "menuid", "guide").toJSONString());
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // Removing the active network after setup keeps the tab offline, so the section grid can
        // only be filled from the file saved above.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View tab = openHandbook(home);
        AdapterView<?> groups = tab.findViewById(R.id.group_grid);
        // The four sections are there at once from the saved file, so no waitFor is used.
        assertEquals(4, count(groups));
        // Each section's list is still shown on switching, even though its data has not arrived.
        groups.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.skill_list).getVisibility());
        groups.performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.guide_list).getVisibility());
        groups.performItemClick(null, 0, 0);
        // With the filter groups still missing, sure shows a wait toast instead of loading.
        sure(tab);
        assertEquals("让数据飞一会儿..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skillsAndMissionsFromServer() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View tab = openHandbook(home);
        AdapterView<?> groups = tab.findViewById(R.id.group_grid);
        AdapterView<?> filters = tab.findViewById(R.id.filter_list);
        AbsListView skills = tab.findViewById(R.id.skill_list);
        AbsListView missions = tab.findViewById(R.id.mission_list);
        waitFor(() -> count(groups) == 4 && count(filters) == 2);

        // The skills section shows a single filter group, while characters have two.
        groups.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, skills.getVisibility());
        assertEquals(1, count(filters));
        sure(tab);
        waitFor(() -> count(skills) == 20);
        // Lets the rows draw so texts can read both a skill name and its description.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(skills).containsAll(Arrays.asList("火力集中", "十秒内攻击力提高百分之三十。")));
        scrollToEnd(skills);
        waitFor(() -> count(skills) == 24);
        // Index 23 is the last of 24 rows, the only ones on the second page being indexes 20 to
        // 23.
        assertEquals("终结", ((SkillsHandBean) items(skills).get(23)).getSkillname());
        scrollToEnd(skills);
        settle();
        assertEquals(24, count(skills));
        // The first skill filter narrows the reload to 2 skills, in server order.
        pickFilter(tab, 0, 0);
        sure(tab);
        waitFor(() -> count(skills) == 2);
        List<String> names = new ArrayList<String>();
        for (Object o : items(skills)) {
            names.add(((SkillsHandBean) o).getSkillname());
        }
        assertEquals(Arrays.asList("火力集中", "精准射击"), names);

        // Switching to missions hides the skill list, because each section has its own list view.
        groups.performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, missions.getVisibility());
        assertEquals(View.GONE, skills.getVisibility());
        sure(tab);
        waitFor(() -> count(missions) == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(missions).contains("第一章 初次出击"));
        scrollToEnd(missions);
        waitFor(() -> count(missions) == 24);
        assertEquals("第三章 决战", ((MissionHandBean) items(missions).get(23)).getJobname());
        scrollToEnd(missions);
        settle();
        assertEquals(24, count(missions));
        // Option 1 is the second choice in the mission group; its first result is the second
        // chapter.
        pickFilter(tab, 0, 1);
        sure(tab);
        waitFor(() -> count(missions) == 2);
        assertEquals("第二章 补给线", ((MissionHandBean) items(missions).get(0)).getJobname());
    }

    @Test
    public void guidesBySubMenuRefreshAndMore() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View tab = openHandbook(home);
        AdapterView<?> groups = tab.findViewById(R.id.group_grid);
        AdapterView<?> menu = tab.findViewById(R.id.guide_grid);
        PullToRefreshListView pull = tab.findViewById(R.id.guide_list);
        ListView guides = pull.getRefreshableView();
        // The guide section waits on its own sub-menu grid of 4 entries instead of the filter
        // list.
        waitFor(() -> count(groups) == 4 && count(menu) == 4);

        // Opening guides loads the first sub-menu's list without sure being tapped.
        groups.performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.guide_layout).getVisibility());
        // At least 10 because a first page holds 10 guides; this checks the load arrived without
        // depending on paging.
        waitFor(() -> items(guides).size() >= 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(guides).contains("五月版本更新预告"));

        // Guides page on selecting the last row, without the idle scroll event the other lists
        // get; the 11th guide is the only one on the next page.
        guides.setSelection(guides.getCount() - 1);
        waitFor(() -> items(guides).size() == 11);
        assertEquals("下期版本展望", ((GuideBeans) items(guides).get(10)).getTitle());
        // Back at the top, pull-to-refresh reloads page 1 and drops the paged guide, leaving 10.
        guides.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull.setRefreshing();
        waitFor(() -> items(guides).size() == 10);
        settle();
        assertEquals(10, items(guides).size());

        // Sub-menu entry 1 swaps the list for that entry's 2 guides.
        menu.performItemClick(null, 1, 1);
        waitFor(() -> items(guides).size() == 2);
        GuideBeans first = (GuideBeans) items(guides).get(0);
        assertEquals("第一章全关卡打法", first.getTitle());
        // Position 1 opens items(guides).get(0), because the pull-to-refresh list has one header
        // row ahead of the guides.
        guides.performItemClick(null, 1, 1);
        Intent page = nextStarted(home, SysWebViewActivity.class);
        assertEquals(first.getUrl(), page.getStringExtra("URL"));
        assertTrue(first.getUrl().startsWith("http://api.guides.example/page/"));
    }

    /** Hands the page's title, as the server serves it, to the screen's WebChromeClient, as the real WebView does. */
    static String receiveTitle(SysWebViewActivity web) throws Exception {
        WebView view = web.findViewById(R.id.webview);
        // Reads the page bytes for the same URL the intent carries, decoded as UTF-8.
        String html = new String(get(web.getIntent().getStringExtra("URL")), StandardCharsets.UTF_8);
        // Adding 7 skips the length of the opening title tag, so the text between the tags is
        // taken; with no closing tag indexOf gives -1 and substring throws.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        // Calls the WebChromeClient the page registered, so it sets the head title as a real load
        // would.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        return title;
    }

    /** Taps the first character on the handbook tab and opens its page, titled as loaded. */
    static SysWebViewActivity openCharacter() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View tab = openHandbook(home);
        AdapterView<?> filters = tab.findViewById(R.id.filter_list);
        AbsListView grid = tab.findViewById(R.id.character_grid);
        // Waits for the filter groups, since sure before they arrive only shows the wait toast.
        waitFor(() -> count(filters) == 2);
        sure(tab);
        waitFor(() -> count(grid) == 20);
        // Position 0 is the first character, whose page is role1.
        grid.performItemClick(null, 0, 0);
        SysWebViewActivity web = follow(home, SysWebViewActivity.class);
        receiveTitle(web);
        return web;
    }

    /** Opens the page's head menu and taps its button `index` (分享, 评论, 纠错). */
    static void pageMenu(Activity web, int index) throws Exception {
        tap(web.findViewById(R.id.head_action_btn));
        // The menu sheet is the latest dialog shown; the first child of its content view holds the
        // buttons in order.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Index 0 shares, 1 comments and 2 opens a correction.
        tap(((ViewGroup) sheet.getChildAt(0)).getChildAt(index));
    }

    /**
     * Scans the named table of the shared state and returns the first row whose key field equals
     * value, or null when none does; value.equals also gives false for rows lacking the key.
     */
    static JSONObject stored(String table, String key, String value) throws Exception {
        for (Object o : state().getJSONArray(table)) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void commentOnEntryIsStored() throws Exception {
        // Logs in first, so the comment screen can show the nickname.
        saveLogin("tester", "123456");
        SysWebViewActivity web = openCharacter();
        pageMenu(web, 1);
        Intent request = nextStarted(web, CommentHandbookActivity.class);
        Activity comment = Robolectric.buildActivity(CommentHandbookActivity.class, request).setup().get();
        assertTrue(texts(comment).contains("晨星"));
        assertEquals("tester", text(comment, R.id.nickname));
        ((EditText) comment.findViewById(R.id.message)).setText("  ");
        // Text of only spaces is refused with a toast, and the screen stays open.
        comment.findViewById(R.id.action_dosend).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        // A random suffix makes the text unique, so stored finds the row this run wrote.
        String text = "评论 " + UUID.randomUUID();
        ((EditText) comment.findViewById(R.id.message)).setText(text);
        comment.findViewById(R.id.action_dosend).performClick();
        waitFor(comment::isFinishing);
        assertEquals("评论成功..", ShadowToast.getTextOfLatestToast());
        // RESULT_OK is what lets the page below know it should reload.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        JSONObject row = stored("comments", "content", text);
        assertNotNull(row);
        // The stored row ties the comment to the character name, the game and the logged-in user.
        assertEquals("晨星", row.getString("name"));
        assertEquals("gf", row.getString("gameid"));
        assertEquals("tester", row.getString("username"));

        // the page reloads and shows the new comment
        shadowOf(web).receiveResult(request, Activity.RESULT_OK, null);
        // Handing the OK result back makes the page reload its WebView exactly once.
        assertEquals(1, shadowOf((WebView) web.findViewById(R.id.webview)).getReloadInvocations());
        // The info page now carries the user name and the comment joined by a full-width colon.
        assertTrue(new String(get(HandbookInfoActivity.pets_url), StandardCharsets.UTF_8).contains("tester：" + text));
    }

    @Test
    public void correctionIsStored() throws Exception {
        SysWebViewActivity web = openCharacter();
        // uid is set on the static field after the page opens, and the stored row must carry it.
        HomeFragmentActivity.uid = "1";
        pageMenu(web, 2);
        Activity error = follow(web, ErrorHandbookActivity.class);
        // The correction screen shows the URL of the page it was opened from.
        assertEquals("http://api.handbook.example/page/role1", text(error, R.id.urlname));
        // Sending with no message is refused with a toast.
        error.findViewById(R.id.action_dosend).performClick();
        assertEquals("请输入纠错信息", ShadowToast.getTextOfLatestToast());

        String text = "纠错 " + UUID.randomUUID();
        ((EditText) error.findViewById(R.id.nickname)).setText("tester");
        ((EditText) error.findViewById(R.id.message)).setText(text);
        error.findViewById(R.id.action_dosend).performClick();
        waitFor(error::isFinishing);
        assertEquals("提交成功，感谢您的纠错", ShadowToast.getTextOfLatestToast());
        // Looks the row up by its unique message, then checks the page URL, game, name and uid
        // stored with it.
        JSONObject row = stored("feedback", "message", text);
        assertNotNull(row);
        assertEquals("http://api.handbook.example/page/role1", row.getString("url"));
        assertEquals("gf", row.getString("gameid"));
        assertEquals("tester", row.getString("username"));
        assertEquals("1", row.getString("uid"));
    }
}
