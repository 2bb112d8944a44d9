/*
 * Main game scene that holds ten numbered rooms, a main stage, a tutorial arrow and a machine-buy
 * popup on top of the shared scroll, tab and header from _SceneBase. Each frame, a tap on a room
 * opens the popup for that room number. A confirmed purchase raises that room's machine count in
 * save data. The frame then updates stage, rooms and arrow with the current scroll and switches
 * the native view mode when the visible section changes.
 */
package jp.brironor.scene;

import com.apps.hiyoko.__Game;

import jp.brironor.popup.PopupBuyMachine;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;
import jp.pritelor.game.MachineRoom;
import jp.pritelor.game.MainStage;
import jp.pritelor.game.TutorialArrow;

import lib.system.Texture.RenderHelper;
import lib.system.core.FunctionalView;
import lib.system.entry.Util;

public class Scene01Game extends _SceneBase {
	/**
	 * Starts at -1 so the first frame always differs from now_view and issues a viewVisible call.
	 */
	private int											_lastView = -1;
	private MainStage 								_mainStage = null;
	private MachineRoom[]							_stage = null;
	private PopupBuyMachine	 					_popup = null;
	private TutorialArrow							_arrow = null;

	public Scene01Game() {
		super();
	}
	
	@Override
	public void scene_boot(FunctionalView funcView,RenderHelper screen) {
		{
			//部屋は1始まり（0番は未使用）
			_stage = new MachineRoom[11];
			int i;
			for (i = 1;i < _stage.length;i++) {
				_stage[i] = new MachineRoom(screen,i);
				_stage[i].updateMachineCnt(true);
			}
		}
		_mainStage = new MainStage(screen);
		_arrow = new TutorialArrow(screen);
		_popup = new PopupBuyMachine(screen);
		baseCreate(screen, 1);
	}
	public void destroy() {
		super.destroy();
		Util.remove(_arrow);
		Util.remove(_popup);
		Util.remove(_mainStage);
		Util.remove(_stage);
	}

	@Override
	public void scene_update(FunctionalView funcView,RenderHelper screen, long now) {
		long realTime = System.currentTimeMillis();
		boolean can_popup = true;
		boolean can_tap = true;

		if (_popup.isOpen()) {
			can_popup = true;
			can_tap = false;
		}
		// -1750 is passed as the downward scroll limit. A false result blocks taps for this frame,
		// as it does while the popup is open.
		if (baseUpdate(now, -1750, can_tap) == false) {
			can_popup = true;
			can_tap = false;
		}
		// Every child is positioned with scroll offset by 70.
		int scroll = scroll().val() + 70;
		int buy = -1;

		{
			int i;
			// All rooms get input every frame. If several report a tap, the highest index wins.
			for (i = 1;i < _stage.length;i++) {
				if(_stage[i].input(now, touch, tx, ty)) {
					buy = i;
				}
			}
			if (can_tap && buy > 0) {
				_popup.open(buy);
			}
		}

		{	
			// update returns the room number the user chose to buy into, or a value of 0 or less
			// otherwise. For example, room 3 holding 2 machines is saved as 3, then that room and
			// the popup are refreshed.
			int open = _popup.update(now, touch, tx, ty);
			if (can_popup && (open > 0)) {
				UnagiCountManager unagiCount = SAVEDATA.instance()._unagi;
				int masikazu = unagiCount.getRoomMachineCnt(open) + 1;
				unagiCount.setRoomMachineCnt(open, masikazu);
				_stage[open].updateMachineCnt(false); 
				_popup.refresh();
			}
		}
		_arrow.update(now, scroll);
		{
			//メインステージのUPDATE
			_mainStage.update(realTime, now, scroll, touch, tx, ty);
			{
				//部屋のUPDATE
				for (MachineRoom stageRoom : _stage) {
					if (stageRoom != null) {
						stageRoom.update(now, scroll);
					}
				}
			}
			// View 0 applies when scroll is at or below -150, and view 1 above that. View 2
			// overrides both while the popup is open.
			int now_view = 0;
			{
				if (-150 < scroll) {
					now_view = 1;
				}
				if (_popup.isOpen()) {
					now_view = 2;
				}
			}
			// viewVisible is only called on a change of view, not every frame.
			if (_lastView != now_view) {
				_lastView = now_view;
				if (2 == now_view) {
					__Game.viewVisible(1, 3, false, false);
				}
				if (1 == now_view) {
					__Game.viewVisible(1, 1, false, false);
				}
				if (now_view == 0) {
					__Game.viewVisible(1, 0, false, false);
				}
			}
		}
	}
}
