/*
 * Offers an available update to the user and carries it through download and install. handleUpdate
 * shows a dialog built from updateInformation(); accepting it enqueues the file with the system
 * DownloadManager, records the download id and registers the completion receiver. The receiver
 * looks up that id, launches the package installer on success, and unregisters itself once the
 * download has succeeded, failed or disappeared. Subclasses supply updateInformation() and
 * clearUpdateInformation().
 */
package yk.ykandroid.autoUpdate;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import yk.ykandroid.R;

public abstract class AbstractUpdateHandler implements UpdateHandler {

    protected Context context;

    /**
     * Created once on demand and then reused, so unregisterReceiver gets the same instance that
     * was registered; Android throws when asked to unregister a receiver it does not hold.
     */
    protected BroadcastReceiver receiver;

    /**
     * Written by the click handler and read by the receiver; the completion broadcast arrives for
     * every download, so this id picks out ours, and a second accepted download overwrites it.
     */
    protected long downloadId;

    public AbstractUpdateHandler(Context context) {
        this.context = context;
    }


    protected boolean hasUpdate() {
        return updateInformation().hasUpdate();
    }

    @Override
    public BroadcastReceiver downloadCompleteReceiver() {
        if (receiver == null) {
            receiver = new DefaultDownloadCompleteReceiver();
        }
        return receiver;
    }

    @Override
    public void handleUpdate() {
        // With no update, no dialog is shown and no receiver is registered.
        if (hasUpdate()) {
            new AlertDialog.Builder(context)
                    .setTitle("有新的版本" + updateInformation().getVersionCode())
                    .setMessage(updateInformation().getVersionDescription())
                    .setPositiveButton(R.string.yk_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri downloadUri = Uri.parse(updateInformation().getDownloadUrl());
                            DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);
                            // Both mobile data and Wi-Fi are allowed, and the notification stays
                            // visible after completion.
                            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // The file goes to the Downloads folder of the app's external files
                            // directory, named by getFilename(), which is also the notification
                            // title.
                            downloadRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, updateInformation().getFilename());
                            downloadRequest.setTitle(updateInformation().getFilename());
                            downloadRequest.setDescription(updateInformation().getVersionDescription());
                            downloadRequest.setVisibleInDownloadsUi(true);
                            // The type comes from the URL's extension, e.g. ".../app.apk" gives
                            // "apk"; an unknown extension yields null.
                            downloadRequest.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(updateInformation().getDownloadUrl())));
                            DownloadManager downloadManager = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
                            // enqueue returns at once; the system service does the download and
                            // reports its end by broadcast.
                            downloadId = downloadManager.enqueue(downloadRequest);
                            //注册通知
                            context.registerReceiver(downloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                    })
                    .setNegativeButton(R.string.yk_cancel, null).create().show();

        }
    }

    protected class DefaultDownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    // Paused, pending and running keep the receiver registered, so a later
                    // broadcast is handled again.
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //下载完成安装APK
                        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                        // NEW_TASK is required because the activity is started from a receiver's
                        // context, not an activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android N on, this grant lets the installer read the content
                            // URI.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        context.startActivity(i);
                        // Stored details are cleared only after a successful download; a failed
                        // one keeps them.
                        clearUpdateInformation();
                        context.unregisterReceiver(downloadCompleteReceiver());
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        context.unregisterReceiver(downloadCompleteReceiver());
                        break;
                }
            } else {
                // The download was removed, for example cancelled from its notification.
                context.unregisterReceiver(downloadCompleteReceiver());
            }
            c.close();
        }
    }
}
