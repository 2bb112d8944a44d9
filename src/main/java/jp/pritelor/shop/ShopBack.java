/*
 * Lays out the shop screen from a background, two title images and a tweet button with a countdown
 * label. Each update reads the boost wait state from save data. While waiting, it shows the
 * remaining time and swaps in the off image of the button. It returns 1 when the button is tapped,
 * else 0.
 */
package jp.pritelor.shop;

import android.graphics.Paint;

import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

/**
 * 背景
 */
public class ShopBack extends Util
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
	
/**
 * ツイートボタン
 */
	private E2dButton		_tweetButton = null;
	private Mes				_tweetTime = null;

/**
 * コンストラクタ
 */
	public ShopBack( RenderHelper screen )
	{
		// 生成
		_back = new E2dCharcter( screen, true );
		_title1 = new E2dCharcter( screen, true );
		_title2 = new E2dCharcter( screen, true );

		_tweetTime = new Mes
		(
			screen,
			6000,				// Z
			0xFFFFFF00,			// 色
			40,					// サイズ
			Paint.Align.CENTER,	// アラインメント
			999,
			999,
			0.0f
		);

		// The starting position is overwritten on the first update, which moves the button using
		// scroll.
		_tweetButton = new E2dButton
		(
			screen,
			"btn_tweet.png",
			true,
			320, 100,
			6001,
			1.0f
		);

		// 設定
		_back.path( "bg_shop.png" ).zorder( 9999 );
		_title1.path( "shop_title1.png" ).zorder( 9900 );
		_title2.path( "shop_title2.png" ).zorder( 9900 );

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
		remove( _tweetButton );
		remove( _tweetTime );
	}


/**
 * 表示の更新
 */
	public int update( int scroll, long realTime, long now, int touch, int tx, int ty )
	{
		// 戻り値
		int res = 0;

		// Y位置の合わせ
		int	sval = scroll + 100;

		// 座標変更
		if ( _last_y != sval )
		{
			// 保持
			_last_y = sval;

			// 変更
			_tweetButton.baseX( 320 );
			// The button is placed 100 below sval, the countdown 18 below that, and the titles 200
			// and 410 below sval.
			_tweetButton.baseY( sval + 100 );
			_tweetTime.setPos( 320, sval + 118 );
			_title1.y( sval + 200 );
			_title2.y( sval + 410);
		}


		// セーブデータ
		final	UnagiCountManager unagi	= SAVEDATA.instance()._unagi;

		// 残時間
		boolean waiting = unagi.boostWaitFlg();
		// Remaining time is the full wait minus the time elapsed since the stored timer, in
		// milliseconds, truncated to whole seconds; 3,725,900 ms left gives 3725 s.
		if ( waiting )
		{
			// 待ち時間3時間（ミリ秒）からの残り秒数
			final long sec = (long)( ( UnagiCountManager.BoostWaitTimer - ( realTime - unagi.boostWaitTimer() ) ) / 1000.0 );

			// 表示用作成
			final int second	= (int)( sec % 60 );
			// 3725 s splits into 5 seconds, 62 minutes total, then minute 2 and hour 1, shown as
			// "1時間2分5秒".
			final int temp		= (int)( sec / 60 );
			final int minute	= temp % 60;
			final int hour		= temp / 60;
			final String date =
				hour + "時間" +
				minute + "分" +
				second + "秒";

			// 表示
			_tweetTime.setMes( date );
			_tweetTime.setAlpha( 255 );
		}
		else
		{
			// The text is hidden with alpha 0 and keeps its last value.
			_tweetTime.setAlpha( 0 );
		}

		// 更新
		_tweetTime.update( now );



		// ビジュアル変更
		_tweetButton.path( waiting ? "btn_tweet_off.png" : "btn_tweet.png" );

		// ボタン更新
		_tweetButton.update( now, touch, tx, ty );

		// タップ処理
		if ( _tweetButton.chkTap() )
		{
			_tweetButton.resetTap( 1 );

			// A tap is reported even while waiting; the caller decides what it means.
			res = 1;
		}

		return	res;
	}

}
