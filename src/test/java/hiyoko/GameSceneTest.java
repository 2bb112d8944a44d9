package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.script.ScriptManager;

import host.GameHost;

import jp.brironor.global.GameUtil;
import jp.brironor.parts.ScrollSupport;
import jp.brironor.popup.PopupBuyMachine;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene01Game;
import jp.brironor.scene.Scene02Shop;
import jp.brironor.scene.Scene03Info;
import jp.brironor.scene.Scene04Osusume;
import jp.brironor.scene._SceneBase;

import lib.system.core.FunctionalView;
import lib.system.core.Mes;
import lib.system.entry.GameSystem;
import lib.system.entry.UtilWithConext;
import lib.system.view.Iscene;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game scene: idle output, buying machines, the four tabs; and the rules they rest on. */
public class GameSceneTest extends GameTest {

	// ---- through the game ----

	@Test
	public void machinesGiveChicksEverySecondAndBoostTriplesThem() {
		// Room 1: 10 machines (1/s each) with its first upgrade (x2); room 2: one machine (8/s);
		// holes 1 and 3 owned, so hole 3's 125 % applies: 20*125/100 + 8*125/100 = 25 + 10.
		prefs().putInt("_boot_cnt", 1).putBoolean("_itemHaveFlg_1_1", true).putBoolean("_itemHaveFlg_1_3", true)
				.putBoolean("_itemHaveFlg_2_1", true).putInt("_unagi_roomMachineCnt_1", 10)
				.putInt("_unagi_roomMachineCnt_2", 1).putLong("_unagi_lastTime", System.currentTimeMillis()).commit();
		start(Scene01Game.class);
		waitFor(() -> unagi().add() == 35 && "35匹/秒".equals(headerRate()));

		// 70 more chicks take two seconds at 35/s (the hole's own hatching adds at most 8/s).
		long n0 = unagi().now(), t0 = System.currentTimeMillis();
		waitFor(() -> unagi().now() >= n0 + 70);
		long took = System.currentTimeMillis() - t0;
		assertTrue("too fast: " + took, took >= 1200);
		assertTrue("too slow: " + took, took <= 3500);

		unagi().boost();
		waitFor(() -> unagi().add() == 105 && "105匹/秒".equals(headerRate()));
	}

	@Test
	public void buyingAMachineIsRefusedWhenShortAndDeductsItsPriceOnGet() {
		prefs().putLong("_unagi_unagiNow", 14).putLong("_unagi_unagiTotal", 14)
				.putLong("_unagi_lastTime", System.currentTimeMillis()).commit();
		start(Scene01Game.class);
		Scene01Game game = (Scene01Game) host.scene();
		PopupBuyMachine popup = (PopupBuyMachine) GameHost.read(GameHost.field(Scene01Game.class, "_popup"), game);

		host.tap(550, 645);
		waitFor(popup::isOpen);
		assertEquals("必要な数：15匹", text(popup, "_state1"));
		host.tap(320, 640);
		waitFor(() -> 0 != (long) GameHost.read(GameHost.field(PopupBuyMachine.class, "_canNotBuy"), popup));
		assertEquals(0, unagi().getRoomMachineCnt(1));
		assertEquals(14, unagi().now());

		host.tap(550, 320);
		waitFor(() -> !popup.isOpen());
		host.tap(320, 170);
		waitFor(() -> unagi().now() == 15);
		host.tap(550, 645);
		waitFor(popup::isOpen);
		host.tap(320, 640);
		waitFor(() -> unagi().getRoomMachineCnt(1) == 1);
		// The machine now adds chicks, to the total as well: what is gone is what was paid.
		waitFor(() -> unagi().total() - unagi().now() == 15);
		// The next one costs floor(15 * 1.15).
		waitFor(() -> "必要な数：17匹".equals(text(popup, "_state1")));
	}

	@Test
	public void theFourTabsSwitchScenesBehindAFade() {
		start(Scene01Game.class);
		int[] tabs = { 240, 400, 560, 80 };
		Class<?>[] scenes = { Scene02Shop.class, Scene03Info.class, Scene04Osusume.class, Scene01Game.class };
		for (int i = 0; i < tabs.length; i++) {
			Iscene old = host.scene();
			Class<?> next = scenes[i];
			host.tap(tabs[i], 915);
			int[] lastOldAlpha = { -1 };
			waitFor(() -> {
				Iscene s = host.scene();
				if (s == old) lastOldAlpha[0] = fadeAlpha();
				return next.isInstance(s);
			});
			assertEquals("the old scene stays until the screen is black", 255, lastOldAlpha[0]);
			waitFor(() -> fadeAlpha() == 0);
			assertTrue(next.isInstance(host.scene()));
		}
		assertTrue("every sprite drawn has its texture", ShadowLog.getLogsForTag("NoTexture").isEmpty());
	}

	private String headerRate() {
		Iscene s = host.scene();
		if (!(s instanceof _SceneBase)) return null;
		Object header = GameHost.read(GameHost.field(_SceneBase.class, "_header"), s);
		return text(header, "_add");
	}

