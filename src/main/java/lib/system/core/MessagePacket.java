/*
 * Draws a text string as one textured sprite per character and reveals it typewriter-style with a
 * fade. setGameMes marks new text. Each later update call asks TextureManager for one texture per
 * character, keyed by font and glyph, and waits until every key reports ready. It then builds or
 * reuses E2dCharcter entities and lays them out frame by frame, using wrapping from MessageRule
 * and alignment from the font. Once every character is fully shown, layout repeats only once a
 * second, or at once after pos, zorder or alpha change something. destroy releases the textures
 * this packet requested; clear only drops the entities.
 */
package lib.system.core;

import android.graphics.Paint;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.HashSet;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.entry.Util;

public class MessagePacket extends Util
{
	/**
	 * Number of characters over which opacity ramps from full down to zero behind the newest
	 * revealed one; update also runs this many steps past the end of the text so the last
	 * characters finish fading in.
	 */
	private final static int	ALPHA_OVER		= 5;									// フェードイン中の文字数

	protected String			_mes			= null;									// 表示させたい文字列

	protected char[]			_gamemes		= null;									// 変換後の文字配列
	protected int				gamex			= 0, gamey = 0;							// 表示開始位置
	protected int				zorder			= 0;									// ZOrder値
	protected long				_delay			= 0;									// 最初の一文字目を表示するまでの待ち時間
	protected long				_start			= 0;									// タイムカウンター(delayカウント用)
	protected float				onechar_delay_sec	= 0.0f;								// 一文字表示するまでの時間
	protected int				_alpha			= 0;

	/**
	 * _nowWidth caches width() and is reset to 0 when new entities are built; _nowHeight is the
	 * largest vertical offset of a laid-out character from gamey.
	 */
	private float				_nowWidth		= 0.0f, _nowHeight = 0.0f;
	private int					_changeStep		= 0;									// テクスチャ作成用(0:ok 1:call 2:wait
	private boolean				_changepos		= false;								// 参照座標が変わったらtrue
	private boolean				_full			= false;								// 文字をすべて出したらtrue
	private boolean				_fullVisible	= false;								// 文字がすべて出きってアパーチャーが終わったらtrue
	private long				_lasttime		= 0;									// 一秒ごとの再配置のための時間
	private MessageRule			_rule			= null;

	private final Paint			_paint			= new Paint();							// テクスチャ作成用
	private Align				_align;
	private RenderHelper		_parentHelper	= null;
	private ArrayList<String>	_createlist		= null;									// テクスチャ作成用
	private HashSet<String>		_texlist		= null;									// 保持中of作成済みテクスチャリスト

	// 一文字ごとに持つテクスチャ保持用
	protected ArrayList<E2dCharcter>	_charlist		= null;
	/**
	 * Key prefix derived from the paint's color, size and typeface; setFont clears it so the next
	 * texture request builds keys for the new font.
	 */
	private String						_hash			= null;
	
	/**
	 * 文字列管理オブジェクトのコンストラクタ
	 * 表示したい文字列をセットしたところから表示がスタートする。
	 * 
	 */
	public MessagePacket( RenderHelper scene, int x, int y, int zorder, float onechar_delay_sec, MessageRule rule, MessageFont font )
	{
		_parentHelper = scene;
		_createlist = new ArrayList<String>();
		_charlist = new ArrayList<E2dCharcter>();
		_texlist = new HashSet<String>();
		
		gamex = x;
		gamey = y;
		this.zorder = zorder;
		_rule = rule;
		_alpha = 255;
		this.onechar_delay_sec = onechar_delay_sec;
		
		setFont( font );
	}

	public synchronized void setFont( MessageFont font )
	{
		_paint.setAntiAlias( true );
		_paint.setColor( font.color );
		_paint.setTypeface( font.typeface );
		_align = font.textAlign;
		// Every glyph texture is drawn centered; line alignment is applied in update through
		// _align instead.
		_paint.setTextAlign( Align.CENTER );
		_paint.setTextSize( font.textSize );
		
		_hash = null;
	}
	
	public synchronized void setRule( MessageRule rule )
	{
		_rule = rule;
	}

	/**
	 * 文字列をクリアし、文字エンティティを破棄する。
	 */
	public synchronized void clear()
	{
		// Empty text sets _changeStep to 1, so the next update gets an empty key list, passes
		// chkTexCreate at once and builds no entities.
		setGameMes( "", 0 );
		destroyCharList();
	}

