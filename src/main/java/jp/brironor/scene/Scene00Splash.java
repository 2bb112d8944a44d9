/*
 * Shows a full-screen splash image while counting frames, then initializes Global and hands off to
 * the game scene. scene_boot sets up the sprite and creates its texture. scene_update only
 * advances on frames where the texture manager reports ready. destroy releases both the texture
 * and the sprite.
 */
package jp.brironor.scene;

import jp.brironor.global.Global;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.core.FunctionalView;
import lib.system.entry.Util;
import lib.system.view.Iscene;

public class Scene00Splash extends Iscene {
	private int							_step = 0;
	private E2dCharcter				_back = null;

	public Scene00Splash() {
		super(false);
	}
	@Override
	public void scene_boot(FunctionalView funcView,RenderHelper screen) {
		_back = new E2dCharcter(screen, true);
		_back.path("splash_iphone5.png")
				.x(0).y(0)
				.zorder(10);

		TextureManager.instance().createTexture("splash_iphone5.png");
	}
	public void destroy() {
		super.destroy();
		TextureManager.instance().deleteTexture("splash_iphone5.png"); 
		Util.remove(_back);
	}

	@Override
	public void scene_update(FunctionalView funcView,RenderHelper screen, long scene_total_runtime) {
		if (TextureManager.instance().chkTexSafe() == false) {
			return;
		}
		// _step counts ready frames. After 50 such frames Global.create() runs once and _step
		// moves from 50 to 51. The next ready frame sets 999 and _changeScene, so neither branch
		// fires again.
		if ((_step) < (50)) { _step++; }
		if (50 == _step) {
			Global.create();
			_step = 51;
		}
		else if (51 == _step) {
			if (TextureManager.instance().chkTexSafe()) {
				_step = 999;
				_changeScene = new Scene01Game(); 
			}
		}
	}
}
