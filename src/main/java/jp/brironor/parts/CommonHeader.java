/*
 * Header bar drawn on its own RenderHelper child layer: a background plus two centred text lines
 * for the current count and the gain per second. update refreshes both from UnagiCountManager with
 * thousands separators every frame. While boost is on, the gain text is redrawn each frame at a
 * random offset around its base position.
 */
package jp.brironor.parts;

import android.graphics.Paint;

import jp.brironor.global.GameUtil;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.entry.Util;

/**
 * common header
 *
 */
public class CommonHeader extends Util{
	
	private RenderHelper		_screen 		= null;		//表示情報
	
	private E2dCharcter		_header			= null;		//背景
	private Mes				_total			= null;		//獲得量
	private Mes				_add			= null;		//増加量
	

	public CommonHeader(RenderHelper disp){

		
		//表示情報作成
		_screen = new RenderHelper();
		disp.addChild(_screen);
		
		//背景の画像
		_header = new E2dCharcter( _screen, true );
		_header.path("header.png").x(0).y(-1).zorder(1001);
		
		_total	= new Mes(_screen, 1000, -1, 37, Paint.Align.CENTER, 999, 9999, 0);
		_total.setPos(320,24);
		// Placeholder text, replaced on the first update.
		_total.setMes("0123456789");
		
		_add	= new Mes(_screen, 1000, -1, 28, Paint.Align.CENTER, 999, 9999, 0);
		_add.setPos(320,61);
		_add.setMes("0123456789");
		
	    
	}
	
	@Override
	public void destroy(){
		Util.remove(_screen);
		Util.remove(_header);
		Util.remove(_total);
		Util.remove(_add);
		
	}
	
	public void update(long ms ){
		
		final UnagiCountManager unagi = SAVEDATA.instance()._unagi;

		//総数を表記
		String now = GameUtil.createValMes(unagi.now());
		_total.setMes(now+"匹");
		_total.update(ms);
		
		//１秒で増えるＭＡＸ数
		String add = GameUtil.createValMes(unagi.add());
		_add.setMes(add+"匹/秒");
		_add.update(ms);
		
		int y = 61 ;
		int x = 320 ;
		if(unagi.boostFlg()==true){
			// Math.random gives [0,1), so each axis moves within [-10,10); the compound assignment
			// truncates to int, so a random value of 0.83 gives a +6 px shift.
			x += (Math.random()*20.0 - 10.0);
			y += (Math.random()*20.0 - 10.0);
		}
		_add.setPos(x,y);
		
		
	}
	
	
}
