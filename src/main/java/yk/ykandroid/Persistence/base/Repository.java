package yk.ykandroid.Persistence.base;

/**
 * 表示持久化存储
 */
public interface Repository
{
	
}
