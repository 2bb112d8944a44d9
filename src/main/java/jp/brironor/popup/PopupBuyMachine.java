/*
 * Shows a purchase card for one stage's machine and lets the player buy it. open stores the stage
 * and calls refresh, which reads the stage record and the owned count to build the price, image
 * and texts. update runs every frame: it fades the card, shakes the price line after a refused
 * purchase, and reports a purchase or a close. Every element sits on a private RenderHelper added
 * as a child of the given screen, and destroy removes that layer after its elements.
 */
package jp.brironor.popup;

import android.graphics.Color;
import android.graphics.Paint;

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
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

public class PopupBuyMachine extends Util {

	private RenderHelper _screen = null;
	
	private E2dCharcter _black = null;
	private E2dCharcter _back = null;
	private E2dCharcter _machine = null;

	private E2dButton _buy = null;
	private E2dButton _end = null;
	private Mes _title = null;
	private Mes _sub = null;
	private Mes _state1 = null;
	private Mes _state2 = null;
	private Mes _state3 = null;
	private Mes _state4 = null;
	
	private boolean _open = false;
	
	private int _stage = 0;
	private float _alpha = 0;

	/**
	 * Price of the next purchase, set by refresh and passed to U.buy in update.
	 */
	private long _price = 0;
	
	/**
	 * Time of the last refused purchase, or 0 when no shake is running.
	 */
	private long _canNotBuy = 0;
	
