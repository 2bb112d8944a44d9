/*
 * Keeps the four newest RirekiData entries, newest at index 0, and saves and loads each slot under
 * keys built from the prefix and the slot index.
 */
package jp.brironor.savedata;

import lib.system.entry.Util;

public class RirekiEnemy  extends Util implements CaverPreferencesInterface {
	private final RirekiData[] _buf = new RirekiData[4];
	public RirekiEnemy()
	{
		for( int i = 0 ; i < _buf.length ; i++ )
			_buf[i] = new RirekiData();
	}
	@Override
	public void destroy() {
		Util.remove(_buf);
	}
	public void add( RirekiData dat )
	{
		// Moves each entry down one slot and drops the one in slot 3; the object passed in is
		// stored as is.
		_buf[3] = _buf[2];
		_buf[2] = _buf[1];
		_buf[1] = _buf[0];
		_buf[0] = dat;
	}
	public RirekiData get( int index )
	{
		// index must be 0 to 3, or the array access throws.
		return _buf[index];
	}

	@Override
	public void load(CaverPreferences pref, String loadname) {
		for( int i = 0 ; i < _buf.length ; i++ )
		{
			// With the prefix "_rireki", slot 0 gives keys such as "_rireki_RirekiEnemy_0__id".
			// save builds the same pattern, so the two must change together.
			final String _name = loadname+"_RirekiEnemy_"+i+"_";
			_buf[i]._id = pref.getInt(_name+"_id", 0);
			_buf[i]._dateTime = pref.getLong(_name+"_dateTime", 0);
			_buf[i]._eatCnt = pref.getLong(_name+"_eatCnt", 0);
			_buf[i]._death = pref.getBoolean(_name+"_death", false);
		}

	}
	@Override
	public void save(CaverPreferences.Editor edit, String savename) {
		for( int i = 0 ; i < _buf.length ; i++ )
		{
			final String _name = savename+"_RirekiEnemy_"+i+"_";
			edit.putInt(_name+"_id", _buf[i]._id);
			edit.putLong(_name+"_dateTime", _buf[i]._dateTime );
			edit.putLong(_name+"_eatCnt", _buf[i]._eatCnt );
			edit.putBoolean(_name+"_death", _buf[i]._death );
		}
	}

}
