/*
 * Marks a persistence provider whose backing store is a java.io.File.
 */
package yk.ykandroid.Persistence.File;

import java.io.File;

import yk.ykandroid.Persistence.base.PersistenceProvider;

public interface FileProvider extends PersistenceProvider<File>
{
	
}
