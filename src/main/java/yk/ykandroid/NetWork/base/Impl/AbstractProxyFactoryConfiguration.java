/*
 * Empty base for configurations that build a proxy factory.
 */
package yk.ykandroid.NetWork.base.Impl;

import yk.ykandroid.NetWork.base.ProxyFactoryConfiguration;

public abstract class AbstractProxyFactoryConfiguration implements ProxyFactoryConfiguration {
}
