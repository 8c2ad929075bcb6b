/*
 * Tests SuperviseActivity, opened from menu entry "汽车监装确认". It loads a list of cars, and tapping a
 * row or scanning a code opens activity.dialog, whose LinearLayout_Follows holds one TextView tag
 * per supervisor. The helpers read those tags and add a name through a second AlertDialog. The
 * tests check that confirming writes the names, comma-joined, into record 2's Superviser and drops
 * the car from the list. They also check that at most two tags are accepted, that a tapped tag is
 * removed, and that a server refusal is shown as a toast while the record keeps its earlier value.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import static beldato.com.szandroid.activity.ConfirmActivityTest.rows;
import static beldato.com.szandroid.activity.ConfirmActivityTest.scanWithKey;
import static beldato.com.szandroid.activity.ConfirmActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuperviseActivityTest extends AppTestBase {

    private SuperviseActivity open() {
        SuperviseActivity activity = openFromMenu("汽车监装确认");
        ListView list = activity.findViewById(R.id.lv_supervise);
        // The wait is on the adapter count, since the list fills asynchronously after the screen
        // opens.
        await(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /** The name tags that the dialog shows. */
    private static List<String> names(SuperviseActivity activity) {
        // Tag order is child order, so the returned list also shows where a new name was appended.
        LinearLayout tags = activity.dialog.findViewById(R.id.LinearLayout_Follows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            names.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Taps addJzOperator and, if its name dialog opens, enters the name and taps 确定. */
    private static AlertDialog add(SuperviseActivity activity, String name) {
        activity.dialog.findViewById(R.id.addJzOperator).performClick();
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        // When two names are already present, the button opens a message dialog without an
        // EditText view. In that case nothing is typed, and the dialog is returned so the caller
        // can read its message.
        if (shadowOf(added).getView() instanceof EditText) {
            ((EditText) shadowOf(added).getView()).setText(name);
            added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait is for the tag to appear, rather than assuming the positive button adds it
            // synchronously.
            await(() -> names(activity).contains(name));
        }
        return added;
    }

    @Test
    public void supervisorsAreRecordedForTheTappedCar() {
        SuperviseActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_supervise);
        // Three cars are listed in this order, so row 0 is 鲁Q66881.
        assertEquals(Arrays.asList("鲁Q66881", "鲁A55667", "鲁Q20877"), rows(list, R.id.tv_carCode));

        list.performItemClick(null, 0, 0);
        assertTrue(activity.dialog.isShowing());
        assertEquals("鲁Q66881", shown(activity.dialog, R.id.tv_carNo));
        // The dialog opens with one tag, 王建国, before anything is added.
        assertEquals(Collections.singletonList("王建国"), names(activity));
        add(activity, "李强");
        assertEquals(Arrays.asList("王建国", "李强"), names(activity));

        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "监装确认成功".equals(ShadowToast.getTextOfLatestToast()));
        // Names are stored in tag order, joined by a comma with no space.
        assertEquals("王建国,李强", record("2").get("Superviser").getAsString());
        // After success the list shrinks from 3 to 2 and 鲁Q66881 is gone.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("鲁A55667", "鲁Q20877"), rows(list, R.id.tv_carCode));
    }

    @Test
    public void atMostTwoSupervisors() {
        SuperviseActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_supervise);
        list.performItemClick(null, 1, 1);
        add(activity, "李强");
        // A third name is refused: add returns the message dialog, and the tags stay as they were.
        AlertDialog refused = add(activity, "赵六");
        assertEquals("当前监装人员最多为两人\n如需删除可点击对应名字删除", shadowOf(refused).getMessage());
        assertEquals(Arrays.asList("王建国", "李强"), names(activity));

        LinearLayout tags = activity.dialog.findViewById(R.id.LinearLayout_Follows);
        // Tapping a tag removes that name and frees a slot, and the next add appends after the
        // remaining name.
        tags.getChildAt(0).performClick();
        assertEquals(Collections.singletonList("李强"), names(activity));
        add(activity, "赵六");
        assertEquals(Arrays.asList("李强", "赵六"), names(activity));
    }

    @Test
    public void aScannedCarOpensItsDialogAndTheServersRefusalIsShown() throws Exception {
        SuperviseActivity activity = open();
        // CL0004 is scanned rather than tapped, and the helper waits until the dialog shows; the
        // car shown is 鲁C30218.
        scanWithKey(activity, "CL0004", activity.dialog::isShowing);
        assertEquals("鲁C30218", shown(activity.dialog, R.id.tv_carNo));
        assertEquals(Collections.singletonList("王建国"), names(activity));
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server answers 该车已监装确认 here, so record 4 keeps 张伟,李强 instead of receiving 王建国.
        await(() -> "该车已监装确认".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张伟,李强", record("4").get("Superviser").getAsString());
    }
}
