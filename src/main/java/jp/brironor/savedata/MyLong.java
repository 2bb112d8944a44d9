/*
 * Holds a long that never drops below zero: add saturates at Long.MAX_VALUE when positive values
 * overflow, and any negative result clamps to 0.
 */
package jp.brironor.savedata;

/** long型の書き込みをラップ。<br>
  マイナスにはならない**/
public class MyLong
{
	private long _dat=0;
	public void set( long val )
	{
		_dat = val;
		if(_dat<0)_dat=0;
	}
	public long get()
	{
		return _dat;
	}
	public void add( long val )
	{
		// プラスのまま、マイナスに行ったときはカンスト
		if ( 0 < val && 0 < _dat && _dat + val< 0 )
		{
			_dat = Long.MAX_VALUE;
		}else if( _dat + val< 0 ){
			_dat = 0;
		}else
		{
			_dat += val;
		}
	}
}
