/*
 * Shows one enemy that appears while the save data reports a nonzero enemy type, wanders inside a
 * given rectangle and runs a timed eat cycle whenever the save data raises an attack flag. Each
 * frame, update first calls stateChange to spawn or dismiss it, then move and action only while
 * live, then visual on every frame so the fade-out still plays after defeat or escape. attack
 * takes touches from the caller and reduces HP through the save data. Damage values written to the
 * save data are consumed once per frame and shown as a shrinking number at the enemy.
 */
package jp.pritelor.game;

import jp.lanlelin.hiyoko.R;
import jp.brironor.global.Sound;
import jp.brironor.parts.SignNumber;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.BaseActivityParam;
import lib.system.entry.Util;

/*
 *******************************************************************************
 * 敵
*******************************************************************************
*/
public class Enemy extends Util{
	
	
	/*
	 * コンストラクタ
	 */
	public Enemy( RenderHelper screen ) {
		// Starts not live with _alpha 0, so nothing shows until stateChange calls append.
		_live = false;
		
		_chara = new E2dCharcter( screen, false );
		_chara.path( "" ).center( true );
		
		_shadow = new E2dCharcter( screen, false );
		_shadow.path( "" ).center( true );
		
		_num = new SignNumber( screen );
	}
	

	/*
	 * 破棄
	 */
	@Override
	public void destroy() {
		remove( _chara );
		remove( _shadow );
		remove( _num );
	}
	

	/*
	 * 生きているかどうか
	 */
	public boolean live() {
		return _live;
	}
	

	/*
	 * 状態の遷移 
	 */
	private void stateChange() {
		// append runs only when not already live, so a type that stays nonzero every frame does
		// not reset the position; escape waits until the eat cycle is back at idle.
		UnagiCountManager m = SAVEDATA.instance()._unagi;
		if( 0 != m.enemyType() ){
			if( !_live ) append( m.enemyType() );
		
		} else {
			if( _live && 0 == _action ) escape();
		
		}
	}
	

	/*
	 * 移動
	 */
	private void move( long time, int x, int y, int w, int h ) {
		// Set by append: the first move after a spawn places the enemy at a random point with x in
		// [x, w) and y in [y, h), with the target equal, so it does not drift at once.
		if( _append ) {
			_append = false;
			_x = _tx = (int)( Math.random() * ( w - x ) ) + x;
			_y = _ty = (int)( Math.random() * ( h - y ) ) + y;
		}
		// A new random target every 5000 ms; since append resets _timer to 0, a new target is
		// picked on the first call once time exceeds 5000.
		if( 5000 < (time - _timer) ) {
			_timer = time;

			_tx = (int)( Math.random() * ( w - x ) ) + x;
			_ty = (int)( Math.random() * ( h - y ) ) + y;
		}
		// Moves only while idle, easing 10% of the remaining distance per frame scaled by d =
		// 60/fps; at 30 fps d is 2, giving 20% per frame.
		if( 0 == _action ) {
			float d = 60 / (float)(BaseActivityParam.instance().fps());
			float xx = (_tx - _x) * 0.1f;
			float yy = (_ty - _y) * 0.1f;

			_x += xx * d;
			_y += yy * d;
		}
		_anim++;
	}
	

	/*
	 * アクション 
	 */
	private void action( long time ) {
		// Snapshot of the state, so a transition made here only takes effect on the next call.
		int a = _action;
		String name = "teki" + _id;
		long time2 = time - _actionTimer;
		if( 0 == a ) {
			// Alternates the two idle images every 50 frames: _anim 0..49 gives _1, 50..99 gives
			// _2.
			int no = (_anim / ( 10 * 5 )) % 2 + 1;
			_chara.path( (1==no) ? (name+"_1.png") : (name+"_2.png") );

			UnagiCountManager m = SAVEDATA.instance()._unagi;
			if( 0 != m.getEnemyAttack() ) {
				_actionTimer = time;
				_action = 1;

				Sound.instance().play( R.raw.eat1, false );
			}
		}
		if( 1 == a ) {
			_chara.path( name + "_3.png" );

			// State 1 holds the _3 image for 3000 ms before setEnemyAttack; state 2 then holds _4
			// for 2000 ms before returning to idle.
			if( 3000 < time2 ) {
				UnagiCountManager m = SAVEDATA.instance()._unagi;
				m.setEnemyAttack();
				Sound.instance().play( R.raw.eat2, false );

				_actionTimer = time;
				_action = 2;
			}
		}
		if( 2 == a ) {
			_chara.path( name + "_4.png" );

			if( 2000 < time2 ) {
				_actionTimer = time;
				_action = 0;
			}
		}
	}
	

