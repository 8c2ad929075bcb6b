package yk.ykandroid.Persistence.base;

/**
 * 产生{@link Repository}的工厂
 */
public interface RepositoryFactory
{
	/**
	 * 通过配置构建一个{@link Repository}
	 */
	public Repository build(RepositoryConfiguration config);
}
