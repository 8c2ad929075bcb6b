/*
 * Registers a train through TrainRegisterActivity, opened from menu entry "火车登记". open waits for
 * three arrival stations and the weight spinner, then checks that contract XS-2024-002 and payment
 * 单次 are preselected. One test fills the station, weight, train number and plan number, then
 * confirms the 确认登记？ dialog. It finds the new record by carNo in the server's records array and
 * checks its fields. The other test leaves the plan number empty and expects a toast and no
 * dialog.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainRegisterActivityTest extends AppTestBase {

    /** Opens the screen and waits for the stations and the first customer's train contract and loads. */
    private TrainRegisterActivity open() {
        TrainRegisterActivity activity = openFromMenu("火车登记");
        Spinner stations = activity.findViewById(R.id.sp_arriveStation);
        // Both spinners load asynchronously, and the contract and payment assertions only hold
        // once they have.
        await(() -> stations.getCount() == 3 && activity.sp_weight.getCount() > 0);
        assertEquals("XS-2024-002", activity.sp_contract.getSelectedItem().toString());
        assertEquals("单次", activity.tv_payment.getText().toString());
        return activity;
    }

    @Test
    public void registersATrainWithItsStationAndPlan() {
        TrainRegisterActivity activity = open();
        Spinner stations = activity.findViewById(R.id.sp_arriveStation);
        // Position 1 of the stations is 青岛港站 and position 1 of sp_weight is 70, as the saved
        // record shows below.
        stations.setSelection(1);
        activity.sp_weight.setSelection(1);
        activity.et_carcode.setText("4851999");
        ((EditText) activity.findViewById(R.id.et_planNum)).setText("JH0601");

        activity.btn_register.performClick();
        // Registering first asks for confirmation, and the positive button is what goes on to
        // register.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认登记？", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());

        JsonObject record = null;
        // The whole array is scanned and the last record with this carNo wins; if none matches,
        // record stays null and the next line throws.
        for (JsonElement r : server.data.getAsJsonArray("records")) {
            if ("4851999".equals(r.getAsJsonObject().get("carNo").getAsString())) {
                record = r.getAsJsonObject();
            }
        }
        assertEquals("train", record.get("vType").getAsString());
        assertEquals("青岛港站", record.get("ARRIVE_STATION").getAsString());
        assertEquals("JH0601", record.get("PLAN_NUM").getAsString());
        // contractId and createOp are not set by the test; they come from the screen's own state.
        assertEquals("K002", record.get("contractId").getAsString());
        assertEquals("70", record.get("estimateWeight").getAsString());
        assertEquals("U001", record.get("createOp").getAsString());
    }

    @Test
    public void anEmptyPlanNumberIsRefused() {
        TrainRegisterActivity activity = open();
        activity.et_carcode.setText("4851998");
        activity.btn_register.performClick();
        // The empty plan number is caught before any confirmation dialog, so the toast is read at
        // once and no dialog exists.
        assertEquals("请选择计划号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
