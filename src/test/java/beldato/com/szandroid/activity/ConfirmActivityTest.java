/*
 * Robolectric tests that open the car exit-confirmation screen through its menu tile and find a
 * car in four ways: by search, by a list tap, by a QR code shown to the camera and by the hardware
 * scanner key. Each path ends in the confirmation dialog, and the tests check its fields, the
 * toasts and the stored record's state. Work the screen does in the background is awaited through
 * AppTestBase's await. The refusal tests feed codes straight into doHandlerResult, which skips the
 * scanner, to check the prefix rules and the server's error messages.
 */
package beldato.com.szandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rscja.deviceapi.Barcode1D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Its static helpers (rows, shown, scanWithKey, scanWithCamera) serve the other confirmation tests too. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest extends AppTestBase {

    /** The text that the list's rows show in the view with that id. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is rendered fresh through the adapter with no recycled view, so the list need
        // not be laid out on screen for its texts to be read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String shown(AlertDialog dialog, int id) {
        // findViewById returns null when the dialog has no view with that id, so a wrong id fails
        // here with a NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Puts the code before the scanner and holds the scanner key until the condition holds. */
    static void scanWithKey(Activity activity, String code, BooleanSupplier until) throws Exception {
        // The code must be queued before the key goes down, because the screen reads it from the
        // scanner while the key is held.
        Barcode1D.getInstance().putCode(code);
        // Key code 139 is used unchanged for both the press and the release.
        activity.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        await(until);
        // The key is released only once the condition holds, so the screen sees it held for the
        // whole lookup.
        activity.onKeyUp(139, new KeyEvent(KeyEvent.ACTION_UP, 139));
    }

    /** Taps btn_scan, shows the camera a QR code and hands the scan's result back to the screen. */
    static void scanWithCamera(Activity activity, String code) throws Exception {
        activity.findViewById(R.id.btn_scan).performClick();
        // Takes the activity-for-result that the click started; if the click started nothing, this
        // is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityBarcodeScan.class.getName(), started.intent.getComponent().getClassName());
        // Built from the same intent, so the scanner screen gets whatever extras the confirm
        // screen put on it.
        ActivityBarcodeScan scan = Robolectric.buildActivity(ActivityBarcodeScan.class, started.intent).setup().get();
        // The private camera field is read by reflection so that a frame can be pushed into its
        // preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame holds width·height luma bytes plus half as many chroma bytes;
        // for a 640×480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is filled with 255, which makes a white picture; the chroma bytes
        // stay zero.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Dark modules become black luma pixels, shifted 50 pixels right and down;
                    // module (0,0) lands at index 50·width + 50, so the preview must be at least
                    // 350 pixels on each side.
                    frame[(y + 50) * size.width + x + 50] = 0;
                }
            }
        }
        // Delivers the frame synchronously, so the scanner has decoded the code and set its result
        // before the next line runs.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // Passes the scanner's result code and intent back to the confirm screen, as returning
        // from the scanner would.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private ConfirmActivity open() {
        // Opens the screen by tapping the menu tile that has this title.
        return openFromMenu("汽车出厂确认");
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void confirmingAWaitingCarLetsItOut() {
        ConfirmActivity activity = open();
        Spinner material = activity.findViewById(R.id.sp_material);
        // The search waits until the material spinner has an item, so it runs with the loaded
        // materials.
        await(() -> material.getSelectedItem() != null);
        ListView list = activity.findViewById(R.id.lv_registeredcar);
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("鲁B77120", "鲁B33021"), rows(list, R.id.tv_carNo));

        list.performItemClick(null, 0, 0);
        // Tapping a row opens the dialog synchronously, so no await is needed here.
        assertTrue(activity.dialog.isShowing());
        assertEquals("鲁B77120", shown(activity.dialog, R.id.tv_carNo));
        assertEquals("已出净重", shown(activity.dialog, R.id.tv_state));
        confirm(activity.dialog);
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful confirmation the car drops out of the waiting list.
        assertEquals(Collections.singletonList("鲁B33021"), rows(list, R.id.tv_carNo));
        // Record "5" is the car 鲁B77120; confirming it stores state 100 and the operator "U001".
        assertEquals(100, record("5").get("state").getAsInt());
        assertEquals("U001", record("5").get("confirmOp").getAsString());
    }

    @Test
    public void withoutTheMaterialListTheSearchCoversAllMaterials() throws Exception {
        // Here the screen opens while the server is down, so the material list cannot load, yet
        // the search still returns both cars.
        ConfirmActivity activity = openWhileServerIsDown("汽车出厂确认");
        ListView list = activity.findViewById(R.id.lv_registeredcar);
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("鲁B77120", "鲁B33021"), rows(list, R.id.tv_carNo));
    }

    @Test
    public void aCarIsFoundByTheCamera() throws Exception {
        ConfirmActivity activity = open();
        scanWithCamera(activity, "CL0005");
        await(activity.dialog::isShowing);
        assertEquals("鲁B77120", shown(activity.dialog, R.id.tv_carNo));
    }

    @Test
    public void aCarIsFoundByTheScannerKey() throws Exception {
        ConfirmActivity activity = open();
        scanWithKey(activity, "CL0007", activity.dialog::isShowing);
        assertEquals("鲁B33021", shown(activity.dialog, R.id.tv_carNo));
    }

    @Test
    public void serverRefusalsReachTheScreenAsTheirMessage() {
        ConfirmActivity activity = open();
        // doHandlerResult takes the code directly, as if it had been scanned.
        activity.doHandlerResult("CL9999");
        await(() -> "没有找到该车辆".equals(ShadowToast.getTextOfLatestToast()));
        // A code the server does not know shows only the toast and opens no dialog.
        assertFalse(activity.dialog.isShowing());

        activity.doHandlerResult("CL0001");
        await(activity.dialog::isShowing);
        confirm(activity.dialog);
        await(() -> "车辆未出净重，不能出厂确认".equals(ShadowToast.getTextOfLatestToast()));
        // The refused confirmation leaves record "1" at state 0.
        assertEquals(0, record("1").get("state").getAsInt());
    }

    @Test
    public void onlyClCodesAreLookedUp() {
        ConfirmActivity activity = open();
        activity.doHandlerResult("BP0001");
        // Codes starting with BP open a separate alert that points to another system, not the
        // confirmation dialog.
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(other.isShowing());
        assertEquals("请使用恒远副产品销售系统！", shadowOf(other).getMessage());

        activity.doHandlerResult("XY0001");
        // A code with any other unknown prefix shows a scan-error toast without a lookup.
        assertEquals("扫描出错", ShadowToast.getTextOfLatestToast());

        // Trailing CR LF is tolerated, so "CL0007\r\n" finds the same car as "CL0007".
        activity.doHandlerResult("CL0007\r\n");
        await(activity.dialog::isShowing);
        assertEquals("鲁B33021", shown(activity.dialog, R.id.tv_carNo));
    }
}
