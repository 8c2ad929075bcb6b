/*
 * Holds the Android Context that subclasses pass on to the factories they create in
 * getRepositoryFactory.
 */
package yk.ykandroid.Persistence.base.impl;

import android.content.Context;

import yk.ykandroid.Persistence.base.RepositoryFactoryConfiguration;

public abstract class AbstractRepositoryFactoryConfiguration implements RepositoryFactoryConfiguration
{
	protected Context context;
	
	public AbstractRepositoryFactoryConfiguration(Context context)
	{
		this.context = context;
	}
	
}
