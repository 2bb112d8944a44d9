/*
 * Cross-fades thirty two-frame animated characters between texture sets that are built in the
 * background as the count grows. add raises a rebuild request. Each update runs createTex,
 * registTex and changeTexture in that order to start a build, collect its paths and queue them in
 * _new_path once they are loaded. It then fades the sub sprites in over the main ones and promotes
 * _new_path to _current_path when the fade completes.
 */
package jp.pritelor.texture;

import android.graphics.Point;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.entry.Util;

public class UnagiDummy extends Util {
	
	private final int LIMIT = 9999;
	private final int MAX = 30;

	private int _cnt = 0;
	
	private boolean _call_create = false;
	
	private float _alpha = 0;
	
	private Param[] _data = null;

	private String[] _current_path = null;
	private String[] _new_path = null;
	private String[] _create_path = null;
	
	private UnagiTextureSuporter _tex = null;


	public UnagiDummy(RenderHelper scene) {
		_data = new Param[MAX];
		
		for (int i=0; i<MAX; i++) {
			Param par = new Param();
			// A random phase offset from 0 to 999 spreads the frame flips across the characters.
			par._offsetTimer = (int)(Math.random()*1000);
			
			E2dCharcter main = new E2dCharcter(scene, true);
			main.zorder(9998);
			main.x(0);
			par._main = main;

			E2dCharcter sub = new E2dCharcter(scene, true);
			sub.zorder(9997);
			sub.x(0);
			par._sub = sub;
			
	        Point pos = new Point();
	        // x falls in -200 to 599 and y in 100 to 199 before top is added.
	        pos.x = (int) (Math.random()*800 - 200);
	        pos.y = (int) (Math.random()*100 + 100);
	        par._pos = pos;
	        
	        _data[i] = par;
		}
	}
    
    
	@Override
	public void destroy() {
		Util.remove(_data);
		Util.remove(_tex);
		
		if (_current_path != null) {
			for (String path : _current_path) {
				if ((path != null) && !path.equals("")) {
					TextureManager.instance().deleteTexture(path);
				}
			}
		}
		if (_new_path != null) {
			for (String path : _new_path) {
				if ((path != null) && !path.equals("")) {
					TextureManager.instance().deleteTexture(path);
				}
			}
		}
		if (_create_path != null) {
			for (String path : _create_path) {
				if ((path != null) && !path.equals("")) {
					TextureManager.instance().deleteTexture(path);
				}
			}
		}
	}
	
	
	public int size() {
		return _cnt;
	}
	
	//画像を増やすか確認
	public void add() {
		_cnt++;
		// Requests stop once _cnt reaches 9999, but the count keeps rising.
		if (LIMIT > _cnt) {
			_call_create = true;
		}
	}

	
	private void createTex() {
		if ((_call_create) && (_create_path==null) && (_tex==null)) {
			_call_create = false;

			_tex = new UnagiTextureSuporter();
	    	_tex.callCreateBitmap(_cnt, MAX);
		}
	}
	
	public void registTex() {
		if (_tex != null) {
			String[] buf = _tex.running();
			if (buf != null) {
				// A failed build hands back two null paths; it is dropped and the current set kept.
				_create_path = (null != buf[0]) ? buf : null;
				_tex.destroy();
				_tex = null;
			}
		}
	}
	
	public void changeTexture() {
		if (_create_path != null) {
			for (String path : _create_path) {
				// Null paths are skipped here and when deleting.
				if ((path != null) && (false == TextureManager.instance().chkTexSafe(path))) {
					return;
				}
			}
			// A queued set that has not been faded in yet is replaced, and its textures are
			// deleted.
			if (_new_path != null) {
				for (String path : _new_path) {
					if ((path != null) && !path.equals("")) {
						TextureManager.instance().deleteTexture(path);
					}
				}
			}
			_new_path = _create_path;
			_create_path = null;
		}
	}

	
	
	//見た目だけ更新
	public void update(long progress, int top) {
		createTex();
		registTex();
		changeTexture();
		
	    //描画
		if (_new_path != null) {
		    // Each call, alpha closes 10% of the gap to 1: 0, 0.1, 0.19, 0.271 and so on. It
		    // passes 0.99 after about 44 calls, and then the old current textures are deleted and
		    // the new set becomes current.
		    _alpha += (1f-_alpha) * 0.1f;
		    if (0.99f <= _alpha) {
		    	_alpha = 0f;
		    	
		    	if (_current_path != null) {
		    		for (String path : _current_path) {
						if ((path != null) && !path.equals("")) {
							TextureManager.instance().deleteTexture(path);
						}
					}
				}
				_current_path = _new_path;
				_new_path = null;
		    }
		    int a = (int) (255f * _alpha);
			for (Param par : _data) {
				par._main.alpha(255);
				par._sub.alpha(a);
			}
		} else {
			_alpha = 0f;
			for (Param par : _data) {
				par._main.alpha(255);
				par._sub.alpha(0);
			}
		}


		for (Param par : _data) {
			// Each character alternates frames over a 1000-unit period, shifted by its offset: p
			// above 500 selects path 0, otherwise path 1.
			long p = (par._offsetTimer + progress) % 1000;
	        int id = 1;
	        if (500 < p) {
	        	id = 0;
	        }
        	// An empty path is used while no set exists.
        	par._main.path(null == _current_path?"":_current_path[id]);
        	par._sub.path(null == _new_path?"":_new_path[id]);
		}
        
        for (Param par : _data) {
	        int x = par._pos.x;
	        int y = par._pos.y + top;
        	par._main.x(x);
        	par._main.y(y);
			par._sub.x(x);
			par._sub.y(y);

			par._main.visible(false);
			par._sub.visible(false);
		}
	}
	
	
	
	class Param extends Util {
		E2dCharcter _main = null;
		E2dCharcter _sub = null;
		Point _pos = null;
		long _offsetTimer = 0;

		@Override
		public void destroy() {
			Util.remove(_main);
			Util.remove(_sub);
		}
	}
}
