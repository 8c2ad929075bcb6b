/*
 * Fluent builder holding a SharedPreferences mode and an editable flag, turned into a
 * PrefrenceRepositoryFactory by getRepositoryFactory.
 */
package yk.ykandroid.Persistence.Preference;

import android.content.Context;

import yk.ykandroid.Persistence.base.RepositoryFactory;
import yk.ykandroid.Persistence.base.impl.AbstractRepositoryFactoryConfiguration;

public class PrefrenceRepositoryFactoryConfiguration extends AbstractRepositoryFactoryConfiguration
{
	/**
	 * MODE_PRIVATE by default, so the preferences file is readable only by this app.
	 */
	protected int mode = Context.MODE_PRIVATE;
	/**
	 * Repositories stay read-only unless editable(true) is called; writeObject on them throws.
	 */
	protected boolean editable = false;
	
	public PrefrenceRepositoryFactoryConfiguration(Context context)
	{
		super(context);
	}
	
	public PrefrenceRepositoryFactoryConfiguration mode(int mode)
	{
		this.mode = mode;
		return this;
	}
	
	public PrefrenceRepositoryFactoryConfiguration editable(boolean editable)
	{
		this.editable = editable;
		return this;
	}
	
	@Override
	public RepositoryFactory getRepositoryFactory()
	{	return new PrefrenceRepositoryFactory(context, mode, editable);						}
}
