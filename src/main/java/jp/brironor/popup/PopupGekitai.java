/*
 * Shows a purchase card for a stackable item and lets the player buy copies up to a limit. refresh
 * reads the owned count, picks the price row for the next copy and the image of the last flagged
 * item, then fills the texts. update runs every frame: it fades the card and handles buy taps.
 * When a buy is refused for lack of funds or for reaching the limit, it shakes the price line or
 * the count line for 1000 ms. It calls refresh after every buy tap.
 */
package jp.brironor.popup;

import android.graphics.Color;
import android.graphics.Paint;

import com.script.ScriptDatagekitai;
import com.script.ScriptDataitem_gekitai;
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

public class PopupGekitai extends Util {

	private RenderHelper _screen = null;
	
	private E2dCharcter _black = null;
	private E2dCharcter _back = null;
	private E2dCharcter _image = null;

	private E2dButton _buy = null;
	private E2dButton _end = null;
	private Mes _title = null;
	private Mes _state1 = null;
	private Mes _state2 = null;
	private Mes _state3 = null;
	private Mes _state4 = null;
	
	private boolean _open = false;
	
	private float _alpha = 0;

	/**
	 * Price of the next copy as set by refresh; when no table row is found, the old value stays.
	 */
	private long _price = 0;
	
	/**
	 * Times of the last refusal for lack of funds and for reaching the limit; each is 0 while its
	 * shake is idle.
	 */
	private long _canNotBuyReasonMoney = 0;
	private long _canNotBuyReasonLimit = 0;
	
	public PopupGekitai(final RenderHelper screen) {
		
		_screen = new RenderHelper();
		
		screen.addChild(_screen);
		
		_black = new E2dCharcter(_screen, false);
		
		_back = new E2dCharcter(_screen, false);

		_image = new E2dCharcter(_screen, false);

		_buy = new E2dButton(_screen, "btn_get.png", true, 0, 0, 1000, 1);
		_buy.enable(false);
		
		_end = new E2dButton(_screen, "btn_close.png", true, 0, 0, 1000, 1);
		_end.enable(false);

		_title = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state1 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state2 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state3 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 999, 0);
		
