package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.gf.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** What the tests share: the server stand-in and its state, waiting for its answers, tapping, and reading a screen. */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    /** Logged out, as at a fresh start: the session lives in HomeFragmentActivity's statics. */
    @Before
    public void logOut() {
        HomeFragmentActivity.hasLogin = false;
        HomeFragmentActivity.token = "";
        HomeFragmentActivity.uid = "";
        HomeFragmentActivity.mypostInt = 0;
        HomeFragmentActivity.pmInt = 0;
    }

    /** Runs the main looper until the condition holds, while the server's answers come in (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets the looper run for a while, for answers a test expects to change nothing. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Saves a user's name and password as LoginActivity does, so the home screen logs in at start. */
    public static void saveLogin(String username, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
    }

    /** Starts the launcher activity and waits until its auto login has answered with a login. */
    public static ActivityController<HomeFragmentActivity> startLoggedIn(String username, String password)
            throws Exception {
        saveLogin(username, password);
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        waitFor(() -> HomeFragmentActivity.hasLogin);
        return home;
    }

    /** The text of the TextView with this id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id in the activity's window. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits out the app's 500 ms double-tap guard, which reads System.currentTimeMillis(), the real clock here. */
    public static void tick() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(600);
    }

    /** A tap that gets through the double-tap guard; then runs what it posted. */
    public static void tap(View view) throws InterruptedException {
        tick();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started last, checked to open the given screen. */
    public static Intent nextStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity started last, checked to be the given one. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
    }

    /** The inner list of the screen's pull_refresh_list. */
    public static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Waits until the home tab shows the server's feed, and returns its list. */
    public static ListView feed(Activity home) throws Exception {
        ListView list = list(home);
        waitFor(() -> list.isShown() && list.getAdapter() != null && list.getCount() > 3);
        return list;
    }

    /** The row at a list position, scrolled into view and laid out. */
    public static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position
                && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls a list to its last row (the load-more row below it can't be selected) and back, so each arrival at the end asks for more, until done. */
    public static void scrollUntil(ListView list, Callable<Boolean> done) throws Exception {
        int[] turn = {0};
        waitFor(() -> {
            list.setSelection(turn[0]++ % 2 == 0 ? list.getCount() - 1 - list.getFooterViewsCount() : 0);
            return done.call();
        });
    }

    /** What the server stand-in has stored. */
    public static JSONObject state() throws Exception {
        return JSON.parseObject(new String(get("http://api.portal.example/stub/state"), StandardCharsets.UTF_8));
    }

    /** The bytes the server serves at the URL. */
    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A form POST (name, value, name, value...) to the server, as the app's calls make them; returns its JSON answer. */
    public static JSONObject post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A name no other test uses. */
    public static String fresh() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Registers a fresh user on the server with this password and returns its name. */
    public static String freshUser(String password) throws Exception {
        String name = fresh();
        JSONObject answer = post("https://api.forum.example/register.php", "username", name, "email", name + "@example.com",
                "password", password, "password2", password);
        assertEquals(answer.toString(), "0", answer.getString("erron"));
        return name;
    }

    /** Logs a user in on the server; the answer holds its token and data.uid. */
    public static JSONObject login(String name, String password) throws Exception {
        return post("http://api.forum.example/login.php", "username", name, "password", password);
    }
}
