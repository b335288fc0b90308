/*
 * Checks the community tab under Robolectric against the test server. openBoard starts the home
 * activity, switches to the community tab and stores the activity and the CommunityInfoFragment's
 * view in fields that every other helper reads, so each test calls it first. Expected content
 * comes from the server state: threads filters and orders it, and tids trims it to a page. That
 * result is compared with the tids of the adapter's rows. Rows come from the
 * NewCommunityInfoAdapter inside a HeaderViewListAdapter, so list positions are two ahead of data
 * positions because of the header rows.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import cn.finalteam.galleryfinal.PickerActivity;

import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.NewPostActivity;
import com.cyririo.template.adapter.NewCommunityInfoAdapter;
import com.cyririo.template.fragment.CommunityInfoFragment;
import com.cyririo.template.modules.CommunityInfoBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.gf.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The community tab (CommunityInfoFragment): its board, thread lists, follow, new thread and report. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestBase {

    /**
     * Both fields are set by openBoard. Calling it again in the same test replaces them.
     */
    private HomeFragmentActivity home;
    private View board;

    // ---- the community tab ----

    @Test
    public void boardHeaderPinnedThreadsAndTheFourMenus() throws Exception {
        openBoard(null, null);
        JSONObject state = state();
        JSONObject forum = state.getJSONObject("forum");
        assertEquals(forum.getString("title"), text(board, R.id.forum_name));
        // The header count is checked against every thread in the state, not only this forum's
        // threads.
        assertEquals("" + state.getJSONArray("threads").size(), text(board, R.id.tv_attention_count));

        // Pinned threads are those with a positive displayorder, taken in newest-first order and
        // capped at three to match the three top slots.
        List<String> pinned = new ArrayList<String>();
        for (JSONObject t : threads(state, null)) {
            if (Integer.parseInt(t.getString("displayorder")) > 0 && pinned.size() < 3) {
                pinned.add(t.getString("tid"));
            }
        }
        int[] tops = {R.id.top1, R.id.top2, R.id.top3};
        int[] topTitles = {R.id.top1_title, R.id.top2_title, R.id.top3_title};
        // A slot is visible exactly when a pinned thread fills it. For example, with two pinned
        // threads top3 must be hidden.
        for (int i = 0; i < 3; i++) {
            assertEquals(i < pinned.size(), board.findViewById(tops[i]).getVisibility() == View.VISIBLE);
            if (i < pinned.size()) {
                assertEquals(subject(state, pinned.get(i)), text(board, topTitles[i]));
            }
        }
        // This step relies on at least one pinned thread existing, because pinned.get(0) is read
        // below.
        tap(board.findViewById(R.id.top1));
        assertEquals(pinned.get(0), nextStarted(home, FornumActivity.class).getStringExtra("tid"));

        // 最新: every thread of the board, newest first; a row opens its thread (two header rows come first).
        assertEquals(tids(threads(state, null), 10), tids(rows()));
        // performItemClick skips tap, so tick clears the double-tap guard first.
        tick();
        // Position 2 is the first thread because the list has two header rows before it.
        list().performItemClick(null, 2, 2);
        assertEquals(rows().get(0).getTid(), nextStarted(home, FornumActivity.class).getStringExtra("tid"));

        // 最热, 官方, 附近: the threads of the type their menu entry links to.
        int[] menus = {R.id.btn_menu_good, R.id.btn_menu_office, R.id.btn_menu_nearby};
        for (int i = 0; i < 3; i++) {
            // Menu entries 1 to 3 carry a typeid as their link, which threads filters on. A first
            // page holds ten threads.
            List<String> expected = tids(threads(state, forum.getJSONArray("menu").getJSONObject(i + 1).getString("link")), 10);
            // The click goes straight to performClick, and waitFor retries until the rows match
            // the expected page.
            board.findViewById(menus[i]).performClick();
            waitFor(() -> tids(rows()).equals(expected));
        }
        // The rows of 最新 are checked right after the click, without waiting.
        board.findViewById(R.id.btn_menu_new).performClick();
        assertEquals(tids(threads(state, null), 10), tids(rows()));

        // A further page of 最新 that answers after the switch to 最热 leaves 最热's rows under the taps.
        ListView list = list();
        // toLastRow asks for the second page of 最新, and the switch to 最热 happens before that page
        // answers.
        toLastRow(list);
        board.findViewById(R.id.btn_menu_good).performClick();
        // settle gives the late page time to arrive while 最热 is shown.
        settle();
        tick();
        // The tap must still open 最热's first thread, showing that the late page did not land in
        // 最热's rows.
        list.performItemClick(null, 2, 2);
        assertEquals(rows().get(0).getTid(), nextStarted(home, FornumActivity.class).getStringExtra("tid"));
        board.findViewById(R.id.btn_menu_new).performClick();
        // Back on 最新, the late page has been added there: twenty threads, which is two pages of
        // ten.
        assertEquals(tids(threads(state, null), 20), tids(rows()));
    }

    @Test
    public void refreshAndMoreUntilTheEnd() throws Exception {
        openBoard(null, null);
        // The random suffix makes this subject unique, so the first row can be matched by it.
        String subject = "刷新" + UUID.randomUUID();
        // The thread is posted directly to the server as alice, outside the app, so only a
        // pull-to-refresh can bring it into the list.
        post("http://api.forum.example/index.php?m=forum&c=forumNewThread&a=newThread", "token",
                login("alice", "alice123").getString("token"),
                "subject", subject, "message", "下拉刷新后出现", "fid", state().getJSONObject("forum").getString("fid"));
        ((PullToRefreshListView) board.findViewById(R.id.pull_refresh_list)).setRefreshing();
        waitFor(() -> rows().get(0).getSubject().equals(subject));
        // the load-more row is back after the refresh, and a tap on it opens nothing
        assertFalse(list().getAdapter().isEnabled(list().getCount() - 1));

        // More than ten threads guarantees that at least one further page exists to load.
        int all = threads(state(), null).size();
        assertTrue(all > 10);
        ListView list = list();
        // The loop runs for up to twenty rounds and stops once the end toast shows. Each round
        // waits for the row count to grow before the toast is checked again.
        for (int i = 0; i < 20 && !"没有更多数据了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            int before = rows().size();
            toLastRow(list);
            waitFor(() -> rows().size() > before);
        }
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // When loading ends, every thread is listed in newest-first order and the load-more footer
        // has been removed.
        assertEquals(tids(threads(state(), null), all), tids(rows()));
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void followAndUnfollowTheBoard() throws Exception {
        openBoard(null, null);
        // While logged out, the follow button sends the user to the login screen.
        board.findViewById(R.id.btn_attention).performClick();
        nextStarted(home, LoginActivity.class);
        // The logged-out home activity is finished before openBoard builds a logged-in one.
        home.finish();

        String name = freshUser("secret1");
        openBoard(name, "secret1");
        // settle lets the follow-state request answer, so the label read next is its final one.
        settle();
        TextView follow = (TextView) board.findViewById(R.id.btn_attention);
        assertEquals("关注版块", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        String uid = HomeFragmentActivity.uid;
        // The server's favorites list must now hold the session uid, and it must lose it again
        // after the second click.
        assertTrue(followers().contains(uid));

        follow.performClick();
        waitFor(() -> "关注版块".equals(follow.getText().toString()));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!followers().contains(uid));
    }

    @Test
    public void newThreadWithThreeImagesShowsInTheBoard() throws Exception {
        openBoard("tester", "123456");
        tap(board.findViewById(R.id.head_action_btn));
        // The new-thread screen is started for a result, so the test reads it from the for-result
        // queue instead of using nextStarted.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NewPostActivity.class.getName(), request.getComponent().getClassName());
        Activity post = Robolectric.buildActivity(NewPostActivity.class, request).setup().get();
        JSONObject forum = state().getJSONObject("forum");
        assertEquals(forum.getString("fid"), request.getStringExtra("fid"));
        assertEquals(forum.getString("title"), text(post, R.id.head_title));
        EditText subjectView = post.findViewById(R.id.subject);
        EditText messageView = post.findViewById(R.id.message);
        View send = post.findViewById(R.id.head_text_action);

        // The checks: an empty subject, then an emoji.
        messageView.setText("正文");
        // An empty subject is refused first even though the message is filled.
        send.performClick();
        assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
        // The subject ends in a surrogate pair, which the emoji check refuses before any upload.
        subjectView.setText("表情\uD83D\uDE00");
        send.performClick();
        assertEquals("请不要输入表情", ShadowToast.getTextOfLatestToast());

        // Three pictures, one per slot, through the gallery stand-in.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        int[] adds = {R.id.add1, R.id.add2, R.id.add3};
        int[] photos = {R.id.photo1, R.id.photo2, R.id.photo3};
        // Each picture gets its own solid colour: 0x203040 times 1, 2 and 3, which gives 0x203040,
        // 0x406080 and 0x6090C0.
        for (int i = 0; i < 3; i++) {
            jpg(new File(pictures, "p" + i + ".jpg"), 0x203040 * (i + 1));
        }
        for (int i = 0; i < 3; i++) {
            // Slot i opens the picker and picks the entry at position i. Idling the main looper
            // then delivers the choice back to the post screen.
            tap(post.findViewById(adds[i]));
            Activity picker = follow(post, PickerActivity.class);
            ((AbsListView) picker.findViewById(android.R.id.list)).performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, post.findViewById(photos[i]).getVisibility());
        }

        String subject = "新帖" + UUID.randomUUID();
        subjectView.setText(subject);
        messageView.setText("三张图片的新帖");
        send.performClick();
        // Sending uploads the three pictures and the thread, so the test waits until the screen
        // finishes.
        waitFor(post::isFinishing);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // The loop keeps the last thread with this subject, which the random suffix makes unique.
        JSONObject stored = null;
        for (JSONObject t : threads(state(), null)) {
            stored = t.getString("subject").equals(subject) ? t : stored;
        }
        assertNotNull(stored);
        assertEquals("三张图片的新帖", stored.getString("message"));
        assertEquals(HomeFragmentActivity.uid, stored.getString("authorid"));
        JSONArray images = stored.getJSONArray("attachments");
        assertEquals(3, images.size());
        // Each stored attachment URL must serve more than 100 bytes that start with the JPEG
        // marker FF D8.
        for (int i = 0; i < 3; i++) {
            byte[] b = get(images.getString(i));
            assertTrue(b.length > 100 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
        }

        // Back on the board the list refreshes to 最新 with the new thread first, its first image shown.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> rows().get(0).getSubject().equals(subject));
        assertEquals(images.getString(0), rows().get(0).getTimage());

        // A list image opens the image viewer.
        View row = adapter().getView(0, null, list());
        View image = row.findViewById(R.id.thread_images);
        assertEquals(View.VISIBLE, image.getVisibility());
        tap(image);
        Intent viewer = nextStarted(home, ImagePagerActivity.class);
        assertEquals(images.getString(0), viewer.getStringArrayListExtra("image_urls").get(0));
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        // A row with one list image opens a viewer of one image.
        assertEquals("1/1", text(pager, R.id.image_indicator));
    }

    @Test
    public void reportAThreadFromItsMenu() throws Exception {
        openBoard("tester", "123456");
        // Data row 1 sits at list position 3, two positions later because of the two header rows.
        String tid = rows().get(1).getTid();
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 3, 3);
        // The long click opens a dialog, and its report button starts AccuseActivity for that
        // thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accuse).performClick();
        Intent intent = nextStarted(home, AccuseActivity.class);
        assertEquals(tid, intent.getStringExtra("tid"));

        Activity accuse = Robolectric.buildActivity(AccuseActivity.class, intent).setup().get();
        String reason = "广告" + UUID.randomUUID();
        ((EditText) accuse.findViewById(R.id.et_message)).setText(reason);
        accuse.findViewById(R.id.action_dosend).performClick();
        waitFor(accuse::isFinishing);
        assertEquals("举报成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The loop keeps the last report whose message equals the random reason.
        JSONObject report = null;
        for (Object o : state().getJSONArray("reports")) {
            report = ((JSONObject) o).getString("message").equals(reason) ? (JSONObject) o : report;
        }
        assertNotNull(report);
        assertEquals(tid, report.getString("tid"));
        assertEquals(HomeFragmentActivity.uid, report.getString("uid"));
    }

    // ---- the board ----

    /** Starts the launcher (logged in when a user is given), opens the community tab and waits for its list. */
    private void openBoard(String user, String password) throws Exception {
        home = user == null ? Robolectric.buildActivity(HomeFragmentActivity.class).setup().get()
                : startLoggedIn(user, password).get();
        // Idling after the tab click lets the fragment show. The view of the CommunityInfoFragment
        // found among the manager's fragments then becomes board.
        home.findViewById(R.id.toolbar_community_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            board = f instanceof CommunityInfoFragment ? f.getView() : board;
        }
        // The wait lasts until the forum title and the first page of rows have both arrived.
        waitFor(() -> text(board, R.id.forum_name).length() > 0 && adapter() != null && adapter().getCount() > 0);
    }

    private ListView list() {
        return ((PullToRefreshListView) board.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Scrolls the list to its last row and lays it out, so the load-more row below it shows and asks for more. */
    private static void toLastRow(ListView list) {
        // The last data row is selected, since the footer cannot be. Measuring and laying out at a
        // fixed 480x800 makes the list draw that position, so the footer comes into view and asks
        // for more.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private NewCommunityInfoAdapter adapter() {
        // The result is null before the list has an adapter. Otherwise the helper unwraps the
        // HeaderViewListAdapter that ListView puts around the app's adapter for its header and
        // footer rows.
        return list().getAdapter() == null ? null
                : (NewCommunityInfoAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private List<CommunityInfoBean> rows() {
        return adapter().getData();
    }

    // ---- the server ----

    /** The board's threads, newest first, of one type or all. */
    private static List<JSONObject> threads(JSONObject state, String typeid) {
        // Each matching thread is put at the front, which reverses the state's order. For example,
        // state order t1, t2, t3 becomes t3, t2, t1. A null typeid keeps every thread of the
        // forum.
        String fid = state.getJSONObject("forum").getString("fid");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : state.getJSONArray("threads")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("fid").equals(fid) && (typeid == null || typeid.equals(t.getString("typeid")))) {
                list.add(0, t);
            }
        }
        return list;
    }

    /**
     * The subject is looked up by tid, and the result is null when no thread matches.
     */
    private static String subject(JSONObject state, String tid) {
        for (Object o : state.getJSONArray("threads")) {
            if (((JSONObject) o).getString("tid").equals(tid)) {
                return ((JSONObject) o).getString("subject");
            }
        }
        return null;
    }

    /**
     * The helper takes at most max tids from the front. For example, max 10 over 7 threads gives
     * 7.
     */
    private static List<String> tids(List<JSONObject> threads, int max) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < Math.min(max, threads.size()); i++) {
            list.add(threads.get(i).getString("tid"));
        }
        return list;
    }

    private static List<String> tids(List<CommunityInfoBean> rows) {
        List<String> list = new ArrayList<String>();
        for (CommunityInfoBean b : rows) {
            list.add(b.getTid());
        }
        return list;
    }

    /**
     * The uid of each entry in the server's favorites list is collected, and duplicates are kept.
     */
    private static List<String> followers() throws Exception {
        List<String> uids = new ArrayList<String>();
        for (Object o : state().getJSONArray("favorites")) {
            uids.add(((JSONObject) o).getString("uid"));
        }
        return uids;
    }

    /**
     * Each pixel of a 64x64 image gets the same colour, and the image is written as a JPEG file
     * for the picker to list.
     */
    private static void jpg(File file, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "jpg", file);
    }
}
