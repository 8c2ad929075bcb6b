/*
 * Tests for the phone-location screen. They query a range of days taken from the shared GPS
 * records, check the car plates listed, and follow a row's details dialog into the photo screen
 * and into the map web view. The positive button opens the photos and the neutral button opens the
 * track. For the track, the tests check that the map URL carries the car's GPS code, or the
 * phone's coordinates when the car has no code.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationActivityTest extends AppTestBase {

    /** Opens the screen and queries once its materials are loaded. */
    private GpsLocationActivity query() {
        GpsLocationActivity activity = openFromMenu("手机定位信息");
        Spinner material = activity.findViewById(R.id.spMaterial);
        // The query waits until the material spinner has an adapter, so the materials have loaded
        // before it runs.
        await(() -> material.getAdapter() != null);
        return query(activity);
    }

    /** Queries from the day of the oldest GPS record to the day of the newest. */
    private static GpsLocationActivity query(GpsLocationActivity activity) {
        // records on the first day are found only when the start is sent as "yyyy-MM-dd 00:00:00"
        ((EditText) activity.findViewById(R.id.et_startDate)).setText(day("6"));
        ((EditText) activity.findViewById(R.id.et_endDate)).setText(day("1"));
        activity.findViewById(R.id.btnQuery).performClick();
        ListView lv = activity.findViewById(R.id.lv);
        // The list fills in the background, so the helper waits until it has at least one row.
        await(() -> lv.getCount() > 0);
        return activity;
    }

    private static String day(String id) {
        // Takes the first ten characters of recordTime, which is the date part of a "yyyy-MM-dd
        // HH:mm:ss" value.
        return record(id).get("recordTime").getAsString().substring(0, 10);
    }

    private static List<String> carNos(ListView lv) {
        List<String> cars = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Each row's text carries the "车牌号：" prefix in front of the plate, so lookups must add
            // that prefix.
            cars.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_carCode)).getText().toString());
        }
        return cars;
    }

    /** Taps the row of that car and waits for the details dialog. */
    private static AlertDialog details(GpsLocationActivity activity, String carNo) {
        ListView lv = activity.findViewById(R.id.lv);
        int row = carNos(lv).indexOf("车牌号：" + carNo);
        // The latest dialog is kept so the wait below notices a new one, even when the same car's
        // details were opened before.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        lv.performItemClick(null, row, row);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's button and starts the screen that it opened. */
    private static <T extends android.app.Activity> T follow(GpsLocationActivity activity, AlertDialog dialog, int button, Class<T> screen) {
        dialog.getButton(button).performClick();
        // Running the main looper's queued work lets the screen start the next activity before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The new screen is built from the recorded intent, so it gets the extras the dialog's
        // button put on it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void queryShowsGpsCarsAndARowOpensPhotosAndTrack() {
        GpsLocationActivity activity = query();
        assertEquals(Arrays.asList("车牌号：鲁A12345", "车牌号：鲁B77120", "车牌号：鲁A90876"), carNos(activity.findViewById(R.id.lv)));

        AlertDialog dialog = details(activity, "鲁A90876");
        String message = shadowOf(dialog).getMessage().toString();
        // The details message shows record "6"'s net-weight time and the unloading password for
        // 鲁A90876.
        assertTrue(message, message.contains("净重时间：" + record("6").get("suttleTime").getAsString()));
        assertTrue(message, message.contains("卸货密码：4821"));

        PhotoActivity photos = follow(activity, dialog, AlertDialog.BUTTON_POSITIVE, PhotoActivity.class);
        LinearLayout llPhoto = photos.findViewById(R.id.llPhoto);
        await(() -> llPhoto.getChildCount() > 0);
        // This car has exactly one photo, and its ImageView must hold a decoded bitmap.
        assertEquals(1, llPhoto.getChildCount());
        assertNotNull(((BitmapDrawable) ((ImageView) llPhoto.getChildAt(0)).getDrawable()).getBitmap());

        // The details dialog is opened a second time for the track, this time through its neutral
        // button.
        WebViewActivity map = follow(activity, details(activity, "鲁A90876"), AlertDialog.BUTTON_NEUTRAL, WebViewActivity.class);
        String url = shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        // For a car with a GPS code, carno carries that code, here GPS002.
        assertTrue(url, url.startsWith(activity.getString(R.string.gps_map_url) + "?carno=GPS002&"));
    }

    @Test
    public void withoutTheMaterialListTheQueryCoversAllMaterials() throws Exception {
        GpsLocationActivity activity = query(openWhileServerIsDown("手机定位信息"));
        assertEquals(Arrays.asList("车牌号：鲁A12345", "车牌号：鲁B77120", "车牌号：鲁A90876"), carNos(activity.findViewById(R.id.lv)));
    }

    @Test
    public void withoutGpsCodeTheTrackUsesThePhoneGps() {
        GpsLocationActivity activity = query();
        WebViewActivity map = follow(activity, details(activity, "鲁B77120"), AlertDialog.BUTTON_NEUTRAL, WebViewActivity.class);
        String url = shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
        // 鲁B77120 has no GPS code, so carno carries the phone's latitude and longitude instead.
        assertTrue(url, url.startsWith(activity.getString(R.string.gps_map_url) + "?carno=36.0671,120.3826&"));
    }
}
