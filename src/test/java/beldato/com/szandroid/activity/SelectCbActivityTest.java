/*
 * Exercises SelectCbActivity, opened from menu entry "粗苯车辆批次号处理". Its search is filtered by the
 * cb_all checkbox, and tapping a row opens a dialog whose batch number spinner fills
 * asynchronously. The tests check that saving a chosen batch number writes BATCH_NUMBER to record
 * 8 and queries the list again. They also check that the blank spinner entry is refused without
 * touching record 7, and that with the server down the dialog still refuses to save.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectCbActivityTest extends AppTestBase {

    /**
     * all is applied to cb_all before the search click, so it changes which cars come back; the
     * method returns once at least one row is present.
     */
    private SelectCbActivity search(boolean all) {
        SelectCbActivity activity = openFromMenu("粗苯车辆批次号处理");
        ((CheckBox) activity.findViewById(R.id.cb_all)).setChecked(all);
        activity.findViewById(R.id.btn_search).performClick();
        ListView lv = activity.findViewById(R.id.lv_registeredcar);
        await(() -> lv.getCount() > 0);
        return activity;
    }

    private static List<String> carNos(SelectCbActivity activity) {
        ListView lv = activity.findViewById(R.id.lv_registeredcar);
        List<String> cars = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Each row view is built through the adapter with no recycled view, so the plate is
            // read from a fresh tv_carNo even for rows that are not laid out.
            cars.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_carNo)).getText().toString());
        }
        return cars;
    }

    /** Taps the car's row; returns its dialog once the batch numbers are in its spinner. */
    private static AlertDialog pick(SelectCbActivity activity, String carNo) {
        ListView lv = activity.findViewById(R.id.lv_registeredcar);
        // The position comes from carNos, so it matches the adapter's order of plates.
        int row = carNos(activity).indexOf(carNo);
        lv.performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(carNo, ((TextView) dialog.findViewById(R.id.tv_carNo)).getText().toString());
        Spinner batch = dialog.findViewById(R.id.sp_batchNum);
        // Waiting for exactly four entries means the batch numbers have arrived. With the default
        // selection a save is refused as blank, while position 2 saves CB-A02.
        await(() -> batch.getCount() == 4);
        return dialog;
    }

    @Test
    public void savesTheChosenBatchNumber() {
        SelectCbActivity activity = search(false);
        // Without cb_all only 鲁Q20877 is listed; 鲁B33021, which already holds CB-A01 in record 7,
        // appears only with cb_all checked.
        assertEquals(Collections.singletonList("鲁Q20877"), carNos(activity));

        AlertDialog dialog = pick(activity, "鲁Q20877");
        ((Spinner) dialog.findViewById(R.id.sp_batchNum)).setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("CB-A02", record("8").get("BATCH_NUMBER").getAsString());
        // The dialog closes only after a successful save.
        assertFalse(dialog.isShowing());
        // the list is queried again: the car now has a batch number and leaves it
        ListView lv = activity.findViewById(R.id.lv_registeredcar);
        await(() -> lv.getCount() == 0);
    }

    @Test
    public void allShowsNumberedCarsAndTheBlankEntryIsRefused() {
        SelectCbActivity activity = search(true);
        assertEquals(Arrays.asList("鲁B33021", "鲁Q20877"), carNos(activity));

        AlertDialog dialog = pick(activity, "鲁B33021");
        // No selection is made after pick, so the default entry is submitted. The refusal toast is
        // read at once, without a wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请选择批次号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Record 7 keeps the batch number it had before.
        assertEquals("CB-A01", record("7").get("BATCH_NUMBER").getAsString());
    }

    @Test
    public void withoutBatchNumbersSavingAsksForOne() throws Exception {
        // pick is not used here because it waits for four spinner entries; the row is tapped
        // directly, and the save must still be refused.
        SelectCbActivity activity = openWhileServerIsDown("粗苯车辆批次号处理");
        activity.findViewById(R.id.btn_search).performClick();
        ListView lv = activity.findViewById(R.id.lv_registeredcar);
        await(() -> lv.getCount() > 0);
        lv.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请选择批次号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
