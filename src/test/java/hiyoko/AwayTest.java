/*
 * Checks away mode, where NotifyService keeps the game's chick and raid clock running while the
 * game is paused. Each test writes save values into the preferences, then away() loads them and
 * starts the service under Robolectric. tick() lets the service's posted work run on the main
 * looper, and the notifications it posts are read back from the shadow NotificationManager. The
 * first test then builds a new GameHost to check that the game reloads what the service saved, and
 * that pausing hands control back to the service.
 */
package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.apps.hiyoko.NotifyService;
import com.script.ScriptManager;

import host.GameHost;

import java.time.Duration;
import java.util.List;

import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene01Game;

import lib.system.entry.UtilWithConext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Away mode: NotifyService runs time at 1/30 while the game is paused and posts raids. */
public class AwayTest extends GameTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void awayTimeRunsAtAThirtiethPostsTheRaidAndTheGameComesBackToIt() {
		// Ten machines in room 1 give the stated ten chicks a second. lastTime is set 30 × 241 s
		// back, and at the 1/30 rate that is 241 s of game time.
		prefs().putInt("_boot_cnt", 1).putInt("_unagi_roomMachineCnt_1", 10) // 10 chicks a second
				.putLong("_unagi_unagiNow", 500).putLong("_unagi_unagiTotal", 500)
				.putLong("_unagi_lastTime", System.currentTimeMillis() - 30L * 241 * 1000).commit(); // 241 s of game time
		away();
		long now = unagi().now();
		// 500 saved plus 241 s × 10 gives 2910; the upper bound of 2920 leaves room for up to a
		// game second more before the read.
		assertTrue("chicks " + now, 2910 <= now && now < 2920);
		int type = unagi().enemyType();
		assertNotEquals("a raid after 240 s", 0, type);
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The text must name the enemy found by this type in the script table, followed by the
		// raid sentence.
		assertTrue(text, text.contains(ScriptManager._teki.search(type).name + "が飼育小屋を襲っています"));
		assertNull(NotifyService._notice);
		// A second minute of looper time must not post the same raid again.
		tick();
		assertEquals("posted once", 1, notifications().size());

		// Constructing the host loads the save data the service wrote, so the count can only have
		// grown and the raid type must match.
		host = new GameHost(); // the game comes back (loads its save data)
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(unagi().now() >= now);
		assertEquals(type, unagi().enemyType());
		await(Scene01Game.class);
		host.controller.pause();
		// Pausing the controller must start the service again.
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aHeldSpearRepelsTheRaidWhileAwayWithoutReward() {
		// The spear count is 1, a raid is due from the timer, and lastTime is now, so no time
		// passes and no chicks are earned.
		prefs().putInt("_boot_cnt", 1).putInt("_unagi_gekitaiHave", 1)
				.putLong("_unagi_unagiNow", 500).putLong("_unagi_unagiTotal", 500)
				.putLong("_unagi_enemyRemainingTimer", 240_500_000L) // a raid is due
				.putLong("_unagi_lastTime", System.currentTimeMillis()).commit();
		away();
		assertEquals(0, unagi().gekitaiHave());
		String text = notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The repel notice starts with its own prefix followed by the enemy's name, instead of the
		// raid text.
		assertTrue(text, text.startsWith("撃退アイテムによって" + ScriptManager._teki.search(unagi().enemyType()).name));
		tick();
		assertEquals(0, unagi().enemyType());
		assertEquals(1, unagi().enemyDeathCnt());
		// The repelled raid adds one enemy death and is recorded as a death in the first history
		// entry.
		assertTrue(SAVEDATA.instance()._rireki.get(0)._death);
		assertEquals(500, unagi().now());
		assertEquals(1, notifications().size());
	}

	/** The game is away: save data loaded from the preferences, the service started and its first tick run. */
	private void away() {
		// The notice left by an earlier test is cleared first, so the null check in the first test
		// reflects only this run.
		NotifyService._notice = null;
		// The static context is set before the script and save loads so they run against this
		// application.
		UtilWithConext.setStaticContext(app);
		ScriptManager.load();
		SAVEDATA.instance().load(app);
		Robolectric.buildService(NotifyService.class).create().startCommand(0, 0);
		// The service's first tick only runs once the looper is idled.
		tick();
	}

	private static void tick() {
		// Runs every main-looper task due within 60 s of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
	}

	private List<Notification> notifications() {
		// Returns every notification the service has posted so far, in the order the shadow
		// manager keeps.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
