/*
 * Shows a detail card for one enemy record over a dimmed screen. open puts the record's image,
 * name, damage line and description into sprites and text boxes and sets the open flag. update
 * runs every frame: it eases the fade toward that flag and reports a close-button tap, so it must
 * keep running after closing for the card to fade out.
 */
package jp.brironor.popup;

import android.graphics.Color;
import android.graphics.Paint;

import com.script.ScriptDatateki;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.Mes;
import lib.system.core.MyLogWriter;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;

public class EnemyPopup extends Util {
	
	private E2dCharcter _black = null;
	private E2dCharcter _back = null;
	private E2dCharcter _image = null;

	private E2dButton _end = null;
	private Mes _title = null;
	private Mes _state3 = null;
	
	private boolean _open = false;
	private float _alpha = 0;
	
	public EnemyPopup(final RenderHelper screen) {
		_black = new E2dCharcter(screen, false);
		
		_back = new E2dCharcter(screen, false);

		_image = new E2dCharcter(screen, false);

		_end = new E2dButton(screen, "btn_close.png", true, 0, 0, 1000, 1);
		_end.enable(false);

		_title = new Mes(screen, 1500, Color.BLACK, 40, Paint.Align.CENTER, 999, 999, 0);
		
		_state3 = new Mes(screen, 1500, Color.BLACK, 25, Paint.Align.LEFT, 999, 450, 0);
	}
	
	@Override
	public void destroy() {
		remove(_black);
		remove(_back);
		remove(_image);

		remove(_end);
		remove(_title);
		remove(_state3);
	}
	
	public void open(ScriptDatateki.DATA data) {
		
		String name = "";
		String info = "";
		String img = "";
		String damage = "";
		
		float scale = 1;
		
		// If data is null, reading data.id throws before anything is assigned; the error is logged
		// and the card shows an empty image path at scale 1 with blank texts.
		try {
			img = "teki" + data.id + "_1.png";
			scale = 0.5f;
			
			name = data.name;
			info = data.info;
			damage = "最大捕食数：ひよこの" + data.damage + "％";
		} catch (final Exception e) {
			MyLogWriter.expLog(e);
		}
		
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
		_image.scalex(scale).scaley(scale);
		
		_end.baseX(550); _end.baseY(320);
		
		_title.setPos(320, 355);
		_title.setMes(name);
		
		// Each $ in the description becomes a line break, so "a$b" shows as two lines.
		info = info.replaceAll("\\$", "\n");
		_state3.setPos(100, 435);
		_state3.setMes(damage + "\n説明：\n" + info);
		
		_open = true;
	}

	public boolean isOpen() {
		return _open;
	}
	
	private void close() {
		_open = false;
	}
	
	public boolean update(final long now, final int touch, final int tx, final int ty) {
		boolean res = false;
		
		if (_open) {
			// The fade moves 30% of the remaining distance each frame: opening from 0 gives 0.3,
			// 0.51 and 0.657, which is alpha 76, 130 and 167.
			_alpha += (1 - _alpha) * 0.3f;
		} else {
			_alpha += (0 - _alpha) * 0.3f;
		}
		final int alpha = (int)(_alpha * 255);
		final int balpha = (int)(_alpha * 150);
		
		// Elements stay visible even when closed; a closed card disappears only as its alpha falls
		// toward 0.
		_black.visible(true);
		_back.visible(true);
		_image.visible(true);
		
		_black.alpha(balpha);
		_back.alpha(alpha);
		_image.alpha(alpha);
		
		_title.setAlpha(alpha);
		_state3.setAlpha(alpha);
		
		_end.enable(_open);
		
		_end.update(now, touch, tx, ty);
		
		// Returns true only on the frame the tap is seen; close clears the flag so later frames
		// fade the card out.
		if (_end.chkTap()) {
			_end.resetTap(1);
			close();
			res = true;
		}
		
		_title.update(now);
		_state3.update(now);
		
		return res;
	}
	
}
