/*
 * Fluent settings for the HTTP factory. Timeout setters go straight into one OkHttp builder,
 * baseUrl is stored, and buildProxyFactory builds the client and passes it with the base url to a
 * new HttpProxyFactory.
 */
package yk.ykandroid.NetWork.Http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import yk.ykandroid.NetWork.base.Impl.AbstractProxyFactoryConfiguration;
import yk.ykandroid.NetWork.base.ProxyFactory;

public class HttpProxyFactoryConfiguration extends AbstractProxyFactoryConfiguration {
    /**
     * One builder serves every buildProxyFactory call, so timeouts set earlier carry into each
     * later client.
     */
    protected OkHttpClient.Builder builder = new OkHttpClient.Builder();
    /**
     * Stays null unless baseUrl is called before buildProxyFactory.
     */
    protected String baseUrl;

    public HttpProxyFactoryConfiguration connectTimeout(long timeout, TimeUnit unit) {
        builder.connectTimeout(timeout, unit);
        return this;
    }

    public HttpProxyFactoryConfiguration readTimeout(long timeout, TimeUnit unit) {
        builder.readTimeout(timeout, unit);
        return this;
    }

    public HttpProxyFactoryConfiguration writeTimeout(long timeout, TimeUnit unit) {
        builder.writeTimeout(timeout, unit);
        return this;
    }

    public HttpProxyFactoryConfiguration baseUrl(String url){
        this.baseUrl = url;
        return this;
    }

    @Override
    public ProxyFactory buildProxyFactory() {
        // A new client is built from the settings made so far.
        OkHttpClient client = this.builder.build();
        return new HttpProxyFactory(client,baseUrl);
    }
}
