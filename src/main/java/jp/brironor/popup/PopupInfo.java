/*
 * Shows a modal detail popup for one item, with a buy button and a close button, and fades it in
 * and out. open() looks the item up in the table chosen by its script value (0, 1 or 2). It fills
 * in the name, price, description and unlock hint, and decides whether buying is allowed. update()
 * must run every frame: it eases the alpha, enables the buttons, shakes the price line after a
 * failed purchase and handles taps. It returns the item only on the frame a purchase succeeds, and
 * null otherwise.
 */
package jp.brironor.popup;

import android.graphics.Color;
import android.graphics.Paint;

import com.script.ScriptDataitem_gekitai;
import com.script.ScriptDataitem_hole;
import com.script.ScriptDataitem_stage;
import com.script.ScriptDataitemlist;
import com.script.ScriptDatastage;
import com.script.ScriptManager;

import jp.lanlelin.hiyoko.R;
import jp.brironor.global.GameUtil;
import jp.brironor.global.Sound;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.core.MyLogWriter;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

public class PopupInfo extends Util
{
	private E2dCharcter _black=null;
	private E2dCharcter _back=null;
	private E2dCharcter _image=null;
	private E2dButton _buy=null;
	private E2dButton _end=null;

	private Mes _title=null;
	private Mes _state1=null;
	private Mes _state2=null;
	private Mes _state3=null;

	private boolean _open=false;
	private boolean _buyFlg=false;
	/**
	 * Item on display; its script and itemid also index SAVEDATA._itemHaveFlg.
	 */
	private ScriptDataitemlist.DATA _item=null;
	private long   _price=0;
	/**
	 * Visibility factor between 0 and 1, eased toward 1 or 0 by update.
	 */
	private float  _alpha=0f;

	/**
	 * Value of update's now when a purchase last failed; 0 means no shake is running.
	 */
	private long   _canNotBuy=0;

	public PopupInfo(RenderHelper r )
	{

		_black = new E2dCharcter(r,false);
		_back = new E2dCharcter(r,false);
		_image = new E2dCharcter(r,false);
		_buy = new E2dButton( r, "btn_get.png", true, 0, 0, 1000, 1f );
		// Both buttons start disabled so they cannot be tapped before the first update.
		_buy.enable(false);
		_end = new E2dButton( r, "btn_close.png", true, 0, 0, 1000, 1f );
		_end.enable(false);

		_title = new Mes( r, 1500, Color.BLACK, 40, Paint.Align.CENTER, 999 ,999 ,0f );
		_state1 = new Mes( r, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999 ,999 ,0f );
		_state2 = new Mes( r, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999 ,999 ,0f );
		_state3 = new Mes( r, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999 ,450 ,0f );

	}

	@Override
	public void destroy() {
		Util.remove(_black);
		Util.remove(_back);
		Util.remove(_image);
		Util.remove(_buy);
		Util.remove(_end);
		Util.remove(_title);
		Util.remove(_state1);
		Util.remove(_state2);
		Util.remove(_state3);
	}

