/*
 * A process-wide singleton holding all saved game state. load must run before save does anything,
 * because save returns early until load has created the CaverPreferences. Both methods are
 * synchronized, so a load and a save never overlap.
 */
package jp.brironor.savedata;

import android.content.Context;

public class SAVEDATA
{
  private static SAVEDATA _buffer = new SAVEDATA();
  public static SAVEDATA instance(){ return _buffer; }
private CaverPreferences _buf=null;
  public int _boot_cnt = 0;
  public boolean _can_ask = true;
  public int _master_vol = 100;
  public UnagiCountManager _unagi = new UnagiCountManager();
  public RirekiEnemy _rireki = new RirekiEnemy();
  /**
   * Three rows, one per item script value (0 to 2), of 99 item ids each; PopupInfo indexes it as
   * [script][itemid].
   */
  public boolean[][]	_itemHaveFlg = new boolean[3][99];
  public int 			_tapcnt = 0;
  public long			_firstTime = 0;
  public SAVEDATA() {
  }
  public synchronized void load( Context context )
  {
	  _buf = new CaverPreferences(context);
	  CaverPreferences pref = _buf;
	  _boot_cnt = pref.getInt( "_boot_cnt", 0 );
	  _can_ask = pref.getBoolean( "_can_ask", true );
	  _master_vol = pref.getInt( "_master_vol", 100 );

	  for( int j = 0 ; j < 3 ; j++ )
		  for( int i = 0 ; i < 99 ; i++ )
			  _itemHaveFlg[j][i] = pref.getBoolean( "_itemHaveFlg_"+j+"_"+i, false );
	  _tapcnt = pref.getInt( "_tapcnt", 0 );
	  _firstTime = pref.getLong( "_firstTime", 0 );

	  _unagi.load( pref , "_unagi" );
	  _rireki.load( pref , "_rireki" );


	  // A _boot_cnt of 0 marks a first launch: it records the first-launch time and grants item
	  // [1][1]. The counter is not incremented here.
	  if( 0 == _boot_cnt )
	  {
		  _firstTime = System.currentTimeMillis();
		  _itemHaveFlg[1][1] = true;	// 初回起動時に最初から持っているアイテム
	  }
  	}
  public synchronized void save()
  {
	  if( null == _buf )
		  return ;
	  CaverPreferences pref = _buf;
	  CaverPreferences.Editor edit = pref.edit();
	  edit.putInt( "_boot_cnt", _boot_cnt );
	  edit.putBoolean( "_can_ask", _can_ask );
	  edit.putInt( "_master_vol", _master_vol );
	  for( int j = 0 ; j < 3 ; j++ )
		  for( int i = 0 ; i < 99 ; i++ )
			  edit.putBoolean( "_itemHaveFlg_"+j+"_"+i ,_itemHaveFlg[j][i]  );
		  // Despite the indentation, these two lines run once after the loops.
		  edit.putInt( "_tapcnt", _tapcnt );
		  edit.putLong( "_firstTime", _firstTime );


	  // The prefixes "_unagi" and "_rireki" must match the ones used in load.
	  _unagi.save( edit , "_unagi" );
	  _rireki.save( edit , "_rireki" );

	  edit.commit();
  }
}
