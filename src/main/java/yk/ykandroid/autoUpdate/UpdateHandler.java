package yk.ykandroid.autoUpdate;

import android.content.BroadcastReceiver;

public interface UpdateHandler {

    UpdateInformation updateInformation();

    BroadcastReceiver downloadCompleteReceiver();

    void handleUpdate();

    /**
     * Called after the installer is launched for a finished download.
     */
    void clearUpdateInformation();
}
