package beldato.com.szandroid;

import android.app.Application;

import beldato.com.szandroid.update.AutoUpdateChecker;

public class SzApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Configuration.init(this);
        AutoUpdateChecker.startAutoUpdate(this);
    }
}
