/*
 * Exercises FornumActivity for one fixed thread, TID, which openThread finds in the home feed and
 * opens. Expected values come from the server's state(): thread() picks that thread's record,
 * replies() its posts in stored order, and last() the newest one. Each test taps the screen and
 * then checks both the views and the stored data, so votes and replies are verified on the server
 * too. allFloors scrolls until the load-more footer is gone so that floor counts cover every page.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.LoginActivity;
import com.moegr.gf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The thread screen: its posts, like and dislike, replies, copying a post's text and opening its images. */
@RunWith(RobolectricTestRunner.class)
public class ThreadTest extends AppTestBase {

    /** Thread 4 of the server's data: alice's recommended thread, with an attachment and a reply by tester with an image. */
    private static final String TID = "4";

    @Test
    public void threadShowsPostsCopiesTextAndOpensImages() throws Exception {
        // The thread is opened logged out, which is enough for reading, copying and viewing
        // images.
        Activity thread = openThread(Robolectric.buildActivity(HomeFragmentActivity.class).setup().get());
        ListView list = list(thread);
        JSONObject t = thread(state());
        List<JSONObject> replies = replies(state());

        // Row 1 holds the thread's first post and row 2 its first reply.
        View head = row(list, 1);
        assertEquals(t.getString("subject"), text(head, R.id.tv_title));
        assertEquals("alice", text(head, R.id.tv_author));
        assertEquals(t.getString("recommend_add"), text(head, R.id.tv_like_count));
        // The post text is the first child of the content layout; in a reply row the image follows
        // it at index 1.
        TextView body = (TextView) ((ViewGroup) head.findViewById(R.id.layout_content)).getChildAt(0);
        assertEquals(t.getString("message"), body.getText().toString());
        // One floor per stored reply plus the first post.
        assertEquals(replies.size() + 1, allFloors(list));
        View floor = row(list, 2);
        assertEquals("tester", text(floor, R.id.tv_author_d));
        // The first reply is labelled floor 2 because the first post counts as floor 1.
        assertEquals("第2楼", text(floor, R.id.tv_position_d));
        TextView reply = (TextView) ((ViewGroup) floor.findViewById(R.id.layout_content_d)).getChildAt(0);
        assertEquals(replies.get(0).getString("message"), reply.getText().toString());

        // copy a post's text
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press opens a dialog whose copy button puts that post's text on the clipboard;
        // both the first post and a reply are checked.
        body.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
        assertEquals(t.getString("message"), clipboard.getText().toString());
        reply.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
        assertEquals(replies.get(0).getString("message"), clipboard.getText().toString());

        // open the thread's attachment, then the reply's image
        head.findViewById(10).performClick();
        assertPager(thread, t.getJSONArray("attachments").getString(0));
        tap(((ViewGroup) row(list, 2).findViewById(R.id.layout_content_d)).getChildAt(1));
        assertPager(thread, replies.get(0).getJSONArray("imgs").getString(0));
    }

    @Test
    public void likeAndDislikeCountOncePerUser() throws Exception {
        // A fresh account has voted on nothing, so the first tap of each vote must count.
        String me = freshUser("secret1");
        Activity thread = openThread(startLoggedIn(me, "secret1").get());
        View head = row(list(thread), 1);
        vote(head, R.id.iv_dolike, R.id.tv_like_count, "recommend_add", "点赞成功", "您已经赞过了");
        vote(head, R.id.iv_donotlike, R.id.tv_notlike_count, "recommend_sub", "踩成功", "您已经踩过了");
    }

    /**
     * Posts a plain reply, then a reply to that new floor, and checks the quote both on screen and
     * in the stored block.
     */
    @Test
    public void replyToTheThreadAndToAFloorWithItsQuote() throws Exception {
        String me = freshUser("secret1");
        Activity thread = openThread(startLoggedIn(me, "secret1").get());
        ListView list = list(thread);
        EditText box = (EditText) thread.findViewById(R.id.postmessage);

        String first = "第一条回复" + UUID.randomUUID();
        // Floors are counted first so the new floor can be predicted: with 3 floors before, the
        // reply must be row 4 and be labelled as floor 4.
        int floors = allFloors(list);
        box.setText(first);
        send(thread);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(floors + 1, allFloors(list));
        View mine = row(list, floors + 1);
        assertEquals(me, text(mine, R.id.tv_author_d));
        assertEquals("第" + (floors + 1) + "楼", text(mine, R.id.tv_position_d));
        // A plain reply carries no quote: its reply layout is hidden and the stored block is
        // empty.
        assertEquals(View.GONE, mine.findViewById(R.id.layout_reply_d).getVisibility());
        JSONObject stored = last(replies(state()));
        assertEquals(first, stored.getString("message"));
        assertEquals("", stored.getString("block"));

        // reply to that floor: the new floor quotes it
        mine.findViewById(R.id.btn_reply).performClick();
        assertEquals("回复:" + me, box.getHint().toString());
        String date = text(mine, R.id.tv_last_reply_time_d);
        box.setText("第二条回复");
        send(thread);
        assertEquals(floors + 2, allFloors(list));
        // The quote joins the quoted floor's author, its shown date and its message, with a
        // newline before the message; the same text must appear in the quoting row and in the
        // stored block.
        String quote = me + " 发表于 " + date + "\n" + first;
        View quoting = row(list, floors + 2);
        assertEquals(View.VISIBLE, quoting.findViewById(R.id.layout_reply_d).getVisibility());
        assertEquals(quote, text(quoting, R.id.replytext));
        assertEquals(quote, last(replies(state())).getString("block"));
        // After a successful send the box must be empty.
        assertEquals("", box.getText().toString());
    }

