/*
 * Drives the custom-group screens under Robolectric, starting each test on the group list. setUp
 * signs in through Host, taps the add-group icon on main and keeps the CustomGroupActivity it
 * opened. Each test then acts only through clicks and typed text. It checks three things together:
 * the toasts, the server rows read back with host.row, and the labels on the group list and on
 * main's custom list. tick and csids are shared helpers, and tearDown closes the Host after every
 * test.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The custom groups, listed, created, edited with the search screen, deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private Host host;
    private MainActivity main;
    private CustomGroupActivity groups;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // signedIn returns main already logged in, so the add-group icon can be found in its
        // layout.
        main = host.signedIn();
        Host.click(main.findViewById(R.id.iv_add_group));
        // next returns the activity that main started; the tests rely on it being the group list.
        groups = host.next(main, CustomGroupActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }


    /**
     * The view passed is the child at that index, which matches the adapter position only while
     * the list's first row is on screen. settle then lets the work the click started run before
     * the caller asserts.
     */
    private static void tick(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Host.settle();
    }

    /**
     * Splitting the comma-joined field into a set makes the check ignore order, so "101,105" and
     * "105,101" compare equal.
     */
    private static HashSet<String> csids(JSONObject group) throws Exception {
        return new HashSet<>(Arrays.asList(group.getString("csids").split(",")));
    }

    @Test
    public void createRefusesAnEmptyNameThenAddsTheGroup() throws Exception {
        ListView list = (ListView) groups.findViewById(R.id.listView_group);
        // Group 1 exists before the test, so the new group is expected at list index 1 with server
        // id "2".
        assertEquals("冷藏设备", Host.text(list.getChildAt(0), R.id.tv_groupName));
        Host.click(groups.findViewById(R.id.tv_add_group));
        AddCustomGroupActivity add = host.next(groups, AddCustomGroupActivity.class);
        // This press has an empty name and must be refused; the next press has a name but no
        // equipment ticked and must be refused too.
        Host.click(add.findViewById(R.id.tv_add_group));
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_groupName)).setText("风机组");
        Host.click(add.findViewById(R.id.tv_add_group));
        assertEquals("分组参数不能为0", ShadowToast.getTextOfLatestToast());

        ListView equipment = (ListView) add.findViewById(R.id.listView_group);
        assertEquals(5, equipment.getCount());
        // Ticking row 3 of the five selects one device; the saved csids "104" show which device
        // that row is.
        tick(equipment, 3);
        assertEquals("已添加1台设备", Host.text(add.getWindow().getDecorView(), R.id.tv_select_count));
        Host.click(add.findViewById(R.id.tv_add_group));
        // finished checks that the add screen closed after a successful save.
        host.finished(add);
        JSONObject created = host.row("groups", "2");
        assertEquals("风机组", created.getString("name"));
        assertEquals("104", created.getString("csids"));
        assertEquals("1", created.getString("xmid"));
        // On return the group list reloads and places the new group after the existing one.
        assertEquals("风机组", Host.text(list.getChildAt(1), R.id.tv_groupName));

        Host.click(groups.findViewById(R.id.ll_back));
        host.finished(groups);
        // Main's custom list shows the group name with its member count in brackets, 1 here.
        assertEquals("风机组(1)", Host.text(((ListView) main.findViewById(R.id.listView_custom)).getChildAt(1), R.id.item_menu));
    }

    @Test
    public void editChangesNameAndMembers() throws Exception {
        ListView list = (ListView) groups.findViewById(R.id.listView_group);
        // A plain row click opens the edit screen, AddCustomGroupTooActivity, not the add screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddCustomGroupTooActivity edit = host.next(groups, AddCustomGroupTooActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.et_groupName);
        assertEquals("冷藏设备", name.getText().toString());
        ListView equipment = (ListView) edit.findViewById(R.id.listView_group);
        // Row 1 starts ticked because that device is already a member; ticking it again removes
        // it, leaving csids "101".
        assertTrue(((CheckBox) equipment.getChildAt(1).findViewById(R.id.cb_selected)).isChecked());
        tick(equipment, 1);
        // With the reply cut off, the save must leave the edit screen open; online restores the
        // server before the real save.
        Host.dropping();
        Host.click(edit.findViewById(R.id.tv_add_group));
        assertFalse(edit.isFinishing());
        Host.online();
        name.setText("冷藏一号");
        Host.click(edit.findViewById(R.id.tv_add_group));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        host.finished(edit);
        assertEquals("冷藏一号", host.row("groups", "1").getString("name"));
        assertEquals("101", host.row("groups", "1").getString("csids"));
        assertEquals("冷藏一号", Host.text(list.getChildAt(0), R.id.tv_groupName));
    }

    @Test
    public void searchFiltersByNameAndReturnsTheTickedRows() throws Exception {
        ListView list = (ListView) groups.findViewById(R.id.listView_group);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddCustomGroupTooActivity edit = host.next(groups, AddCustomGroupTooActivity.class);
        Host.click(edit.findViewById(R.id.ll_search_group));
        // The search screen is started from the edit screen, so closing it returns there with the
        // ticked rows.
        ParameterSearchActivity search = host.next(edit, ParameterSearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.listview_group);
        // The button text differs while the search box is empty and changes once a term is typed,
        // as the check after the typing shows.
        assertEquals("取消", Host.text(search.getWindow().getDecorView(), R.id.tv_cancle));
        ((EditText) search.findViewById(R.id.et_groupName)).setText("机");
        Host.settle();
        // The term matches two devices, and the first hit shown is the one checked here.
        assertEquals(2, found.getCount());
        assertEquals("风机", Host.text(found.getChildAt(0), R.id.tv_parmeterName));
        assertEquals("确认", Host.text(search.getWindow().getDecorView(), R.id.tv_cancle));
        // Ticking the second hit and confirming adds it to the group's two current members, giving
        // three devices and the saved set 101, 102, 105.
        tick(found, 1);
        Host.click(search.findViewById(R.id.ll_cancle));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        host.finished(search);
        assertEquals("已添加3台设备", Host.text(edit.getWindow().getDecorView(), R.id.tv_select_count));
        Host.click(edit.findViewById(R.id.tv_add_group));
        host.finished(edit);
        assertEquals(new HashSet<>(Arrays.asList("101", "102", "105")), csids(host.row("groups", "1")));
    }

    @Test
    public void deleteAsksThenRemovesTheGroup() throws Exception {
        ListView list = (ListView) groups.findViewById(R.id.listView_group);
        // The delete control sits inside row 0, so it is clicked directly rather than through an
        // item click.
        Host.click(list.getChildAt(0).findViewById(R.id.ll_delete));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除分组么？", Host.text(ask.getWindow().getDecorView(), R.id.tv_message));
        Host.click(ask.findViewById(R.id.tv_confirm));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(host.row("groups", "1"));
        // Deleting the only group leaves nothing to list, so the list hides and the empty-state
        // image shows.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, groups.findViewById(R.id.iv_bg_none).getVisibility());
    }
}
