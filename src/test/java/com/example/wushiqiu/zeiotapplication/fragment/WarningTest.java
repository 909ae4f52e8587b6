/*
 * Robolectric tests for the warnings tab of the signed-in main screen, driven through a Host
 * fixture that supplies the activity and the backing warning rows. Each test starts on the
 * unconfirmed list with two records. The tests cover confirming records singly or in a batch, the
 * confirmed list with its detail dialog and name search, and the badge, dialog and sound raised
 * for new records. They assert on visible text, toasts and the stored row fields sfqr and qrnr.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.Host;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.MainActivity;
import com.example.wushiqiu.zeiotapplication.activity.WarnRecordSearchActivity;
import com.example.wushiqiu.zeiotapplication.viewbadger.BadgeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The warnings tab, confirming records one by one or in a batch, the confirmed list and its search, the alarm. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {
    /**
     * Owns the fake backend and activity lifecycle for one test, and is closed in tearDown.
     */
    private Host host;
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The flag is static, so it is reset here; otherwise a ring from an earlier test would
        // leak into the alarm assertions.
        App.hasRungOnce = false;
        main = host.signedIn();
        // Selecting the tab_rb_2 radio button switches to the warnings tab; the root view kept in
        // tab is searched for every later lookup.
        Host.click(main.findViewById(R.id.tab_rb_2));
        tab = main.findViewById(R.id.activity_main);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Looked up on every call rather than cached, so each assertion reads the adapter and children
     * after the latest reload.
     */
    private RecyclerView list() {
        return (RecyclerView) tab.findViewById(R.id.recyclerView);
    }


    /**
     * Returns sfqr, a space, then qrnr; optString yields an empty string when qrnr is absent, so a
     * record without a reason still gives sfqr followed by a space.
     */
    private String confirmed(String id) throws Exception {
        JSONObject w = host.row("warnings", id);
        return w.getString("sfqr") + " " + w.optString("qrnr");
    }

    private ListView reasons() {
        // Asserting the popup is showing makes a test fail here instead of reading a popup that
        // was already dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static void choose(ListView reasons, int position) {
        // The view is null and the position doubles as the item id; settle runs the posted work so
        // the confirm result is visible to the next assertion.
        reasons.performItemClick(null, position, position);
        Host.settle();
    }

    @Test
    public void unconfirmedTabListsRecordsNewestFirst() throws Exception {
        // The count in the label matches the adapter size of two.
        assertEquals("未确认报警(2)", Host.text(tab, R.id.tv_warn_unconfirm));
        assertEquals(2, list().getAdapter().getItemCount());
        View first = list().getChildAt(0);
        assertEquals("冷藏温度2", Host.text(first, R.id.tv_val));
        assertEquals("温度超上限", Host.text(first, R.id.tv_exqlain));
        assertEquals("冷藏区", Host.text(first, R.id.tv_department));
        assertEquals("设备离线", Host.text(list().getChildAt(1), R.id.tv_exqlain));
        assertEquals(main.getResources().getColor(R.color.color_blue), ((TextView) tab.findViewById(R.id.tv_edit)).getCurrentTextColor());
        Host.dropping();
        Host.click(tab.findViewById(R.id.tv_warn_unconfirm));
        // The count is still two after Host.dropping() and a click on the unconfirmed tab.
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void aLoadFinishingAfterATabChangeFillsTheTabItWasFor() throws Exception {
        // Record 1 is marked confirmed directly in its row, so the next unconfirmed load returns
        // one record.
        host.row("warnings", "1").put("sfqr", "是");
        // Both clicks run before any settle, so the unconfirmed load is still pending when the
        // confirmed tab is selected; the label then reads (1), which shows the load that finished
        // updated its own tab's count.
        tab.findViewById(R.id.tv_warn_unconfirm).performClick();
        tab.findViewById(R.id.tv_warn_confirm).performClick();
        Host.settle();
        assertEquals("未确认报警(1)", Host.text(tab, R.id.tv_warn_unconfirm));
    }

    @Test
    public void confirmWithAReasonOrTypedText() throws Exception {
        Host.click(list().getChildAt(0).findViewById(R.id.iv_warn_confirm));
        ListView reasons = reasons();
        // The popup holds three entries, and the last one opens a free-text dialog.
        assertEquals(3, reasons.getCount());
        assertEquals("温度过高", reasons.getAdapter().getItem(0));
        assertEquals("手动输入", reasons.getAdapter().getItem(2));
        choose(reasons, 0);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("是 温度过高", confirmed("1"));
        assertEquals("未确认报警(1)", Host.text(tab, R.id.tv_warn_unconfirm));

        // After the first confirm only record 2 remains, so it is now the first row.
        Host.click(list().getChildAt(0).findViewById(R.id.iv_warn_confirm));
        choose(reasons(), 2);
        AlertDialog write = ShadowAlertDialog.getLatestAlertDialog();
        Host.click(write.findViewById(R.id.dialog_send));
        // Sending empty text only shows a toast, and the same dialog stays open for the typed
        // retry.
        assertEquals("输入参数不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.edit_text)).setText("已派人检修");
        Host.click(write.findViewById(R.id.dialog_send));
        assertEquals("是 已派人检修", confirmed("2"));
        assertEquals("未确认报警(0)", Host.text(tab, R.id.tv_warn_unconfirm));
    }

    @Test
    public void batchConfirmsEverySelectedRecord() throws Exception {
        // Edit mode shows a checkbox on each row; committing with nothing selected is refused with
        // a toast.
        Host.click(tab.findViewById(R.id.tv_edit));
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        Host.click(tab.findViewById(R.id.tv_commit));
        assertEquals("您未选中任何报警记录", ShadowToast.getTextOfLatestToast());
        Host.click(tab.findViewById(R.id.tv_select_all));
        Host.click(tab.findViewById(R.id.tv_commit));
        // One reason chosen after select-all is written to both records.
        choose(reasons(), 1);
        assertEquals("是 设备检修", confirmed("1"));
        assertEquals("是 设备检修", confirmed("2"));
        assertEquals("未确认报警(0)", Host.text(tab, R.id.tv_warn_unconfirm));
        // Edit is visible again once the batch confirm finishes.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_edit).getVisibility());
    }

    @Test
    public void confirmedTabShowsARecordsDetails() throws Exception {
        // On the confirmed tab search replaces edit, and the list holds four records.
        Host.click(tab.findViewById(R.id.tv_warn_confirm));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_search).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_edit).getVisibility());
        assertEquals(4, list().getAdapter().getItemCount());
        // the confirmed list is still shown after a visit to another tab
        Host.click(main.findViewById(R.id.tab_rb_1));
        Host.click(main.findViewById(R.id.tab_rb_2));
        assertEquals(4, list().getAdapter().getItemCount());
        // The third row is record 3; its detail dialog prefixes each field with a label, and the
        // times are compared against the stored row.
        Host.click(list().getChildAt(2).findViewById(R.id.ll_all));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        JSONObject record = host.row("warnings", "3");
        assertEquals("发生时间 ：" + record.getString("stimes"), Host.text(detail.getWindow().getDecorView(), R.id.tv_stime));
        assertEquals("确认时间 ：" + record.getString("qrtimes"), Host.text(detail.getWindow().getDecorView(), R.id.tv_ctime));
        assertEquals("采集值 ：1.5", Host.text(detail.getWindow().getDecorView(), R.id.tv_val));
        // iv_cancle dismisses the detail dialog.
        Host.click(detail.findViewById(R.id.iv_cancle));
        assertFalse(detail.isShowing());
    }

    @Test
    public void searchShowsTheConfirmedRecordsOfAName() throws Exception {
        Host.click(tab.findViewById(R.id.tv_warn_confirm));
        Host.click(tab.findViewById(R.id.iv_search));
        // host.next returns the activity started from main.
        WarnRecordSearchActivity search = host.next(main, WarnRecordSearchActivity.class);
        ((TextView) search.findViewById(R.id.et_indexnames)).setText("水泵");
        Host.click(search.findViewById(R.id.tv_commit));
        assertEquals("无符合条件数据", ShadowToast.getTextOfLatestToast());
        // With no match the search screen stays open; a match finishes it and narrows the
        // confirmed list to the matching record.
        assertFalse(search.isFinishing());
        ((TextView) search.findViewById(R.id.et_indexnames)).setText("冷藏温度1");
        Host.click(search.findViewById(R.id.tv_commit));
        host.finished(search);
        assertEquals(1, list().getAdapter().getItemCount());
        Host.click(list().getChildAt(0).findViewById(R.id.ll_all));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("报警记录 ：温度超下限", Host.text(detail.getWindow().getDecorView(), R.id.tv_record));
    }

    @Test
    public void newRecordsRaiseBadgeDialogAndSound() throws Exception {
        // The badge is the second child of tv_warn's parent and shows the two unconfirmed records.
        BadgeView badge = (BadgeView) ((ViewGroup) main.findViewById(R.id.tv_warn).getParent()).getChildAt(1);
        assertEquals("2", badge.getText().toString());
        assertTrue(badge.isShown());
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alarm.isShowing());
        // The pool is read by reflection, and playback is checked only after Robolectric is told
        // the alarm sound has loaded.
        SoundPool pool = ReflectionHelpers.getField(main, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.alarm, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm));
        assertTrue(App.hasRungOnce);
        Host.click(alarm.findViewById(R.id.btn_confirm));
        assertFalse(alarm.isShowing());

        // A copy of record 1 with id 6 is added, so the reload triggered by the tab click finds
        // three records. The badge then reads 3, hasRungOnce is false again, and the alarm dialog
        // shows again.
        host.server.rows("warnings").add(new JSONObject(host.row("warnings", "1").toString()).put("id", "6"));
        Host.click(tab.findViewById(R.id.tv_warn_unconfirm));
        assertEquals("3", badge.getText().toString());
        assertFalse(App.hasRungOnce);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
