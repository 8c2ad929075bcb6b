/*
 * Fluent builder that collects a base path and an external-storage flag, then passes them with the
 * context to a new FileRepositoryFactory, whose constructor creates the directory.
 */
package yk.ykandroid.Persistence.File;

import android.content.Context;

import yk.ykandroid.Persistence.base.RepositoryFactory;
import yk.ykandroid.Persistence.base.impl.AbstractRepositoryFactoryConfiguration;

public class FileRepositoryFactoryConfiguration extends AbstractRepositoryFactoryConfiguration
{
	protected String basePath;
	/**
	 * Defaults to false, so the app's files directory is used unless sdCard(true) is called.
	 */
	protected boolean sdCard;
	
	public FileRepositoryFactoryConfiguration(Context context)
	{
		super(context);
	}
	
	public FileRepositoryFactoryConfiguration basePath(String path)
	{
		basePath = path;
		return this;
	}
	
	public FileRepositoryFactoryConfiguration sdCard(boolean sdCard)
	{
		this.sdCard = sdCard; 
		return this;
	}
	
	
	@Override
	public RepositoryFactory getRepositoryFactory()
	{	return new FileRepositoryFactory(context, basePath, sdCard);					}

}
