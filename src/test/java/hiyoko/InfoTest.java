/*
 * Seeds the save keys before launch, opens the info tab, and reads the page's labels, history row
 * and popups through reflection to check what it shows from that data. Counts are compared as
 * formatted strings. The item popup must open for owned items only, and tapping its get button
 * changes nothing here. The second test calls the two number formatters directly: commas for full
 * counts, and a single unit of a power of ten thousand for history counts.
 */
package hiyoko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.brironor.global.GameUtil;
import jp.brironor.popup.EnemyPopup;
import jp.brironor.popup.PopupInfo;
import jp.brironor.scene.Scene01Game;
import jp.brironor.scene.Scene03Info;
import jp.pritelor.info.InfoBack;
import jp.pritelor.info.InfoMes;
import jp.pritelor.info.Rireki;

import lib.system.Texture.E2dButton;
import lib.system.core.Mes;

import org.junit.Test;

/** The info page (Scene03Info): totals, start date, taps, raids, raid history and owned items. */
public class InfoTest extends GameTest {
	@Test
	public void infoShowsTheCountsTheHistoryAndOwnedItemsReadOnly() {
		// Both times are built in the local time zone, so the expected "MM/dd HH:mm" strings below
		// hold wherever the test runs.
		long start = new GregorianCalendar(2021, Calendar.MARCH, 4, 5, 6).getTimeInMillis();
		long raid = new GregorianCalendar(2022, Calendar.DECEMBER, 24, 21, 30).getTimeInMillis();
		// A boot count of 1 makes this a later launch, so the only item owned is the one flag set
		// here. The last time is now, so no idle chicks are added before the page is read.
		prefs().putInt("_boot_cnt", 1).putLong("_firstTime", start).putInt("_tapcnt", 42)
				.putLong("_unagi_unagiTotal", 1234567).putLong("_unagi_unagiNow", 1000)
				.putInt("_unagi_enemyAppendCnt", 3).putInt("_unagi_enemyDeathCnt", 2).putLong("_unagi_totalEatCnt", 12345)
				.putInt("_rireki_RirekiEnemy_0__id", 3).putLong("_rireki_RirekiEnemy_0__dateTime", raid)
				.putLong("_rireki_RirekiEnemy_0__eatCnt", 25000).putBoolean("_itemHaveFlg_0_1", true)
				.putLong("_unagi_lastTime", System.currentTimeMillis()).commit();
		start(Scene01Game.class);
		// The tab at x 400 is the info tab.
		host.tap(400, 915);
		Scene03Info info = await(Scene03Info.class);
		InfoBack back = (InfoBack) of(info, Scene03Info.class, "_back");

		// The rows come in this order: total made, start time, taps, raids, raids beaten, chicks
		// eaten.
		Mes[] rows = (Mes[]) of(of(back, InfoBack.class, "_info"), InfoMes.class, "_mes");
		String[] shown = new String[rows.length];
		for (int i = 0; i < rows.length; i++) shown[i] = text(rows[i]);
		assertArrayEquals(new String[] { "1,234,567匹", "03/04 05:06", "42回", "3回", "2回", "12,345匹" }, shown);

		Rireki first = ((Rireki[]) of(back, InfoBack.class, "_rireki"))[0];
		assertEquals("teki3_1.png", ((E2dButton) of(first, Rireki.class, "_icon")).path());
		assertEquals("12/24 21:30", text((Mes) of(first, Rireki.class, "_day")));
		// 25000 goes through the unit formatter, which drops the remainder, so it shows as 2万.
		assertEquals("2万匹", text((Mes) of(first, Rireki.class, "_count")));

		EnemyPopup enemy = (EnemyPopup) of(info, Scene03Info.class, "_epop");
		// The history icon opens the enemy popup for the recorded id 3.
		host.tap(95, 180);
		waitFor(enemy::isOpen);
		assertEquals("キツネ", text((Mes) of(enemy, EnemyPopup.class, "_title")));
		assertTrue(text((Mes) of(enemy, EnemyPopup.class, "_state3")).startsWith("最大捕食数：ひよこの15％"));
		host.tap(550, 320);
		waitFor(() -> !enemy.isOpen());

		PopupInfo item = (PopupInfo) of(info, Scene03Info.class, "_popup");
		host.tap(245, 800); // the iron spear, not owned: shown as "?"
		host.frames(5);
		assertFalse(item.isOpen());
		host.tap(105, 800); // the wooden spear, owned
		waitFor(item::isOpen);
		assertEquals("木の槍", text((Mes) of(item, PopupInfo.class, "_title")));
		host.tap(95, 180); // the enemy behind the open popup
		host.frames(5);
		assertFalse(enemy.isOpen());
		host.tap(320, 640); // get: disabled here
		host.frames(5);
		assertTrue(item.isOpen());
		// The held count is still the seeded 1000, so nothing was paid.
		assertEquals(1000, unagi().now());
		host.tap(550, 320);
		waitFor(() -> !item.isOpen());
	}

	@Test
	public void countsAreWrittenWithCommasAndHistoryCountsInUnits() {
		assertEquals("0", GameUtil.createValMes(0));
		assertEquals("999", GameUtil.createValMes(999));
		assertEquals("1,000", GameUtil.createValMes(1000));
		assertEquals("12,345,678", GameUtil.createValMes(12345678));
		assertEquals("9999", GameUtil.createValMes2(9999));
		// 19999 shows as 1万: the remaining 9999 is truncated, not rounded up.
		assertEquals("1万", GameUtil.createValMes2(19999));
		assertEquals("12億", GameUtil.createValMes2(1234567890L));
		assertEquals("3兆", GameUtil.createValMes2(3_000_000_000_000L));
		assertEquals("5京", GameUtil.createValMes2(50_000_000_000_000_000L));
	}

}
