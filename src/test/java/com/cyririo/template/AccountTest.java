/*
 * Drives the account screens end to end under Robolectric against the test server. Each test
 * starts a real activity, types into its fields, taps through the double-tap guard with tap, and
 * checks toasts, the session statics on HomeFragmentActivity, the saved preferences and the state
 * the server reports. The next helper chains screens: it clears the started-activity queue, runs
 * an action and builds the activity that action started, so an earlier start cannot satisfy a
 * check. Tests that change a password or an avatar register a fresh user first, so the alice and
 * tester accounts keep the passwords the other tests log in with.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import cn.finalteam.galleryfinal.PickerActivity;

import com.baoyz.actionsheet.ActionSheet;
import com.cyririo.template.activity.ChangePasswordActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.activity.RegisterActivity;
import com.moegr.gf.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Permission;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account: login, register, logout, password, profiles, avatar, the red dot and back on the tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void autoLoginAtStartUsesTheSavedNameAndPassword() throws Exception {
        // A wrong saved password comes first. The refused auto login must stay silent, so settle
        // waits a fixed time instead of waiting for a condition that would never hold.
        saveLogin("alice", "wrong-password");
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        settle();
        assertFalse("a refused auto login stays silent and logged out", HomeFragmentActivity.hasLogin);
        assertFalse(ShadowToast.showedToast("自动登录成功"));

        // The second launcher instance reads the corrected preferences. The session lives in
        // statics, so hasLogin turning true is the signal that the login answer arrived.
        saveLogin("alice", "alice123");
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        waitFor(() -> HomeFragmentActivity.hasLogin);
        assertTrue(ShadowToast.showedToast("自动登录成功"));
        assertEquals("alice", HomeFragmentActivity.username);
        assertEquals(user("alice").getString("uid"), HomeFragmentActivity.uid);
        // The server's tokens map keys each issued token to its uid, so this ties the client's
        // token to the logged-in user.
        assertEquals(HomeFragmentActivity.uid, state().getJSONObject("tokens").getString(HomeFragmentActivity.token));
    }

    @Test
    public void logInFromTheHomeScreensPersonalButton() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        settle();
        // While logged out, the personal button leads to LoginActivity instead of the personal
        // centre.
        LoginActivity login = next(home, LoginActivity.class, () -> tap(home.findViewById(R.id.btn_setting_nav)));

        // An empty form is refused before any request is sent, so the toast can be checked at once
        // without waiting.
        tap(login.findViewById(R.id.action_dologin));
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        type(login, R.id.username, "alice");
        type(login, R.id.password, "not-her-password");
        tap(login.findViewById(R.id.action_dologin));
        // A wrong password needs a server round trip, hence the wait on the toast. The screen must
        // stay open for another try.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HomeFragmentActivity.hasLogin);
        assertFalse(login.isFinishing());

        // Only the password is retyped; the username field still holds alice from above.
        type(login, R.id.password, "alice123");
        tap(login.findViewById(R.id.action_dologin));
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(HomeFragmentActivity.hasLogin);
        assertEquals("alice", HomeFragmentActivity.username);
        assertEquals(HomeFragmentActivity.uid, state().getJSONObject("tokens").getString(HomeFragmentActivity.token));
        // A successful login stores name and password under APP_CYRIRIO, the same preferences that
        // saveLogin writes for the auto login at start.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE);
        assertEquals("alice", sp.getString("username", ""));
        assertEquals("alice123", sp.getString("password", ""));

        // logged in, the same button opens the personal centre with the user's name
        PersonalActivity personal = next(home, PersonalActivity.class, () -> tap(home.findViewById(R.id.btn_setting_nav)));
        assertEquals("alice", text(personal, R.id.user_info_nickname));
    }

    @Test
    public void registerFromTheLoginScreensLink() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = next(login, RegisterActivity.class, () -> tap(login.findViewById(R.id.action_register)));
        // The name is unique, so the registration can succeed on any run even though the server
        // keeps users across tests.
        String name = fresh();
        type(register, R.id.username, name);
        type(register, R.id.email, name + "@example.com");
        // Five characters break the six-character minimum, and that check runs before any request
        // is sent.
        type(register, R.id.password, "12345");
        tap(register.findViewById(R.id.action_doreg));
        assertEquals("密码长度不小于6位", ShadowToast.getTextOfLatestToast());

        // tester already exists on the server, so this attempt is refused there and the screen
        // stays open.
        type(register, R.id.username, "tester");
        type(register, R.id.password, "secret1");
        tap(register.findViewById(R.id.action_doreg));
        waitFor(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // The test switches back to the fresh name. The password field still holds secret1 and the
        // email field still holds the fresh address.
        type(register, R.id.username, name);
        tap(register.findViewById(R.id.action_doreg));
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = user(name);
        assertNotNull("the server stored the new user", stored);
        assertEquals("secret1", stored.getString("password"));
        assertEquals(name + "@example.com", stored.getString("email"));
        assertFalse("registering does not log in", HomeFragmentActivity.hasLogin);
    }

    @Test
    public void logOutFromThePersonalCentreMenu() throws Exception {
        // tester logs in with the known password. Logging out here does not touch the password
        // stored on the server.
        HomeFragmentActivity home = startLoggedIn("tester", "123456").get();
        PersonalActivity personal = openPersonal(home);
        assertEquals("tester", text(personal, R.id.user_info_nickname));

        menu(personal, R.id.logout);
        assertEquals("退出登录成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(HomeFragmentActivity.hasLogin);
        // Logout empties the token and puts the nickname field back to its logged-out label.
        assertEquals("", HomeFragmentActivity.token);
        assertEquals("登 录", text(personal, R.id.user_info_nickname));

        // Once logged out, both menu items refuse with a toast instead of acting.
        menu(personal, R.id.modify_password);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        menu(personal, R.id.logout);
        assertEquals("未登录，无需退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromThePersonalCentreMenu() throws Exception {
        // A fresh user is needed because this test changes the stored password.
        String name = freshUser("oldpass1");
        HomeFragmentActivity home = startLoggedIn(name, "oldpass1").get();
        PersonalActivity personal = openPersonal(home);
        ChangePasswordActivity change = next(personal, ChangePasswordActivity.class, () -> menu(personal, R.id.modify_password));

        // The empty old-password field is the first check.
        tap(change.findViewById(R.id.action_change));
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());

        type(change, R.id.old_password, "not-it");
        type(change, R.id.new_password, "newpass2");
        tap(change.findViewById(R.id.action_change));
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // The refused change leaves the password on the server as it was.
        assertEquals("oldpass1", user(name).getString("password"));

        // The new-password field still holds newpass2 from the refused attempt.
        type(change, R.id.old_password, "oldpass1");
        tap(change.findViewById(R.id.action_change));
        waitFor(change::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The screen finishes with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(change).getResultCode());
        assertEquals("newpass2", user(name).getString("password"));
    }

    @Test
    public void myProfileFromTheNickname() throws Exception {
        HomeFragmentActivity home = startLoggedIn("tester", "123456").get();
        PersonalActivity personal = openPersonal(home);
        PersonalInfoActivity info = next(personal, PersonalInfoActivity.class,
                () -> tap(personal.findViewById(R.id.user_info_nickname)));
        // The nickname opens the user's own profile and passes the session uid as the intent
        // extra.
        assertEquals(HomeFragmentActivity.uid, info.getIntent().getStringExtra("uid"));
        assertProfileShows(info, user("tester"));
    }

    @Test
    public void anotherUsersProfileFromAThreadAvatarOnTheHomeFeed() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView list = list(home);
        // A count above 2 means at least one thread row exists after the two leading rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // rows 0 and 1 are the refresh header and the slider; row 2 is the first thread
        View row = list.getAdapter().getView(2, null, list);
        // getView builds row 2 outside the list's layout, and tapping its avatar still starts the
        // profile screen.
        PersonalInfoActivity info = next(home, PersonalInfoActivity.class, () -> tap(row.findViewById(R.id.iv_avatar)));
        // The profile is opened by the user name taken from the row's author field.
        assertEquals(text(row, R.id.tv_author), info.getIntent().getStringExtra("username"));
        assertProfileShows(info, user(info.getIntent().getStringExtra("username")));
    }

    @Test
    public void changeTheAvatarThroughTheActionSheetAndTheGallery() throws Exception {
        String name = freshUser("avatar1");
        HomeFragmentActivity home = startLoggedIn(name, "avatar1").get();
        PersonalActivity personal = openPersonal(home);
        // The picker lists the public pictures folder.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "photo_" + fresh() + ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // The 800x600 source is not square, so the 500x500 checks at the end show that the
            // served avatar was cut and scaled.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modified time is set an hour ahead so this photo is newer than the other pictures in
        // the folder. The click at position 0 below relies on that.
        photo.setLastModified(System.currentTimeMillis() + 3600_000L);

        tap(personal.findViewById(R.id.user_avatar));
        // The action sheet's buttons sit in the first child of its content view. The first one is
        // the album entry, which the test checks by its label.
        ActionSheet sheet = (ActionSheet) ShadowDialog.getLatestDialog();
        LinearLayout buttons = (LinearLayout) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("相册", ((TextView) buttons.getChildAt(0)).getText().toString());
        PickerActivity picker = next(personal, PickerActivity.class, () -> tap(buttons.getChildAt(0)));
        ((AbsListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);

        // The upload shows two toasts. Only the later one can be read with getTextOfLatestToast,
        // so the earlier one is checked with showedToast.
        waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("头像上传成功!"));
        // the server now serves the uploaded picture, cut to the forced 500x500 square
        byte[] served = get(HomeFragmentActivity.avtUrl);
        // FF D8 is the JPEG start-of-image marker, so the served bytes are a JPEG before ImageIO
        // decodes them.
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(served));
        assertEquals(500, image.getWidth());
        assertEquals(500, image.getHeight());
    }

    @Test
    public void redDotShowsTheUnreadCountOnceTheAutoLoginAnswersAndGoesWithTheLogout() throws Exception {
        String name = freshUser("reddot1");
        ActivityController<HomeFragmentActivity> controller = startLoggedIn(name, "reddot1");
        TextView redDot = (TextView) controller.get().findViewById(R.id.red_dot);

        // The loop counts the server's messages whose touid is "0". The red dot must show exactly
        // this number, for example "3" for three such messages.
        int unread = 0;
        for (Object pm : state().getJSONArray("pms")) {
            unread += ((JSONObject) pm).getString("touid").equals("0") ? 1 : 0;
        }
        assertTrue(unread > 0);
        // The dot appears only after the auto login answers, hence the wait.
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        assertEquals("" + unread, redDot.getText().toString());

        menu(openPersonal(controller.get()), R.id.logout);
        // Pausing and resuming lets the home screen re-read the logged-out session, after which
        // the dot must be gone.
        controller.pause().resume();
        assertEquals(View.GONE, redDot.getVisibility());
    }

    @Test
    public void backOnTheTabsAsksOnceThenExits() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // System.exit throws instead of ending the test JVM
        SecurityManager old = System.getSecurityManager();
        // checkPermission accepts everything, including restoring the old manager later. Only
        // checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status in the message lets the test check that exit was called with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first back press only warns with a toast and keeps the activity alive.
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            // The second press comes right after, inside the app's interval, and calls
            // System.exit(0), which arrives here as the SecurityException.
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests in the
            // same JVM are not blocked from exiting.
            System.setSecurityManager(old);
        }
        // The second press has also finished the activity.
        assertTrue(home.isFinishing());
    }

    // ---- helpers ----

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * This works like Runnable but may throw, so taps and menu calls can pass their checked
     * exceptions through next.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Runs the action, checks it started the given screen (an earlier start does not count), and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> type, Action action) throws Exception {
        // Clearing the queue first means follow sees only the activity that this action started.
        shadowOf(from).clearNextStartedActivities();
        action.run();
        return follow(from, type);
    }

    private static PersonalActivity openPersonal(HomeFragmentActivity home) throws Exception {
        return next(home, PersonalActivity.class, () -> tap(home.findViewById(R.id.btn_setting_nav)));
    }

    /** Opens the top-right menu of the personal centre and taps one of its items. */
    private static void menu(PersonalActivity personal, int item) throws Exception {
        // The menu button shows a PopupWindow. The test reaches it through the application
        // shadow's latest popup and taps the item inside its content view.
        tap(personal.findViewById(R.id.head_action_btn));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(item));
    }

    private static void assertProfileShows(PersonalInfoActivity info, JSONObject user) throws Exception {
        // user_group is filled only when the profile request answers, so non-empty text there
        // marks the load as done.
        waitFor(() -> text(info, R.id.user_group).length() > 0);
        assertEquals(user.getString("username"), text(info, R.id.username));
        assertEquals(user.getString("grouptitle"), text(info, R.id.user_group));
        assertEquals(user.getString("regdate"), text(info, R.id.reg_time));
        assertEquals(user.getString("credits"), text(info, R.id.inter));
        // extcredits is keyed by the name of each credit. This profile shows two of those entries.
        assertEquals(user.getJSONObject("extcredits").getString("金钱"), text(info, R.id.money));
        assertEquals(user.getJSONObject("extcredits").getString("威望"), text(info, R.id.mana));
    }

    /**
     * The helper searches the server's users for an exact name match and returns null when none
     * matches. The registration test checks for that null with assertNotNull.
     */
    private static JSONObject user(String name) throws Exception {
        for (Object u : state().getJSONArray("users")) {
            if (((JSONObject) u).getString("username").equals(name)) {
                return (JSONObject) u;
            }
        }
        return null;
    }
}
