/*
 * Builds WsProxy instances. It writes the factory's namespace and base url into the caller's
 * configuration first, overwriting any nameSpace or url already there. The change stays on that
 * configuration afterwards.
 */
package yk.ykandroid.NetWork.WebService;

import yk.ykandroid.NetWork.base.Impl.AbstractProxyFactory;
import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;

public class WsProxyFactory extends AbstractProxyFactory {
    protected String nameSpace;

    public WsProxyFactory(String nameSpace, String basePath) {
        super(basePath);
        this.nameSpace = nameSpace;
    }

    @Override
    public Proxy build(ProxyConfiguration config) {
        config.setAttr("nameSpace", this.nameSpace);
        config.setAttr("url", this.baseUrl);
        return new WsProxy(config);
    }
}