		_state4 = new Mes(_screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 450, 0);
	}
	
	@Override
	public void destroy() {
		remove(_black);
		remove(_back);
		remove(_image);

		remove(_buy);
		remove(_end);
		remove(_title);
		remove(_state1);
		remove(_state2);
		remove(_state3);
		remove(_state4);
		
		remove(_screen);
	}
	
	public void open() {
		refresh();   
	}
	
	public void refresh() {
		
		String price = "0";
		String visual = "";

		final SAVEDATA save = SAVEDATA.instance();
		final UnagiCountManager U = save._unagi;
		//個数
		final int have = U.gekitaiHave();
		final int cnt = have + 1;
		final ScriptDatagekitai table = ScriptManager._gekitai;
		// Uses row have+1, clamped to the last row: with 5 rows, have 2 uses row 3 and have 7 uses
		// row 5.
		final ScriptDatagekitai.DATA data = table.search(cnt < table.size() ? cnt : table.size());
		
		if (null != data) {
			_price = Long.parseLong(data.price);
			price = GameUtil.createValMes(_price);
			
			final ScriptDataitem_gekitai item = ScriptManager._item_gekitai;
			// When several items are flagged, the last one in table order supplies the image.
			for (int i = 0; i < item.size(); ++i) {
				final ScriptDataitem_gekitai.DATA iData = item.get(i);
				if (SAVEDATA.instance()._itemHaveFlg[0][iData.id]) {
					visual = "item_gekitai" + iData.id + ".png";
				}
			}
		}
		
		_black.path("black.png");
		_black.x(0).y(0).w(UtilPos.gameScreenW()).h(UtilPos.gameScreenH());
		_black.zorder(2100);

		_back.path("popup.png");
		_back.center(true);
		_back.x(320).y(500);
		_back.zorder(2000);
		
		_image.path(visual);
		_image.center(true);
		_image.x(140).y(360);
		_image.zorder(1999);
		
		_buy.baseX(320); _buy.baseY(640);
		_end.baseX(550); _end.baseY(320);
		
		_title.setPos(200, 340);
		_title.setMes("海の魔物撃退の槍");
		
		_state1.setPos(100, 420);
		_state1.setMes("必要な数：" + price + "匹");
		
		_state2.setPos(100, 450);
		_state2.setMes("所持数：" + have + "個");
		
		_state4.setPos(100, 510);
		_state4.setMes("説明：養殖場を襲ってきた海の魔物を自動で撃退してくれるアイテム\n※アプリで遊んでいない時のみ有効");
		
		
		_open = true;
	}

	public boolean isOpen() {
		return _open;
	}
	
	private void close() {
		_open = false;
	}
	
	/**
	 * Returns -1 on the frame close is tapped and 0 otherwise; purchases are not reported through
	 * the return value.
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
		_image.visible(true);
		
		_black.alpha(balpha);
		_back.alpha(alpha);
		_image.alpha(alpha);
		
		_title.setAlpha(alpha);
		_state1.setAlpha(alpha);
		_state2.setAlpha(alpha);
		_state3.setAlpha(alpha);
		_state4.setAlpha(alpha);
		
		// Both buttons take taps only while open, so taps during the fade-out are ignored.
		_buy.enable(_open);
		_end.enable(_open);
		
		if (0 != _canNotBuyReasonMoney) {
			final long t = now - _canNotBuyReasonMoney;
			if (1000 < t) {
				_canNotBuyReasonMoney = 0;
				_state1.setPos(100, 420 + 5);
			} else {
				// Offsets truncate toward zero, so each axis moves between -9 and 9 pixels.
				final int x = 100 + (int)(Math.random() * 20 - 10);
				final int y = 425 + (int)(Math.random() * 20 - 10);
				_state1.setPos(x, y);
			}
		}
		
		// Unlike the price line, the count line returns to exactly where refresh placed it.
		if (0 != _canNotBuyReasonLimit) {
			final long t = now - _canNotBuyReasonLimit;
			if (1000 < t) {
				_canNotBuyReasonLimit = 0;
				_state2.setPos(100, 450);
			} else {
				final int x = 100 + (int)(Math.random() * 20 - 10);
				final int y = 450 + (int)(Math.random() * 20 - 10);
				_state2.setPos(x, y);
			}
		}
		
		_buy.update(now, touch, tx, ty);
		
		if (_buy.chkTap()) {
			_buy.resetTap(2);
			
			final UnagiCountManager U = SAVEDATA.instance()._unagi;
			
			// The limit is the cnt of the last flagged item in table order. With no flag set it
			// stays 0, so every buy is refused as over the limit while the owned count is not
			// negative.
			int maxHave = 0;
			final ScriptDataitem_gekitai item = ScriptManager._item_gekitai;
			for (int i = 0; i < item.size(); ++i) {
				final ScriptDataitem_gekitai.DATA iData = item.get(i);
				if (SAVEDATA.instance()._itemHaveFlg[0][iData.id]) {
					maxHave = iData.cnt;
				}
			}
			
			final int have = U.gekitaiHave();
			if (maxHave <= have) {
				//持ち過ぎ
				Sound.instance().play(R.raw.buy_error, false);
				_canNotBuyReasonLimit = now;
			} else {
				if (U.buy(_price)) {
					// The owned count rises only after U.buy accepts the price.
					U.addGekitaiHave();
					
					Sound.instance().play(R.raw.buy, false);
				} else {
					Sound.instance().play(R.raw.buy_error, false);
					_canNotBuyReasonMoney = now;
				}
			}
			// Rebuilds price, count and image after every buy tap, successful or not, so the next
			// price follows the new count.
			refresh();
		}
		
		_end.update(now, touch, tx, ty);
		
		if (_end.chkTap()) {
			_end.resetTap(1);
			close();
			res = -1;
		}
		
		_title.update(now);
		_state1.update(now);
		_state2.update(now);
		_state3.update(now);
		_state4.update(now);
		
		return res;
	}
	
}
