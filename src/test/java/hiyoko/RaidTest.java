/*
 * Drives raids two ways. One way runs the game and taps the enemy where it is drawn. The other
 * uses the save data alone: load() seeds an enemy, and after() runs one tick of the count as if a
 * span of time had passed. Because after() saves and reloads between ticks, the timers, bites and
 * history must survive a save round trip. The last test checks the raid history list by itself.
 */
package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.apps.hiyoko.NotifyService;
import com.script.ScriptManager;

import jp.brironor.parts.CommonTab;
import jp.brironor.savedata.RirekiData;
import jp.brironor.savedata.RirekiEnemy;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene01Game;
import jp.brironor.scene._SceneBase;
import jp.lanlelin.hiyoko.R;
import jp.pritelor.game.Enemy;
import jp.pritelor.game.MainStage;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.entry.UtilWithConext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Raids: an enemy comes, bites, is beaten by a tap or leaves (UnagiCountManager, Enemy, _SceneBase, CommonTab). */
public class RaidTest extends GameTest {
	@Test
	public void aRaidSoundsTheWarningTurnsTabOneRedAndIsBeatenByATap() {
		prefs().putInt("_boot_cnt", 1).putLong("_unagi_unagiNow", 99).putLong("_unagi_unagiTotal", 99)
				.putLong("_unagi_enemyRemainingTimer", 119_900_000L) // 0.1 s short of a raid
				.putLong("_unagi_lastTime", System.currentTimeMillis()).commit();
		// Resets the static last enemy type so that the scene starts the background music, which
		// the waits below depend on.
		newProcess();
		start(Scene01Game.class);
		waitFor(() -> playing(R.raw.bgm));
		assertEquals("btn_footer1_on.png", tabOne().path());

		host.tap(320, 170); // the 100th chick: the raid timer runs on
		waitFor(() -> unagi().enemyType() != 0);
		int type = unagi().enemyType();
		waitFor(() -> playing(R.raw.warning) && !playing(R.raw.bgm));
		waitFor(() -> "btn_footer1_red.png".equals(tabOne().path()));

		// Tap the enemy where it is drawn until it is beaten (it keeps moving).
		waitFor(() -> {
			E2dCharcter c = enemy();
			// Taps only while the sprite is visible, at its position on each poll.
			if (c.alpha() > 0) host.tap(c.x(), c.y());
			return unagi().enemyType() == 0;
		});
		waitFor(() -> playing(R.raw.bgm) && !playing(R.raw.warning));
		waitFor(() -> "btn_footer1_on.png".equals(tabOne().path()));
		RirekiData r = SAVEDATA.instance()._rireki.get(0);
		assertEquals(type, r._id);
		assertTrue(r._death);
		assertEquals(1, unagi().enemyAppendCnt());
		assertEquals(1, unagi().enemyDeathCnt());
	}

	@Test
	public void anEnemyComesAfter120sOnceHundredChicksWereMadeAnd240sAway() {
		// A total of 99 made is below the 100 a raid needs, even after more than 120 s.
		load(99, 0, 0);
		after(121, false);
		assertEquals("fewer than 100 made", 0, unagi().enemyType());

		load(100, 0, 0);
		after(119, false);
		assertEquals(0, unagi().enemyType());
		after(2, false);
		int type = unagi().enemyType();
		assertTrue(1 <= type && type <= 4);
		assertEquals(1, unagi().enemyHp());
		assertEquals(1, unagi().enemyAppendCnt());
		// The raid also posts a notice carrying the enemy's name from the script table.
		assertTrue(NotifyService._notice.contains(ScriptManager._teki.search(type).name));

		load(100, 0, 0);
		// Away spans are passed scaled: after() sets the clock back 30 times the given seconds.
		// 200 alone stays under the 240 limit, and since the timer is saved, 41 more pass it.
		after(200, true);
		assertEquals("away, time runs to 240", 0, unagi().enemyType());
		after(41, true);
		assertNotEquals(0, unagi().enemyType());
	}

