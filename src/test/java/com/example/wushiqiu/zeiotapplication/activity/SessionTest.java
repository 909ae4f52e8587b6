/*
 * Checks how a session starts and ends: the splash screen logging in on its own from stored
 * credentials, the login screen's checks, logout, and the double back press that exits. Each test
 * gets a fresh Host and closes it afterwards. sp() opens the same preferences file, "zeiot", that
 * the app writes, so tests can check the stored keys after each step. Stored credentials come from
 * host.loggedIn or host.signedIn before a launch.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.util.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Log in on start, log in by hand, log out, leave the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static SharedPreferences sp() {
        return Host.context().getSharedPreferences("zeiot", Context.MODE_PRIVATE);
    }

    @Test
    public void startWithoutStoredCredentialsOpensLogin() {
        // With nothing stored, the splash screen must hand over to login and finish itself.
        Activity splash = host.launch();
        host.next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedCredentialsLogInAndMainShowsTheProject() {
        MainActivity main = host.signedIn();
        ListView departments = (ListView) main.findViewById(R.id.listView_all);
        // The project has two departments, each label carrying its equipment count in brackets: 2
        // and 3.
        assertEquals(2, departments.getAdapter().getCount());
        assertEquals("冷藏区(2)", Host.text(departments.getChildAt(0), R.id.item_menu));
        assertEquals("设备间(3)", Host.text(departments.getChildAt(1), R.id.item_menu));
        ListView groups = (ListView) main.findViewById(R.id.listView_custom);
        assertEquals("冷藏设备(2)", Host.text(groups.getChildAt(0), R.id.item_menu));
        assertEquals("7", sp().getString("id", null));
        // The stored password is compared through DataUtil.md5 itself, so no hash value is written
        // into the test.
        assertEquals(DataUtil.md5("123456"), sp().getString("password", null));
        assertEquals("1,2", sp().getString("ids", null));
    }

    @Test
    public void refusedStoredCredentialsOpenLogin() {
        // The server refuses a stored password, so the launch ends on login instead of main.
        host.loggedIn("admin", "654321");
        host.next(host.launch(), LoginActivity.class);
    }

    @Test
    public void storedCredentialsWithoutAnAnswerOpenLogin() throws Exception {
        // There are three failures in turn, each on a fresh launch: no server, a path that answers
        // 404, and a reply cut off. Each one must end on login.
        host.loggedIn("admin", "123456");
        Host.offline();
        host.next(host.launch(), LoginActivity.class);
        // the stand-in answers 404 below /none
        App.URL = Host.context().getString(R.string.server_url) + "/none";
        host.next(host.launch(), LoginActivity.class);
        Host.dropping();
        host.next(host.launch(), LoginActivity.class);
    }

    @Test
    public void loginRefusesEmptyAndWrongThenOpensMain() {
        LoginActivity login = host.next(host.launch(), LoginActivity.class);
        EditText account = (EditText) login.findViewById(R.id.et_account);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        account.setText("admin");
        // Only the account is filled in, so the empty-field check fires before any request.
        Host.click(login.findViewById(R.id.btn_login));
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());

        password.setText("000000");
        Host.click(login.findViewById(R.id.btn_login));
        // A wrong password shows the error toast and keeps the login screen open.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        password.setText("123456");
        Host.click(login.findViewById(R.id.btn_login));
        MainActivity main = host.next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // Main receives the project id and project name as intent extras.
        assertEquals("1", main.getIntent().getStringExtra("xmid"));
        assertEquals("一号冷库", main.getIntent().getStringExtra("com.wushiqiu.xmname"));
        // A manual login stores the plain password under pwd and its MD5 under password.
        assertEquals("123456", sp().getString("pwd", null));
        assertEquals(DataUtil.md5("123456"), sp().getString("password", null));
        assertEquals("7", sp().getString("id", null));
    }

    @Test
    public void logoutClearsTheLoginAndShowsLoginOnly() {
        MainActivity main = host.signedIn();
        Host.click(main.findViewById(R.id.tab_rb_4));
        Host.click(main.findViewById(R.id.ll_item1));
        UserCenterActivity center = host.next(main, UserCenterActivity.class);
        Host.click(center.findViewById(R.id.tv_logout));
        host.next(center, LoginActivity.class);
        assertTrue(center.isFinishing());
        assertTrue(main.isFinishing());
        // Logout finishes both the user centre and main and empties every key in the preferences
        // file.
        assertTrue(sp().getAll().isEmpty());
    }

    @Test
    public void secondBackWithinFiveSecondsExits() throws InterruptedException {
        MainActivity main = host.signedIn();
        // onBackPressed reads System.currentTimeMillis(), the real clock here: time passes for real.
        SecurityManager before = System.getSecurityManager();
        // The replacement allows every permission but turns System.exit into a SecurityException,
        // so the exit can be caught and the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first press only shows the warning toast.
            main.onBackPressed();
            assertEquals("再次点击将完全退出程序", ShadowToast.getTextOfLatestToast());
            // Waiting just over five seconds makes the next press count as a first press again.
            Thread.sleep(5100);
            // The reset lets the next check see only the toast from the new press.
            ShadowToast.reset();
            main.onBackPressed();
            assertEquals("a press after 5 s only warns again", "再次点击将完全退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());

            // A 20 ms pause keeps this press well inside five seconds of the last one, so it is
            // the second press and calls exit with status 0.
            Thread.sleep(20);
            try {
                main.onBackPressed();
                fail("the second press within 5 s exits");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            System.setSecurityManager(before);
        }
        // Main is already finishing by the time exit is attempted, even though the exit itself was
        // blocked.
        assertTrue(main.isFinishing());
    }
}
