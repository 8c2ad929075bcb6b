package beldato.com.szandroid;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * 车牌号键盘：先显示省份简称键盘，输入省份后换成数字和字母键盘。
 * 按键直接写入车牌输入框（输入框不可获得焦点，所以总是加在末尾）。
 */
public class LiscenceKeyboardUtil {
    private KeyboardView keyboardView;
    // 省份简称
    private Keyboard provinceKeyboard;
    // 数字和字母
    private Keyboard letterKeyboard;
    private EditText editText;

    public LiscenceKeyboardUtil(Activity activity, EditText editText) {
        this.editText = editText;
        provinceKeyboard = new Keyboard(activity, R.xml.province);
        letterKeyboard = new Keyboard(activity, R.xml.qwerty);
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);
        chooseKeyboard();
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable.length() > 0) {
                    editable.delete(editable.length() - 1, editable.length());
                }
            } else {
                editable.append(new String(Character.toChars(primaryCode)));
            }
            chooseKeyboard();
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * 没有内容时用省份键盘，已有省份时用数字字母键盘
     */
    private void chooseKeyboard() {
        Keyboard keyboard = editText.getText().length() == 0 ? provinceKeyboard : letterKeyboard;
        if (keyboardView.getKeyboard() != keyboard) {
            keyboardView.setKeyboard(keyboard);
        }
    }

    public void showKeyboard() {
        chooseKeyboard();
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
