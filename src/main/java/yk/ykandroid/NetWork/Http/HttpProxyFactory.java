package yk.ykandroid.NetWork.Http;

import okhttp3.OkHttpClient;

import yk.ykandroid.NetWork.base.Impl.AbstractProxyFactory;
import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;

public class HttpProxyFactory extends AbstractProxyFactory {
    OkHttpClient okHttpClient;

    protected HttpProxyFactory(OkHttpClient client, String url) {
        super(url);
        this.okHttpClient = client;
    }

    @Override
    public Proxy build(ProxyConfiguration config) {
        HttpProxy proxy = null;
        String method = config.getAttr("method");
        // Mutates the caller's configuration, so building twice from one config doubles the base
        // url prefix.
        config.setAttr("url", this.baseUrl + config.getAttr("url"));
        // Method matching ignores case; any value other than GET or POST leaves proxy null and
        // returns null.
        if ("GET".equalsIgnoreCase(method)) {
            proxy = new HttpGetProxy(config, this.okHttpClient);
        }
        if ("POST".equalsIgnoreCase(method)) {
            proxy = new HttpPostProxy(config, this.okHttpClient);
        }
        return proxy;
    }
}
