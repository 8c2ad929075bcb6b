/*
 * Marks a persistence provider whose backing store is Android SharedPreferences.
 */
package yk.ykandroid.Persistence.Preference;

import android.content.SharedPreferences;

import yk.ykandroid.Persistence.base.PersistenceProvider;

public interface PrefrenceProvider extends PersistenceProvider<SharedPreferences>
{
	
}
