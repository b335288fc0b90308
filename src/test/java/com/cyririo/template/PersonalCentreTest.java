/*
 * Drives the personal centre end to end under Robolectric against the forum server the tests talk
 * to. Each test makes a fresh account with newUser, may seed server data through post, then opens
 * PersonalActivity with openPersonal. It then taps one row and checks both the screen and the
 * server's state(). Several tests read or set the static counters on HomeFragmentActivity
 * (hasLogin, pmInt, mypostInt), which the opened screens are expected to change. The settings
 * screen installs a static update listener, so it is cleared after every test.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.activity.AboutUsActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.activity.SettingActivity;
import com.cyririo.template.activity.SystemMsgActivity;
import com.cyririo.template.activity.SystemMsgInfoActivity;
import com.cyririo.template.activity.ThreadMsgActivity;
import com.cyririo.template.fragment.HandBookNewFragment;
import com.cyririo.template.service.NotificationService;
import com.moegr.gf.R;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal centre: the btn_setting_nav of the launcher's handbook tab, PersonalActivity's rows and what they open. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest extends AppTestBase {

    /**
     * Base of the forum API calls this class makes itself; each call appends its own m, c and a
     * parameters, and an erron of "0" in the answer is what the tests treat as success.
     */
    private static final String API = "http://api.forum.example/index.php?";

    /** The settings screen's update listener is static in the update agent: leave none behind for the next start. */
    @After
    public void dropUpdateListener() {
        UmengUpdateAgent.setUpdateListener(null);
    }

    /**
     * A fresh account that has posted one thread must see exactly one row under my posts, which
     * shows the list is filtered to the user and holds none of the other threads on the server.
     */
    @Test
    public void myPostsListsOnlyTheUsersOwnThreadsAndOpensOne() throws Exception {
        String[] me = newUser();
        String subject = "我的帖子 " + UUID.randomUUID();
        assertEquals("0", post(API + "m=forum&c=forumNewThread&a=newThread", "token", me[2], "fid", "1",
                "subject", subject, "message", "自己发的帖子", "typeid", "").getString("erron"));
        // The tid is read back from the server's stored threads because the posting answer is only
        // checked for its code; a random subject keeps that lookup unique.
        String tid = threadBySubject(subject).getString("tid");

        PersonalActivity personal = openPersonal(me);
        tap(personal.findViewById(R.id.personal_center_dynamic));
        DynamicsActivity posts = follow(personal, DynamicsActivity.class);
        ListView list = list(posts);
        waitFor(() -> rows(list) > 0);
        settle();
        // rows() counts only data rows, so 1 here means just the thread posted above.
        assertEquals(1, rows(list));
        assertTrue(texts(posts).toString(), texts(posts).contains(subject));

        tick();
        // Position 1 is the first data row, because the pull list's header sits at position 0.
        list.performItemClick(null, 1, 0);
        Intent thread = nextStarted(posts, FornumActivity.class);
        assertEquals(tid, thread.getStringExtra("tid"));

        // Logged out (the personal centre's logout), the row sends the user to log in first.
        HomeFragmentActivity.hasLogin = false;
        // The same row is tapped again after hasLogin is cleared, and this time the opened screen
        // must start LoginActivity.
        tap(personal.findViewById(R.id.personal_center_dynamic));
        Activity loggedOut = follow(personal, DynamicsActivity.class);
        nextStarted(loggedOut, LoginActivity.class);
    }

    /**
     * Board 1 is followed on the server before the screen opens, so the favourites list must hold
     * that single board, titled as the server's forum entry.
     */
    @Test
    public void myFavouritesListTheFollowedBoardAndDeleteItOnTheServer() throws Exception {
        String[] me = newUser();
        assertEquals("0", post(API + "m=home&c=favorite&a=favoriteForumAdd", "token", me[2], "id", "1").getString("erron"));

        PersonalActivity personal = openPersonal(me);
        tap(personal.findViewById(R.id.personal_center_message));
        CollectActivity collect = follow(personal, CollectActivity.class);
        ListView list = (ListView) collect.findViewById(R.id.collect_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(collect).toString(), texts(collect).contains(state().getJSONObject("forum").getString("title")));

        // Deleting through the first row's button must empty the adapter and also remove every
        // favourite with this user's uid from the server, checked entry by entry below.
        list.getChildAt(0).findViewById(R.id.btn_collect_delete).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        for (Object f : state().getJSONArray("favorites")) {
            assertNotEquals(me[3], ((JSONObject) f).getString("uid"));
        }
    }

    @Test
    public void systemMessagesListTheAnnouncementsAndOneOpensItsDetail() throws Exception {
        String[] me = newUser();
        PersonalActivity personal = openPersonal(me);
        // pmInt is set to 2 first so that the assertion after opening proves the system messages
        // row resets the unread count to 0.
        HomeFragmentActivity.pmInt = 2;
        tap(personal.findViewById(R.id.personal_center_collect));
        SystemMsgActivity messages = follow(personal, SystemMsgActivity.class);
        assertEquals(0, HomeFragmentActivity.pmInt);
        ListView list = list(messages);
        waitFor(() -> list.getAdapter() != null && rows(list) > 0);
        settle();
        // One row per announcement the server holds.
        assertEquals(state().getJSONArray("pms").size(), rows(list));
        // Newest first: the last announcement of the data heads the list.
        JSONObject newest = state().getJSONArray("pms").getJSONObject(state().getJSONArray("pms").size() - 1);
        assertTrue(texts(messages).toString(), texts(messages).contains(newest.getString("text")));

        tick();
        // Position 1 is the first data row, the newest announcement, so the detail screen must
        // show its text and dateline with admin as sender.
        list.performItemClick(null, 1, 0);
        SystemMsgInfoActivity detail = follow(messages, SystemMsgInfoActivity.class);
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList(
                "详情", "admin", newest.getString("text"), newest.getString("dateline"))));
    }

    /**
     * The user posts a thread and alice replies to it, which leaves one unread reply notice;
     * running the notification service once must then post a notification that opens
     * MyMessageActivity.
     */
    @Test
    public void notificationOpensMyMessagesWhoseRowsShowTheCountsAndOpenThreadNotices() throws Exception {
        String[] me = newUser();
        String subject = "通知 " + UUID.randomUUID();
        post(API + "m=forum&c=forumNewThread&a=newThread", "token", me[2], "fid", "1", "subject", subject, "message", "等回复");
        String tid = threadBySubject(subject).getString("tid");
        String alice = login("alice", "alice123").getString("token");
        assertEquals("0", post(API + "m=forum&c=forumThread&a=newReply", "tid", tid, "message", "我来回复",
                "token", alice, "replytype", "0").getString("erron"));
        // Every announcement is unread for a new account, so pmInt must equal the number of pms
        // the server holds.
        int pms = state().getJSONArray("pms").size();
        startLoggedIn(me[0], me[1]);

        // create() followed by startCommand(0, 1) runs the service as one start request with no
        // flags and start id 1.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, HomeFragmentActivity.mypostInt);
        assertEquals(pms, HomeFragmentActivity.pmInt);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        // The intent saved in the notification's PendingIntent builds the messages screen the same
        // way a tap on the notification would.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MyMessageActivity.class.getName(), open.getComponent().getClassName());

        MyMessageActivity centre = Robolectric.buildActivity(MyMessageActivity.class, open).setup().get();
        // The two badges must match the counters the service set: 1 thread notice and pms
        // announcements.
        assertEquals("1", text(centre, R.id.tv_threadmsg_count));
        assertEquals("" + pms, text(centre, R.id.tv_sysmsg_count));

        tap(centre.findViewById(R.id.item_sysmsg_layout));
        nextStarted(centre, SystemMsgActivity.class);
        // The system row is only checked to start SystemMsgActivity; the thread row's screen is
        // built and must reset mypostInt to 0.
        tap(centre.findViewById(R.id.item_threadmsg_layout));
        ThreadMsgActivity notices = follow(centre, ThreadMsgActivity.class);
        assertEquals(0, HomeFragmentActivity.mypostInt);
        ListView list = list(notices);
        waitFor(() -> list.getAdapter() != null && rows(list) > 0);
        settle();
        assertTrue(texts(notices).toString(), texts(notices).contains("alice 回复了你的帖子《" + subject + "》"));
        // Listed, the notice is read on the server too.
        assertEquals("0", post("http://api.forum-host.example/index.php?m=user&c=userMsg&a=msgNume", "token", me[2],
                "gameid", "gf").getJSONObject("data").getString("mypost"));

        tick();
        // Position 1 is the first notice below the header, and opening it must pass the replied
        // thread's tid.
        list.performItemClick(null, 1, 0);
        Intent thread = nextStarted(notices, FornumActivity.class);
        assertEquals(tid, thread.getStringExtra("tid"));
    }

    @Test
    public void settingsClearTheCacheShowAboutAndFindNoUpdate() throws Exception {
        String[] me = newUser();
        PersonalActivity personal = openPersonal(me);
        // A 2048-byte file is written under the external cache so the shown size is at least 2048
        // bytes, which is 2.0 KB and makes the KB suffix check hold.
        File cached = new File(personal.getExternalCacheDir(), "uil-images/cached.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);

        tap(personal.findViewById(R.id.personal_center_friend));
        SettingActivity settings = follow(personal, SettingActivity.class);
        TextView size = (TextView) settings.findViewById(R.id.tv_size_cache);
        // The cached file and what the launcher cached (images, answers) are counted.
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));

        settle();
        // Clearing must reset the label to 0.0B and delete the seeded file.
        tap(settings.findViewById(R.id.item_cache_layout));
        waitFor(() -> "清理缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0B", size.getText().toString());
        assertFalse(cached.exists());

        tap(settings.findViewById(R.id.item_about_layout));
        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
        // The about screen must show the app name resource and version 1.0.
        assertEquals("版本号：1.0", text(about, R.id.tv_app_version));

        // The update check must end in the toast saying the app is already the latest version; the
        // listener it leaves is removed by dropUpdateListener.
        tap(settings.findViewById(R.id.item_checkupdate_layout));
        waitFor(() -> "您已经是最新版了！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lostConnectionShowsTheNetworkToast() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        settle();
        // While an active network is still reported, a connectivity broadcast must not raise the
        // disconnect toast.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the launcher's receiver before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // With the active network set to null, the same broadcast must now raise the disconnect
        // toast.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Launcher, logged in as the user; its handbook tab, then that tab's btn_setting_nav opens the personal centre. */
    private static PersonalActivity openPersonal(String[] user) throws Exception {
        HomeFragmentActivity home = startLoggedIn(user[0], user[1]).get();
        tap(home.findViewById(R.id.toolbar_personalcenter_btn));
        // The loop keeps the last HandBookNewFragment the fragment manager lists, and its view
        // holds the button that opens the personal centre.
        Fragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof HandBookNewFragment ? f : tab;
        }
        tap(tab.getView().findViewById(R.id.btn_setting_nav));
        PersonalActivity personal = follow(home, PersonalActivity.class);
        // The user's name on screen shows the centre opened for the logged-in account.
        assertTrue(texts(personal).contains(user[0]));
        return personal;
    }

    /** The data rows of a pull list, without its refresh header and load-more footer. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Two adapter shapes are handled: a HeaderViewListAdapter is unwrapped so its count leaves
        // out headers and footers, while for any other adapter only the header count is
        // subtracted. For example, a wrapper with one header, one footer and three data items
        // gives 3.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
                : adapter.getCount() - list.getHeaderViewsCount();
    }

    /** A fresh user on the server: name, password, token, uid. */
    private static String[] newUser() throws Exception {
        // Every account shares one password, and logging in right after creating it yields the
        // token used for direct server calls and the uid used to check favourites.
        String name = freshUser("secret1");
        JSONObject answer = login(name, "secret1");
        return new String[] {name, "secret1", answer.getString("token"), answer.getJSONObject("data").getString("uid")};
    }

    /**
     * Scans the server's current threads for an exact subject match and fails the test when none
     * is found.
     */
    private static JSONObject threadBySubject(String subject) throws Exception {
        for (Object t : state().getJSONArray("threads")) {
            if (subject.equals(((JSONObject) t).getString("subject"))) {
                return (JSONObject) t;
            }
        }
        throw new AssertionError("no thread " + subject);
    }
}
