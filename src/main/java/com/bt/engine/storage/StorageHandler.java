package com.bt.engine.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper class to acess shared preferences
 *
 */
public class StorageHandler
{

	/**
	 * Singleton instance
	 */
	private static StorageHandler instance = new StorageHandler();

	/**
	 * The constructor is private, so the eagerly created static instance is the only one, and
	 * getInstance returns it.
	 */
	private StorageHandler()
	{
		super();
	}

	public static StorageHandler getInstance()
	{
		return instance;
	}

	/**
	 * To store string values to shared preferences
	 * @param context - Context 
	 * @param key - key
	 * @param value - value
	 * @return true on sucessful
	 */
	public boolean storeStringPreferance(Context context, String key, String value)
	{
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(key, value);
		// commit writes synchronously and returns whether the write reached storage. The store
		// methods pass that result back to the caller.
		return edit.commit();
	}

	/**
	 * To store long values to shared preferences
	 * @param context - Context 
	 * @param key - key
	 * @param value - value
	 * @return true on sucessful
	 */
	public boolean storeLongPreference(Context context, String key, long value)
	{
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	/**
	 * To get the shared preference Editor object
	 * @param context - Context
	 * @return Editor
	 */
	public SharedPreferences.Editor getPreferenceEditor(Context context)
	{
		// Each call returns a new editor. Its changes take effect only when the caller commits or
		// applies it.
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}
	
	public SharedPreferences getPreference(Context context)
	{ 
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	
	/**
	 * To store boolean value in shared preference
	 * @param context - Context
	 * @param key - key
	 * @param value - value
	 * @return true on successful
	 */
	public boolean storeBooleanPreferance(Context context, String key, boolean value)
	{
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

}
