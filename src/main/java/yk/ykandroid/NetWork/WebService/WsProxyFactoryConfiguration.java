/*
 * Fluent holder for a web-service factory's namespace and base url. buildProxyFactory passes the
 * current values to a new WsProxyFactory, so unset ones arrive as null.
 */
package yk.ykandroid.NetWork.WebService;

import yk.ykandroid.NetWork.base.Impl.AbstractProxyFactoryConfiguration;
import yk.ykandroid.NetWork.base.ProxyFactory;

public class WsProxyFactoryConfiguration extends AbstractProxyFactoryConfiguration {
    protected String baseUrl;
    protected String nameSpace;

    public WsProxyFactoryConfiguration nameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
        return this;
    }

    public WsProxyFactoryConfiguration baseUrl(String url) {
        this.baseUrl = url;
        return this;
    }

    @Override
    public ProxyFactory buildProxyFactory() {
        return new WsProxyFactory(this.nameSpace, this.baseUrl);
    }
}
