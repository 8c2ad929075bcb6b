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
        // The proxy reads the prefixed url from the caller's configuration, which then gets its own
        // url back, so building twice from one config gives the same address.
        String url = config.getAttr("url");
        config.setAttr("url", this.baseUrl + url);
        // Method matching ignores case; any value other than GET or POST leaves proxy null and
        // returns null.
        if ("GET".equalsIgnoreCase(method)) {
            proxy = new HttpGetProxy(config, this.okHttpClient);
        }
        if ("POST".equalsIgnoreCase(method)) {
            proxy = new HttpPostProxy(config, this.okHttpClient);
        }
        config.setAttr("url", url);
        return proxy;
    }
}
