/*
 * Checks under Robolectric that a LinearLayout component sets itself up during construction. The
 * subclass names its layout, finds its EditText in initComponent and fills it in setDisplayValue.
 * The field must already show the value right after the constructor returns.
 */
package yk.ykandroid.UIBase;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beldato.com.szandroid.R;
import yk.ykandroid.UIBase.component.AbstractLinearLayoutComponent;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    public static class PasswordComponent extends AbstractLinearLayoutComponent {
        EditText oldPwd;

        public PasswordComponent(Context context) {
            super(context);
        }

        @Override
        public int getView() {
            return R.layout.dialog_password;
        }

        @Override
        public void initComponent() {
            oldPwd = findViewById(R.id.et_oldPwd);
        }

        @Override
        public void setDisplayValue() {
            // Dereferences oldPwd, so this only works once initComponent has run; the test passing
            // shows that the base constructor calls the two in that order.
            oldPwd.setText("123456");
        }
    }

    @Test
    public void inflatesItsLayoutThenInitialisesAndFillsIt() {
        PasswordComponent component = new PasswordComponent(RuntimeEnvironment.getApplication());
        // Nothing is called after construction, so the constructor alone must have inflated,
        // initialised and filled the view.
        assertEquals("123456", ((EditText) component.findViewById(R.id.et_oldPwd)).getText().toString());
    }
}
