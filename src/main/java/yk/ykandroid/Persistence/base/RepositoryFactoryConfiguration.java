/*
 * Builds the RepositoryFactory described by a set of settings.
 */
package yk.ykandroid.Persistence.base;

/**
 * 对{@link RepositoryFactory}的配置
 */
public interface RepositoryFactoryConfiguration
{
	public RepositoryFactory getRepositoryFactory();
}
