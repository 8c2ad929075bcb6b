package beldato.com.szandroid;

import android.content.Context;

import beldato.com.szandroid.domain.MyObjectBox;

import io.objectbox.BoxStore;

import yk.ykandroid.NetWork.WebService.WsProxyFactoryConfiguration;
import yk.ykandroid.NetWork.base.ProxyFactory;
import yk.ykandroid.Persistence.Preference.PrefrenceRepositoryFactoryConfiguration;
import yk.ykandroid.Persistence.base.RepositoryFactory;

/**
 * The app's shared factories: the web service, the preferences and the local store.
 */
public class Configuration {
    private static Configuration configuration;

    private ProxyFactory proxyFactory;
    private RepositoryFactory repositoryFactory;
    private BoxStore boxStore;

    private Configuration(Context context) {
        proxyFactory = new WsProxyFactoryConfiguration()
                .nameSpace(context.getString(R.string.ws_namespace))
                .baseUrl(context.getString(R.string.ws_url))
                .buildProxyFactory();
        repositoryFactory = new PrefrenceRepositoryFactoryConfiguration(context)
                .editable(true)
                .getRepositoryFactory();
        boxStore = MyObjectBox.builder().build();
    }

    public static void init(Context context) {
        configuration = new Configuration(context);
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public ProxyFactory getProxyFactory() {
        return proxyFactory;
    }

    public RepositoryFactory getRepositoryFactory() {
        return repositoryFactory;
    }

    public BoxStore getBoxStore() {
        return boxStore;
    }
}
