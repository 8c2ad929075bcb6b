/*
 * Base for proxies. It supplies a replaceable default callback that the shown subclasses use for
 * one-argument requests. By default it prints stack traces on error and ignores responses.
 */
package yk.ykandroid.NetWork.base.Impl;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

public abstract class AbstractProxy implements Proxy {
    protected RequestCallback defaultCallback = new RequestCallback() {
        @Override
        public void onError(Proxy proxy, Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onResponse(Proxy proxy, Response response) {

        }
    };

    /**
     * The configuration is not used here; subclasses read their own attributes from it.
     */
    public AbstractProxy(ProxyConfiguration config) {

    }

    public RequestCallback getDefaultCallback() {
        return defaultCallback;
    }

    /**
     * Affects only one-argument requests made after the change.
     */
    public void setDefaultCallback(RequestCallback defaultCallback) {
        this.defaultCallback = defaultCallback;
    }
}
