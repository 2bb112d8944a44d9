/*
 * Launches the game from empty save data and checks the boot: three atlases are loaded, the splash
 * texture is released, no missing-texture log is written and the boot count is 1. A tap on the
 * hole at the top of the screen then adds one chick and one counted tap.
 */
package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene01Game;

import lib.system.Texture.core.TextureManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends GameTest {
	@Test
	public void splashLoadsFontAndAtlasesThenGameScene() {
		start(Scene01Game.class);
		TextureManager tm = TextureManager.instance();
		assertTrue(tm.chkTexSafe("pack1.png"));
		assertTrue(tm.chkTexSafe("pack2.png"));
		assertTrue(tm.chkTexSafe("pack3.png"));
		assertFalse("splash is gone", tm.chkTexSafe("splash_iphone5.png"));
		assertTrue(ShadowLog.getLogsForTag("NoTexture").isEmpty());
		assertEquals(1, SAVEDATA.instance()._boot_cnt);
	}

	@Test
	public void tappingTheHoleAddsChicksAndCountsTheTap() {
		start(Scene01Game.class);
		host.tap(320, 170);
		waitFor(() -> unagi().now() == 1);
		assertEquals(1, SAVEDATA.instance()._tapcnt);
	}
}
