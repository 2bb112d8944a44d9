/*
 * One history entry: an icon button over a frame, with date and count text below. visual loads a
 * RirekiData record, and update places the entry in its column by index. When the icon is tapped,
 * update returns the stored id.
 */
package jp.pritelor.info;

import android.graphics.Paint;

import jp.brironor.global.GameUtil;
import jp.brironor.savedata.RirekiData;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.entry.Util;

/**
 * 履歴
 */
public class Rireki extends Util
{
	private E2dButton		_icon = null;
	private E2dCharcter		_iconBack = null;
	private Mes				_day = null;
	private Mes				_count = null;
	/**
	 * Defaults to 1, so an entry that never got valid data still reports 1 when tapped.
	 */
	private int				_id = 1;

/**
 * コンストラクタ
 */
	public Rireki( RenderHelper screen )
	{

		// アイコン
		_icon = new E2dButton
		(
			screen,
			"",
			true,
			0,
			0,
			8001,
			0.4f
		);
        _iconBack = new E2dCharcter( screen, true );
        _iconBack.center( true )
        	.path( "" )
        	.zorder( 8002 );
        _iconBack.scalex( 0.8f ).scaley( 0.8f );


		// 日時
		_day = new Mes
		(
			screen,
			8000,					// Z
			0xFF191819,				// 色
			15,						// サイズ
			Paint.Align.CENTER,		// アラインメント
			999,
			300,
			0.0f
		);

		// 回数
		_count = new Mes
		(
			screen,
			8000,					// Z
			0xFF191819,				// 色
			20,						// サイズ
			Paint.Align.CENTER,		// アラインメント
			999,
			300,
			0.0f
		);

		_day.setMes( "" );
		_count.setMes( "" );
	}

/**
 * 破棄
 */
	@Override
	public void destroy()
    {
    	// 解除
    	remove( _icon );
    	remove( _iconBack );
    	remove( _day );
    	remove( _count );
    }

/**
 * ビジュアル
 */
	public void visual( RirekiData rireki )
	{
		// 無効
		if ( rireki == null ) return;
		// An id of 0 marks an empty record, which leaves the current visuals unchanged.
		if ( rireki._id == 0 ) return;

		// データのみ
		_id = rireki._id;

		// ビジュアル
		_iconBack.path( "shop_item_btn.png" );
		// The icon name is built from the id; for example, id 3 loads "teki3_1.png".
		_icon.path( "teki" + rireki._id + "_1.png" );

		// 日付・数
		_day.setMes( GameUtil.millToDate( rireki._dateTime ) );
		_count.setMes( GameUtil.createValMes2( rireki._eatCnt ) + "匹" );
	}

/**
 * 表示の更新
 */
	public int update( int scroll, long now, int index, int touch, int tx, int ty )
	{
		// Columns are 150 apart, so indexes 0 to 3 land at x 95, 245, 395 and 545.
		int x = 95 + ( index * 150 );
		int y = scroll + 100;

		// The frame and icon share one anchor, with the date 65 and the count 90 below it.
		_iconBack.x( x ).y( y );

		_icon.baseX( x );
		_icon.baseY( y );
		
		// 日付
		_day.setPos( x, y + 65 );
		_day.update( now );

		// 回数
		_count.setPos( x, y + 90 );
		_count.update( now );

		// タップ
		_icon.update( now, touch, tx, ty );

		// タップ処理
		int id = 0;
		if ( _icon.chkTap() )
		{
			// Clearing the tap here means each tap is returned only once.
			_icon.resetTap( 1 );
			id = _id;
		}
		
		return	id;
	}

}
