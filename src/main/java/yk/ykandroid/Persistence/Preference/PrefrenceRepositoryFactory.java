package yk.ykandroid.Persistence.Preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import yk.ykandroid.Persistence.base.Repository;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.Persistence.base.impl.AbstractRepositoryFactory;

/**
 * Opens the preference file named by the "name" attribute with the configured mode.
 */
public class PrefrenceRepositoryFactory extends AbstractRepositoryFactory
{
	protected Context context;
	protected int mode;
	protected boolean editable;
	
	public PrefrenceRepositoryFactory(Context context, int mode, boolean editable)
	{
		this.context = context;
		this.mode = mode;
		this.editable = editable;
	}
	
	@Override
	public Repository build(RepositoryConfiguration config)
	{
		// A missing "name" attribute yields an empty string as the file name.
		SharedPreferences prefrence = context.getSharedPreferences(config.getAttr("name"), mode);
		Editor editor = null;
		// The editor is created once per repository and marks it editable; writeObject puts into
		// an editor of its own each time.
		if(editable)
			editor = prefrence.edit();
		
		return new PrefrenceRepository(config, prefrence, editor);
	}
	
	
}
