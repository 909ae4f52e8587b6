/*
 * Robolectric tests for TempControlActivity, opened by tapping row 1 of the signed-in main
 * screen's equipment list. Each test changes the rows a Host object serves, through host.row and
 * host.server.rows, then checks the labels, chart points, axis ticks, toasts and dialogs that
 * follow. setUp builds a fresh Host and screen for every test and tearDown closes the Host. Steps
 * run after Host.dropping carry no assertion, so they only have to return without throwing.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A parameter's current and history curves, its limits, and its unconfirmed warnings. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private Host host;
    private MainActivity main;
    private TempControlActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = host.signedIn();
        // The tests expect this row to be the cs row "102", titled 冷藏温度2.
        Host.tapRow(Host.equipmentList(main), 1);
        screen = host.next(main, TempControlActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Points of a chart's first line, in the order the chart holds them.
     */
    private List<PointValue> points(int chart) {
        return ((LineChartView) screen.findViewById(chart)).getLineChartData().getLines().get(0).getValues();
    }

    /**
     * Counts the stored history rows for one csid, which the history chart must match point for
     * point.
     */
    private int samples(String csid) throws Exception {
        int n = 0;
        for (JSONObject sample : host.server.rows("history")) {
            n += sample.getString("csid").equals(csid) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void currentPageDrawsTheLastHourAndCountsWarnings() throws Exception {
        assertEquals("冷藏温度2", text(R.id.tv_title));
        assertEquals("冷藏区", text(R.id.tv_dep));
        assertEquals("2~8", text(R.id.tv_warn_limit));
        assertEquals("1个未确认", text(R.id.tv_warn_count));
        List<PointValue> points = points(R.id.linechartview_c);
        // the hour up to the newest sample, one a minute
        assertEquals(61, points.size());
        PointValue newest = points.get(0);
        // The newest sample is at index 0 with x 60, so the hour runs from x 0 to 60 and 61 points
        // give one per minute inclusive.
        assertEquals(60f, newest.getX(), 0.01);
        assertEquals(Float.parseFloat(host.row("cs", "102").getString("val")), newest.getY(), 0.01);
    }

    @Test
    public void refreshReloadsTheCurrentPage() throws Exception {
        // Confirming the only warning on the server side must bring the count to 0 after a
        // refresh.
        host.row("warnings", "1").put("sfqr", "是");
        Host.click(screen.findViewById(R.id.ll_refresh));
        assertEquals("0个未确认", text(R.id.tv_warn_count));
        // This second refresh has no assertion, so it only has to return without throwing.
        Host.dropping();
        Host.click(screen.findViewById(R.id.ll_refresh));
    }

    @Test
    public void aTurnedScreenStillRefreshesAndJumps() throws Exception {
        // After recreate, refresh and the jump must work on the new instance; the copied warning
        // with id 9 makes two unconfirmed.
        screen = (TempControlActivity) host.recreate(screen);
        JSONObject another = new JSONObject(host.row("warnings", "1").toString()).put("id", "9");
        host.server.rows("warnings").add(another);
        Host.click(screen.findViewById(R.id.ll_refresh));
        assertEquals("2个未确认", text(R.id.tv_warn_count));
        Host.click(screen.findViewById(R.id.iv_edit_warn));
        host.finished(screen);
        assertEquals("未确认报警(2)", Host.text(main.findViewById(R.id.activity_main), R.id.tv_warn_unconfirm));
    }

    /**
     * Opens the date dialog from the given row, sets the day and presses the positive button.
     */
    private void pickDate(int row, Calendar day) {
        Host.click(screen.findViewById(row));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void historyPageLoadsTheChosenRange() throws Exception {
        // Tapping the second indicator child must move the pager to page 1, the history page.
        Host.click(((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(1));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(R.id.ll_sdate, day);
        // The start label begins with month and day unpadded, the month being Calendar's
        // zero-based value plus one, for example 3-5 for March 5.
        assertEquals((day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH), text(R.id.tv_sdate).split(" ")[0]);
        View chart = screen.findViewById(R.id.linechartview_h);
        assertEquals("no curve before the first search", View.INVISIBLE, chart.getVisibility());
        Host.click(screen.findViewById(R.id.tv_search));
        assertEquals(View.VISIBLE, chart.getVisibility());
        List<PointValue> points = points(R.id.linechartview_h);
        assertEquals(samples("102"), points.size());
        // The oldest point comes last at x 0 and the newest first, with a finite x greater than 1.
        assertEquals(0f, points.get(points.size() - 1).getX(), 0.01);
        assertTrue(points.get(0).getX() > 1 && !Float.isInfinite(points.get(0).getX()));

        // A range with no stored rows must give the no-data toast.
        day.set(2020, Calendar.MARCH, 5);
        pickDate(R.id.ll_sdate, day);
        day.set(2020, Calendar.MARCH, 6);
        pickDate(R.id.ll_edate, day);
        assertEquals("3-6 周五", text(R.id.tv_edate));
        Host.click(screen.findViewById(R.id.tv_search));
        assertEquals("没有相关的历史数据", ShadowToast.getTextOfLatestToast());
        Host.dropping();
        Host.click(screen.findViewById(R.id.tv_search));
        Host.online();
        // the screen is left while a search runs
        screen.findViewById(R.id.tv_search).performClick();
        screen.onBackPressed();
        host.finished(screen);
    }

    @Test
    public void historyAxisHoldsOverAMonthAndForOneSample() throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long newest = time.parse(host.row("cs", "102").getString("updatetime")).getTime();
        // Thirty days is 30 × 24 × 3,600,000 = 2,592,000,000 ms, beyond int range, so the 30L
        // keeps the product in long arithmetic.
        long oldest = newest - 30L * 24 * 3600000;
        host.server.rows("history").add(new JSONObject().put("csid", "102").put("updatetime", time.format(new Date(oldest))).put("val", "5.0"));
        // With the range starting on the oldest day, the test requires exactly one stored row to
        // fall outside, so the chart holds samples minus one points.
        host.server.rows("history").add(new JSONObject().put("csid", "102").put("updatetime", "2020-03-04 10:00:00").put("val", "6.0"));
        Host.click(((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(1));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(oldest);
        pickDate(R.id.ll_sdate, day);
        Host.click(screen.findViewById(R.id.tv_search));
        int n = points(R.id.linechartview_h).size();
        assertEquals(samples("102"), n + 1);
        // n ticks a whole number of minutes apart from the oldest sample
        long period = (newest - oldest) / 60000 / n;
        List<AxisValue> ticks = ((LineChartView) screen.findViewById(R.id.linechartview_h)).getLineChartData().getAxisXBottom().getValues();
        assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(oldest + period * 60000 * (n - 1))), new String(ticks.get(n - 1).getLabelAsChars()));

        // A range holding only the 2020-03-04 row: its single point must land at x 0, not NaN.
        day.set(2020, Calendar.MARCH, 4);
        pickDate(R.id.ll_sdate, day);
        day.set(2020, Calendar.MARCH, 5);
        pickDate(R.id.ll_edate, day);
        Host.click(screen.findViewById(R.id.tv_search));
        List<PointValue> one = points(R.id.linechartview_h);
        assertEquals(1, one.size());
        assertFalse(Float.isNaN(one.get(0).getX()));
        assertEquals(0f, one.get(0).getX(), 0.01);
    }

    /**
     * Fills the above and below fields of the limit dialog and confirms it.
     */
    private void limits(String above, String below) {
        Host.click(screen.findViewById(R.id.iv_edit_limit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_above)).setText(above);
        ((EditText) dialog.findViewById(R.id.et_below)).setText(below);
        Host.click(dialog.findViewById(R.id.btn_confirm));
    }

    @Test
    public void limitsAreCheckedThenStored() throws Exception {
        // Rejections come in order: empty field, non-numeric text, upper below lower; the rejected
        // 3/9 pair leaves sxTemp at 8, and only 9.5/-1 is stored and shown as -1~9.5.
        limits("", "3");
        assertEquals("数值不能为空", ShadowToast.getTextOfLatestToast());
        limits("高", "3");
        assertEquals("数据格式有问题，请求失败", ShadowToast.getTextOfLatestToast());
        limits("3", "9");
        assertEquals("上限超下限，请修正后再次请求", ShadowToast.getTextOfLatestToast());
        assertEquals("8", host.row("cs", "102").getString("sxTemp"));
        limits("9.5", "-1");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("9.5", host.row("cs", "102").getString("sxTemp"));
        assertEquals("-1", host.row("cs", "102").getString("xxTemp"));
        assertEquals("-1~9.5", text(R.id.tv_warn_limit));
    }

    @Test
    public void warningCountJumpsToTheWarningsTab() {
        // The warning count must close this screen and show page 1 of MainActivity's pager.
        Host.click(screen.findViewById(R.id.iv_edit_warn));
        host.finished(screen);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        View warnings = main.findViewById(R.id.activity_main);
        RecyclerView list = (RecyclerView) warnings.findViewById(R.id.recyclerView);
        // only this parameter's records, also once the main looper has run on
        for (int pass = 0; pass < 2; pass++) {
            assertEquals("未确认报警(1)", Host.text(warnings, R.id.tv_warn_unconfirm));
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.getChildAt(0);
            assertEquals("冷藏温度2", Host.text(row, R.id.tv_val));
            assertEquals("温度超上限", Host.text(row, R.id.tv_exqlain));
            // Host.settle runs pending main-looper work, so the second pass checks the same values
            // after it.
            Host.settle();
        }
    }
}
