/*
 * Launches HomeFragmentActivity and checks that its home list shows the recommended threads from
 * the server's data file. The expected subjects are collected first, and the list is then awaited
 * until it holds data rows. The row count must equal the number of recommended threads, and the
 * home tab label and the last recommended subject must appear on screen.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher and its home tab shows the feed the server serves. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheServersRecommendedThreads() throws Exception {
        List<String> recommended = new ArrayList<String>();
        // The expected feed is read from the same data file the server serves, keeping only
        // threads whose recommend value is "1".
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
        for (Object thread : data.getJSONArray("threads")) {
            if ("1".equals(((JSONObject) thread).getString("recommend"))) {
                recommended.add(((JSONObject) thread).getString("subject"));
            }
        }
        final HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        final ListView list = list(home);
        // Header views are not data, so both the wait and the count subtract getHeaderViewsCount.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

        assertEquals(recommended.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());
        settle();
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains("首页") && shown.contains(recommended.get(recommended.size() - 1)));
    }
}
