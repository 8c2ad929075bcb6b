/*
 * Base repository whose constructor takes the configuration but keeps nothing from it; subclasses
 * store what they need.
 */
package yk.ykandroid.Persistence.base.impl;

import yk.ykandroid.Persistence.base.Repository;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;

public abstract class AbstractRepository implements Repository
{
	public AbstractRepository(RepositoryConfiguration config)
	{
		
	}
}