	public synchronized void destroy()
	{
		_createlist.clear();

		destroyCharList();

		// Deletes each texture key this packet requested; repeated characters were added to the
		// set only once.
		for( String key : _texlist )
		{
			TextureManager.instance().deleteTexture( key );
		}
		_texlist.clear();
	}

	/**
	 * 表示開始座標のセット。
	 * 座標が変化したら再配置する。
	 */
	public synchronized void pos( int x, int y )
	{
		if( gamex != x )
		{
			gamex = x;
			_changepos = true;
		}
		if( gamey != y )
		{
			gamey = y;
			_changepos = true;
		}
	}

	public synchronized void zorder( int z )
	{
		if( zorder == z )
			return;
		zorder = z;
		_changepos = true;
	}

	/**
	 * 文字列セット。
	 * これが時点で文字列の画像を作成しなおします。
	 * 文字列に改行文字が含まれてたら、そこで改行して表示。
	 * 
	 * @param mes ゲーム内で表示させたい文字列
	 */
	public synchronized void setGameMes( String mes, long delay )
	{
		
		// Setting the same text again is ignored, so the reveal is not restarted and the new delay
		// is only taken along with new text.
		if( _mes == null || !_mes.equals( mes ) )
		{
			_mes = mes;
			_gamemes = _mes.toCharArray();
			_delay = delay;
			// Asks the next update call to request textures.
			_changeStep = 1;
			if( _gamemes.length <= 0 )
				destroyCharList();
		}
	}

