/*
 * Drives a one-dimensional barcode reader and reports each read to a Handler. The constructor
 * loads a beep sound, creates a thread pool and starts an AsyncTask that opens the reader and then
 * calls scan. scan either starts a GetBarcode loop on the pool or, if one is running, sets
 * threadStop to end it; the loop and its callers share threadStop, which is volatile so a change
 * made on one thread is seen on the other. doPause ends the loop, shuts the pool, releases the
 * sound and closes the reader if it was opened.
 */
package beldato.com.szandroid.domain;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import beldato.com.szandroid.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanCommonUtils {

    /**
     * true means no loop is running, which is why scan treats it as an on and off toggle.
     */
    private volatile boolean threadStop = true; //扫描线程状态
    private Barcode1D mInstance;
    private boolean isBarcodeOpened = false;
    private int soundid;
    private SoundPool soundpool;
    private Handler handler;

    public void setThreadStop(boolean threadStop) {
        this.threadStop = threadStop;
    }

    ExecutorService executor;

    public ScanCommonUtils(Context context, Handler handler) {
        soundpool = null;
        this.handler = handler;
        this.init(context);
    }

    //初始化，在构造方法中调用
    private void init(Context context) {
        // At most one beep stream plays at a time.
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load(context, R.raw.beep, 1);
        executor = Executors.newFixedThreadPool(3);
        try {
            mInstance = Barcode1D.getInstance();
            // If getInstance throws, InitTask never starts, so the reader is not opened and scan
            // is not called.
            new InitTask().execute();
        } catch (ConfigurationException e) {
        }
    }

    //执行扫描
    public void scan() {
        if (threadStop) {
            boolean bContinuous = true; //扫描模式，true为连续，false为单次
            if (bContinuous) threadStop = false;
            int iBetween = 0; //扫描间隔
            String strBetween = "50";
            if (!StringUtility.isEmpty(strBetween)) {
                // strBetween parses to 50, the pause in milliseconds between empty reads in the
                // loop.
                iBetween = StringUtility.string2Int(strBetween, 0);
            }
            executor.execute(new GetBarcode(bContinuous, iBetween));
        } else {
            // A second call while the loop runs stops it after its current read.
            threadStop = true;
        }
    }

    //暂停扫描
    public void doPause() {
        threadStop = true;
        // shutdownNow interrupts the loop thread, and a shut pool rejects new tasks, so scan
        // cannot start another loop on this object afterwards.
        executor.shutdownNow();
        soundpool.release();
        if (isBarcodeOpened) {
            mInstance.close();
        }

    }

    /**
     * Each pass sends a Message whose arg1 is 1 with the code in obj on a read, or 0 with an empty
     * obj when nothing was read.
     */
    class GetBarcode implements Runnable {
        private boolean isContinuous = false;
        String barCode = "";
        private long sleepTime = 50L;
        Message msg = null;


        public GetBarcode(boolean isContinuous, int sleep) {
            this.isContinuous = isContinuous;
            this.sleepTime = sleep;
        }

        @Override
        public void run() {
            do {
                try {
                    barCode = mInstance.scan();
                    msg = new Message();
                    if (StringUtility.isEmpty(barCode)) {
                        msg.arg1 = 0;
                        msg.obj = "";
                    } else {
                        msg.arg1 = 1;
                        msg.obj = barCode;
                        soundpool.play(soundid, 1.0f, 1.0f, 0, 0, 1.0f);
                        // A successful read ends the loop even in continuous mode, and resetting
                        // threadStop lets the next scan call start a fresh loop.
                        isContinuous = false;
                        threadStop = true;
                    }
                    handler.sendMessage(msg);
                    if (isContinuous) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            // An interrupt during the pause is only printed; the loop still ends
                            // because doPause sets threadStop before interrupting.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure from the reader or handler ends the loop without sending a
                    // message for that pass.
                    isContinuous = false;
                    threadStop = true;
                }
            }
            while (isContinuous && !threadStop);
        }
    }


    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return mInstance.open();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; doPause later checks this flag before closing the reader,
            // while scan is started whatever the result.
            isBarcodeOpened = result;
            scan();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
