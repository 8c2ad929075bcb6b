/*
 * Exposes the underlying storage object, typed by T, that a repository wraps.
 */
package yk.ykandroid.Persistence.base;

public interface PersistenceProvider<T>
{
	public T getPersistenceProvider();
}
