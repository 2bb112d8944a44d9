/*
 * Record for one history entry; every field defaults to zero or false.
 */
package jp.brironor.savedata;

import lib.system.entry.Util;

/** 履歴データ */
public class RirekiData extends Util
{
	public int _id		= 0;
	public boolean _death	= false;
	public long _dateTime   = 0;
	public long _eatCnt 	= 0;
}
