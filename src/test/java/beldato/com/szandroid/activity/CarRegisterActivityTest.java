package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.CarHistory;
import beldato.com.szandroid.domain.CarHistory_;
import io.objectbox.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarRegisterActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        bondPrinter();
    }

    /** Pairs the label printer that PrintUtils looks for among the bonded devices. */
    static void bondPrinter() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("QR-386A-01");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
    }

    /** Opens the screen and waits until the first customer's contract has arrived. */
    private CarRegisterActivity open() {
        CarRegisterActivity activity = openFromMenu("汽车登记");
        await(() -> activity.sp_weight.getCount() > 0);
        return activity;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** Picks a customer and waits until the contract for its first material is shown. */
    private static void pickCustomer(CarRegisterActivity activity, int index, String contractNo) {
        activity.sp_custmos.setSelection(index);
        await(() -> activity.sp_contract.getSelectedItem() != null
                && contractNo.equals(activity.sp_contract.getSelectedItem().toString()));
    }

    /** Types the plate on the plate keyboard. */
    private static void typePlate(CarRegisterActivity activity, String plate) {
        activity.et_carcode.performClick();
        plate.codePoints().forEach(c -> key(activity, c));
    }

    private static void key(CarRegisterActivity activity, int code) {
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(
                activity.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        listener.onKey(code, null);
    }

    /** Taps 登记, confirms, and returns the toast that follows. */
    private static String register(CarRegisterActivity activity) {
        ShadowToast.reset();
        activity.btn_register.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认登记？", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers 确定 to 是否打印？ and returns what the printer printed. */
    private static String print() throws UnsupportedEncodingException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否打印？", shadowOf(dialog).getTitle());
        return printed(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Presses the button and returns what the printer printed. */
    static String printed(Button button) throws UnsupportedEncodingException {
        PrintStream out = System.out;
        ByteArrayOutputStream label = new ByteArrayOutputStream();
        System.setOut(new PrintStream(label, true, "UTF-8"));
        try {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        return label.toString("UTF-8");
    }

    private static List<JsonObject> recordsOf(String plate) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement r : server.data.getAsJsonArray("records")) {
            if (plate.equals(r.getAsJsonObject().get("carNo").getAsString())) {
                records.add(r.getAsJsonObject());
            }
        }
        return records;
    }

    @Test
    public void registersACarAndPrintsItsLabel() throws Exception {
        CarRegisterActivity activity = open();
        assertEquals(Arrays.asList("济南钢城物流有限公司", "青岛海港化工贸易有限责任公司", "临沂顺达煤焦经销处", "淄博华泰建材有限公司"),
                items(activity.sp_custmos));
        assertEquals(Arrays.asList("焦炭"), items(activity.sp_material));
        assertEquals("长期", activity.tv_payment.getText().toString());
        assertEquals(Arrays.asList("30", "35", "40"), items(activity.sp_weight));
        AutoCompleteTextView locater = activity.findViewById(R.id.iac_locationNum);
        assertEquals(3, locater.getAdapter().getCount());
        Spinner batch = activity.findViewById(R.id.sp_jcph);
        await(() -> batch.getCount() > 0);
        assertEquals(Arrays.asList("CB-A01", "CB-A02", "CB-A03"), items(batch));

        activity.etCustomer.setText("淄博");
        activity.btnCustomer.performClick();
        await(() -> activity.sp_custmos.getCount() == 1 && activity.sp_weight.getCount() == 2);
        assertEquals(Arrays.asList("硫酸铵"), items(activity.sp_material));
        assertEquals(Arrays.asList("XS-2024-006"), items(activity.sp_contract));
        activity.sp_weight.setSelection(1);

        View keyboard = activity.findViewById(R.id.keyboard_view);
        assertEquals(View.GONE, keyboard.getVisibility());
        typePlate(activity, "鲁E123456");
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        key(activity, Keyboard.KEYCODE_DELETE);
        assertEquals("鲁E12345", activity.et_carcode.getText().toString());

        assertEquals("登记成功", register(activity));
        JsonObject record = recordsOf("鲁E12345").get(0);
        assertEquals("C004", record.get("customerId").getAsString());
        assertEquals("M005", record.get("materialId").getAsString());
        assertEquals("K006", record.get("contractId").getAsString());
        assertEquals("25", record.get("estimateWeight").getAsString());
        assertEquals("U001", record.get("createOp").getAsString());

        String label = print();
        String barcode = record.get("bpOutId").getAsString();
        assertTrue(label, label.contains("TEXT x=570 y=250 鲁E12345\n"));
        assertTrue(label, label.contains("TEXT x=500 y=250 硫酸铵\n"));
        assertTrue(label, label.contains("TEXT x=430 y=250 淄博华泰建材有限公司\n"));
        assertTrue(label, label.contains("TEXT x=290 y=250 王建国\n"));
        assertTrue(label, label.contains("BARCODE x=40 y=700 " + barcode + "\n"));

        activity.btn_carcode.performClick();
        assertEquals("鲁E12345", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
    }

    @Test
    public void refusesAPlateWithIOrOAMissingLoadAndWhatTheServerRefuses() {
        CarRegisterActivity activity = open();
        pickCustomer(activity, 2, "XS-2024-008");
        typePlate(activity, "鲁Q12345");
        activity.btn_register.performClick();
        assertEquals("请选择装载量", ShadowToast.getTextOfLatestToast());

        activity.et_inputWeight.setText("20");
        for (String plate : new String[]{"鲁QI2345", "鲁QO2345"}) {
            activity.et_carcode.setText("");
            typePlate(activity, plate);
            activity.btn_register.performClick();
            assertEquals("车牌号中不允许出现I或O", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.et_carcode.setText("");
        typePlate(activity, "鲁A12345");
        assertEquals("车辆鲁A12345已登记，尚未出厂", register(activity));
        assertEquals(1, recordsOf("鲁A12345").size());
    }

    @Test
    public void registerAsksForWhatIsMissingOrUnreadable() throws Exception {
        CarRegisterActivity activity = open();
        pickCustomer(activity, 1, "XS-2024-003");
        typePlate(activity, "鲁B12345");
        activity.et_inputWeight.setText("99999999999");
        activity.btn_register.performClick();
        assertEquals("请选择装载量", ShadowToast.getTextOfLatestToast());

        whileServerIsDown(() -> {
            // the weighed material's estimates fail to load
            activity.sp_material.setSelection(1);
            await(() -> activity.sp_weight.getVisibility() == View.VISIBLE);
            activity.btn_register.performClick();
            assertEquals("请选择装载量", ShadowToast.getTextOfLatestToast());
            // another customer's materials fail to load
            activity.sp_custmos.setSelection(0);
            await(() -> activity.sp_material.getCount() == 0);
            activity.btn_register.performClick();
            assertEquals("请选择物资名称", ShadowToast.getTextOfLatestToast());
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void plateHistoryShowsThisWeekNewestFirst() {
        Box<CarHistory> box = Configuration.getConfiguration().getBoxStore().boxFor(CarHistory.class);
        long day = 24L * 60 * 60 * 1000;
        box.put(history("鲁A11111", 2 * day));
        box.put(history("鲁A22222", 60 * 60 * 1000));
        box.put(history("鲁A33333", 9 * day));
        CarRegisterActivity activity = open();

        activity.btn_carcode.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("历史车号", shadowOf(dialog).getTitle());
        ListView list = dialog.getListView();
        assertEquals(2, list.getCount());
        assertEquals("鲁A22222", list.getItemAtPosition(0));
        assertEquals("鲁A11111", list.getItemAtPosition(1));
        assertEquals(2, box.query().orderDesc(CarHistory_.createDate).build().find().size());

        list.performItemClick(null, 1, 1);
        assertEquals("鲁A11111", activity.et_carcode.getText().toString());
        assertFalse(dialog.isShowing());
    }

    private static CarHistory history(String plate, long age) {
        CarHistory h = new CarHistory();
        h.setCarNo(plate);
        h.setCreateDate(new Date(System.currentTimeMillis() - age));
        return h;
    }

    @Test
    public void driverAndLocatorGoOnlyForNonNcCustomersAndALongNameWraps() throws Exception {
        CarRegisterActivity activity = open();
        View driverBox = activity.findViewById(R.id.ll_isnotNc);
        assertEquals(View.GONE, driverBox.getVisibility());

        pickCustomer(activity, 1, "XS-2024-003");
        assertEquals(View.VISIBLE, driverBox.getVisibility());
        assertEquals("包干", activity.tv_payment.getText().toString());
        activity.et_DriverName.setText("李明");
        activity.et_LinkTel.setText("13800000000");
        AutoCompleteTextView locater = activity.findViewById(R.id.iac_locationNum);
        locater.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        locater.setListSelection(0);
        locater.performCompletion();
        assertEquals("GPS001", locater.getText().toString());
        String password = activity.tv_password.getText().toString();

        pickCustomer(activity, 0, "XS-2024-001");
        await(() -> activity.sp_weight.getCount() > 0);
        assertEquals(View.GONE, driverBox.getVisibility());
        typePlate(activity, "鲁A70001");
        assertEquals("登记成功", register(activity));
        JsonObject nc = recordsOf("鲁A70001").get(0);
        assertEquals("", nc.get("DRIVER_NAME").getAsString());
        assertEquals("", nc.get("DRIVER_PASSWORD").getAsString());
        assertEquals("", nc.get("LOCATER_CODE").getAsString());

        pickCustomer(activity, 1, "XS-2024-003");
        activity.et_DriverName.setText("李明");
        activity.et_LinkTel.setText("13800000000");
        activity.et_inputWeight.setText("30");
        activity.et_carcode.setText("");
        typePlate(activity, "鲁B70002");
        assertEquals("登记成功", register(activity));
        JsonObject nonNc = recordsOf("鲁B70002").get(0);
        assertEquals("李明", nonNc.get("DRIVER_NAME").getAsString());
        assertEquals("13800000000", nonNc.get("DRIVER_TEL").getAsString());
        assertEquals(password, nonNc.get("DRIVER_PASSWORD").getAsString());
        assertEquals("GPS001", nonNc.get("LOCATER_CODE").getAsString());

        String label = print();
        assertTrue(label, label.contains("TEXT x=430 y=250 青岛海港化工贸易有限责任\n"));
        assertTrue(label, label.contains("TEXT x=360 y=250 公司\n"));
        assertTrue(label, label.contains("TEXT x=290 y=250 销售公司\n"));
    }
}