	/** 毎フレーム呼び出すオブジェクトの状態更新 */
	public synchronized void update( long timenow )
	{
		// テクスチャ作成要求
		if( 1 == _changeStep && _parentHelper != null && _gamemes != null )
		{
			_changeStep = 2;// テクスチャロード待ちモード
			readyCreateList();
		}

		// Checked in the same frame as the request, so text whose textures already exist is built
		// without waiting a frame.
		if( 2 == _changeStep && chkTexCreate() )
		{
			 //すべて作成されたら作成群リストを文字に含める
			createCharList();// キャラクタパケット作成
			_changeStep = 0;
			// Zero makes the next timed pass set the reveal start to now plus _delay.
			_start = 0;
			_nowWidth = _nowHeight = 0.0f;
			_lasttime = 0;
			_full = _fullVisible = false;
		}

		if( _gamemes == null )
			return;

		if( _fullVisible )
		{
			// 文字がすべて出ているときは１秒ごとに再配置
			if( _changepos )
			{
				// A position or z-order change forces one layout now, skipping the one-second
				// wait.
				_changepos = false;
			}
			else
			{
				if( 1000 > timenow - _lasttime )
					return;
			}
		}
		_lasttime = timenow;

		int visible_chcnt = _gamemes.length;

		// onedurationの設定が０のときはアパーチャー時間を無視。
		int chcnt = visible_chcnt + ALPHA_OVER;
		if( !_full )
		{
			// Example: with onechar_delay_sec 0.1, 0.55 s after _start gives chcnt 5; before
			// _start is reached ofs is negative, so chcnt drops below zero and every character
			// stays at alpha 0.
			if( 0.0f != onechar_delay_sec )
			{
				// 開始時刻の初期化(delay分遅らせる)
				if( 0 == _start )
					_start = _delay + timenow;
				// 表示経過時間を考慮して文字数カウント
				float ofs = (timenow - _start) / 1000.0f;
				chcnt = (int)( ofs / onechar_delay_sec );
			}

			// 文字をすべて出したら以後参照しない
			if( visible_chcnt + ALPHA_OVER <= chcnt )
			{
				chcnt = visible_chcnt + ALPHA_OVER;
				_full = true;
			}
		}

		// 幅の中央そろえ等で使うため、予め最大幅を求めておく
		float mxx = width();
		float mnx = 0.0f;
		// A width of 0 means some glyph texture has no size yet; returning here keeps _nowWidth at
		// 0, so the next frame measures again.
		if( mxx <= 0.0f )
			return;

		// 改行ごとにかけた横のオフセット
		float tmpx = 0;
		// 改行ごとにかけた縦のオフセット
		float tmpy = 0;
		// 一行内の文字数カウント
		int colcnt = 0;

		// Shifts every line's start left by 0, half or all of the widest line, so the block's left
		// edge, center or right edge sits on gamex; shorter lines still start at the same left
		// edge.
		if( _align == Align.CENTER )
			mnx = mxx / 2;
		else if( _align == Align.RIGHT )
			mnx = mxx;
		tmpx = -mnx;

		// フェード開始位置
		int overcnt = chcnt - ALPHA_OVER;

		float rate = 1.0f;
		int alpha = 0;

		boolean fullVisible = true;
		// ALPHA_OVER分多くループを回す
		int cnt = visible_chcnt + ALPHA_OVER;
		int lastindex = _charlist.size();
		for( int i = 0; i < cnt; i++ )
		{
			E2dCharcter ch = null;
			if( i < lastindex )
			{
				ch = _charlist.get( i );
			}
			if( ch == null )
				continue;

			float fw = ch.w() * _rule.charPadding;
			if( _full )
			{
				// 文字早出し
				alpha = _alpha;
				
				ch.alpha( alpha );
			}
			else
			{
				// 文字送り
				// 最終文字位置からの距離から透明度出す
				rate = 255.0f * (ALPHA_OVER - (i - overcnt)) / ALPHA_OVER;
				alpha = (int)rate;
				if( alpha < 0 )
					alpha = 0;
				else if( 255 < alpha )
					alpha = 255;
				// Scales the result by the overall opacity set through alpha().
				alpha = _alpha * alpha / 255;
				
				ch.alpha( alpha );

				fullVisible = false;//ALPHAがMAX以外の場合も含むからここでfalse
			}

			// 表示するのはゲームメッセージより短い場合だけ
			if( i < visible_chcnt && 0 < alpha )
			{
				char nowchar = _gamemes[i];

				// A newline's own entity is hidden and only moves the pen to the next line; it
				// does not count toward oneLineCharNum.
				if( nowchar == '\n' )
				{
					colcnt = 0;
					tmpy += ch.h() * _rule.linePadding;
					tmpx = -mnx;
					ch.visible( false );
					continue;
				}
				
				if( _rule.oneLineCharNum <= colcnt )
				{
					colcnt = 0;
					tmpy += ch.h() * _rule.linePadding;
					tmpx = -mnx;
				}

				// 一行の幅越えたら改行処理
				if( _rule.oneLineCharWidth <= tmpx + fw + mnx )
				{
					colcnt = 0;
					tmpy += ch.h() * _rule.linePadding;
					tmpx = -mnx;
				}

				// 表示位置の設定
				float hw = ch.h();
				float ofsx = gamex + tmpx;
				// Subtracting half the glyph height centers each character vertically on its line
				// position.
				float ofsy = gamey + tmpy - hw / 2;
				ch.x((int)ofsx).y((int)ofsy);
				ch.zorder( zorder );

				tmpx += fw;
				
				if( _nowHeight < ofsy - gamey )
					_nowHeight = ofsy - gamey;
				
				colcnt++;
			}
		}
		
		// True only on passes made with _full set or with no entities, which turns on the
		// one-second throttle above.
		_fullVisible = fullVisible;
	}

	/** 表示文字列の最大幅を算出して返す */
	public synchronized float width()
	{
		// Applies the same wrapping rules as update and caches the widest line once per built
		// text; 0 means not yet measured.
		if( _nowWidth == 0 && _charlist != null )
		{
			int mxx = (int)_nowWidth;
			int tmpx = 0;
			int colcnt = 0;

			int lastindex = _charlist.size();
			for( int i2 = 0; i2 < lastindex; i2++ )
			{
				E2dCharcter ch = _charlist.get( i2 );
				if( ch == null )
					continue;// 無いこともある
				
				int fw = ch.w();
				int fh = ch.h();
				// A glyph with no size yet stops the measurement and leaves the cache at 0.
				if( 0 >= fw || 0 >= fh )
					return 0.0f;

				float fw2 = fw * _rule.charPadding;

				if( i2 >= _gamemes.length )
					break;// 作成中にメッセージ長さが変わるときもある

				if( _gamemes[i2] == '\n' )
				{
					if( mxx < tmpx )
						mxx = tmpx;
					tmpx = 0;
					colcnt = 0;
				}
				else
				{
					if( _rule.oneLineCharNum <= colcnt )
					{
						if( mxx < tmpx )
							mxx = tmpx;
						colcnt = 0;
						tmpx = 0;
					}
					
					// 一行の幅を超えたらカウントする
					if( _rule.oneLineCharWidth <= tmpx + fw2 )
					{
						if( mxx < tmpx )
							mxx = tmpx;
						tmpx = 0;
						colcnt = 0;
					}

					tmpx += fw2;
					colcnt++;
				}
			}

			if( mxx < tmpx )
				mxx = tmpx;

			_nowWidth = mxx;
		}
		return _nowWidth;
	}

