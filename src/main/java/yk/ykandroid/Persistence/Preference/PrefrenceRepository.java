/*
 * Stores and loads plain objects in one SharedPreferences file by reflection, one key per instance
 * field. writeObject and readObject share the key scheme, which is the simple class name, an
 * underscore and the field name, and they support the same field types, so an object written by
 * one reads back through the other. Writing needs the editor given at construction, while reading
 * works without it.
 */
package yk.ykandroid.Persistence.Preference;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.Persistence.base.impl.AbstractRepository;

public class PrefrenceRepository extends AbstractRepository implements PrefrenceProvider
{
	protected SharedPreferences preferences;
	/**
	 * Non-null only when the factory was configured editable; writeObject uses it just as that
	 * permission flag.
	 */
	protected Editor editor;
	
	public PrefrenceRepository(RepositoryConfiguration config, SharedPreferences preferences, Editor editor)
	{
		super(config);
		this.preferences = preferences;
		this.editor = editor;
	}
	
	@Override
	public SharedPreferences getPersistenceProvider()
	{
		return getSharedPreference();
	}
	
	public SharedPreferences getSharedPreference()
	{
		return preferences;
	}
	
	public Editor getEditor()
	{
		return editor;
	}
	
	public void writeObject(Object obj)
	{
		if(editor == null)
			throw new RuntimeException("无法编辑,请在配置时将编辑打开.");
		
		
		// Each write puts into an editor of its own, so what an aborted write put is never committed.
		Editor editor = preferences.edit();
		Class<?> clazz = obj.getClass();
		String clazzName = clazz.getSimpleName();
		try
		{
			// Only fields declared on the class itself are stored; inherited and static fields are
			// skipped, and any unsupported field type aborts the whole write before commit.
			for(Field f : clazz.getDeclaredFields())
			{
				if(Modifier.isStatic(f.getModifiers()))
					continue;
				Class<?> fieldType = f.getType();
				// For example, field count on class Settings becomes key Settings_count; two
				// classes with the same simple name share keys.
				String keyName = clazzName + "_" + f.getName();
				f.setAccessible(true);
				
				// Boxed wrapper fields use the same put call as their primitive; a null wrapper
				// throws NullPointerException on unboxing, which is not caught here, so nothing is
				// committed.
				if(fieldType == String.class)
					editor.putString(keyName, (String)f.get(obj));
				else if(fieldType == int.class || fieldType == Integer.class)
					editor.putInt(keyName, (Integer)f.get(obj));
				else if(fieldType == float.class || fieldType == Float.class)
					editor.putFloat(keyName, (Float)f.get(obj));
				else if(fieldType == boolean.class || fieldType == Boolean.class)
					editor.putBoolean(keyName, (Boolean)f.get(obj));
				else if(fieldType == Long.class || fieldType == long.class)
					editor.putLong(keyName, (Long)f.get(obj));
				else
					throw new RuntimeException("不支持的类型");
			}
			// Reached only after every field was put, so any failing field stops the write before
			// commit.
			editor.commit();
		}
		catch(IllegalAccessException e)
		{
			throw new RuntimeException("Preference数据写入时出错");
		}
	}
	
	/**
	 * Needs a public no-argument constructor; missing keys read as null, 0, 0f or false. Static
	 * fields are left as they are.
	 */
	public <T> T readObject(Class<T> clazz)
	{
		try
		{
			// An inaccessible constructor raises IllegalAccessException and ends in the read-error
			// branch, not the constructor one.
			T obj = clazz.newInstance();
			String clazzName = clazz.getSimpleName();
			for(Field f : clazz.getDeclaredFields())
			{
				if(Modifier.isStatic(f.getModifiers()))
					continue;
				Class<?> fieldType = f.getType();
				f.setAccessible(true);
				
				String keyName = clazzName + "_" + f.getName();
				// A value stored under the same key with another type makes the typed getter throw
				// ClassCastException.
				if (fieldType == String.class)
					f.set(obj, preferences.getString(keyName, null));
				else if(fieldType == int.class || fieldType == Integer.class)
					f.set(obj, preferences.getInt(keyName, 0));
				else if(fieldType == float.class || fieldType == Float.class)
					f.set(obj, preferences.getFloat(keyName, 0f));
				else if(fieldType == boolean.class || fieldType == Boolean.class)
					f.set(obj, preferences.getBoolean(keyName, false));
				else if(fieldType == Long.class || fieldType == long.class)
					f.set(obj, preferences.getLong(keyName, 0));
				else
					throw new RuntimeException("不支持的类型");
			}
			return obj;
		}
		catch(InstantiationException e)
		{
			throw new RuntimeException("类型没有实现无参构造方法");
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Preference数据读取时出错");
		}
	}
}
