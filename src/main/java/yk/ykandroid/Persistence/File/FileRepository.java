/*
 * Repository backed by a single file whose path joins the factory's base path, a separator and the
 * configuration's fileName attribute. The path is fixed at construction, and both
 * getPersistenceProvider and getFile return that one File.
 */
package yk.ykandroid.Persistence.File;

import java.io.File;

import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.Persistence.base.impl.AbstractRepository;

public class FileRepository extends AbstractRepository implements FileProvider
{
	protected File file;
	
	public FileRepository(RepositoryConfiguration config, String basePath)
	{
		super(config);
		// Only names the file; constructing a File creates and opens nothing on disk.
		file = new File(basePath + File.separator + config.getAttr("fileName"));
	}
	
	@Override
	public File getPersistenceProvider()
	{
		return getFile();
	}
	
	public File getFile()
	{
		return file;
	}
	
	
	
}
