/*
 * Runs the main screen: background, hole, bar, a pool of floating number popups, an Enemy and an
 * UnagiManager, all on a child screen. Each frame, update creates the UnagiManager on first use,
 * ages the popups, and moves the static images when the scroll changes. While the screen is in
 * view, it passes touches to the enemy and tests presses on the hole. It then steps the hole
 * animation, whose 11th frame adds a character, records a tap value and spawns a popup. The popups
 * use 50 reusable slots: addMes claims the first free one, and updateMes fades it over 3000 ms and
 * frees it.
 */
package jp.pritelor.game;

import android.graphics.Point;

import com.script.ScriptDataitem_hole;
import com.script.ScriptManager;

import jp.lanlelin.hiyoko.R;
import jp.brironor.global.Sound;
import jp.brironor.parts.SignNumber;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

/*
 *******************************************************************************
 * メインステージ
*******************************************************************************
*/
public class MainStage extends Util {
	
	
	/*
	 * コンストラクタ
	 */
	public MainStage( RenderHelper screen ) {
		_screen = new RenderHelper();
		screen.addChild( _screen );

		_back = new E2dCharcter( _screen, true );
		_back.path( "bg.png" ).x( 0 ).y( 0 ).zorder( 9999 );
		_bar = new E2dCharcter( _screen, true );
		_bar.path( "bar.png" ).zorder( 9998 );

		_data = new DAT[MAX];
		for( int i = 0; i < MAX; i++ ) {
			DAT d = new DAT();
			d._numbers = new SignNumber( _screen );
			d._point = new Point();
			d._values = 0;
			d._timer = 0;

			_data[i] = d;
		}

		// Hole ids 1..size are checked in order, so the last owned one wins; with none owned,
		// _hole_id stays 1.
		ScriptDataitem_hole s = ScriptManager._item_hole;
		for( int i = 0; i < s.size(); i++ ) {
			ScriptDataitem_hole.DATA d = s.search(i+1);
			if( null == d ) continue;

			if( SAVEDATA.instance()._itemHaveFlg[1][d.id] ) {
				_hole_id = d.id;
			}
		}

		_hole = new E2dCharcter( _screen, true );
		_hole.x( 320 ).y( 0 ).center(true).zorder( 9900 );

		_enemy = new Enemy( _screen );

	}


	/*
	 * 数値用データ
	 */
	class DAT extends Util {
		private SignNumber _numbers = null;
		private Point _point = null;
		/**
		 * A _timer of 0 marks the slot free; addMes sets it to the start time.
		 */
		private long _timer = 0;
		private long _values = 0;

		/*
		 * 破棄 
		 */
		@Override
		public void destroy() {
			remove( _numbers );
		}
	};
	


	/*
	 * 破棄
	 */
	@Override
	public void destroy() {
		remove( _screen );

		remove( _back );
		remove( _hole );

		remove( _bar );
		remove( _unagi );
		remove( _enemy );
		remove( _data );
	}


