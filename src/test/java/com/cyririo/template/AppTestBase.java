package com.cyririo.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** What the tests share: the server stand-in, waiting for its answers, and reading a screen. */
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
}
