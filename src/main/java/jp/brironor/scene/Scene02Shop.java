/*
 * Shop scene built on _SceneBase. It shows a scrolling item list over a background with a Gekitai
 * button, its owned-and-maximum counters, and two popups: an item info popup and the Gekitai
 * popup. Each frame it works out whether taps or popup confirmations are allowed, then updates the
 * popups, lays out everything relative to the scroll offset, and routes taps. A list tap opens the
 * info popup, and confirming there marks the item owned in save data. A return of 1 from the
 * background posts a tweet and calls boost(). Scroll thresholds select one of three native view
 * modes, and a mode is sent only when it changes.
 */
package jp.brironor.scene;

import android.graphics.Paint;

import com.apps.hiyoko.__Game;
import com.script.ScriptDataitem_gekitai;
import com.script.ScriptDataitemlist;
import com.script.ScriptManager;
import com.alravio.Tweet;

import jp.brironor.parts.ItemButtonList;
import jp.brironor.popup.PopupGekitai;
import jp.brironor.popup.PopupInfo;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;
import jp.pritelor.shop.ShopBack;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.FunctionalView;
import lib.system.core.Mes;
import lib.system.entry.Util;

public class Scene02Shop extends _SceneBase {
	private int								_lastView = -1;
	private PopupInfo	 				_popup = null;
	private PopupGekitai 			_gekitaiPop = null;
	private ShopBack 						_back = null;
	private E2dCharcter 				_listBack = null;
	/**
	 * Three continuation strips drawn below the main list background.
	 */
	private E2dCharcter[]			_listBack2	= null;
	private ItemButtonList			_list = null;
	private E2dButton						_gekitai = null;
	private Mes									_gekitaiHave = null;
	private Mes									_gekitaiMax = null;

	@Override
	public void scene_boot(FunctionalView funcView,RenderHelper screen) {
		_popup = new PopupInfo(screen);
		_gekitaiPop = new PopupGekitai(screen);
		_back = new ShopBack(screen);
		_listBack = new E2dCharcter(screen, true);
		_listBack.path("bg_shopitem.png").zorder(9000).center(true);
		{
			_listBack2 = new E2dCharcter[3];
			int i;
			for (i = 0;i < _listBack2.length;i++) {
				_listBack2[i] = new E2dCharcter(screen, true);
				_listBack2[i].path("bg_shopitem_tuduki.png").zorder(9000).center(true);
			}
		}
		_list     = new ItemButtonList(screen);
		_list.changeVisual(true);	
		_gekitaiHave = new Mes(screen, 5990, 0xffffffff, 30, Paint.Align.CENTER, 999, 999, 0.0f);
		_gekitaiMax = new Mes(screen, 5990, 0xffffffff, 30, Paint.Align.CENTER, 999, 999, 0.0f);
		_gekitai = new E2dButton(screen, "btn_gekitai.png", true, 320, 100, 6001, 1.0f);
		baseCreate(screen, 2);
	}
	public void destroy() {
		super.destroy();
		Util.remove(_listBack);
		Util.remove(_listBack2);
		Util.remove(_gekitai);
		Util.remove(_gekitaiHave);
		Util.remove(_gekitaiMax);
		Util.remove(_gekitaiPop);
		Util.remove(_popup);
		Util.remove(_back);
		Util.remove(_list);
	}

