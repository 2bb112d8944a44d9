/*
 * Builds one screen layer from a script file whose rows give a key, a type letter, an offset
 * position and a size, creating a character (C), button (B) or text message (T) per row on the
 * given RenderHelper. update() is meant to run each frame: it applies show/hide, fades every part
 * with one shared alpha, creates the textures once TextureManager allows it, and returns the key
 * of a tapped button. destroy() deletes those textures and every part.
 */
package lib.screen;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.core.MessageFont;
import lib.system.core.MessagePacket;
import lib.system.core.MessageRule;
import lib.system.entry.Util;
import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

public class ScreenParts extends Util {
	private final Vector<String> _texlist = new Vector<String>();
	private final Map<String, E2dCharcter>		_char = new HashMap<String, E2dCharcter>();
	private final Map<String, E2dButton>		_button = new HashMap<String, E2dButton>();
	private final Map<String, MessagePacket>	_mes = new HashMap<String, MessagePacket>();
	/**
	 * Set when construction ends and cleared once textures are created or the layer is destroyed;
	 * while set, update() polls TextureManager on each call.
	 */
	private boolean _wantTexLoad = false;
	private String _filename = "";
	private int _zorder = 0;
	private int _x = 0;
	private int _y = 0;
	private int _alpha = 255;
	/**
	 * Fade factor from 0 to 1, starting at 0 so a new layer fades in; multiplied by _alpha to give
	 * the alpha pushed to characters and messages.
	 */
	private float _visible_alpha = 0;
	private boolean _visible = true;
	/**
	 * _lastB and _lastV cache the alpha and visibility last pushed to the parts; -1 means nothing
	 * was pushed yet, so the first update() applies both.
	 */
	private int _lastB = -1;
	private int _lastV = -1;

	public ScreenParts(RenderHelper screen,String filename, int zorder, int x, int y, MessageFont messageFont) {
		_filename = filename;
		_zorder = zorder;
		_x = x;
		_y = y;
		ScriptLoader sl = new ScriptLoader(_filename);
		int cnt = sl.getScriptCnt();
		for(int i=0;i<cnt;i++) {
			// Rows get decreasing z-orders, e.g. zorder 100 gives rows 0, 1, 2 the values 100, 99,
			// 98, so earlier rows come first in RenderHelper's descending sort.
			readLine(screen,sl.getData(i), _zorder-i, messageFont);
		}
		_wantTexLoad = true;
	}

	@Override
	public void destroy() {
		_wantTexLoad = false;
		int i;
		int size = _texlist.size();
		for(i=0;i<size;i++) {
			String k = _texlist.get(i);
			TextureManager.instance().deleteTexture(k);
		}
		_texlist.clear();
		for(String k : _char.keySet()) {
			Util.remove(_char.get(k));
		}
		_char.clear();
		for(String k : _button.keySet()) {
			Util.remove(_button.get(k));
		}
		_button.clear();
		for(String k : _mes.keySet()) {
			Util.remove(_mes.get(k));
		}
		_mes.clear();
	}

	private void readLine(RenderHelper screen,ScriptData sd,int zorder, MessageFont messageFont) {
		String key = sd.getString(0);
		String type = sd.getString(1);
		int x = sd.getInt(2) + _x;
		int y = sd.getInt(3) + _y;
		int w = sd.getInt(4);
		int h = sd.getInt(5);
		// Every row's key joins the texture list whatever its type letter, so text rows and rows
		// of other letters also get a texture created and deleted under their key.
		_texlist.add(key);
		if(type.equals("C")) {
			E2dCharcter chars = new E2dCharcter(screen,true);
			chars.path(key).x(x).y(y).w(w).h(h).zorder(zorder);
			_char.put(key,chars);
		}
		if(type.equals("B")) {
			E2dButton button = new E2dButton(screen,key, false, x, y, zorder, 1.f);
			button.w(w).h(h);
			_button.put(key,button);
		}
		if(type.equals("T")) {
			// Reassigning the parameter affects only this row, so each text row without a caller
			// font builds its own default.
			if(messageFont == null) messageFont = new MessageFont(0xff000000,w,Typeface.DEFAULT,Paint.Align.LEFT);
			MessageRule font = new MessageRule(999,999999,1.0f,1.0f);
			MessagePacket mes = new MessagePacket(screen,x+w/2,y+h/2,zorder,0,font,messageFont);
			mes.setGameMes(key,0);
			_mes.put(key,mes);
		}
	}

	public String update(long now,int touch,float x,float y) {
		String res = "";
		int i;
		// Buttons are enabled or disabled only when _visible changes, so their show/hide
		// animations start once per change.
		if(-1==_lastV || (1==_lastV && !_visible) || (0==_lastV && _visible) ) {
			_lastV = _visible ? 1 : 0;
			for(String k : _button.keySet()) {
				E2dButton b = _button.get(k);
				if(b!=null) {
					b.enable(_visible);
				}
			}
		}
		// ease the visibility fade toward its target
		if(_visible) {
			// Each call closes 20% of the gap, counted in calls rather than time: from 0 a shown
			// layer goes 0.2, 0.36, 0.488, so with _alpha 255 the pushed alpha runs 51, 91, 124.
			_visible_alpha += (1.0f - _visible_alpha) * 0.2f;
		}else{
			_visible_alpha += (0.0f - _visible_alpha) * 0.2f;
		}
		int alpha = (int)(_alpha*_visible_alpha);
		if(_lastB != alpha) {
			_lastB = alpha;
			for(String k : _char.keySet()) {
				E2dCharcter chars = _char.get(k);
				if(chars!=null) {
					chars.visible(true);
					chars.alpha(alpha);
				}
			}
			for(String k : _mes.keySet()) {
				MessagePacket m = _mes.get(k);
				if(m!=null) {
					m.alpha(alpha);
				}
			}
		}
		if(_wantTexLoad){
			if(TextureManager.instance().chkTexSafe()) {
				_wantTexLoad=false;
				int size = _texlist.size();
				for(i=0;i<size;i++) {
					String k = _texlist.get(i);
					TextureManager.instance().createTexture(k);
				}
			}
		}
		for(String k : _button.keySet()) {
			E2dButton b = _button.get(k);
			if(b!=null) {
				b.update(now, touch,x, y);
				// Only the last tapped button in the map's iteration order is returned; its tap
				// flag is cleared so it reports once, and with no tap the result is empty.
				if(b.chkTap()) {
					b.resetTap(1);
					res = k;
				}
			}
		}
		for(String k : _mes.keySet()) {
			MessagePacket m = _mes.get(k);
			if(m!=null) {
				m.update(now);
			}
		}
		return res;
	}
	
	public void setPos(int x,int y) {
		_x = x;
		_y = y;
	}

	public void visible(boolean b) {
		_visible = b;
	}

	public void alpha(int b) {
		_alpha = b;
	}
	
	public E2dCharcter getChar(String key) {
		return _char.get(key);
	}

	public E2dButton getButton(String key) {
		return _button.get(key);
	}

	public MessagePacket getMessage(String key) {
		return _mes.get(key);
	}

}
