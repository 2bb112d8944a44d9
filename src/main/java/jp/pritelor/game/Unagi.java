/*
 * Moves one character inside a rectangle given by its owner each frame. _live holds its state: 0
 * inactive, 1 appended, 2 wandering, 3 drifting downward, 5 flung and fading. escape and
 * chkMoveRange switch state 2 to 3. In state 3, crossing the bottom or sides leads to state 5,
 * which fades over 1000 ms back to 0. The _z/_vz pair adds a hop drawn on top of y.
 */
package jp.pritelor.game;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.BaseActivityParam;
import lib.system.entry.Util;

/*
 *******************************************************************************
 * うなぎ
*******************************************************************************
*/
public class Unagi extends Util{
	
	
	/*
	 * コンストラクタ
	 */
	public Unagi( RenderHelper screen ) {
		_live = 0;
		
		_chara = new E2dCharcter( screen, false );
		_chara.path( "" ).center( true );
	}
	

	/*
	 * 追加 
	 */
	public void append( int x, int y ) {
		_live = 1;

		_timer = 0;
		_animOffset = (int)( Math.random() * 1000.0 );

		_sx = x;
		_sy = y;

		_chara.visible( false );

	}
	

	/*
	 * 破棄 
	 */
	@Override
	public void destroy() {
		remove( _chara );

	}
	

	/*
	 * 生きているかどうか
	 */
	public int live() {
		return _live;
	}
	

	/*
	 * 更新 
	 */
	public void update( long time, int scroll, int x, int y, int w, int h, boolean mainstage ) {
		float d = 60 / (float)(BaseActivityParam.instance().fps());
		int alpha = 255;
		// Depth is taken from _y before this frame's movement.
		int zorder = (9000 - (int)(_y));

		if( 0 != _live ) {
			if( 1 == _live ) {
				// The first update after append places it at the start point and hops it upward
				// with vz -17. Its target lies within ±100 px.
				_live = 2;
				_x = _sx;
				_y = _sy;
				_z = 0;
				_vz = -17;

				_tx = (int)(_x + ((Math.random()*200.0)-100.0));
				_ty = (int)(_y + ((Math.random()*200.0)-100.0));

				_timer = time;
			}
			if( 2 == _live ) {
				

				{
					// Setting _timer up to 1000 ms into the future spreads retargets over 2000 to
					// 3000 ms. Each new target lies within ±75 px.
					if( 2000 < (time - _timer) ) {
						_timer = time + (long)( Math.random() * 1000.0 );

						_tx = _x + (int)(10*((Math.random()*15.0)-7.5));
						_ty = _y + (int)(10*((Math.random()*15.0)-7.5));

						if( mainstage ){
							// On the main stage, targets above y 230 are pushed out of x 200..440:
							// 300 becomes 200 and 400 becomes 440.
							if( _ty < -150+(50+330) ){
								if( 320 < _tx && _tx < 440 ) _tx = 440;
								if( 200 < _tx && _tx < 320 ) _tx = 200;
							}
						}
					}




					move( d, x, y, w, h );
				}

				_anim++;
				
			}
			if( 3 == _live ) {
				

				{
					if( 2000 < (time - _timer) ) {
						_timer = time + (long)( Math.random() * 1000.0 );

						_tx = _x + (int)(10*((Math.random()*15.0)-7.5));
						// The downward bias puts the new target 7.5 to 82.5 px below.
						_ty = _y + (int)(10*((Math.random()*15.0)/2.0)+7.5);
						
					}
					
					move( d, x, y, w, h );

					if(
						h - 10 < _y ||
						_x < x ||
						w < _x
					) {
						_live = 5;
						_deathTimer = time;
						// _tx and _ty become a per-frame velocity: horizontal -7.5..7.5, vertical
						// starting at 0 and growing by 1 each frame.
						_tx = (int)((Math.random()*15.0)-7.5);
						_ty = 0.0f;
					}
				}


				_anim++;
				
			}
			if( 5 == _live ) {
				_x += _tx;
				_y += _ty;
				_ty += 1;

				// Alpha falls from 255 to 0 over 1000 ms, reaching 127 at 500 ms; the character
				// goes inactive once it reaches 0.
				float s = 1.0f - (time - _deathTimer)/1000.0f;
				alpha = (int)( 255 * s );


				if( alpha <= 0 ) _live = 0;
				zorder = 8000;
			}

			// The random offset staggers characters. The vertical scale cycles from 1.0 to 1.18
			// every 10 frames, and the image flips every 50 frames.
			int anim = _anim + _animOffset;
			float s = (((anim%10)/10.0f)*0.2f)+1.0f;
			_chara.scaley( s );

			int no = (anim/( 10 * 5 )) % 2 + 1;
			_chara.path( (1==no) ? "move1.png" : "move2.png" );

			int xx = (int)(_x);
			int yy = (int)(_y + _z + scroll );
			_chara.x( xx ).y( yy ).zorder( zorder ).visible( true ).center( true );

			_chara.alpha(alpha);
 		}
	}
	

	/**
	 * Negative z is up, and gravity adds 1 to vz until z comes back to 0. The position eases 10%
	 * toward the target, scaled by d, and is clamped to the rectangle.
	 */
	private void move( float d, int x, int y, int w, int h) {
		_vz += 1;
		_z += _vz;
		if( 0 < _z ) {
			_z = 0;
			_vz = 0;
		}

		float xx = (_tx - _x) * 0.1f;
		float yy = (_ty - _y) * 0.1f;

		_x += (xx * d);
		_y += (yy * d);

		_vz += 1;
		_z += _vz;
		if( 0 < _z ) {
			_z = 0;
			_vz = 0;
		}

		if( _x < x ) _x = x;
		if( _y < y ) _y = y;
		if( w < _x ) _x = w;
		if( h < _y ) _y = h;
	}
	

	public void escape() {
		if( 2 == _live ) {
			_live = 3;
		}		
	}
	
	
	/**
	 * Switches a wandering character to state 3 once it goes below h - 10.
	 */
	public void chkMoveRange( int w, int h ) {
		if( 2 == _live &&
		h - 10 < _y ) {
			_live = 3;
		}
	}
	

	private E2dCharcter _chara = null;
	private float _x = 0, _y = 0;
	private float _z = 0;
	private float _tx = 0, _ty = 0;
	private float _sx = 0, _sy = 0;
	private float _vz = 0;
	private int _anim = 0;
	private int _animOffset = 0;
	private long _timer = 0;
	private int _live = 0;
	private long _deathTimer = 0;
}