    /**
     * Three refusals in turn: empty text, text containing an emoji, and plain text while logged
     * out, which starts LoginActivity; the server's reply count must not change.
     */
    @Test
    public void replyRefusedWhenEmptyOrLoggedOut() throws Exception {
        Activity thread = openThread(Robolectric.buildActivity(HomeFragmentActivity.class).setup().get());
        EditText box = (EditText) thread.findViewById(R.id.postmessage);
        int before = replies(state()).size();

        thread.findViewById(R.id.action_dosend).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // One character followed by an emoji written as a UTF-16 surrogate pair.
        box.setText("好\uD83D\uDE00");
        thread.findViewById(R.id.action_dosend).performClick();
        assertEquals("请不要输入表情", ShadowToast.getTextOfLatestToast());
        box.setText("没有登录的回复");
        thread.findViewById(R.id.action_dosend).performClick();
        nextStarted(thread, LoginActivity.class);
        settle();
        assertEquals(before, replies(state()).size());
    }

    // ---- helpers ----

    /** Opens thread TID from the home feed and waits for its posts. */
    private static Activity openThread(Activity home) throws Exception {
        ListView feed = feed(home);
        String subject = thread(state()).getString("subject");
        int position = 2;
        // Walks down the feed from row 2 until a row's title matches the thread's subject.
        while (!subject.equals(text(row(feed, position), R.id.tv_title))) {
            position++;
        }
        tick();
        feed.performItemClick(row(feed, position), position, 0);
        Intent open = nextStarted(home, FornumActivity.class);
        // The intent's tid must name thread TID, and the thread screen is then built from that
        // same intent.
        assertEquals(TID, open.getStringExtra("tid"));
        Activity thread = Robolectric.buildActivity(FornumActivity.class, open).setup().get();
        // A count above 2 is taken as the posts having loaded.
        waitFor(() -> list(thread).getAdapter() != null && list(thread).getAdapter().getCount() > 2);
        return thread;
    }

    /** Sends the reply box and waits until the thread has reloaded. */
    private static void send(Activity thread) throws Exception {
        // A send counts as done once the list holds a different adapter object, which relies on
        // the reload installing a new adapter.
        Object before = list(thread).getAdapter();
        thread.findViewById(R.id.action_dosend).performClick();
        waitFor(() -> list(thread).getAdapter() != before);
    }

    /** Scrolls down until every page of floors has loaded, and returns the number of floors (the first post is floor 1). */
    private static int allFloors(ListView list) throws Exception {
        scrollUntil(list, () -> list.getFooterViewsCount() == 0);
        // With no footer left, getCount minus the headers counts every floor; for example, 5 items
        // with 1 header give 4 floors.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Taps a vote twice: the first counts (on screen and on the server), the second answers the server's msg. */
    private static void vote(View head, int button, int count, String key, String done, String again) throws Exception {
        TextView shown = (TextView) head.findViewById(count);
        // The starting value is parsed from the label so the check holds whatever votes the thread
        // already has: a label of 5 must become 6 after the first tap and stay 6 after the second.
        int before = Integer.parseInt(shown.getText().toString());
        head.findViewById(button).performClick();
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("" + (before + 1), shown.getText().toString());
        assertEquals("" + (before + 1), thread(state()).getString(key));
        // The second tap must leave both the label and the stored count unchanged.
        head.findViewById(button).performClick();
        waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("" + (before + 1), shown.getText().toString());
        assertEquals("" + (before + 1), thread(state()).getString(key));
    }

    /**
     * The pager must receive exactly that one URL, start at index 0 and show its position as 1/1.
     */
    private static void assertPager(Activity thread, String url) {
        Intent open = nextStarted(thread, ImagePagerActivity.class);
        List<String> urls = open.getStringArrayListExtra("image_urls");
        assertEquals(List.of(url), urls);
        assertEquals(0, open.getIntExtra("image_index", -1));
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        assertTrue(texts(pager).contains("1/1"));
    }

    /**
     * Callers pass a fresh state(), so lookups see the counts left by votes and replies made
     * earlier in the test.
     */
    private static JSONObject thread(JSONObject db) {
        for (JSONObject t : db.getJSONArray("threads").toJavaList(JSONObject.class)) {
            if (t.getString("tid").equals(TID)) {
                return t;
            }
        }
        throw new AssertionError("no thread " + TID);
    }

    /**
     * Keeps the posts' stored order, so the first entry is the floor 2 reply and last() gives the
     * reply sent most recently.
     */
    private static List<JSONObject> replies(JSONObject db) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : db.getJSONArray("posts").toJavaList(JSONObject.class)) {
            if (p.getString("tid").equals(TID)) {
                out.add(p);
            }
        }
        return out;
    }

    private static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }
}