	@Test
	public void anUnbeatenEnemyEatsAFifthOfItsDamagePercentFiveTimesThenLeaves() {
		load(10000, 10000, 4); // damage 25
		// Each bite takes damage/5 percent of what is held, floored: 10000*25/100/5 = 500, then
		// 9500 gives 475, 9025 gives 451, 8574 gives 428 and 8146 gives 407.
		long[] eaten = { 500, 475, 451, 428, 407 };
		long now = 10000;
		for (int i = 0; i < 5; i++) {
			assertEquals(4, unagi().enemyType());
			after(6, false); // 5 s to get ready, 5 s more to bite
			now -= eaten[i];
			assertEquals("bite " + (i + 1), now, unagi().now());
		}
		assertEquals("gone after five bites", 0, unagi().enemyType());
		// The five bites total 2261, counted both as eaten and in the history record.
		assertEquals(10000 - now, unagi().totalEat());
		assertEquals(0, unagi().enemyDeathCnt());
		RirekiData r = SAVEDATA.instance()._rireki.get(0);
		assertEquals(4, r._id);
		assertFalse(r._death);
		assertEquals(10000 - now, r._eatCnt);
	}

	@Test
	public void aBiteTakesAtLeastOneAndOnlyFromTenHeld() {
		load(100, 10, 1); // damage 5: 10 * 5 / 100 / 5 = 0
		after(6, false);
		// The floored bite of 0 is raised to 1.
		assertEquals(9, unagi().now());
		after(6, false);
		after(6, false);
		assertEquals("nothing eaten below 10", 9, unagi().now());
		assertEquals("the bite waits", 99, unagi().getEnemyAttack());
	}

	@Test
	public void aBeatenEnemyPaysUpToTwoPercentAndIsRecordedAsBeaten() {
		load(10000, 10000, 3);
		unagi().enemyDamage(); // what a tap on it does
		// A tick with no time passed resolves the beaten enemy and pays its reward.
		after(0, false);
		assertEquals(0, unagi().enemyType());
		long reward = unagi().now() - 10000;
		// The reward stays under 200, which is 2 % of 10000, and it is added to the total as well.
		assertTrue("reward " + reward, 0 <= reward && reward < 200);
		assertEquals(10000 + reward, unagi().total());
		assertEquals(1, unagi().enemyDeathCnt());
		RirekiData r = SAVEDATA.instance()._rireki.get(0);
		assertEquals(3, r._id);
		assertTrue(r._death);
	}

	@Test
	public void theHistoryKeepsTheFourNewestRaidsNewestFirst() {
		RirekiEnemy h = new RirekiEnemy();
		for (int id = 1; id <= 5; id++) {
			RirekiData d = new RirekiData();
			d._id = id;
			h.add(d);
		}
		// Each add goes to the front, so ids 5, 4, 3 and 2 sit at indexes 0 to 3.
		for (int i = 0; i < 4; i++) assertEquals(5 - i, h.get(i)._id);
	}

	/** Save data with the given chicks (total, held) and enemy, loaded as the game loads it. */
	private static void load(long total, long now, int enemy) {
		// Sets up the context and the script table that enemies are looked up in, then seeds and
		// loads the save.
		UtilWithConext.setStaticContext(RuntimeEnvironment.getApplication());
		ScriptManager.load();
		prefs().putInt("_boot_cnt", 1).putLong("_unagi_unagiTotal", total).putLong("_unagi_unagiNow", now)
				.putInt("_unagi_enemyType", enemy).putInt("_unagi_enemyHp", enemy == 0 ? 0 : 1)
				.putLong("_unagi_enemyRemainingTimer", 0).commit();
		SAVEDATA.instance().load(RuntimeEnvironment.getApplication());
	}

	/** One tick of the count after the given (scaled) seconds, the last tick's time set back in the save data. */
	static void after(double sec, boolean away) {
		// Saves first so that the last tick's state is in the preferences the reload reads.
		SAVEDATA.instance().save();
		long back = (long) (sec * 1000 * (away ? 30 : 1));
		prefs().putLong("_unagi_lastTime", System.currentTimeMillis() - back).commit();
		SAVEDATA.instance().load(RuntimeEnvironment.getApplication());
		unagi().realTimeRunning(away);
	}

	private E2dButton tabOne() {
		CommonTab tab = (CommonTab) of(host.scene(), _SceneBase.class, "_tab");
		return ((E2dButton[]) of(tab, CommonTab.class, "_tab"))[0];
	}

	private E2dCharcter enemy() {
		MainStage stage = (MainStage) of(host.scene(), Scene01Game.class, "_mainStage");
		return (E2dCharcter) of(of(stage, MainStage.class, "_enemy"), Enemy.class, "_chara");
	}

}
