package com.cyririo.template;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): Robolectric, the app's host, creates MyApplication from the manifest,
 * starts the launcher activity, HomeFragmentActivity, and prints what the home screen shows once the
 * server stand-in has answered. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        final Activity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        waitFor(() -> texts(home).size() > 12);
        settle();
        System.out.println("===== home screen =====");
        for (String text : texts(home)) {
            System.out.println(text);
        }
        System.out.println("=======================");
        assertNotNull(home);
    }
}
