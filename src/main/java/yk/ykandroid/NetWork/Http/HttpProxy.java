/*
 * Shared base for HTTP proxies. It keeps the OkHttp client and the url read at construction, and
 * routes the one-argument request to the callback form with the default callback.
 */
package yk.ykandroid.NetWork.Http;

import java.util.Map;

import okhttp3.OkHttpClient;

import yk.ykandroid.NetWork.base.Impl.AbstractProxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;

public abstract class HttpProxy extends AbstractProxy {
    protected String url;
    protected OkHttpClient httpClient;

    public HttpProxy(ProxyConfiguration config, OkHttpClient httpClient) {
        super(config);
        this.httpClient = httpClient;
        // getAttr yields "" for a missing url, so this field is never null.
        this.url = config.getAttr("url");
    }

    @Override
    public void request(Map<String, String> params) {
        this.request(params, this.defaultCallback);
    }
}
