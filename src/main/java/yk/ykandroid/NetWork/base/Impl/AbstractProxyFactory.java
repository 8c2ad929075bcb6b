/*
 * Keeps the base url given at construction for subclasses to combine with each proxy
 * configuration.
 */
package yk.ykandroid.NetWork.base.Impl;

import yk.ykandroid.NetWork.base.ProxyFactory;

public abstract class AbstractProxyFactory implements ProxyFactory {
    protected String baseUrl;

    public AbstractProxyFactory(String url) {
        this.baseUrl = url;
    }
}
