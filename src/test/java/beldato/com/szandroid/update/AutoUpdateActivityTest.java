/*
 * Tests the password change dialog reached from MenuActivity's options item action_password. A
 * user logs in, the dialog's three fields are filled and its positive button is pressed. A
 * successful change closes the dialog, updates that user's password in the server's users array
 * and works for the next login. Empty fields, a mismatched confirmation and a wrong old password
 * are each refused by toast, and the stored password stays the same.
 */
package beldato.com.szandroid.update;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;
import beldato.com.szandroid.activity.MenuActivity;
import beldato.com.szandroid.domain.StaticData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateActivityTest extends AppTestBase {

    /** Logs in, opens the menu screen and chooses its options item 修改密码. */
    private AlertDialog passwordDialog(String account, String password) {
        loginAs(account, password);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // clickMenuItem dispatches the item straight to the activity, so the dialog appears
        // without the options menu being opened.
        shadowOf(menu).clickMenuItem(R.id.action_password);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void submit(AlertDialog dialog, String oldPwd, String newPwd, String confirmPwd) {
        ((EditText) dialog.findViewById(R.id.et_oldPwd)).setText(oldPwd);
        ((EditText) dialog.findViewById(R.id.et_newPwd)).setText(newPwd);
        ((EditText) dialog.findViewById(R.id.et_newConfirmPwd)).setText(confirmPwd);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String password(int user) {
        // Index 0 is admin's entry and index 1 is zhang's, as the tests use them.
        return server.data.getAsJsonArray("users").get(user).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void changesThePassword() {
        AlertDialog dialog = passwordDialog("zhang", "111111");
        submit(dialog, "111111", "222222", "222222");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The dialog closes after the change succeeds.
        assertFalse(dialog.isShowing());
        assertEquals("222222", password(1));

        // The login entity is cleared before logging in again with the new password, so the user
        // name checked next comes from that second login.
        StaticData.getInstance().setLoginEntity(null);
        loginAs("zhang", "222222");
        assertEquals("张伟", StaticData.getInstance().getLoginEntity().getOperator().getUserName());
    }

    @Test
    public void emptyMismatchedAndWrongOldPasswordsAreRefused() {
        AlertDialog dialog = passwordDialog("admin", "123456");
        submit(dialog, "123456", "", "");
        assertEquals("请输入新旧密码", ShadowToast.getTextOfLatestToast());
        submit(dialog, "123456", "654321", "654320");
        // These two toasts need no wait, and the dialog stays open after both.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        submit(dialog, "000000", "654321", "654321");
        // This refusal arrives asynchronously, so the test waits for the toast to change from the
        // previous one.
        await(() -> !"密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // admin's stored password is still the original.
        assertEquals("123456", password(0));
    }
}
