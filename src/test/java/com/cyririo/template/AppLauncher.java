package com.cyririo.template;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): Robolectric, the app's host, creates MyApplication from the manifest,
 * starts the launcher activity, HomeFragmentActivity, and prints what the home screen shows once the
 * server stand-in has answered. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        // a phone's screen, as a user touching it leaves it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final Activity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        final ListView list = list(home);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        settle();
        System.out.println("===== home screen =====");
        for (String text : texts(home)) {
            System.out.println(text);
        }
        System.out.println("=======================");
        assertNotNull(home);
    }
}