	/** The text of a label (a Mes field) of a game part. */
	private static String text(Object part, String field) {
		return text(of(part, part.getClass(), field));
	}

	/** The alpha of the fade frame over the game (FunctionalView's first child). */
	private int fadeAlpha() {
		FunctionalView fv = (FunctionalView) GameHost.read(GameHost.field(GameSystem.class, "_funcView"), host.game);
		View frame = ((ViewGroup) fv).getChildAt(0);
		return ((ColorDrawable) frame.getBackground()).getColor() >>> 24;
	}

	// ---- rules ----

	private static void loadSave() {
		UtilWithConext.setStaticContext(RuntimeEnvironment.getApplication());
		ScriptManager.load();
		SAVEDATA.instance().load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void stageOneSecAppliesOwnedUpgradesAndOnlyTheLastOwnedHole() {
		loadSave();
		SAVEDATA save = SAVEDATA.instance();
		unagi().setRoomMachineCnt(2, 3);
		assertEquals(24, GameUtil.stageOneSec(2));
		save._itemHaveFlg[2][4] = true; // stage 2 lv1, x2
		save._itemHaveFlg[2][6] = true; // stage 2 lv3, x2
		save._itemHaveFlg[2][1] = true; // a stage 1 upgrade: no effect on stage 2
		assertEquals(96, GameUtil.stageOneSec(2));
		save._itemHaveFlg[1][4] = true; // 150 %
		save._itemHaveFlg[1][2] = true; // 110 %, but hole 4 comes later in the list
		assertEquals(144, GameUtil.stageOneSec(2));
		// Multiplied before the division, the fraction dropped: 3 * 150 / 100.
		unagi().setRoomMachineCnt(1, 3);
		save._itemHaveFlg[2][1] = false;
		assertEquals(4, GameUtil.stageOneSec(1));
	}

	@Test
	public void boostTriplesTheRateAndFractionsOfAChickCarryOver() {
		prefs().putInt("_unagi_roomMachineCnt_1", 1).putLong("_unagi_lastTime", System.currentTimeMillis() - 150)
				.putLong("_unagi_underPoint", 900000).commit();
		loadSave();
		// 0.9 carried from before + 1/s for 0.15 s makes one whole chick; 0.05 is carried on.
		unagi().realTimeRunning(false);
		assertEquals(1, unagi().add());
		assertEquals(1, unagi().now());
		unagi().realTimeRunning(false);
		assertEquals("a fraction is not rounded up", 1, unagi().now());
		unagi().boost();
		unagi().realTimeRunning(false);
		assertEquals(3, unagi().add());
	}

	@Test
	public void valuesKeepInnerZeroGroupsAndChangeUnitAtEachPowerOfTenThousand() {
		assertEquals("1,000,005", GameUtil.createValMes(1000005));
		assertEquals("9,223,372,036,854,775,807", GameUtil.createValMes(Long.MAX_VALUE));
		assertEquals("-5", GameUtil.createValMes2(-5));
		assertEquals("1万", GameUtil.createValMes2(10000));
		assertEquals("9999万", GameUtil.createValMes2(99999999));
		assertEquals("1億", GameUtil.createValMes2(100000000));
		assertEquals("9999億", GameUtil.createValMes2(999999999999L));
		assertEquals("922京", GameUtil.createValMes2(Long.MAX_VALUE));
	}

	@Test
	public void scrollIsPulledBackIntoItsBoundsAndDampedBeyondThem() {
		ScrollSupport s = new ScrollSupport();
		s.forceScroll(100);
		s.update(0, 0, 0, -1750, 0);
		assertTrue(s.val() > 0 && s.val() < 100);
		for (int i = 0; i < 40; i++) s.update(0, 0, 0, -1750, 0);
		assertEquals(0, s.val());

		s.forceScroll(-2000);
		for (int i = 0; i < 40; i++) s.update(0, 0, 0, -1750, 0);
		assertEquals(-1750, s.val());

		// At the top bound a drag down moves the full 100 px once, then only 20 %.
		s.forceScroll(0);
		s.update(1, 0, 500, -1750, 0);
		s.update(2, 0, 600, -1750, 0);
		s.update(3, 0, 700, -1750, 0);
		for (int t = 4; t < 40; t++) s.update(t, 0, 700, -1750, 0);
		assertEquals(120, s.val());
	}

	@Test
	public void aDragCountsAfterFiftyPixelsAndCoastsAfterRelease() {
		ScrollSupport s = new ScrollSupport();
		s.forceScroll(-500);
		s.update(1, 0, 500, -1750, 0);
		s.update(2, 0, 480, -1750, 0);
		s.update(3, 0, 460, -1750, 0);
		assertFalse("40 px is still a tap", s.isInput());
		s.update(4, 0, 440, -1750, 0);
		assertTrue(s.isInput());
		s.update(0, 0, 440, -1750, 0);
		assertFalse(s.isInput());
		// Dragged to -560 with a velocity of -17.5 px a frame, losing 15 % each frame:
		// -560 - 17.5 / 0.15 = -676.7.
		for (int i = 0; i < 200; i++) s.update(0, 0, 0, -1750, 0);
		assertEquals(-676, s.val());
	}
}
