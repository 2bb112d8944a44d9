/*
 * Shows a bobbing tutorial arrow. While total() is below 15, one arrow sits at x 320, and after
 * that a second arrow sits near the bottom right while add() is below 1. Otherwise the arrow is
 * hidden. It uses its own child screen.
 */
package jp.pritelor.game;

import jp.brironor.savedata.SAVEDATA;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

/*
 *******************************************************************************
 * チュートリアル用矢印
*******************************************************************************
*/
public class TutorialArrow extends Util{
	
	
	/*
	 * コンストラクタ
	 */
	public TutorialArrow( RenderHelper screen ) {
		screen.addChild( _screen );

		_arrow = new E2dCharcter( _screen, false );
		_arrow.center(true);
		
	}
	

	/*
	 * 破棄
	 */
	@Override
	public void destroy() {
		remove( _arrow );
		remove( _screen );
	}


	/*
	 * 更新
	 */
	public void update( long time, int scroll ) {
		if( SAVEDATA.instance()._unagi.total() < 15 ) {
			_arrow.visible( true ).path( "help_yajirushi_r.png" );
			// The sine of time/200 moves the arrow ±20 px, with a period of about 1257 ms.
			_arrow.x(320).y( 250 + scroll+(int)( Math.sin(time/(double)(200))*20.0) );
			
		} else {
			if( SAVEDATA.instance()._unagi.add() < 1) {
				_arrow.visible( true ).path( "help_yajirushi.png" );
				_arrow.x(640 - 50 - 40).y( 470 + scroll+(int)( Math.sin(time/(double)(200))*20.0) );
				
			} else {
				_arrow.visible( false );
				
			}
			
		}

	}
	

	private final RenderHelper _screen = new RenderHelper();
	public E2dCharcter _arrow = null;
}
