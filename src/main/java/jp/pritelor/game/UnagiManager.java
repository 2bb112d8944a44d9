/*
 * Keeps a fixed pool of Unagi objects and drives them once per update call. firstSet places the
 * starting eels at random points, unagiUpdate advances the live ones and counts them, and limitChk
 * may make one randomly chosen eel escape when that count reaches the cap. _first is used up
 * across calls, so the starting placement only happens on the earliest updates. add reuses a
 * random pool slot rather than growing the list.
 */
package jp.pritelor.game;

import java.util.ArrayList;

import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

/**
 * うなぎ管理
 */
public class UnagiManager extends Util
{
/**
 * 生成上限
 */
	private final int		LIMIT;
/**
 * 最初に配置する数
 */
	private int				_first = 0;
/**
 * うなぎ一覧
 */
	private ArrayList<Unagi>	_unagi;

/**
 * コンストラクタ
 */
	public UnagiManager( RenderHelper screen, int limit, String scene_tag, int firstCnt )
	{
		// LIMIT is both the pool size and the modulus for every random slot pick, so picks always
		// land inside the list.
		LIMIT = limit;
		_first = firstCnt;

		// 初期化
		_unagi = new ArrayList<Unagi>();


		// 生成
		for ( int i=0; i<LIMIT; i++ )
		{
			// All slots are created here and never replaced, so get(m) with m in 0..LIMIT-1 always
			// finds an object.
			_unagi.add( new Unagi( screen ) );
		}
	}

/**
 * 破棄
 */
	@Override
	public void destroy()
	{
		for ( Unagi unagi : _unagi ) remove( unagi );
		_unagi = null;
	}

/**
 * 追加
 */
	public void add()
	{

		// Picks any slot, live or not; e.g. LIMIT 50 and a random value of 12345 gives slot 45.
		int	m = (int)( Math.random() *99999 ) % LIMIT; 
		Unagi target = _unagi.get( m );
		
		if ( target != null ) target.append( 320, 160 );
	}

/**
 * 初期配置
 */
	private void firstSet( int x, int y, int w, int h )
	{
		// firstCnt 3 appends at most 3 eels; live slots that are skipped also use up the count.
		if ( _first > 0 ) for ( Unagi unagi : _unagi )
		{
			// 残数がなくなったら終了
			if ( _first-- <= 0 ) break;

			// いったん無効なやつだけ対象に
			if ( unagi.live() != 0 ) continue;

			// ランダム
			int tx = (int)( Math.random() * ( w - x ) + x );
			// x, y, w and h are used as the left, top, right and bottom edges, so the point lies
			// in [x, w) by [y, h).
			int ty = (int)( Math.random() * ( h - y ) + y );

			// 生成
			unagi.append( tx, ty );
		}
	}


/**
 * 更新（生きてるとこだけ）
 */
	private int unagiUpdate( long now, int ybase, int x, int y, int w, int h, boolean mainStage )
	{
		// A slot is counted if it was live before its update, even if the update changes it.
		int livecnt = 0;

		for ( Unagi unagi : _unagi )
		{
			// 無効はスルー
			if ( unagi.live() == 0 ) continue;

			// 生存数
			livecnt ++;

			// 更新
			unagi.update( now, ybase, x, y, w, h, mainStage );


			// 移動範囲に限定
			if ( mainStage )
			{
				// 範囲チェック
				unagi.chkMoveRange( w, h );
			}

		}

		// The count is passed to limitChk, which compares it against the active limit.
		return	livecnt;
	}

/**
 * 緊急エスケープ
 */
	private void limitChk( int activeLimit, int livecnt, boolean mainStage )
	{
		//（90%）
		int	lval = LIMIT * 9 / 10;

		// 特殊時の補正
		if ( activeLimit < 0 ) activeLimit = lval;
		// Caps the limit at 90% of the pool; with LIMIT 100, an activeLimit of -1 or 120 both
		// become 90.
		if ( lval < activeLimit ) activeLimit = lval;


		// ランダム選定
		int	m = (int)( Math.random() * 99999 ) % LIMIT; 
		// The pick is not restricted to live eels, and at most one escape is triggered per update.
		Unagi target = _unagi.get( m );

		// 制限オーバー
		if ( target != null )
		{
			// 残数・シーン
			if ( livecnt >= activeLimit )
			{
				// メインゲーム中のみ
				if ( mainStage ) target.escape(); 
			}
		}
	}


/**
 * 更新
 */
	public void update( long now, int ybase, int x, int y, int w, int h, int activeLimit, boolean mainStage )
	{
		// イニシャル
		firstSet( x, y, w, h );

		// うなぎ更新
		int livecnt = unagiUpdate( now, ybase, x, y, w, h, mainStage );

		// リミットから溢れてるかどうかのチェック
		limitChk( activeLimit, livecnt, mainStage );
	}

};	// クラス定義終了
