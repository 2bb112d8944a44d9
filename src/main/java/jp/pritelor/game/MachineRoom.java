/*
 * Draws one scrolling row for a stage: background, header, bar, plus button, a Machine, two text
 * labels and an UnagiManager. All of these sit on a child screen attached to the parent. The row's
 * base y is fixed by the stage index. update moves the pieces only when the scrolled position
 * changes, and animates them only while the row is near the visible area. input reports taps on
 * the plus button to the caller. updateMachineCnt reloads the machine count from the save data and
 * switches the row between its filled look and its placeholder look.
 */
package jp.pritelor.game;

import android.graphics.Color;
import android.graphics.Paint;

import com.script.ScriptDatastage;
import com.script.ScriptManager;

import jp.brironor.global.GameUtil;
import jp.brironor.savedata.SAVEDATA;
import jp.pritelor.texture.Machine;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

/*
 *******************************************************************************
 * MachineRoom
*******************************************************************************
*/
public class MachineRoom extends Util{
	
	
	/*
	 * コンストラクタ
	 */
	public MachineRoom( RenderHelper parent, int stage ) {
		// Every piece goes on this child screen, so removing it in destroy takes down the whole
		// row.
		_screen = new RenderHelper();
		parent.addChild( _screen );
		_stage = stage;


		_stageBack = new E2dCharcter( _screen, true );
		_stageBack.path( "stage_bg_hatena.png" ).zorder( 9999 );
		_bar = new E2dCharcter( _screen, true );
		_bar.path( "bar.png" ).zorder( 9998 );
		_header = new E2dCharcter( _screen, true );
		_header.path( "stage_header.png" ).x( 0 ).y( 0 ).zorder( 7002 );
		_plus = new E2dButton( _screen, "stage_plus.png", true, 550,50, 7003,1.0f );

		_machine = new Machine( _screen, stage );

		_have = new Mes( _screen, 7001, Color.WHITE, 26, Paint.Align.LEFT, 999, 999, 0.0f );
		_have.setMes( "" );
		_add = new Mes( _screen, 7001, Color.WHITE, 26, Paint.Align.RIGHT, 999, 999, 0.0f );
		_add.setMes( "" );

		int cnt = SAVEDATA.instance()._unagi.getRoomMachineCnt( _stage );
		_unagi = new UnagiManager( _screen, 20, "stage"+stage, cnt );

		// Rows are 215 px apart, so stage 0 sits at 260 and stage 2 at 690.
		_y = 75 + 185 + 215*stage;
	}
	

	/*
	 * 破棄 
	 */
	@Override
	public void destroy() {
		remove( _machine );
		remove( _unagi );
		remove( _plus );
		remove( _stageBack );
		remove( _have );
		remove( _header );
		remove( _bar );
		remove( _add );
		remove( _screen );
	}
	

	/*
	 * 入力 
	 */
	public boolean input( long time, int touch, int x, int y ) {
		// resetTap clears the tap once it is read, so this returns true once per tap.
		boolean add = false;

		_plus.update( time, touch, x, y );
		if( _plus.chkTap() ){
			_plus.resetTap(1);
			add = true;
		}

		return add;
	}
	

	/*
	 * 更新
	 */
	public void update( long time, int scroll ) {
		int a = scroll + _y;
		// _last_y starts at -1, so the first update always positions every piece.
		if( _last_y != a ) {
			_last_y = a;

			_stageBack.y( a );
			_plus.baseY( a+100 );
			_have.setPos( 15, a+18 );
			_add.setPos( 630, a+18 );
			_header.y( a );
			_bar.y( a+160 );
		}

		// The row is updated while its top lies between -300 and the screen height; at a = -250 it
		// is still animated.
		if( 0 <= (a+300) && UtilPos.gameScreenH() >= a ) {
			_machine.update( time, a );

			// The count is passed to the row's UnagiManager in fives, rounded up: 7 machines give
			// 2.
			int v = (int)( Math.ceil(_lastCnt/5.0) );
			_unagi.update( time, a, 0+00,100, 640,150, v, false );
			_have.update( time );
			_add.update( time );
		}
	}
	

	/*
	 * マシン数更新
	 */
	public void updateMachineCnt( boolean animation ) {
		int cnt = SAVEDATA.instance()._unagi.getRoomMachineCnt( _stage );
		// add is called once per change of count, however large the change: going from 3 to 5 adds
		// once.
		if( _lastCnt != cnt ) {
			_lastCnt = cnt;

			_unagi.add();
		}

		long one = GameUtil.stageOneSec( _stage );
		String stradd = GameUtil.createValMes( one );
		_machine.updateMachineCnt( animation, cnt );

		ScriptDatastage.DATA d = ScriptManager._stage.search(_stage);
		// The filled look needs a nonzero count and stage data; otherwise the labels and header
		// are cleared and the placeholder background is shown.
		if( 0 != cnt && null != d ) {
	 		_have.setMes( d.name + " (" + cnt + "個)" );
	 		_header.path( "stage_header.png" );
	 		_add.setMes( stradd + "匹/秒" );
	 		_stageBack.path( "stage"+d.id+"_bg.png" );

		} else {
	 		_have.setMes( "" );
	 		_header.path( "" );
	 		_add.setMes( "" );
	 		_stageBack.path( "stage_bg_hatena.png" );
		}
	}
	

	private RenderHelper _screen = null;
	private E2dCharcter _stageBack = null;
	private E2dButton _plus = null;
	private Machine _machine = null;
	private UnagiManager _unagi = null;
	private E2dCharcter _header = null;
	private Mes _have = null;
	private Mes _add = null;
	private E2dCharcter _bar = null;


	private int _stage = 0;
	private int _y = 0;
	/**
	 * -1 forces the first reposition, because no real position matches it.
	 */
	private int _last_y = -1;
	private int _lastCnt = 0;
}