	/** 表示中の最大高さを返す */
	public synchronized float height()
	{
		return _nowHeight;
	}

	/** 文字がすべて出 きってアパーチャーが終わったらtrue */
	public synchronized boolean end()
	{
		return _fullVisible;
	}

	/** セットされた文字列の一文字当たりのアニメーションの所要時間を変更 */
	public synchronized void set_onechar_delay_sec( float ods )
	{
		onechar_delay_sec = ods;
	}

	/** 文字全体の 透明度の変更 */
	public synchronized void alpha( int alpha )
	{
		_alpha = alpha;
		// Clearing _fullVisible makes the next update lay out again at once so the new opacity is
		// applied.
		_fullVisible = false;
	}
	
	private void destroyCharList()
	{
		int lastindex = _charlist.size();
		for( int i = 0; i < lastindex; i++ )
		{
			E2dCharcter ch = _charlist.get( i );
			if( ch == null )
				continue;
			ch.destroy();
		}
		_charlist.clear();
	}

	//作成したいテクスチャの条件を参照し(ここでは_paintの条件)、キーを生成し、キーリストを作成
	private void readyCreateList()
	{
		// One key per character in text order, duplicates included, so index i matches _gamemes[i]
		// in createCharList.
		_createlist.clear();
		int len = _gamemes.length;

		for( int i = 0; i < len; i++ )
		{
			//ハッシュ未生成なら作成
			if( _hash == null )
			{
				String hashBeforeHashCode = "_" + _paint.getColor() + "_" + _paint.getTextSize() + "_" + _paint.getTypeface().toString();
				_hash = "_" + hashBeforeHashCode.hashCode() + "__";
			}

			String temp = String.valueOf( _gamemes[i] );
			String chkStr = _hash + temp;
			// _texlist keeps each key requested only once across texts, so repeated characters
			// share one texture.
			if( !_texlist.contains( chkStr ) )
			{
				_texlist.add( chkStr );
				//テクスチャ生成リクエスト
				TextureManager.instance().createMessageTexture( chkStr, temp, _paint );
			}

			//作成したいTextureキーリストの登録
			_createlist.add( chkStr );
		}
	}

	/** 作成するテクスチャをテクスチャマネージャを通してすべてロードできてるか */
	private boolean chkTexCreate()
	{
		// An empty list counts as ready.
		int len = _createlist.size();
		for( int i = 0; i < len; i++ )
		{
			if( !TextureManager.instance().chkTexSafe( _createlist.get( i ) ) )
				return false;
		}
		return true;
	}

	/**
	 * 作成済みの各キーを各エンティティに登録する
	 */
	public void createCharList()
	{
		//表示メッセージ長だけきゃらくは作成
		int keylen = _gamemes.length;
		for( int i = 0; i < keylen; i++ )
		{
			E2dCharcter temp = null;
			if( i < _charlist.size() )
			{
				temp = _charlist.get( i );
			}
			if( temp == null )
			{
				// Entities are only appended and otherwise reused, so a shorter text leaves extra
				// entities that the second loop hides.
				temp = new E2dCharcter( _parentHelper, false );
				_charlist.add( temp );
			}
			// Starting at alpha 0 keeps characters hidden until update sets their fade.
			temp.alpha( 0 );
		}

		//生成済みのリストの長さに対して表示文字が短い場合も想定されるから_gamemesの長さに依存
		keylen = _charlist.size();
		for( int i = 0; i < keylen; i++ )
		{
			E2dCharcter temp = _charlist.get( i );
			if( i < _gamemes.length && i < _createlist.size() )
			{
				temp.path( _createlist.get( i ) );
				temp.visible( true );
			}
			else
			{
				temp.visible( false );
			}
		}

		_createlist.clear();
	}
}
