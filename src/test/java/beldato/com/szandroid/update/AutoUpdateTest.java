/*
 * Checks the update flow: AutoUpdateChecker asks the server for a version, and an offer shows as
 * an AlertDialog on the next screen built. An anonymous subclass flags when handleUpdate has run,
 * so the test can wait for the check to finish. dialogOfNextScreen resets the dialog shadows and
 * builds LoginActivity to see whether an offer appears. No offer is expected with the server down
 * or with the current version. Once the version is raised, an offer titled with versionCode is
 * expected, then a download request on accepting, and an install intent with no further offer once
 * the download completes.
 */
package beldato.com.szandroid.update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.concurrent.atomic.AtomicBoolean;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest extends AppTestBase {

    /** Runs the update check as the application's start does and waits until it has handled the answer. */
    private static void checkUpdate() {
        // An AtomicBoolean is used because handleUpdate may run on a different thread from the one
        // polling in await.
        AtomicBoolean done = new AtomicBoolean();
        new AutoUpdateChecker(RuntimeEnvironment.getApplication()) {
            @Override
            public void handleUpdate() {
                // super runs first, so done is set only after the answer has been handled.
                super.handleUpdate();
                done.set(true);
            }
        }.checkUpdate();
        await(done::get);
    }

    private static AlertDialog dialogOfNextScreen() {
        // The reset comes first so that a dialog from an earlier call is not mistaken for one
        // shown by this screen.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void onlyANewerVersionIsOfferedThenDownloadedAndInstalled() throws Exception {
        whileServerIsDown(AutoUpdateTest::checkUpdate);
        assertNull(dialogOfNextScreen());
        checkUpdate();
        assertNull(dialogOfNextScreen());

        JsonObject version = server.data.getAsJsonObject("version");
        // Both fields change: the next check brings an offer, and its title uses versionCode,
        // giving "有新的版本2.0".
        version.addProperty("version", 2);
        version.addProperty("versionCode", "2.0");
        checkUpdate();
        AlertDialog dialog = dialogOfNextScreen();
        assertEquals("有新的版本2.0", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the download requests
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is made, for the APK at 127.0.0.1.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://127.0.0.1/SzAndroid.apk", shadowOf(request).getUri().toString());

        // the download completes: the app installs it and offers nothing more
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Application app = RuntimeEnvironment.getApplication();
        // The looper is idled after the completion broadcast so its receiver runs before the
        // started activity is read.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // After the install, the next screen offers no update again.
        assertNull(dialogOfNextScreen());
    }
}
