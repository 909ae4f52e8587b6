/*
 * Checks main's first tab: the equipment RecyclerView grouped by department, the tab bar, and the
 * drawer whose entries choose what the list shows and the title says. row scrolls to a position
 * and settles before looking up the view, and names reads every row's name the same way. Tests
 * often change a server row through host.row, trigger a reload and check that the change reaches
 * the list. Others cut the reply with Host.dropping and check that the content already loaded
 * stays.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.MainActivity;
import com.example.wushiqiu.zeiotapplication.activity.TempControlActivity;
import com.example.wushiqiu.zeiotapplication.adapter.MainAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs, the equipment list of tab 1 and the drawer that chooses what it shows. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {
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
     * findViewByPosition returns null for a position that is not laid out, so the scroll and
     * settle come first.
     */
    private View row(int position) {
        list().scrollToPosition(position);
        Host.settle();
        return list().getLayoutManager().findViewByPosition(position);
    }


    private List<String> names() {
        List<String> names = new ArrayList<>();
        // list() is called on every pass, so the loop reads the list as it stands at that moment.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            names.add(Host.text(row(i), R.id.tv_name));
        }
        return names;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_title_name)).getText().toString();
    }

    @Test
    public void startListsTheProjectsEquipmentByDepartment() {
        // There are five devices across two departments, two in the first and three in the second.
        assertEquals(5, list().getAdapter().getItemCount());
        View first = row(0);
        assertEquals("冷藏温度1", Host.text(first, R.id.tv_name));
        assertEquals("4.5℃", Host.text(first, R.id.tv_temp));
        assertEquals(View.GONE, first.findViewById(R.id.tv_red_circle).getVisibility());
        // Row 1 shows the red flag while row 0 does not.
        assertEquals("red value flag", View.VISIBLE, row(1).findViewById(R.id.tv_red_circle).getVisibility());
        assertEquals("1开关", Host.text(row(2), R.id.tv_temp));
        // Row 2 is the first device of the second department, so it carries that department's
        // header text.
        assertEquals("设备间", Host.text(row(2), R.id.tv_sticky_header_view));
        View offline = row(3);
        assertEquals("风机", Host.text(offline, R.id.tv_name));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_red_circle).getVisibility());
        // The offline device's name is drawn in the gray text colour.
        assertEquals(main.getResources().getColor(R.color.color_gray_text), ((TextView) offline.findViewById(R.id.tv_name)).getCurrentTextColor());
        // The floating header above the list names the first department while row 0 is at the top.
        assertEquals("冷藏区", ((TextView) main.findViewById(R.id.tv_sticky_header_view)).getText().toString());
        // the tags that push the sticky header: the first row, a row that starts a group, any other
        assertEquals(MainAdapter.FIRST_STICK_VIEW, row(0).getTag());
        assertEquals(MainAdapter.NONE_STICKY_VIEW, row(1).getTag());
        assertEquals(MainAdapter.HAS_STICK_VIEW, row(2).getTag());
        assertEquals(MainAdapter.NONE_STICKY_VIEW, row(4).getTag());
        final ImageView icon = (ImageView) row(0).findViewById(R.id.iv_icon);
        // The icon arrives after the row is bound, so the test polls for it instead of asserting
        // at once.
        Host.waitFor("the icon from the stand-in", () -> icon.getDrawable() != null);
    }

    @Test
    public void tabsSwitchPagesAndIcons() {
        // The tab checks run on a recreated main, so they cover the state rebuilt after
        // recreation.
        main = (MainActivity) host.recreate(main);
        RadioButton warnings = (RadioButton) main.findViewById(R.id.tab_rb_2);
        Host.click(warnings);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // Index 1 of the compound drawables is the top one, the tab's icon.
        assertEquals(R.mipmap.icon_warn_selected, shadowOf(warnings.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.mipmap.icon_main, shadowOf(((RadioButton) main.findViewById(R.id.tab_rb_1)).getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(main.getResources().getColor(R.color.color_blue), warnings.getCurrentTextColor());
        // The top bar hides away from tab 1 and shows again on return.
        assertEquals(View.GONE, main.findViewById(R.id.relativelayout).getVisibility());

        Host.click(main.findViewById(R.id.tab_rb_1));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativelayout).getVisibility());
    }

    @Test
    public void drawerOpensAndAllDepartmentsReloads() throws Exception {
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawablelayout);
        final View slide = main.findViewById(R.id.ll_slideview);
        Host.click(main.findViewById(R.id.iv_slidview));
        // The drawer animates open, so the test waits rather than checking at once.
        Host.waitFor("the drawer to open", () -> drawer.isDrawerOpen(slide));

        // Department 11 is renamed on the server first, so the new name showing proves the choice
        // reloads from the server.
        host.row("departments", "11").put("name", "冷藏一区");
        Host.click(main.findViewById(R.id.tv_depart_all));
        Host.waitFor("the drawer to close", () -> !drawer.isDrawerOpen(slide));
        assertEquals("全部部门", title());
        ListView departments = (ListView) main.findViewById(R.id.listView_all);
        assertEquals("冷藏一区(2)", Host.text(departments.getChildAt(0), R.id.item_menu));
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("冷藏一区", Host.text(row(0), R.id.tv_sticky_header_view));
        // With the reply cut, a second press keeps the names already loaded.
        Host.dropping();
        Host.click(main.findViewById(R.id.tv_depart_all));
        assertEquals("冷藏一区(2)", Host.text(departments.getChildAt(0), R.id.item_menu));
    }

    @Test
    public void departmentRowShowsThatDepartmentOnly() throws Exception {
        ListView departments = (ListView) main.findViewById(R.id.listView_all);
        // Position 1 is the second department, whose three devices the list must show.
        departments.performItemClick(departments.getChildAt(1), 1, 1);
        Host.settle();
        assertEquals("设备间", title());
        assertEquals("[照明, 风机, 制冷机组]", names().toString());
        // A failed load leaves the previous department's equipment on screen.
        Host.dropping();
        departments.performItemClick(departments.getChildAt(0), 0, 0);
        Host.settle();
        assertEquals("[照明, 风机, 制冷机组]", names().toString());
        // the app is left while a department loads
        Host.online();
        departments.performItemClick(departments.getChildAt(0), 0, 0);
        // The finish comes straight after the click, while the load is still pending, and main
        // must still close.
        main.finish();
        host.finished(main);
    }

    @Test
    public void anEmptyDepartmentStaysWhenTheTabComesBack() {
        // Removing every device of department 12 leaves that department empty.
        host.server.rows("cs").removeIf(cs -> "12".equals(cs.optString("bmid")));
        ListView departments = (ListView) main.findViewById(R.id.listView_all);
        departments.performItemClick(departments.getChildAt(1), 1, 1);
        Host.settle();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        Host.click(main.findViewById(R.id.tab_rb_2));
        // Leaving the tab and coming back keeps the empty department and its title rather than
        // reloading another list.
        Host.click(main.findViewById(R.id.tab_rb_1));
        assertEquals("设备间", title());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void allEquipmentIsOneFlatList() {
        Host.click(main.findViewById(R.id.tv_depart_all_mygroup));
        assertEquals("全部设备", title());
        assertEquals("[冷藏温度1, 冷藏温度2, 照明, 风机, 制冷机组]", names().toString());
        // The flat list shows no sticky header, neither the floating one nor one inside a row.
        assertEquals(View.GONE, main.findViewById(R.id.tv_sticky_header_view).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_sticky_header_view).getVisibility());
    }

    @Test
    public void groupRowShowsItsMembers() throws Exception {
        // With members stored as "105,101", the list shows them in that order rather than by id.
        host.row("groups", "1").put("csids", "105,101");
        Host.click(main.findViewById(R.id.tv_depart_all));
        ListView groups = (ListView) main.findViewById(R.id.listView_custom);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Host.settle();
        assertEquals("冷藏设备", title());
        assertEquals("[制冷机组, 冷藏温度1]", names().toString());
    }

    @Test
    public void pullToRefreshReloadsTheShownDepartment() throws Exception {
        ListView departments = (ListView) main.findViewById(R.id.listView_all);
        departments.performItemClick(departments.getChildAt(0), 0, 0);
        Host.settle();
        host.row("cs", "102").put("val", "7.7");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swip_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Host.settle();
        assertEquals("7.7℃", Host.text(row(1), R.id.tv_temp));
        // The spinner must stop once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void comingBackFromAnEquipmentScreenReloads() throws Exception {
        // Row 0 is the temperature device, so tapping it opens TempControlActivity.
        Host.tapRow(list(), 0);
        TempControlActivity detail = host.next(main, TempControlActivity.class);
        // The value changes while the detail screen is open, so it can only appear if main reloads
        // when the user comes back.
        host.row("cs", "101").put("val", "6.1");
        detail.onBackPressed();
        host.finished(detail);
        assertEquals("6.1℃", Host.text(row(0), R.id.tv_temp));
    }
}
