/*
 * Covers the train loading confirmation screen and TrainOutConfirmActivity through shared helpers.
 * The helpers search, find a row by train number and press the dialog's positive button.
 * TrainOutConfirmActivity is passed where TrainConfirmActivity is expected, so it is a subclass
 * and reuses them. The tests check that loading confirmation sets record 9 to state 50 and removes
 * the train, and that the search still works without materials. They also check that exit
 * confirmation sets record 12 to state 100 with suttle 61.20 and keeps suttleTime. Finally, some
 * rows open no dialog, and a refusal toast leaves the state unchanged.
 */
package beldato.com.szandroid.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static beldato.com.szandroid.activity.ConfirmActivityTest.rows;
import static beldato.com.szandroid.activity.ConfirmActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrainConfirmActivityTest extends AppTestBase {

    /** Taps btn_search once the materials are loaded and waits for the list. */
    private static ListView search(TrainConfirmActivity activity) {
        Spinner material = activity.findViewById(R.id.sp_material);
        // This wait ensures a material is selected before searching; searchAll skips it for the
        // case where the material list never loads.
        await(() -> material.getSelectedItem() != null);
        return searchAll(activity);
    }

    /** Taps btn_search and waits for the list. */
    private static ListView searchAll(TrainConfirmActivity activity) {
        ListView list = activity.findViewById(R.id.lv_registeredcar);
        activity.findViewById(R.id.btn_search).performClick();
        // Rows are counted through the adapter, not through the ListView's laid-out children.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the row of that train and 确定 in the dialog it opens. */
    private static void confirm(TrainConfirmActivity activity, ListView list, String trainNo) {
        // The row is found by its tv_carNo text; the id argument is always 0 whatever the
        // position.
        list.performItemClick(null, rows(list, R.id.tv_carNo).indexOf(trainNo), 0);
        assertTrue(activity.dialog.isShowing());
        assertEquals(trainNo, shown(activity.dialog, R.id.tv_carNo));
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loadingConfirmation() {
        TrainConfirmActivity activity = openFromMenu("火车装车确认");
        ListView list = search(activity);
        assertTrue(rows(list, R.id.tv_carNo).containsAll(Arrays.asList("4851123", "4851402", "4851130")));
        // The default search leaves 4851318 out; the last test lists it only with cb_all checked.
        assertFalse(rows(list, R.id.tv_carNo).contains("4851318"));

        confirm(activity, list, "4851123");
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the toast shows, record 9 is at state 50 and the list no longer holds the
        // train.
        assertEquals(50, record("9").get("state").getAsInt());
        assertFalse(rows(list, R.id.tv_carNo).contains("4851123"));
    }

    @Test
    public void withoutTheMaterialListTheSearchCoversAllMaterials() throws Exception {
        // search would wait for a selected material that never comes here, so searchAll is used;
        // the same three trains still appear.
        ListView list = searchAll(openWhileServerIsDown("火车装车确认"));
        assertTrue(rows(list, R.id.tv_carNo).containsAll(Arrays.asList("4851123", "4851402", "4851130")));
    }

    @Test
    public void exitConfirmationPassesTheNetWeightAndItsTime() {
        TrainOutConfirmActivity activity = openFromMenu("火车出厂确认");
        ListView list = search(activity);
        // suttleTime is read before confirming, so the test can show the exit confirmation sends
        // it back unchanged.
        String suttleTime = record("12").get("suttleTime").getAsString();

        confirm(activity, list, "4851207");
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, record("12").get("state").getAsInt());
        // The net weight is stored as the string "61.20".
        assertEquals("61.20", record("12").get("suttle").getAsString());
        assertEquals(suttleTime, record("12").get("suttleTime").getAsString());
    }

    @Test
    public void loadedAndExitedTrainsOpenNoDialogAndRefusalsAreShown() {
        // Record 12 is set to state 90 before the screen opens, so its loading confirmation below
        // is refused.
        record("12").addProperty("state", 90);
        TrainConfirmActivity activity = openFromMenu("火车装车确认");
        ((CheckBox) activity.findViewById(R.id.cb_all)).setChecked(true);
        ListView list = search(activity);
        for (String trainNo : new String[]{"4851130", "4851318"}) {
            list.performItemClick(null, rows(list, R.id.tv_carNo).indexOf(trainNo), 0);
            // Each tap leaves the dialog hidden, so neither of these rows opens it.
            assertFalse(activity.dialog.isShowing());
        }

        confirm(activity, list, "4851207");
        await(() -> "该车不能装车确认".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves record 12 at state 90.
        assertEquals(90, record("12").get("state").getAsInt());
    }
}
