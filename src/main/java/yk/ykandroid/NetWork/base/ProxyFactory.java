/*
 * Turns a proxy configuration into a Proxy; shown factories may write into that configuration.
 */
package yk.ykandroid.NetWork.base;

public interface ProxyFactory {
    Proxy build(ProxyConfiguration proxyConfig);
}
