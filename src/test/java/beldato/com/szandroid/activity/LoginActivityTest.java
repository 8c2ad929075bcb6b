/*
 * Tests for the login screen: a good login, refused logins, and the buttons that clear a field or
 * show the password. A successful login is checked through its toast, the menu screen it starts
 * and the login screen finishing. A second login screen then shows the account filled in again,
 * the password left empty, and the password not kept in the "OperatorSp" preferences.
 */
package beldato.com.szandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private LoginActivity start() {
        // setup() takes the screen through create, start and resume, so its views and saved values
        // are ready when it returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Tapping login checks the fields at once and sends the credentials in the background.
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginOpensMenuAndPrefillsTheAccountNextTime() {
        LoginActivity activity = start();
        login(activity, "admin", "123456");
        // Login answers in the background, so the test waits for the first toast before checking
        // its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh screen reads the account that was saved on the earlier success.
        LoginActivity again = start();
        assertEquals("admin", ((EditText) again.findViewById(R.id.account)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertFalse(again.getSharedPreferences("OperatorSp", Context.MODE_PRIVATE).getAll().containsValue("123456"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity activity = start();
        login(activity, "admin", "");
        // The empty-field check runs before any request, so its toast is there without waiting.
        assertEquals("账号密码不能为空！", ShadowToast.getTextOfLatestToast());

        login(activity, "admin", "654321");
        // The test waits until the toast differs from the empty-field message, which shows the
        // server's answer has arrived.
        await(() -> !"账号密码不能为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearAndShowPasswordButtons() {
        LoginActivity activity = start();
        EditText account = activity.findViewById(R.id.account);
        EditText password = activity.findViewById(R.id.password);
        account.setText("admin");
        password.setText("123456");
        activity.findViewById(R.id.bt_account_clear).performClick();
        assertEquals("", account.getText().toString());

        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.bt_pwd_eye).performClick();
        // The first tap turns the password's masking off and switches the eye button's background
        // to button_eye_l.
        assertNotEquals(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(R.drawable.button_eye_l, shadowOf(activity.findViewById(R.id.bt_pwd_eye).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.bt_pwd_eye).performClick();
        // A second tap puts back the shared PasswordTransformationMethod instance.
        assertEquals(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        activity.findViewById(R.id.bt_pwd_clear).performClick();
        assertEquals("", password.getText().toString());
    }
}
