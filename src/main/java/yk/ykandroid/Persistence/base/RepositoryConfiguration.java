/*
 * String attribute map that factories read when building a repository; setAttr chains and
 * overwrites any earlier value for the same name.
 */
package yk.ykandroid.Persistence.base;

import java.util.HashMap;

/**
 * 配置一个存储库
 */
public class RepositoryConfiguration
{
	protected HashMap<String, String> config = new HashMap<String, String>();
	
	public RepositoryConfiguration setAttr(String attrName, String attrVal)
	{
		config.put(attrName, attrVal);
		return this;
	}
	
	public String getAttr(String attrName)
	{
		String attr = config.get(attrName);
		// A missing attribute reads as empty, never null.
		if(attr == null)
			attr = "";
		return attr;
	}
}