	public PopupBuyMachine(final RenderHelper screen) {
		
		_screen = new RenderHelper();
		
		screen.addChild(_screen);
		
		_black = new E2dCharcter(_screen, false);
		
		_back = new E2dCharcter(_screen, false);

		_machine = new E2dCharcter(_screen, false);

		_buy = new E2dButton(_screen, "btn_get.png", true, 0, 0, 1000, 1);
		_buy.enable(false);
		
		_end = new E2dButton(_screen, "btn_close.png", true, 0, 0, 1000, 1);
		_end.enable(false);

		_title = new Mes(_screen, 1500, Color.BLACK, 40, Paint.Align.LEFT, 999, 999, 0);
		
		_sub = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state1 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state2 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state3 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state4 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 450, 0);
	}
	
	@Override
	public void destroy() {
		remove(_black);
		remove(_back);
		remove(_machine);

		remove(_buy);
		remove(_end);
		remove(_title);
		remove(_sub);
		remove(_state1);
		remove(_state2);
		remove(_state3);
		remove(_state4);
		
		remove(_screen);
	}
	
	public void open(final int stage) {
		_stage = stage;

		refresh();
	}
	
	public void refresh() {
		
		String name = "";
		String sub = "";
		String info = "????";
		String visual = "";
		
		int have = 0;
		String price = "0";
		String create = "0";

		final ScriptDatastage.DATA data = ScriptManager._stage.search(_stage);
		try {
			final UnagiCountManager U = SAVEDATA.instance()._unagi;
			
			have = U.getRoomMachineCnt(_stage);
			
			final long val = Long.parseLong(data.price);
			// Price grows 15% per owned machine and is truncated: base 100 with 2 owned gives 100
			// × 1.3225 = 132.25, so 132.
			_price = (long)(val * Math.pow(1.15, have));
			price = GameUtil.createValMes(_price);
			
			//ある
			if (have != 0) {
				// An owned machine shows the stage's item image, name, item text and per-second
				// output from GameUtil.stageOneSec.
				visual = "stage" + _stage + "_item.png";

				{
					
					name = data.name;
					sub = data.item;
					final long score = GameUtil.stageOneSec(_stage);
					create = GameUtil.createValMes(score);
					info = data.info;
				}
			} else {
				// With none owned, the name, item and description are replaced by placeholders and
				// the _no image is shown.
				visual = "stage" + _stage + "_no.png";
				
				name = "？？？";
				sub = "";
				create = "0";
				info = "????";
			}
		} catch (final Exception e) {
			// If the record is missing or its price is not a number, both texts fall back to "0"
			// and _price keeps its value from the previous refresh.
			price = "0";
			create = "0";
		}
		
		
		_black.path("black.png");
		_black.x(0).y(0).w(UtilPos.gameScreenW()).h(UtilPos.gameScreenH());
		_black.zorder(2100);

		_back.path("popup.png");
		_back.center(true);
		_back.x(320).y(500);
		_back.zorder(2000);
		
		_machine.path(visual);
		_machine.center(true);
		_machine.x(140).y(360);
		_machine.zorder(1999);
		
		_buy.baseX(320); _buy.baseY(640);
		_end.baseX(550); _end.baseY(320);
		
		_title.setPos(210, 346);
		_title.setMes(name);
		
		_sub.setPos(210, 382);
		_sub.setMes(sub);
		
		_state1.setPos(100, 420);
		_state1.setMes("必要な数：" + price + "匹");
		
		_state2.setPos(100, 450);
		_state2.setMes("所持数：" + have + "個");
		
		_state3.setPos(100, 480);
		_state3.setMes("生産数：" + create + "/秒");
		
		_state4.setPos(100, 510);
		_state4.setMes("説明：\n" + info);
		
		
		// refresh also sets the open flag, so calling it on a closed popup shows the card again.
		_open = true;
	}

	public boolean isOpen() {
		return _open;
	}
	
	private void close() {
		_open = false;
	}
	
	/**
	 * Returns 0 normally, the stage number on the frame a purchase succeeds, or -1 on the frame
	 * close is tapped; a close tap in the same frame overrides a purchase. Texts are not refreshed
	 * here after a purchase, so the shown price and count change only when refresh or open runs
	 * again.
	 */
	public int update(final long now, final int touch, final int tx, final int ty) {
		int res = 0;
		
		if (_open) {
			_alpha += (1 - _alpha) * 0.3f;
		} else {
			_alpha += (0 - _alpha) * 0.3f;
		}
		final int alpha = (int)(_alpha * 255);
		final int balpha = (int)(_alpha * 150);
		
		_black.visible(true);
		_back.visible(true);
		_machine.visible(true);
		
		_black.alpha(balpha);
		_back.alpha(alpha);
		_machine.alpha(alpha);
		
		_title.setAlpha(alpha);
		_sub.setAlpha(alpha);
		_state1.setAlpha(alpha);
		_state2.setAlpha(alpha);
		_state3.setAlpha(alpha);
		_state4.setAlpha(alpha);
		
		_buy.enable(_open);
		_end.enable(_open);
		
		// For 1000 ms after a refused purchase the price line jitters each frame. The offset
		// (int)(Math.random()*20-10) truncates toward zero and ranges from -9 to 9; for example
		// 0.02 gives -9.6, which becomes -9.
		if (0 != _canNotBuy) {
			final long t = now - _canNotBuy;
			if (1000 < t) {
				_canNotBuy = 0;
				// When the shake ends, the line rests at y 425, which is 5 below where refresh
				// placed it.
				_state1.setPos(100, 420 + 5);
			} else {
				final int x = 100 + (int)(Math.random() * 20 - 10);
				final int y = 425 + (int)(Math.random() * 20 - 10);
				_state1.setPos(x, y);
			}
		}
		
		_buy.update(now, touch, tx, ty);
		
		if (_buy.chkTap()) {
			_buy.resetTap(2);
			
			final UnagiCountManager U = SAVEDATA.instance()._unagi;
			if (U.buy(_price)) {
				res = _stage;
				Sound.instance().play(R.raw.buy, false);
			} else {
				Sound.instance().play(R.raw.buy_error, false);
				_canNotBuy = now;
			}
		}
		
		_end.update(now, touch, tx, ty);
		
		if (_end.chkTap()) {
			_end.resetTap(1);
			close();
			res = -1;
		}
		
		_title.update(now);
		_sub.update(now);
		_state1.update(now);
		_state2.update(now);
		_state3.update(now);
		_state4.update(now);
		
		return res;
	}
	
}
