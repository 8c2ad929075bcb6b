/*
 * Base activity that sets its content from getView, then calls initComponent and setDisplayValue,
 * in that order, during onCreate. It inflates the menu resource from getMenu unless that returns
 * NO_MENU.
 */
package yk.ykandroid.UIBase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import yk.ykandroid.UIBase.base.ActivityProvider;

public abstract class AbstractActivity extends Activity implements ActivityProvider
{
	/**
	 * Returned by getMenu to skip menu inflation.
	 */
	public static final int NO_MENU = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getView());
		initComponent();
		setDisplayValue();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(getMenu() != NO_MENU)
			getMenuInflater().inflate(getMenu(), menu);
		return true;
	}
	
	public void checkUpdate()
	{
		
	}
}