	public void open( ScriptDataitemlist.DATA item , final boolean buyFlg )
	{

		_item = item;
		_buyFlg = buyFlg;

		String name = "";
		String price = "";
		String info = "";

		String img = "";
		String unlock = "";
		float s = 1f;

		// If a lookup or price parse throws, the exception is logged and the popup still opens
		// with whatever strings were set by then.
		try{
			img = _item.path;
			s = 0.5f;

			// An owned item can still be viewed but never bought again.
			boolean chk = SAVEDATA.instance()._itemHaveFlg[_item.script][_item.itemid];
			if ( chk )
				_buyFlg = false;	// 購入済み

			if( 0 == _item.script ){
				ScriptDataitem_gekitai.DATA data = ScriptManager._item_gekitai.search( _item.itemid );
				_price = Long.parseLong( data.price );
				price = GameUtil.createValMes( _price );
				name = data.name;
				info = data.info;
				unlock = "";
			}
			if( 1 == _item.script ){
				ScriptDataitem_hole.DATA data = ScriptManager._item_hole.search( _item.itemid );
				_price = Long.parseLong( data.price );
				price = GameUtil.createValMes( _price );

				// Hole items unlock by total taps: with _tapcnt 30 and upcnt 50, n is -20, so the
				// details stay hidden, the hint shows 20 more taps and buying is off.
				int n = SAVEDATA.instance()._tapcnt - data.upcnt;

				if( 0 <= n ){
					name = data.name;
					info = data.info;
					unlock = "";
				}else{
					name = "？？？";
					info = "????";
					unlock = "あと、" + (-n) + "タップで解放";
					_buyFlg = false;
				}
			}
			if( 2 == _item.script )
			{
				ScriptDataitem_stage.DATA data = ScriptManager._item_stage.search( _item.itemid );
				_price = Long.parseLong( data.price );
				price = GameUtil.createValMes( _price );

				int needcnt = data.cnt;
				int havecnt = SAVEDATA.instance()._unagi.getRoomMachineCnt( data.stage );
				// Stage items unlock by how many are placed in the item's stage: needing 5 with 3
				// placed gives n = -2 and a hint of 2 more.
				int n = havecnt - needcnt;
				if( 0 <= n ){
					name = data.name;
					info = data.info;
					unlock = "";
				}else{
					name = "？？？";
					info = "????";
					ScriptDatastage.DATA stageData = ScriptManager._stage.search( data.stage );
					unlock = "＜" + stageData.name + "＞" + "あと、" + (-n) + "個設置で解放";
					_buyFlg = false;
				}
			}
		}catch( Exception e ){MyLogWriter.expLog(e);}

		_black.path("black.png");
		_black.x(0).y(0).w(UtilPos.gameScreenW()).h(UtilPos.gameScreenH());
		_black.zorder(2100);

		_back.path("popup.png");
		_back.x(320).y(500);
		_back.zorder(2000);
		_back.center(true);

		_image.path(img);
		_image.center(true);
		_image.x(136).y(363);
		_image.zorder(1999);
		_image.scalex(s).scaley(s);

		_buy.baseX(320);
		_buy.baseY(640);
		_end.baseX(550);
		_end.baseY(320);

		_title.setPos(320, 355);
		_title.setMes(name);
		_state1.setPos(100, 425);
		_state1.setMes("必要な数：" + price + "匹");
		_state2.setPos(100, 465);
		_state2.setMes(unlock);
		// A '$' in the description marks a line break; it is escaped because replaceAll takes a
		// regex.
		info = info.replaceAll( "\\$" , "\n" );
		_state3.setPos(100, 495);
		_state3.setMes("説明：" + "\n" + info);

		_open = true;

	}

	public boolean isOpen()
	{
		return _open;
	}

	private void close()
	{
		_open = false;
	}

	public ScriptDataitemlist.DATA update(final long now , final int touch , final int tx ,final int ty )
	{
		ScriptDataitemlist.DATA res = null;
		if( _open )
			_alpha += (1f-_alpha)*0.3f;
		else
			_alpha += (0f-_alpha)*0.3f;
		int alpha = (int)(_alpha * 255f);
		// The dimming overlay tops out at 150 of 255, so the scene behind stays partly visible.
		int alpha2 = (int)(_alpha * 150f);

		_black.visible(true);
		_back.visible(true);
		_image.visible(true);
		_black.alpha(alpha2);
		_back.alpha(alpha);
		_image.alpha(alpha);
		_title.setAlpha(alpha);
		_state1.setAlpha(alpha);
		_state2.setAlpha(alpha);
		_state3.setAlpha(alpha);
		// Buy is enabled only while open and only for an item that is unowned and unlocked.
		_buy.enable( _open&&_buyFlg );
		_end.enable( _open );

		// 購入できなかった時は必要な数の表示を1秒間揺らす
		if( 0 != _canNotBuy )
		{
			long time = now-_canNotBuy;
			// The shake lasts 1000 ms of now time, then the line snaps back to its base position
			// of 100,425.
			if( 1000 < time )
			{
				_canNotBuy = 0;
				_state1.setPos(100, 425);
			}else{
				// After truncation toward zero, the offset is at most 9 pixels either way.
				int x = (int)(  Math.random()*20.0 - 10.0 ) + 100;
				int y = (int)(  Math.random()*20.0 - 10.0 ) + 425;
				_state1.setPos( x,y);
			}
		}

		// 購入ボタン
		_buy.update(now, touch, tx, ty);
		if( _buy.chkTap() )
		{
			_buy.resetTap(2);
			UnagiCountManager  o = SAVEDATA.instance()._unagi;
			// buy(_price) reports whether the purchase succeeded. On success the item is returned
			// so the caller can act on it. On failure the error sound plays and the shake timer
			// starts.
			if( o.buy(_price) ){
				Sound.instance().play(R.raw.buy, false);
				res = _item;
				close();
			}else{
				Sound.instance().play(R.raw.buy_error, false);
				_canNotBuy = now;
			}
		}
		_end.update(now, touch, tx, ty);
		if( _end.chkTap() )
		{
			_end.resetTap(1);
			// A close tap in the same frame also clears any purchase result set above.
			res = null;
			close();
		}
		_title.update(now);
		_state1.update(now);
		_state2.update(now);
		_state3.update(now);

		return res;
	}

}
