/*
 * Common base for repository factories; adds nothing to RepositoryFactory.
 */
package yk.ykandroid.Persistence.base.impl;

import yk.ykandroid.Persistence.base.RepositoryFactory;

public abstract class AbstractRepositoryFactory implements RepositoryFactory
{
	
}
