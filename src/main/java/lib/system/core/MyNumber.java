/*
 * Displays the magnitude of a long as digit sprites named n0.png to n9.png, one E2dCharcter per
 * decimal place up to 12, placed right to left from x. update recomputes the digits only when the
 * value changes and rescales only when the scale changes in its first three decimals. It
 * recomputes positions after a scale change, a change in digit count, or a move.
 */
package lib.system.core;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

/**
 * 数字を桁ごとの画像で表示するクラス
 */
public class MyNumber extends Util
{
	private E2dCharcter[] _k = null;
	private float _lastScale = -1.0f;
	private long _lastval = -1;
	/**
	 * _kotei_keta is the minimum number of digits shown, padded with zeros.
	 */
	private int _lastKetacnt = 0, _lastX = -1, _lastY = -1, _kotei_keta = 0;
	private int _lastEndX = 0;

	/** 
	 * コンストラクタ
	 * @param helper
	 * @param zorder
	 * @param keta_fix 表示桁数を固定(0ならvalの桁数分だけ表示)
	 */
	public MyNumber(RenderHelper helper, int zorder, int keta_fix )
	{
		this._kotei_keta = keta_fix;
		_lastval = -1;
		_lastX = -1;
		_lastY = -1;
		//スコアの限界で必要な数字の桁分
		_k = new E2dCharcter[12];
		for( int i = 0; i < _k.length; i++ )
		{
			_k[i] = new E2dCharcter(helper, true );
		}
		
		for( E2dCharcter c : _k )c.zorder( zorder );
	}
	
	public void destroy()
	{
		Util.remove( _k );
	}

	/** 一桁の数字の設定をするメソッド */
	private void set( E2dCharcter k , int v )
	{
		if( 0 <= v && 9 >= v )
		{
			k.visible( true );
			k.path("n" + v + ".png");
		}
		else
		{
			k.visible( false );
		}
	}

	/** 
	 * 数字の表示更新。毎フレーム呼び出す
	 * @param val 表示したい数字
	 * @param x 表示位置x
	 * @param y 表示位置y
	 * @param scale 表示倍率
	 * @param center センタリングtrue/右詰めfalse
	 * @return 最後に表示した桁の左端位置
	 */
	public int update( long val, float x, float y, float scale, boolean center )
	{
		// The sign is dropped, so -42 shows as 42.
		long absval = 0 <= val ? val : -val;
		boolean changePos = false;
		//現在の表示桁数（桁が異なれば新たな座標系）
		int ketacnt = _lastKetacnt;

		if( _lastval != absval )// 変更されたら
		{
			_lastval = absval;
			ketacnt = 0;

			//一の位だけ即取り出し
			int v = (int)(absval % 10 );
			set( _k[0], v );

			long keta = 10;//次の桁数を表す基数。表示させたい数字を現在の桁の定数で割りその余りが今の桁の数字になる。
			//各ケタの数値を取得、更新
			for( int i = 1; i < _k.length; i++, keta *= 10 )
			{
				// Example: 305 gives 0 at keta 10 and 3 at keta 100, then keta 1000 exceeds it;
				// ketacnt ends at 2, the digits shown beyond the ones place.
				if( keta <= absval )
				{
					v = (int)((absval / keta) % 10);
					set( _k[i], v );
					ketacnt++;
				}
				else if( i < _kotei_keta )// 固定桁
				{
					set( _k[i], 0 );
					ketacnt++;
				}
				else
				{
					_k[i].visible( false );
				}
			}
		}

		//前と表示倍率が変更されたら(小数第三位まで比較)
		if( (int)(_lastScale * 1000.0f) != (int)(1000.0f * scale) )
		{
			_lastScale = scale;
			changePos = true;

			//スケーリング
			for( E2dCharcter c : _k )
			{
				c.scalex( scale );
				c.scaley( scale );
			}
		}

		//表示桁数が変更されても
		if( _lastKetacnt != ketacnt || _lastX != x || _lastY != y )
		{
			_lastKetacnt = ketacnt;
			changePos = true;
			_lastX = (int)x;
			_lastY = (int)y;
		}

		if( changePos )
		{
			//座標の設定
			// 各イメージの座標セット
			float tmpx = x;
			if( center )
			{
				// 全桁の幅の半分を足す
				for( E2dCharcter c : _k )
				{
					if( !c.visible() ) continue;
					int sx = (int)(c.w() * scale * 0.9f + 1);// +1は小数点以下切り捨ていやだから
					// Moves the start right by half of each visible digit's advance so the group
					// centers on x.
					tmpx += sx / 2;
				}
			}
			for( E2dCharcter c : _k )
			{
				// Each digit advances by 90% of its scaled width plus 1, so neighbours overlap
				// slightly; for example, width 20 at scale 1 advances 19. Hidden digits still
				// advance tmpx but do not move _lastEndX.
				int sx = (int)(c.w() * scale * 0.9f + 1);// +1は小数点以下切り捨ていやだから
				int sy = (int)(c.h() * scale + 1);
				c.x((int)(tmpx - sx * 0.5f));
				c.y((int)(y - sy * 0.5f));
				tmpx -= sx;

				//表示中の桁の終了位置を更新
				if( c.visible() )
				{
					_lastEndX = (int)tmpx;
				}
			}
		}

		// Calls that change nothing return the left edge stored by the last layout.
		return _lastEndX;
	}
}
