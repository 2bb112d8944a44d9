/*
 * Builds the info screen from a full-screen background, three title images, a stats block and four
 * history entries. Each update copies save-data history into the entries and shifts everything by
 * the scroll offset. It returns the id of a tapped history icon, or 0.
 */
package jp.pritelor.info;

import jp.brironor.savedata.RirekiData;
import jp.brironor.savedata.SAVEDATA;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

/**
 * 背景
 */
public class InfoBack extends Util
{

/**
 * 前回Y
 */
	private int				_last_y = -1;

/**
 * 背景
 */
	private E2dCharcter		_back = null;

/**
 * タイトル
 */
	private E2dCharcter		_title1 = null;
	private E2dCharcter		_title2 = null;
	private E2dCharcter		_title3 = null;

/**
 * メッセージ
 */
	private InfoMes			_info = null;

/**
 * 履歴
 */
	private Rireki[]		_rireki = null;

/**
 * コンストラクタ
 */
	public InfoBack( RenderHelper screen )
	{
		// 生成
		_back = new E2dCharcter( screen, true );
		_title1 = new E2dCharcter( screen, true );
		_title2 = new E2dCharcter( screen, true );
		_title3 = new E2dCharcter( screen, true );
		_info = new InfoMes( screen );
		// update reads save-data history indexes 0 to 3, so that list must hold at least four
		// items.
		_rireki = new Rireki[ 4 ];
		_rireki[ 0 ] = new Rireki( screen );
		_rireki[ 1 ] = new Rireki( screen );
		_rireki[ 2 ] = new Rireki( screen );
		_rireki[ 3 ] = new Rireki( screen );

		// 設定
		_back.path( "bg_shop.png" ).zorder( 9999 );
		_title1.path( "info_title1.png" ).zorder( 9900 );
		_title2.path( "info_title2.png" ).zorder( 9900 );
		_title3.path( "info_title3.png" ).zorder( 9900 );

        // The background is sized to the game screen and is never moved by scrolling.
        _back
        	.x( 0 ).y( 0 )
        	.w( UtilPos.gameScreenW() )
        	.h( UtilPos.gameScreenH() );
	}

/**
 * 破棄
 */
	@Override
	public void destroy()
	{
		// 解除
		remove( _back );
		remove( _title1 );
		remove( _title2 );
		remove( _title3 );
		remove( _rireki );
		remove( _info );
	}


/**
 * 表示の更新
 */
	public int update( int scroll, long now, int touch, int tx, int ty )
	{
		// 履歴データの反映
		for ( int i=0; i < _rireki.length; i++ )
		{
			// Entries whose data is null or has id 0 keep whatever they showed before.
			RirekiData rdata = SAVEDATA.instance()._rireki.get( i );
			_rireki [ i ].visual( rdata );
		}


		// Y位置の合わせ
		int	y = scroll + 80;

		// 座標変更
		if ( _last_y != y )
		{
			// 保持
			_last_y = y;

			// 変更
			_title1.y( y );
			// Titles sit 0, 220 and 610 below y and are moved only when y changes; _last_y
			// starting at -1 forces placement on the first call.
			_title2.y( y + 220 );
			_title3.y( y + 610 );
		}


		// 情報の位置合わせ
		_info.update( y, now );

		// 履歴
		int tapval = 0;
		// Every entry is updated even after a tap is found, so a later index wins if several
		// report one.
		for ( int i=0, n=_rireki.length; i<n; i++ )
		{
			int temp = _rireki[ i ].update( y, now, i, touch, tx, ty );
			if ( temp != 0 ) tapval = temp;
		}


		// 0 means no history icon was tapped in this update.
		return tapval;
	}

}
