/*
 * Builds file repositories under one base directory that is chosen and created once, at
 * construction. The directory is on external storage when requested and mounted, and under the
 * app's files directory otherwise. Each build call hands this same base path to a new
 * FileRepository, so all repositories from one factory share a directory.
 */
package yk.ykandroid.Persistence.File;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import yk.ykandroid.Persistence.base.Repository;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.Persistence.base.impl.AbstractRepositoryFactory;

public class FileRepositoryFactory extends AbstractRepositoryFactory
{
	protected String basePath;
	
	/**
	 * External storage is used only when requested and currently mounted; otherwise the base path
	 * is placed under the app's own files directory.
	 */
	public FileRepositoryFactory(Context context, String basePath, boolean sdCard)
	{
		if(sdCard &&
			Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{	this.basePath = Environment.getExternalStorageDirectory()+ File.separator + basePath;			}
		else
		{	this.basePath =  context.getFilesDir()+ File.separator + basePath;				}
		
		mkdirs();
	}
	
	protected void mkdirs()
	{
		File file = new File(basePath);
		// mkdirs returns false when the directory already exists, so isDirectory decides; only a
		// path that is still not a directory throws.
		if(!file.mkdirs() && !file.isDirectory())
			throw new RuntimeException("创建路径失败[path=" + basePath + "]");
	}
	
	@Override
	public Repository build(RepositoryConfiguration config)
	{
		return new FileRepository(config, basePath);
	}

}
