/*
 * Info scene built on _SceneBase. It lists items in the non-shop visual state and shows enemy
 * entries on its background. Tapping an enemy looks up its script data and opens the enemy popup,
 * and tapping a list item opens the info popup with false. Taps are blocked while either popup is
 * open or while baseUpdate returns false.
 */
package jp.brironor.scene;

import com.apps.hiyoko.__Game;
import com.script.ScriptDataitemlist;
import com.script.ScriptDatateki;
import com.script.ScriptManager;

import jp.brironor.parts.ItemButtonList;
import jp.brironor.popup.EnemyPopup;
import jp.brironor.popup.PopupInfo;
import jp.pritelor.info.InfoBack;

import lib.system.Texture.RenderHelper;
import lib.system.core.FunctionalView;
import lib.system.entry.Util;

public class Scene03Info extends _SceneBase {
	private InfoBack		 			_back = null;
	private ItemButtonList		 	_list = null;
	private PopupInfo	 				_popup = null;
	private EnemyPopup					_epop = null;

	@Override
	public void scene_boot(FunctionalView funcView,RenderHelper screen) {
		_back = new InfoBack(screen);
		_popup = new PopupInfo(screen);
		_epop = new EnemyPopup(screen);	
		_list = new ItemButtonList(screen);
		_list.changeVisual(false);	
		baseCreate(screen, 3);
	}
	public void destroy() {
		super.destroy();
		Util.remove(_epop);
		Util.remove(_popup);
		Util.remove(_list);
		Util.remove(_back);
	}

	@Override
	public void scene_update(FunctionalView funcView,RenderHelper screen, long now) {
		boolean can_tap = true;
		{
			if((_popup.isOpen()) || _epop.isOpen()) {
				can_tap = false;
			}
		}
		if (baseUpdate(now, -1250, can_tap) == false) {
			can_tap = false;
		}
		// Unlike the game and shop scenes, scroll is used without the +70 offset.
		int scroll = scroll().val();

		{ 
			//敵情報 & EPOPの更新
			int teki = _back.update(scroll, now, touch, tx, ty); 
			// A nonzero teki is an id passed to _teki.search, and the matching data fills the
			// enemy popup.
			if (can_tap && (teki != 0)) { 
				ScriptDatateki.DATA data = ScriptManager._teki.search(teki);
				_epop.open(data);
			}
		}

		{
			//INFOPOPの更新
			_popup.update(now, touch, tx, ty);
		}
		{
			//INFOLISTの更新
			ScriptDataitemlist.DATA open = _list.update(now, scroll, touch, tx, ty, 800);	
			// The list is laid out from a fixed y of 800. The info popup's own result is ignored
			// above, so nothing is marked owned here.
			if (can_tap && (open != null)) {
				_popup.open(open, false);
			}
		}
		_epop.update(now, touch, tx, ty);
	}

	public void scene_resume() {
		super.scene_resume();
		// This scene sets view mode 0 on every resume instead of tracking scroll.
		__Game.viewVisible(1, 0, false, false);
	}
}
