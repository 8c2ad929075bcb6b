/*
 * Loads the UpdateInformation that AutoUpdateChecker stored under the same preference name, once,
 * when constructed, and hands it to AbstractUpdateHandler through updateInformation.
 * clearUpdateInformation swaps it for an empty object both in memory and in storage, so later
 * handlers read the empty object instead of the old entry.
 */
package beldato.com.szandroid.update;

import android.content.Context;

import beldato.com.szandroid.Configuration;

import yk.ykandroid.Persistence.Preference.PrefrenceRepository;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.autoUpdate.AbstractUpdateHandler;
import yk.ykandroid.autoUpdate.UpdateInformation;

public class AutoUpdateHandler extends AbstractUpdateHandler {

    protected PrefrenceRepository repository;
    protected UpdateInformation updateInformation;

    public AutoUpdateHandler(Context context) {
        super(context);
        repository = (PrefrenceRepository) Configuration.getConfiguration()
                .getRepositoryFactory().build(new RepositoryConfiguration()
                        .setAttr("name", AutoUpdateChecker.SPNAME));
        // Read only here, so anything the checker writes later is not seen by this instance.
        updateInformation = repository.readObject(UpdateInformation.class);
    }

    @Override
    public UpdateInformation updateInformation() {
        return updateInformation;
    }

    @Override
    public void clearUpdateInformation() {
        updateInformation = new UpdateInformation();
        // Written back at once so the cleared state also replaces the stored entry.
        repository.writeObject(updateInformation);
    }
}