	/*
	 * ビジュアルの更新 
	 */
	private void visual( int scroll ) {
		// Depth from the bottom edge, on the same 9000-minus-y scale as Unagi; y 200 and height
		// 100 give 8750.
		int zorder = 9000 - _y - _chara.h()/2;
		int x = _x, y = _y + scroll;

		// attack sets 13 frames of jitter, up to ±10 px on each axis.
		if( 1 <= _shake ) {
			_shake--;
			x += (Math.random()*20.0)-10.0;
			y += (Math.random()*20.0)-10.0;
		}
		_chara.x( x ).y( y ).zorder( zorder ).visible( true );

		if( _live ) { 
			// Fades 0.1 per frame, reaching full or zero after 10 frames.
			_alpha += 0.1f;
			if( 1.0f < _alpha ) _alpha = 1.0f;
		} else { 
			_alpha -= 0.1f;
			if( _alpha < 0.0f ) _alpha = 0.0f;
		}
		_chara.alpha( (int)( (255.0f) * _alpha ) );
		_chara.scalex( 1.5f ).scaley( 1.5f );

		// Shadow sits a quarter of the height below the centre; type 4 is lifted a further 50 px.
		int yy = _chara.y() + _chara.h()/4;
		if( 4 == _id ) yy -= 50;

		_shadow.path( _chara.path() );
		_shadow.x( _chara.x() ).y( yy ).zorder( 9000 ).visible( true );
		_shadow.R(0).G(0).B(0).alpha((int)( (100.0f) * _alpha ));
		_shadow.scaley( 0.2f );
	}
	

	/*
	 * 更新 
	 */
	public void update( long time, int scroll, int x, int y, int w, int h ) {
		stateChange();
		if( _live ){
			move( time, x, y, w, h );
			action( time );
		}
		visual( scroll );

		UnagiCountManager m = SAVEDATA.instance()._unagi;
		// A nonzero value is consumed once and pops up at the enemy at scale 1.5, then shrinks 10%
		// per frame toward 0; after 10 frames it is about 0.52.
		long val = m.getVisualVal();
		if( 0 != val ) {
			m.resetVisualVal();

			_num_val = val;
			_num_x = _x;
			_num_y = _y;
			_num_scale = 1.5f;
		}
		_num_scale += ( 0.0f - _num_scale ) * 0.1f;
		
		_num.update( _num_val, (int)(_num_x), (int)(_num_y+scroll), _num_scale );
	}
	

	/*
	 * 攻撃 
	 */
	public void attack( int touch, int tx, int ty ) {
		// Only touch code 1 counts. The hit radius is 110 px, and ty must be in unscrolled
		// coordinates.
		if( 1 == touch && _live ) {
			float a = tx - _x;
			float b = ty - _y;
			float l = (float)( Math.sqrt( a*a + b*b ) );
			if( 110.0f < l ) return;

			_shake = 13;

			Sound.instance().play( R.raw.attack, false );

			UnagiCountManager m = SAVEDATA.instance()._unagi;
			m.enemyDamage();
			// Defeat comes only once HP drops below zero; an HP of exactly 0 takes one more hit.
			if( m.enemyHp() < 0 ) {
				_action = 0;
				_live = false;
			}
		}
	}
	

	/*
	 * 追加 
	 */
	private void append( int type ){
		// _alpha is not reset, so a respawn during a fade-out fades in from the current value.
		_live = true;
		_append = true;
		_timer = 0;
		_shake = 0;
		_id = type;
		_action = 0;

		_chara.visible( false );
		_shadow.visible( false );
	}
	

	/*
	 * 逃げる 
	 */
	private void escape(){
		// Only clears _live; visual then fades the enemy out.
		_live = false;
	}
	

	private E2dCharcter _chara = null;
	private E2dCharcter _shadow = null;
	private SignNumber _num = null;
	private long _num_val = 0;
	private float _num_x = 0, _num_y = 0;
	private float _num_scale = 0;
	private int _x = 0, _y = 0;
	private int _tx = 0, _ty = 0;
	private int _anim = 0;
	private long _timer = 0;
	private boolean _append = false;
	private boolean _live = false;
	private int _id = 0;
	/**
	 * 0 idle, 1 eating, 2 after eating; times measured from _actionTimer.
	 */
	private int _action = 0;
	private long _actionTimer = 0;
	private int _shake = 0;
	private float _alpha = 0;
}
