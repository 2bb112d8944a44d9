/*
 * Caches values from the default SharedPreferences in four per-type maps, so storage is read once
 * per key. Editor writes only into those same maps, so an edit is seen by the get methods before
 * anything is stored. Editor.commit then writes every cached entry of all four maps in one
 * SharedPreferences commit.
 */
package jp.brironor.savedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/** SharedPreferencesの値をキャッシュし、commitでまとめて書き込むクラス */
public class CaverPreferences
{
	private final Map<String,Integer> mapInt = new HashMap<String,Integer>();
	private final Map<String,Boolean> mapBoolean = new HashMap<String,Boolean>();
	private final Map<String,Long> mapLong = new HashMap<String,Long>();
	private final Map<String,String> mapString = new HashMap<String,String>();
	private Context _context=null;
	public CaverPreferences( Context context )
	{
		 // Keeps the application context, so holding this object does not keep an Activity alive.
		 _context = context.getApplicationContext();
	}
	public Editor edit()
	{
		return new Editor();
	}
	/** キャッシュがあったらそのキャッシュから取得する */
	public int getInt( String key , int val )
	{
		Integer o = mapInt.get(key);
		// On a miss, the value is read with the given default and cached. Later calls return the
		// cached value even if they pass a different default.
		if( null == o  )
		{
			SharedPreferences pref = PreferenceManager. getDefaultSharedPreferences(_context);
			o = pref.getInt(key , val );
			mapInt.put(key, o);
		}
		return o;
	}
	/** キャッシュがあったらそのキャッシュから取得する */
	public boolean getBoolean( String key , boolean val )
	{
		Boolean o = mapBoolean.get(key);
		
		if( null == o  )
		{
			SharedPreferences pref = PreferenceManager. getDefaultSharedPreferences(_context);
			o = pref.getBoolean(key,val);
			mapBoolean.put(key, o);
		}
		return o;
	}
	/** キャッシュがあったらそのキャッシュから取得する */
	public long getLong( String key , long val )
	{
		Long o = mapLong.get(key);
		
		if( null == o  )
		{
			SharedPreferences pref = PreferenceManager. getDefaultSharedPreferences(_context);
			o = pref.getLong(key,val);
			mapLong.put(key, o);
		}
		return o;
	}
	/** キャッシュがあったらそのキャッシュから取得する */
	public String getString( String key , String val )
	{
		String o = mapString.get(key);
		
		// If the key is absent and the default is null, a null is cached, which counts as a miss,
		// so every such call reads storage again.
		if( null == o  )
		{
			SharedPreferences pref = PreferenceManager. getDefaultSharedPreferences(_context);
			o = pref.getString(key,val);
			mapString.put(key, o);
		}
		return o;
	}
	/**
	 * A non-static inner class, so its puts go into the enclosing instance's maps.
	 */
	public class Editor
	{
		public void putInt( String key , int val )
		{
			mapInt.put(key, val );
		}
		public void putBoolean( String key , boolean val )
		{
			mapBoolean.put(key, val );
		}
		public void putLong( String key , long val )
		{
			mapLong.put(key, val );
		}
		public void putString( String key , String val )
		{
			mapString.put(key, val );
		}
		public void commit()
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);

			SharedPreferences.Editor _editor = pref.edit();
			// int型
			for( String key : mapInt.keySet() )
				{
					Integer value = mapInt.get(key);
					_editor.putInt( key, value );
				}
			// bool型
			for( String key : mapBoolean.keySet() )
			{
				Boolean value = mapBoolean.get(key);
				_editor.putBoolean( key, value );
			}
			// long型
			for( String key : mapLong.keySet() )
			{
					Long value = mapLong.get(key);
				_editor.putLong( key, value );
			}
			// string型
			for( String key : mapString.keySet() )
			{
				String value = mapString.get(key);
				_editor.putString( key, value );
			}
			// SharedPreferences.Editor.commit writes synchronously and blocks until the write is
			// done.
			_editor.commit();
		}
	}
}
