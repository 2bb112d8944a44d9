/*
 * Shows six statistics as rows, with left-aligned labels taken from data and right-aligned values.
 * The values start as "----" and are rebuilt from save data on each update. Row i of _title and
 * _mes are paired by index, so the value order in update must match the label order in data.
 */
package jp.pritelor.info;

import android.graphics.Paint;

import jp.brironor.global.GameUtil;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.entry.Util;

/**
 * インフォメーションメッセージ
 */
public class InfoMes extends Util
{

/**
 * 表示用のメッセージ
 */
	private static final String[] data =
	{
		// 行
		"総数",
		"養殖開始日",
		"タップ回数",
		"襲われた数",
		"追い払った数",
		"食べられた数",
	};

/**
 * 項目
 */
	private Mes[]			_title = null;

/**
 * ひょうじ
 */
	private Mes[]			_mes = null;

/**
 * コンストラクタ
 */
	public InfoMes( RenderHelper screen )
	{
		// タイトル生成
		_title = new Mes[ data.length ];
		int i = 0;
		for ( i=0; i < _title.length; i++ )
		{
			// Both columns share one style through create and differ only in alignment.
			Mes mes = create( screen, Paint.Align.LEFT );
			mes.setMes( data[ i ] );

			_title[ i ] = mes;
		}

		// メッセージ
		_mes = new Mes[ data.length ];
		for ( i=0; i < _mes.length; i++ )
		{
			Mes mes = create( screen, Paint.Align.RIGHT );
			mes.setMes( "----" );

			_mes[ i ] = mes;
		}
	}

/**
 * 破棄
 */
	@Override
	public void destroy()
	{
		remove( _title );
		remove( _mes );
	}

/**
 * メッセージ生成
 */
	private Mes create( RenderHelper screen, Paint.Align align )
	{
		// 呼び出し
		Mes mes = new Mes
		(
			screen,
			8000,					// Z
			0xFF191819,				// 色
			30,						// サイズ
			align,					// アラインメント
			9999,
			9999,
			0.0f
		);

		return mes;
	}

/**
 * 更新
 */
	public void update( int scroll, long now )
	{

		// メッセージオフセット
		int i = 0;
		for ( i=0; i < _title.length; i++ )
		{
			Mes mes = _title[ i ];

			// Row i sits at scroll+300+50i; InfoBack passes its own scroll+80, so at scroll 0 the
			// rows run from 380 to 630.
			mes.setPos( 20, scroll + 300 + ( i * 50 ) );

			mes.update( now );
		}

		// メッセージオフセット
		for ( i=0; i < _mes.length; i++ )
		{
			Mes mes = _mes[ i ];

			// Right-aligned at x 580, so values end at that edge while labels start at x 20.
			mes.setPos( 580, scroll + 300 + ( i * 50 ) );

			mes.update( now );
		}


		// データ表現
		SAVEDATA	data = SAVEDATA.instance();
		UnagiCountManager unagi	= data._unagi;

		String val;

		// 総数
		val = GameUtil.createValMes( unagi.total() ) + "匹";
		// Indexes 0 to 5 here follow the label order in data; reordering one means reordering the
		// other.
		_mes[ 0 ].setMes( val );

		// 養殖開始日
		val = GameUtil.millToDate( data._firstTime );
		// The first-play time is stored in milliseconds and converted to a date string.
		_mes[ 1 ].setMes( val );

		// タップ回数
		val = data._tapcnt + "回";
		_mes[ 2 ].setMes( val );

		// 襲われた回数
		val = unagi.enemyAppendCnt() + "回";
		_mes[ 3 ].setMes( val );

		// 追い払った回数
		val = unagi.enemyDeathCnt() + "回";
		_mes[ 4 ].setMes( val );

		// 食べられた数
		val = GameUtil.createValMes( unagi.totalEat() ) + "匹";
		_mes[ 5 ].setMes( val );
	}



}