	//***************************************************************
	//檄退BUTTON
	//***************************************************************
	private void gekitaiButtonUpdate(long now, int scroll, boolean can_tap) {
		// The button sits at y 360 plus scroll, with the owned count at x 270 and the maximum at x
		// 470, both 20 pixels lower.
		int y = 360 + scroll;
		_gekitai.baseX(320);
		_gekitai.baseY(y);
		_gekitaiHave.setPos(270, y + 20);
		_gekitaiMax.setPos(470, y + 20);
		int max = 0;
		{
			ScriptDataitem_gekitai scriptData = ScriptManager._item_gekitai;
			// max ends up as cnt of the last script entry, in script order, whose id is flagged in
			// _itemHaveFlg[0]. It stays 0 when none is owned.
			for (int i = 0; i < scriptData.size(); i++) {
				ScriptDataitem_gekitai.DATA data = scriptData.get(i);
				if (SAVEDATA.instance()._itemHaveFlg[0][data.id] == true) {
					max = data.cnt; 
				}
			}
		}
		_gekitaiMax.setMes("" + max);
		{
			int have = SAVEDATA.instance()._unagi.gekitaiHave();
			_gekitaiHave.setMes("" + have);
		}
		_gekitaiMax.update(now);
		_gekitaiHave.update(now);
		{
			_gekitai.update(now, touch, tx, ty);
			// The tap is reset whether or not can_tap holds. The Gekitai popup opens only when no
			// popup is open and baseUpdate returned true.
			if (_gekitai.chkTap()) {
				_gekitai.resetTap(1);
				if (can_tap) {
					_gekitaiPop.open();
				}
			}
		}
	}

	@Override
	public void scene_update(FunctionalView funcView,RenderHelper screen, long now) {
		long realTime = System.currentTimeMillis();
		boolean can_popup = true;
		boolean can_tap = true;

		{
			if((_popup.isOpen()) || _gekitaiPop.isOpen()) {
				can_popup = true;
				can_tap = false;
			}
		}
		// Unlike the game scene, a false baseUpdate here also blocks popup confirmation.
		if (baseUpdate(now, -1250, can_tap) == false) {
			can_popup = false;
			can_tap = false;
		}

		{
			//INFOPOPの更新
			ScriptDataitemlist.DATA open = _popup.update(now, touch, tx, ty);
			// A confirmed item is flagged by its script and itemid, and changeVisual(true) is
			// called again so the list reflects the new state.
			if (can_popup && (open != null)) {
				 SAVEDATA.instance()._itemHaveFlg[open.script][open.itemid] = true;
				_list.changeVisual(true);
			}
		}
		_gekitaiPop.update(now, touch, tx, ty);
		int scroll = scroll().val() + 70;
		gekitaiButtonUpdate(now, scroll, can_tap);
		{
			// The main background sits at y 800 plus scroll. The strips follow at 1250, 1530 and
			// 1810 plus scroll.
			_listBack.x(320).y(800 + scroll);
			int i;
			for (i = 0;i < _listBack2.length;i++) {
				_listBack2[i].x(320).y(800 + scroll + 450 + (280 * i));
			}
		}
		{
			//SHOP ITEM
			int pos_y = 620;  	
			// Touch is zeroed when taps are blocked, so both the list and the background ignore
			// it.
			int ts = (!can_tap) ? 0 : touch;
			ScriptDataitemlist.DATA open = _list.update(now, scroll, ts, tx, ty, pos_y);	
			if (can_tap && (open != null)) {
				_popup.open(open, true);
			}
			
			//POPに触っていたら先頭のボタンに効かない
			{
				//最後のBUTTON処理
				int ret = _back.update(scroll, realTime, now, ts, tx, ty);
				if (1 == ret) {
					Tweet tweet = new Tweet();
					tweet.doTweet();
					UnagiCountManager unagiCount = SAVEDATA.instance()._unagi;
					unagiCount.boost();
				}
			}
		}
		

		// View 1 applies when scroll is above 40, and view 2 when it is below -1155. For example,
		// scroll().val() of -1300 gives a scroll of -1230, which selects view 2. Anything in
		// between is view 0.
		int now_view = 0;
		{
			if (40 < scroll) {
				now_view = 1;
			}
			
			if (scroll < (0 - 1155)) {	
				now_view = 2;
			}
		}
		if (_lastView != now_view) {
			_lastView = now_view;
			if (2 == now_view) {
				__Game.viewVisible(1, 3, false, true);
			}
			if (1 == now_view) {
				__Game.viewVisible(1, 2, false, true);
			}
			if (now_view == 0) {
				__Game.viewVisible(1, 0, false, true);
			}
		}
	}
}
