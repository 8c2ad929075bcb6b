/*
 * Settings that produce a configured ProxyFactory through buildProxyFactory.
 */
package yk.ykandroid.NetWork.base;

public interface ProxyFactoryConfiguration {
    ProxyFactory buildProxyFactory();
}
