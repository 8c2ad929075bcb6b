/*
 * Runs a repeating update check. checkUpdate starts an AsyncTask that sends the request from
 * updateProxy() with requestCallback(). Back on the main thread, the task clears executing,
 * schedules the next check on the shared timer and calls handleUpdate(). Subclasses supply those
 * three methods, and start() only triggers the first check.
 */
package yk.ykandroid.autoUpdate;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;

import yk.ykandroid.NetWork.base.Proxy;

public abstract class AbstractUpdateChecker implements UpdateChecker {

    protected Context context;
    protected boolean executing;
    // One timer thread carries every hourly check.
    protected Timer timer = new Timer();

    public AbstractUpdateChecker(Context context) {
        // Keeps the application context so the checker holds no activity.
        this.context = context.getApplicationContext();
    }

    public void checkUpdate() {
        getCheckUpdateTask().execute();
    }

    protected DefaultCheckUpdateTask getCheckUpdateTask() {
        return new DefaultCheckUpdateTask();
    }

    protected void start() {
        checkUpdate();
    }

    protected class DefaultCheckUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            executing = true;
            Proxy proxy = updateProxy();
            proxy.request(null, requestCallback());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            executing = false;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkUpdate();
                }
            }, 60 * 60 * 1000);
            handleUpdate();
        }
    }


}