	/*
	 * 更新
	 */
	public void update( long real_time, long time, int scroll, int touch, int x, int y) {
		// Built on the first update. Its count is 1.5 times the fourth root of add(): 10000 gives
		// 15.
		if( null == _unagi ) {
			long all = SAVEDATA.instance()._unagi.add();
			int cnt = (int)( Math.sqrt( Math.sqrt(all) ) * 1.5 );
			_unagi = new UnagiManager( _screen, 200, "main_stage", cnt );
		}


		updateMes( time );

		if( _last_scroll != scroll ) {
			_last_scroll = scroll;

			_back.y( scroll );
			_hole.y( scroll + 100 );
			_bar.y( scroll + 420 );
		}

		// Skipped once the screen has scrolled more than 600 px up.
		if( 0 <= (scroll+600) ) {
			// The enemy is drawn at its y plus the scroll, so the touch is taken back by it.
			_enemy.attack( touch, x, y - scroll );
			// The enemy wanders within x 150..490 and y 100..280.
			_enemy.update( time, scroll,   0+150,0+100, 640-150,480-200 );

			boolean input = (1 == touch) ? true : false;
			// Touch code 1 and the even codes 10 to 40 count as presses, but only code 1
			// increments the tap count. The hit box is 200×200 around the hole.
			if( (10<=touch) && (touch<=40) && (touch%2)==0 ) input = true;

			if( input ) {
				int xx = _hole.x(), yy = _hole.y();	
				boolean a = (xx-100 < x);
				boolean b = (yy-100 < y);
				boolean c = (x < xx+100);
				boolean d = (y < yy+100);

				if( a&&b&&c&&d ) {
					if( 1 == touch ) {
						SAVEDATA save = SAVEDATA.instance();
						save._tapcnt++;
					}
					_hole_anim = 10;
				}
			}


			boolean add = false;
			// A press sets the counter to 10 and this step makes it 11, so the add fires in the
			// same frame. Otherwise the cycle runs by itself while add() returns at least 1:
			// frames 1 to 10 show _2, frame 11 adds, 12 to 20 shake _3, 21 to 30 show _1, and 31
			// resets to 0.
			if( 1 <= _hole_anim || 1 <= SAVEDATA.instance()._unagi.add() ) {
				_hole_anim++;
			}

			int anim = _hole_anim;
			String name = "hole" + _hole_id;
			if( anim <= 10 ) {	
				_hole.path( name + "_2.png" );	
				_hole.x( 320 );	

			} else if( 11 == anim ) {
				add = true;
				_hole.path( name + "_3.png" );	
				_hole.x( 320 );	

			} else if( anim <= 20 ) {
				_hole.path( name + "_3.png" );	
				_hole.x( 320 + (int)((Math.random()*10.0)-5.0) );

			} else if( anim <= 30 ) {
				_hole.path( name + "_1.png" );	
				_hole.x( 320 );	
						
			} else {	
				_hole_anim = 0;
			}

			if( add ) {
				_unagi.add();

				// The popup lands within ±200 px horizontally and 0 to 200 px below the hole.
				int xx = (int)( _hole.x() + Math.random() * 200.0 * 2 - 200 );
				int yy = (int)( _hole.y() + Math.random() * 200.0 );

				UnagiCountManager m = SAVEDATA.instance()._unagi;
				long value = m.addTap(_hole_id);

				addMes( time, xx, yy, value );

				_tap_timer = time;
				Sound.instance().play( R.raw.hole, false );
			}


			long all = SAVEDATA.instance()._unagi.add();
			// Here 20 is added to the same fourth-root count: 10000 gives 35.
			int cnt = (int)( 20 + (Math.sqrt( Math.sqrt(all) ) * 1.5) );

			_unagi.update( time, scroll, 0+0,0+150, 640,480-50, cnt, true );


			// A pulse after each add: the scale goes from 1.2 down toward 1.0 over 400 ms, and at
			// 200 ms it is 1.1.
			long s = (time - _tap_timer);
			if( s < 400 ){
				float d = 1.0f - (s / 400.0f);
				float scale = 1.0f + (d * 0.2f);
				_hole.scalex(scale).scaley(scale);
			}

			
		}
	}
	

	/*
	 * 表示
	 */
	private void updateMes( long time ){
		// Every slot is drawn each frame. Free slots are drawn at alpha 0; busy slots rise 1 px
		// per frame and fade linearly, reaching half alpha at 1500 ms.
		for( int i = 0; i < MAX; i++ ) {
			DAT d = _data[i];
			SignNumber num = d._numbers;
			if( null == num ) continue;
			Point p = d._point;
			if( null == p ) continue;
		
			float alpha = 0.0f;
			
			long timer = d._timer;
			if( 0 != timer ) {
				long timer2 = (time - timer);
				if( timer2 < 3000 ) {
					alpha =	1.0f - (timer2 / (float)(3000));
					p.y-=1;

				} else {
					d._timer = 0;
					alpha = 0.0f;
				}
			}
			
			num.update( d._values, p.x, p.y, alpha );
		}
	}
	

	/*
	 * 数字追加
	 */
	private void addMes( long time, int x, int y, long val ){
		// If all 50 slots are busy, the new popup is dropped.
		for( int i = 0; i < MAX; i++ ) {
			DAT d = _data[i];
			SignNumber num = d._numbers;
			if( null == num ) continue;
			Point p = d._point;
			if( null == p ) continue;
			
			long timer = d._timer;
			if( 0 != timer ) continue;

			p.x = x;
			p.y = y;
			d._values = val;
			d._timer = time;

			break;
		}
	}
	

	private final int MAX = 50;
	private DAT[] _data = null;
	private RenderHelper _screen = null;
	private Enemy _enemy = null;
	private E2dCharcter _back = null;
	private E2dCharcter _hole = null;
	private UnagiManager _unagi = null;
	private E2dCharcter _bar = null;

	private int _hole_id = 1;
	private long _tap_timer = 0;
	private int _hole_anim = 0;
	private int _last_scroll = -1;
}
