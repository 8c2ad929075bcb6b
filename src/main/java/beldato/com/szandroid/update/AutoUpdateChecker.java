/*
 * Asks the server for the newest app version and stores what it finds for AutoUpdateHandler. The
 * constructor reads the installed version code and opens the preference repository named SPNAME.
 * updateProxy builds a request with method "version", requestCallback parses the reply with Gson
 * into latestVersion, and handleUpdate writes an UpdateInformation to the repository when the
 * server's version is higher. startAutoUpdate creates a checker and calls its start.
 */
package beldato.com.szandroid.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import beldato.com.szandroid.Configuration;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;
import yk.ykandroid.Persistence.Preference.PrefrenceRepository;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.autoUpdate.AbstractUpdateChecker;
import yk.ykandroid.autoUpdate.UpdateInformation;

public class AutoUpdateChecker extends AbstractUpdateChecker {

    protected Gson gson;
    protected int currVersion;
    protected VersionInfo latestVersion;
    protected PrefrenceRepository repository;
    /**
     * AutoUpdateHandler opens the same name, so both work on the same stored UpdateInformation.
     */
    public static final String SPNAME = "autoupdate";

    public static void startAutoUpdate(Context context) {
        new AutoUpdateChecker(context).start();
    }

    public AutoUpdateChecker(Context context) {
        super(context);
        PackageInfo packageInfo;
        try {
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0, any server version above 0 counts as newer.
            currVersion = 0;
        }
        gson = new GsonBuilder().create();

        repository = (PrefrenceRepository) Configuration.getConfiguration()
                .getRepositoryFactory()
                .build(new RepositoryConfiguration()
                        .setAttr("name", SPNAME));
    }

    @Override
    public Proxy updateProxy() {
        return Configuration.getConfiguration()
                .getProxyFactory()
                .build(new ProxyConfiguration()
                        .setAttr("method", "version"));
    }

    @Override
    public RequestCallback requestCallback() {
        return new RequestCallback() {
            @Override
            public void onError(Proxy proxy, Exception e) {

            }

            @Override
            public void onResponse(Proxy proxy, Response response) {
                // Gson fills the public fields of VersionInfo by name; a field missing from the
                // reply stays 0 or null.
                latestVersion = gson.fromJson(response.getResponse(), VersionInfo.class);
            }
        };
    }

    @Override
    public void handleUpdate() {
        // latestVersion stays null when the server could not be asked.
        if (latestVersion != null && latestVersion.version > currVersion) {
            // Only a strictly higher number is written: server 5 against installed 3 stores an
            // update, while 3 against 3 writes nothing and leaves any earlier stored entry as it
            // is.
            UpdateInformation updateInformation = new UpdateInformation();
            updateInformation.setUpdate(true);
            // The string versionCode is copied for display, while the int version is what the
            // comparison uses.
            updateInformation.setVersionCode(latestVersion.versionCode);
            updateInformation.setVersionDescription(latestVersion.versionDescription);
            updateInformation.setDownloadUrl(latestVersion.downloadUrl);
            updateInformation.setFilename("SzAndroid.apk");
            repository.writeObject(updateInformation);
        }
    }

    /**
     * Target of the Gson parse; field names must match the keys in the server reply.
     */
    public static class VersionInfo {
        public int version;
        public String versionCode;
        public String versionDescription;
        public String downloadUrl;
    }
}
