/*
 * Footer with four tab buttons in a row. Button i+1 shows its "on" image when it matches the
 * current stage and "off" otherwise. update forwards touch to each button and returns the number
 * of the tapped tab, or 0. It also switches the first tab to a red image while an enemy exists and
 * back when it leaves.
 */
package jp.brironor.parts;

import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

/**
 * コモン画面
 * ここにタブを設置
 */
public class CommonTab extends Util{
	
	private RenderHelper		_screen 		= null;		//表示情報
	
	//フッター
	private E2dCharcter		_back			= null;		//背景
	private E2dButton			_tab[]			= null;
	
	//パネル
	private int _stage = 0;

	
	public CommonTab(RenderHelper disp, int stage){
		
		_stage = stage;
		//表示情報作成
		_screen = new RenderHelper();
		disp.addChild(_screen);
		
		//タブ
		int y = UtilPos.gameScreenH()-90;
		//背景の画像
		_back = new E2dCharcter( _screen, true );
		_back.path("footer.png").x(0).y(y).zorder(1001);
		y+=45;
		
		//ボタンの配置
		int x = 80;
		_tab = new E2dButton[4];
		for(int i=0;i<_tab.length;i++){
			_tab[i]		= createButton( i+1, stage, x , y);
			x+=160;
		}
		
	    
	}
	
	@Override
	public void destroy(){
		Util.remove(_screen);
		Util.remove(_tab);
		Util.remove(_back);
		
	}
	
	private E2dButton createButton(int index,int stage, int x, int y){
		
		String path = "";
		
		String onPath  = "btn_footer"+index+"_on.png";
		String offPath  = "btn_footer"+index+"_off.png";
		
		if(index==stage){
			path=onPath;
		}else{
			path = offPath;
		}
		
		E2dButton b	= new E2dButton(_screen, path, true, x, y, 1000, 0.9f);
	
		return b;

	}	
	
	//0...タッチなし
	//1~...タップされたタブ
	private boolean _lastEnemyLive = false;
	public int update(long ms, int touch, int tx, int ty){
		
		final UnagiCountManager unagi = SAVEDATA.instance()._unagi;

		//敵の出現状態
		boolean enemyLive = true;
		if(unagi.enemyType()==0){
			enemyLive = false;
		}
		
		// The image is swapped only when the state changes, not every frame; leaving the red state
		// restores the stage-dependent image.
		if(_lastEnemyLive!=enemyLive){
			_lastEnemyLive = enemyLive;
			
			if(enemyLive){
				_tab[0].path("btn_footer1_red.png");
			}else{
				_tab[0].path((1==_stage?"btn_footer1_on.png":"btn_footer1_off.png"));
			}
		}
		
		
		//各ボタンの更新
		int res = 0;
		for(int i=0,n=_tab.length;i<n;i++){
			E2dButton tab = _tab[i];
			tab.update(ms, touch, tx, ty);
			if(tab.chkTap()){
				tab.resetTap(1);
				// When several tabs report a tap in one frame, the highest number is returned.
				res = (i+1);
			}
		}
		
		
		return res;
		
	}
	


	
}
