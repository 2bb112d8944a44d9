/*
 * Base for the tabbed scenes: scene_boot must call baseCreate before the first baseUpdate.
 * baseCreate builds the scroll helper, tab bar and header. Each frame, baseUpdate advances
 * real-time counting in save data, saves once a minute, and swaps between two looping sound tracks
 * when the enemy type changes. It then routes the tab result to a scene change, a scroll reset or
 * scroll input. Pause and resume save data and re-arm _isLikeService.
 */
package jp.brironor.scene;

import jp.lanlelin.hiyoko.R;
import jp.brironor.global.Sound;
import jp.brironor.parts.CommonHeader;
import jp.brironor.parts.CommonTab;
import jp.brironor.parts.ScrollSupport;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;

import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;
import lib.system.view.Iscene;

public	abstract class _SceneBase extends Iscene {
	/**
	 * Static, so the last track choice carries across scene changes and music restarts only when
	 * the enemy type actually changes.
	 */
	private static int					_lastEnemyType = -1;
	private ScrollSupport			_scroll = null;
	private CommonTab					_tab = null;
	protected CommonHeader		 	_header = null; 
	private long							_saveTimer = 0;
	/**
	 * True on the first baseUpdate after create, resume or pause, then cleared. realTimeRunning
	 * gets that flag.
	 */
	private boolean					_isLikeService = true;

	public _SceneBase() {
		super(true);
	}
	public void baseCreate(RenderHelper screen, int stage) {
		_isLikeService = true;
		_scroll = new ScrollSupport();
		_tab  = new CommonTab(screen, stage);
		_header = new CommonHeader(screen);
	}
	public void destroy() { 
		Util.remove(_header);
		Util.remove(_tab);
		Util.remove(_scroll);
	}

	//***************************************************************
	//UPDATE
	//***************************************************************
	public boolean baseUpdate(long now, int limitDown, boolean can_tap) {
		boolean result = false;
		UnagiCountManager unagiCount = SAVEDATA.instance()._unagi;
		//REALTIME計算
		{
			unagiCount.realTimeRunning(_isLikeService);
			_isLikeService = false;
			
			//SAVE?
			if ((60 * 1000) < (now - _saveTimer)) {
				_saveTimer = now;
				SAVEDATA.instance().save();
			}
			
			//敵の種類取得(BGM変更)
			int type = unagiCount.enemyType();
			if (_lastEnemyType != type) {
				_lastEnemyType = type;
				if (type == 0) {
					Sound.instance().stop(R.raw.warning);
					Sound.instance().play(R.raw.bgm, true);
				}
				else {
					Sound.instance().stop(R.raw.bgm);
					Sound.instance().play(R.raw.warning, true);
				}
			}
		}
	
		_header.update(now);
		
		// Tab codes 1 to 4 switch scenes and -1 resets the scroll. Any other code feeds touch into
		// the scroll, and result is true only when the scroll reports no input.
		int ret = _tab.update(now, touch, tx, ty);
		if (1 == ret) {
			_changeScene = new Scene01Game(); 
		}
		else if (2 == ret) {
			_changeScene = new Scene02Shop(); 
		}
		else if (3 == ret) {
			_changeScene = new Scene03Info(); 
		}
		else if (4 == ret) {
			_changeScene = new Scene04Osusume(); 
		}
		else if (-1 == ret) {
			_scroll.reset(); 
		}
		else {
			// Touch is zeroed when taps are blocked, so the scroll cannot be dragged under a
			// popup.
			_scroll.update((can_tap != true) ? 0 : touch, tx, ty, limitDown, 0); 
			if (_scroll.isInput() == false) {
				result = true;
			}
		}
		return result;
	}

	//***************************************************************
	//ACCESOR
	//***************************************************************
	public ScrollSupport scroll() {
		return _scroll;
	}	
	public void scene_resume() {
		super.scene_resume(); 
		_isLikeService = true;
	}

	public void scene_pause() {
		super.scene_pause();
		SAVEDATA.instance().save();
		_isLikeService = true;
	}
}
