/*
 * Tests for the on-site car confirmation screen. It lists cars that wait for confirmation; a list
 * tap or a camera scan opens a dialog whose positive button shows only when the car may be
 * confirmed. Confirming stores state 30 and reloads the list without the car. Ticking cb_all and
 * searching again adds cars that are already confirmed. The row, dialog and camera helpers come
 * from ConfirmActivityTest.
 */
package beldato.com.szandroid.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static beldato.com.szandroid.activity.ConfirmActivityTest.rows;
import static beldato.com.szandroid.activity.ConfirmActivityTest.scanWithCamera;
import static beldato.com.szandroid.activity.ConfirmActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PeopleSuperviseActivityTest extends AppTestBase {

    private PeopleSuperviseActivity open() {
        PeopleSuperviseActivity activity = openFromMenu("汽车现场确认");
        ListView list = activity.findViewById(R.id.lv_supervise);
        // The list loads in the background, so every test starts only once it has rows.
        await(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    private static int confirmButton(PeopleSuperviseActivity activity) {
        // Returns the confirm button's visibility: VISIBLE when the car may be confirmed, GONE
        // when it may not.
        return activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility();
    }

    @Test
    public void aConfirmedCarLeavesTheList() {
        PeopleSuperviseActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_supervise);
        assertEquals(Arrays.asList("鲁Q66881", "鲁C30218", "鲁Q20877"), rows(list, R.id.tv_carCode));

        list.performItemClick(null, 0, 0);
        assertTrue(activity.dialog.isShowing());
        assertEquals("鲁Q66881", shown(activity.dialog, R.id.tv_carNo));
        assertEquals("已出皮重", shown(activity.dialog, R.id.tv_carStatus));
        assertEquals(View.VISIBLE, confirmButton(activity));
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "现场确认成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful on-site confirmation stores state 30 for record "2".
        assertEquals(30, record("2").get("state").getAsInt());
        // The list reloads in the background after confirming, so the test waits for it to drop to
        // two rows.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("鲁C30218", "鲁Q20877"), rows(list, R.id.tv_carCode));
    }

    @Test
    public void aScannedCarOpensItsDialog() throws Exception {
        PeopleSuperviseActivity activity = open();
        scanWithCamera(activity, "CL0005");
        await(activity.dialog::isShowing);
        assertEquals("鲁B77120", shown(activity.dialog, R.id.tv_carNo));
        assertEquals("已出净重", shown(activity.dialog, R.id.tv_carStatus));
        // For a car that already has its net weight, the dialog shows the net weight 27.86 and
        // hides the confirm button.
        assertEquals("27.86", shown(activity.dialog, R.id.tv_suttle));
        assertEquals(View.GONE, confirmButton(activity));
    }

    @Test
    public void confirmedCarsAreShownButCannotBeConfirmedAgain() throws Exception {
        PeopleSuperviseActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_supervise);
        ((CheckBox) activity.findViewById(R.id.cb_all)).setChecked(true);
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> rows(list, R.id.tv_carCode).contains("鲁A55667"));

        // The row is looked up by plate, because the list's order with cb_all ticked is not fixed
        // by this test.
        list.performItemClick(null, rows(list, R.id.tv_carCode).indexOf("鲁A55667"), 0);
        assertEquals("现场已确认", shown(activity.dialog, R.id.tv_carStatus));
        assertEquals(View.GONE, confirmButton(activity));

        // The open dialog is dismissed first, so that the wait below passes only once the scan has
        // opened the dialog again.
        activity.dialog.dismiss();
        scanWithCamera(activity, "CL0008");
        await(activity.dialog::isShowing);
        assertEquals("鲁Q20877", shown(activity.dialog, R.id.tv_carNo));
        // 鲁Q20877 has not been confirmed yet, so its dialog shows the confirm button even after a
        // confirmed car's dialog hid it.
        assertEquals(View.VISIBLE, confirmButton(activity));
    }
}
