/*
 * Tests the switch screens opened from output devices on main's equipment list. Each test signs
 * in, taps a row to open the screen that device uses and presses a control. It then checks the
 * lastoutval the server holds in that device's cs row, the toast and the state label.
 * unansweredSetsFail repeats a press with no server and then with the reply cut. It expects a
 * failure toast both times and puts the server back online at the end.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An output device's row opens its switch screen, whose press sets the device. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
    private Host host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = host.signedIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private RecyclerView list() {
        return Host.equipmentList(main);
    }


    /**
     * This reads the output value the server stored for the device with that csid.
     */
    private String lastoutval(String csid) throws Exception {
        return host.row("cs", csid).getString("lastoutval");
    }

    @Test
    public void singleSwitchTogglesTheDevice() throws Exception {
        // Row 2 is the device with csid 103, whose row opens the single switch.
        Host.tapRow(list(), 2);
        Switch1Activity screen = host.next(main, Switch1Activity.class);
        View window = screen.getWindow().getDecorView();
        assertEquals("照明", Host.text(window, R.id.tv_title));
        assertEquals("设备间", Host.text(window, R.id.tv_bmname));
        assertEquals("开启", Host.text(window, R.id.tv_state));
        ImageView image = (ImageView) screen.findViewById(R.id.iv_switch);
        Host.click(image);
        // The device starts on, so one press writes 0 and the label turns to the closed state.
        assertEquals("0", lastoutval("103"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关闭", Host.text(window, R.id.tv_state));
        // The drawable must now come from the closed icon resource.
        assertEquals(R.mipmap.icon_close, shadowOf(image.getDrawable()).getCreatedFromResId());
        unansweredSetsFail(() -> Host.click(image));
        Host.click(screen.findViewById(R.id.ll_back));
        host.finished(screen);
    }

    @Test
    public void twoWaySwitchSendsTheLowerChannelAndTheListReloads() throws Exception {
        // Row 3 is csid 104, which opens the two-way screen.
        Host.tapRow(list(), 3);
        Switch2Activity screen = host.next(main, Switch2Activity.class);
        View window = screen.getWindow().getDecorView();
        assertEquals("开", Host.text(window, R.id.tv_state));
        assertEquals("关", Host.text(window, R.id.tv_name_bottom));
        // The lower channel sends 0, as the stored lastoutval shows.
        Host.click(screen.findViewById(R.id.tv_down));
        assertEquals("0", lastoutval("104"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关", Host.text(window, R.id.tv_state));
        unansweredSetsFail(() -> Host.click(screen.findViewById(R.id.tv_up)));
        screen.onBackPressed();
        host.finished(screen);
        // On return main reloads, so row 3's value label starts with the new 0.
        list().scrollToPosition(3);
        Host.settle();
        assertEquals("0开关", Host.text(list().getLayoutManager().findViewByPosition(3), R.id.tv_temp));
    }

    @Test
    public void eightWaySwitchSendsTheTappedSector() throws Exception {
        Host.tapRow(list(), 4);
        Switch8Activity screen = host.next(main, Switch8Activity.class);
        View window = screen.getWindow().getDecorView();
        assertEquals("中速", Host.text(window, R.id.tv_state));
        View circle = screen.findViewById(R.id.eight_divid_circle);
        // With a width of 400, r is 100, so the tap lands at x 100 and 50 above the vertical
        // centre, left of and above the middle.
        float r = circle.getWidth() / 4f;
        // three sectors clockwise from the top: the third is the upper left one
        Host.tap(circle, circle.getWidth() / 2f - r, circle.getHeight() / 2f - r / 2);
        // The tapped sector sends 3, and the state label moves on with it.
        assertEquals("3", lastoutval("105"));
        assertEquals("高速", Host.text(window, R.id.tv_state));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        unansweredSetsFail(() -> Host.tap(circle, circle.getWidth() / 2f - r, circle.getHeight() / 2f - r / 2));
    }

    /** With no server, or a reply broken off, the switch says the setting failed. */
    private static void unansweredSetsFail(Runnable press) throws Exception {
        Host.offline();
        press.run();
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        // The reset stops the second check from passing on the first failure toast.
        ShadowToast.reset();
        Host.dropping();
        press.run();
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        // This leaves the server online for any steps after the call.
        Host.online();
    }

    @Test
    public void deviceWithNoChannelsOnlyToasts() throws Exception {
        // With no switch rows on the server, the device has no channels.
        host.server.rows("switches").clear();
        Host.tapRow(list(), 3);
        assertEquals("当前没有状态", ShadowToast.getTextOfLatestToast());
        // No screen is started; only the toast shows.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
