/*
 * Base for activities fed by a hardware scan key. Pressing key 139 starts a ScanCommonUtils bound
 * to handler, which posts results back as messages whose arg1 of 1 carries the barcode to the
 * subclass's doHandlerResult. Releasing the key stops the scan thread, and onPause pauses it.
 */
package beldato.com.szandroid.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import beldato.com.szandroid.domain.ScanCommonUtils;
import beldato.com.szandroid.update.AutoUpdateActivity;

public abstract class ScanHandlerActivity extends AutoUpdateActivity {

	protected Handler handler;

	@Override
	protected void onStart() {
		super.onStart();
		// A new handler is made on every start, so scanners created afterwards post to the current
		// one.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					// arg1 == 1 carries a barcode in obj. Other codes are ignored. An exception
					// thrown by doHandlerResult is shown as a message.
					switch (msg.arg1) {
					case 1:
						try {
							String strBarcode = msg.obj.toString();
							doHandlerResult(strBarcode);
						} catch (Exception e) {
							Toast.makeText(ScanHandlerActivity.this, e.toString(), Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
					}
				}
			}
		};
	}

	private ScanCommonUtils scanCommonUtils;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {
			case 139:
				// scan trigger key: start scanning on first press
				if (event.getRepeatCount() == 0) {
					scanCommonUtils = new ScanCommonUtils(this, handler);
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
				break;
			case 140:
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
		}
		// Enter and 140 are swallowed, and any exception during handling also ends here with the
		// key reported as consumed.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 139 && scanCommonUtils != null) {
			scanCommonUtils.setThreadStop(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	protected abstract void doHandlerResult(String result);

	@Override
	protected void onPause() {
		super.onPause();
		if (scanCommonUtils != null) {
			scanCommonUtils.doPause();
		}
	}
}
