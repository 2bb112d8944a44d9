/*
 * Scene that only shows the shared tab and header, and sets its native view mode with the third
 * flag true on resume.
 */
package jp.brironor.scene;

import com.apps.hiyoko.__Game;

import lib.system.Texture.RenderHelper;
import lib.system.core.FunctionalView;

public class Scene04Osusume extends _SceneBase {
	@Override
	public void scene_boot(FunctionalView funcView,RenderHelper screen) {
		baseCreate(screen, 4);
	}

	public void scene_resume() {
		super.scene_resume();
		__Game.viewVisible(1, 0, true, false);
	}

	@Override
	public void scene_update(FunctionalView funcView,RenderHelper screen, long now) {
		baseUpdate(now, 0, true);
	}
}
