/*
 * Contract for objects that read themselves from a CaverPreferences and write to its Editor under
 * a key prefix given by the caller.
 */
package jp.brironor.savedata;

public interface CaverPreferencesInterface
{
	void load( CaverPreferences pref , String loadname );
	void save( CaverPreferences.Editor edit , String savename );
}
