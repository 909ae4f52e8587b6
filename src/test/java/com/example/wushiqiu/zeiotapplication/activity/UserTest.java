/*
 * Covers main's monitor tab, the user centre and the screens reached from it. setUp signs in, and
 * grid, userCenter and chooseProject are the shared steps. userCenter opens the fourth tab and its
 * first item. chooseProject picks a project from a dialog wheel and expects the user centre to
 * close, leaving main showing that project. The choice is checked through the "zeiot" preferences,
 * main's ViewPager page and the grid or equipment list.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitor tab and its page, the user centre, switching project, the security screens. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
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


    private GridView grid() {
        return (GridView) main.findViewById(R.id.gv_media);
    }

    private UserCenterActivity userCenter() {
        Host.click(main.findViewById(R.id.tab_rb_4));
        Host.click(main.findViewById(R.id.ll_item1));
        return host.next(main, UserCenterActivity.class);
    }

    /**
     * index is the wheel value: 0 is the first project and 1 the second, in the order the
     * displayed-values check asserts.
     */
    private void chooseProject(UserCenterActivity center, int index) {
        Host.click(center.findViewById(R.id.ll_change));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheel has no id, so it is taken as the first child of the finish button's
        // grandparent; a change to that dialog layout breaks this lookup.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.tv_finish).getParent().getParent()).getChildAt(0);
        assertEquals("[一号冷库, 二号仓库]", java.util.Arrays.toString(wheel.getDisplayedValues()));
        wheel.setValue(index);
        Host.click(picker.findViewById(R.id.tv_finish));
        host.finished(center);
    }

    @Test
    public void monitorTabShowsPointsAndATileOpensItsPage() {
        // Tab 3 holds the monitor grid.
        Host.click(main.findViewById(R.id.tab_rb_3));
        assertEquals(2, grid().getCount());
        View tile = grid().getChildAt(0);
        assertEquals("冷库门口", Host.text(tile, R.id.tv_name));
        assertNotNull(((ImageView) tile.findViewById(R.id.iv_picture)).getDrawable());
        // The item click uses position 0 for the first tile, which opens the web page for that
        // point.
        grid().performItemClick(tile, 0, 0);
        WebActivity page = host.next(main, WebActivity.class);
        // The URL is built from App.URL and the tapped tile's project, point and department ids.
        assertEquals(App.URL + "/demo/jiankonglist/newmonimap.html?xmid='1'&jkdid='31'!bmid='11'",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void typeMenuClosesOnAChoice() {
        Host.click(main.findViewById(R.id.tab_rb_3));
        Host.click(main.findViewById(R.id.iv_type));
        // The popup is not part of the activity's views, so it is taken from the application's
        // shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = (ListView) menu.getContentView().findViewById(R.id.popupwindow_list);
        // The item view is built straight from the adapter rather than taken from the list's
        // laid-out children.
        View item = items.getAdapter().getView(1, null, items);
        assertEquals("视频监控", Host.text(item, R.id.tv_pop_item));
        Host.click(item.findViewById(R.id.tv_pop_item));
        assertFalse(menu.isShowing());
    }

    @Test
    public void userCenterShowsTheCurrentProject() {
        assertEquals("一号冷库", Host.text(userCenter().getWindow().getDecorView(), R.id.tv_currentproject));
    }

    @Test
    public void switchingToAMonitoringProjectOpensItsMonitorTab() {
        // Project 2 has a monitoring home page, so main switches to page 2, the monitor tab,
        // showing that project's single point.
        chooseProject(userCenter(), 1);
        assertEquals("2", Host.context().getSharedPreferences("zeiot", Context.MODE_PRIVATE).getString("xmid", null));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, grid().getCount());
        assertEquals("仓库大门", Host.text(grid().getChildAt(0), R.id.tv_name));
        assertEquals("二号仓库", Host.text(userCenter().getWindow().getDecorView(), R.id.tv_currentproject));
    }

    @Test
    public void switchingToAnotherProjectShowsItsEquipment() throws Exception {
        // With project 2's homepage emptied, the same switch lands on page 0, the equipment list,
        // instead of the monitor tab.
        host.row("projects", "2").put("homepage", "");
        UserCenterActivity center = userCenter();
        // The first open of the picker happens with the reply cut; chooseProject then reopens it
        // online and must still succeed.
        Host.dropping();
        Host.click(center.findViewById(R.id.ll_change));
        Host.online();
        chooseProject(center, 1);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView list = Host.equipmentList(main);
        assertEquals(1, list.getAdapter().getItemCount());
        // The list now holds only project 2's one device.
        assertEquals("仓库温度", Host.text(list.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void securityScreensOpenAndClose() {
        UserCenterActivity center = userCenter();
        Host.click(center.findViewById(R.id.ll_security));
        UserSecurityActivity security = host.next(center, UserSecurityActivity.class);
        Host.click(security.findViewById(R.id.ll_change_phone));
        ChangePhoneNoActivity phone = host.next(security, ChangePhoneNoActivity.class);
        // Each screen closes through its back icon and must finish, returning to the screen below
        // it.
        Host.click(phone.findViewById(R.id.iv_back));
        host.finished(phone);
        Host.click(security.findViewById(R.id.ll_change_pwd));
        ChangePasswordActivity password = host.next(security, ChangePasswordActivity.class);
        Host.click(password.findViewById(R.id.iv_back));
        host.finished(password);
        Host.click(security.findViewById(R.id.iv_back));
        host.finished(security);
    }
}
