/*
 * Drives RegisteredActivity under Robolectric. Each test opens it from the car registration
 * screen's history button, waits for the material spinner, runs the search and then taps rows by
 * plate. The first test checks the row count and the total label. It then prints a label from a
 * row's dialog, reads the output through CarRegisterActivityTest.printed and deletes that same
 * car. The second test checks that tapping the row of 鲁A55667 shows no dialog at all.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.RegisteredCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        CarRegisterActivityTest.bondPrinter();
    }

    /** Opens the list from the car registration's history button and runs the query. */
    private RegisteredActivity openAndSearch() {
        // The history button's intent must carry vehicle=car, and that same intent builds
        // RegisteredActivity, so the list opens as it would from the register screen.
        CarRegisterActivity register = openFromMenu("汽车登记");
        register.btn_history.performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals("car", intent.getStringExtra("vehicle"));
        RegisteredActivity activity = Robolectric.buildActivity(RegisteredActivity.class, intent).setup().get();
        // Both waits poll because the spinner and the list fill asynchronously; the search is
        // clicked only once the spinner has at least one entry.
        await(() -> activity.spMaterial.getCount() > 0);
        activity.btnSearch.performClick();
        await(() -> activity.registeredCarView.getCount() > 0);
        return activity;
    }

    /** Taps the list row of that plate. */
    private static void tap(RegisteredActivity activity, String plate) {
        ListView list = activity.registeredCarView;
        // Rows are matched on getCarNo of the adapter item, and getChildAt(i) is passed as the
        // view for position i, so child index and position are treated as the same.
        for (int i = 0; i < list.getCount(); i++) {
            if (plate.equals(((RegisteredCar) list.getItemAtPosition(i)).getCarNo())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // A missing plate fails here with an error naming it, instead of surfacing later as a null
        // dialog.
        throw new AssertionError("no row " + plate);
    }

    @Test
    public void listsTheCarsPrintsALabelAndDeletesACar() throws Exception {
        RegisteredActivity activity = openAndSearch();
        // admin's cars not yet out: records 1, 3, 5 and 8
        assertEquals(4, activity.registeredCarView.getCount());
        // The total label counts the same four rows: "总车数:4".
        assertEquals("总车数:4", ((TextView) activity.findViewById(R.id.tv_carNum)).getText().toString());

        tap(activity, "鲁A12345");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("鲁A12345", ((TextView) dialog.findViewById(R.id.tv_carNo)).getText().toString());
        assertEquals("打印", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cb_oneMore)).setChecked(true);
        // cb_oneMore is checked just before printing. The output is expected to hold the plate at
        // y=250, the 一车多货 line at y=500 and the barcode CL0001.
        String printed = CarRegisterActivityTest.printed(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(printed, printed.contains("TEXT x=570 y=250 鲁A12345\n"));
        assertTrue(printed, printed.contains("TEXT x=570 y=500 一车多货\n"));
        assertTrue(printed, printed.contains("BARCODE x=40 y=700 CL0001\n"));

        // The test keeps using the earlier dialog reference after this second tap, so it relies on
        // the row tap showing that same AlertDialog instance again.
        tap(activity, "鲁A12345");
        // Clearing toasts first makes the wait below end on the deletion's own toast rather than
        // one left over from printing.
        ShadowToast.reset();
        assertEquals("删除", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The row leaves the list and record 1 no longer exists, so the count goes from 4 to 3.
        assertEquals(3, activity.registeredCarView.getCount());
        assertNull(record("1"));
    }

    @Test
    public void onlyACarInState0OpensTheDialog() {
        RegisteredActivity activity = openAndSearch();
        tap(activity, "鲁A55667");
        // assertNull holds only if no AlertDialog has been shown since the shadows were last
        // reset, so tapping 鲁A55667 must open none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
