/*
 * Shows rows of machine images through three sprites whose textures are rebuilt in the background
 * when the machine count changes. updateMachineCnt stores the count and raises a rebuild flag.
 * Each update call starts at most one MachineTextureSuporter build and collects its three texture
 * paths. It waits until every path passes chkTexSafe, then deletes the old set and points the
 * sprites at the new one.
 */
package jp.pritelor.texture;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.entry.Util;

public class Machine extends Util {
	
	/**
	 * Counts above this are still stored in _lastCnt, but they raise a rebuild only when forced.
	 */
	private final int LIMIT = 150;

	private int _stage = 0;
	//画像増加待ち判定
	private int _lastCnt = 0;
	
	/**
	 * The flag stays raised while a build or an unswapped result is pending. Requests made in the
	 * meantime merge into one later build that uses the latest _lastCnt.
	 */
	private boolean _call_create = false;
	
	//現在使用してるテクスチャ
	private E2dCharcter[] _mainMachine = null;
	
	//currentの置き換え判定
	private String[] _currentPath = null;
	private String[] _createPath = null;
	
	private MachineTextureSuporter _tex = null;
    
    public Machine(RenderHelper screen, int stage) {
		_stage = stage;
		
		_mainMachine = new E2dCharcter[3];
		for (int i=0; i<_mainMachine.length; i++) {
			E2dCharcter obj = new E2dCharcter(screen, true);
			obj.zorder(9998);
			obj.x(0);
			_mainMachine[i] = obj;
		}
	}
    
    
	@Override
	public void destroy() {
		Util.remove(_mainMachine);
		Util.remove(_tex);
		
		if (_currentPath != null) {
			for (String path : _currentPath) {
				TextureManager.instance().deleteTexture(path);
			}
			_currentPath = null;
		}
		if (_createPath != null) {
			for (String path : _createPath) {
				TextureManager.instance().deleteTexture(path);
			}
			_createPath = null;
		}
	}

	
	//画像を増やすか確認
	public void updateMachineCnt(boolean force, int cnt) {
		if (force) {
			_lastCnt = cnt;
			_call_create = true;
		} else {
			if (_lastCnt != cnt) {
				_lastCnt = cnt;		//ストックしておく
				if (LIMIT>= _lastCnt) {
					_call_create = true;
				}
			}
		}
	}

	
	//見た目だけ更新
	public void update(long progress, int top) {
		if ((_call_create) && (_createPath==null) && (_tex==null)) {
			_call_create = false;

			_tex = new MachineTextureSuporter();
	    	_tex.callCreateBitmap(_stage, _lastCnt);
		}
		if (_tex != null) {
			String[] buf = _tex.running();
			if (buf != null) {
				_createPath = buf;
				_tex.destroy();
				_tex = null;
			}
		}

		if (_createPath != null) {
			boolean ready = true;
			for (String path : _createPath) {
				if (false == TextureManager.instance().chkTexSafe(path)) {
	    			ready = false;
	    		}
			}
			// The old set is deleted only after all three new textures pass chkTexSafe. The
			// sprites are then switched only to checked textures.
			if (ready) {
				if (_currentPath != null) {
					for (String path : _currentPath) {
						TextureManager.instance().deleteTexture(path);
					}
				}
				_currentPath = _createPath;
				_createPath = null;
			}
		}

		if (_currentPath != null) {
			for (int i=0; i<_mainMachine.length; i++) {
				E2dCharcter obj = _mainMachine[i];
				obj.path(_currentPath[i]);
				
				// All layers sit 72 below top. Index 0, 1 and 2 get zorder 8850, 8865 and 9000,
				// and they show the rank 1, 2 and 3 canvases built by the helper.
				int y = top + 72;
				if (0 == i) {
					obj.y(y);
					obj.zorder(8850);
				} else if (1 == i) {
					obj.y(y);
					obj.zorder(8865);
				} else {
					obj.y(y);
					obj.zorder(9000);
				}
			}
		}
	}
}
