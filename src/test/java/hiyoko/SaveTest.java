/*
 * Checks what survives between runs. One test plays, adds progress straight into the save
 * singleton, closes the host and starts a new one, then compares the reloaded fields with values
 * captured before. Another pauses and resumes the activity on a new surface and checks that every
 * texture is uploaded again behind a progress dialog. The rule tests exercise save loading, the
 * clamped MyLong and the CaverPreferences cache without running the game.
 */
package hiyoko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import host.GameHost;

import jp.brironor.savedata.CaverPreferences;
import jp.brironor.savedata.MyLong;
import jp.brironor.savedata.RirekiData;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene01Game;

import lib.system.Texture.Etexture;
import lib.system.Texture.core.TextureManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** What outlives the activity and the GL surface: save data, textures; and the rules below them. */
public class SaveTest extends GameTest {

	// ---- through the game ----

	@Test
	public void progressIsSavedAndLoadedByTheNextActivity() {
		long t0 = System.currentTimeMillis();
		start(Scene01Game.class);
		SAVEDATA save = SAVEDATA.instance();
		assertEquals(1, save._boot_cnt);
		assertTrue("first launch grants the first hole", save._itemHaveFlg[1][1]);
		// The start time is stamped during this launch, between t0 and now.
		assertTrue(t0 <= save._firstTime && save._firstTime <= System.currentTimeMillis());

		host.tap(320, 170);
		waitFor(() -> unagi().now() == 1);
		// What a longer game would have won by now.
		unagi().setRoomMachineCnt(3, 2);
		unagi().addGekitaiHave();
		save._itemHaveFlg[2][7] = true;
		RirekiData raid = new RirekiData();
		raid._id = 2;
		raid._death = true;
		raid._eatCnt = 42;
		raid._dateTime = t0;
		save._rireki.add(raid);
		host.frames(3);
		// After the close, the values read next are the ones the new host must restore.
		host.close();

		long now = unagi().now(), total = unagi().total(), first = save._firstTime;
		int taps = save._tapcnt;
		// Copies are taken so that the comparison is against the flags as they were before the
		// reload.
		boolean[][] items = { save._itemHaveFlg[0].clone(), save._itemHaveFlg[1].clone(), save._itemHaveFlg[2].clone() };
		host = new GameHost();
		// The new launch counts itself, taking the boot count from 1 to 2.
		assertEquals(2, save._boot_cnt);
		assertEquals(now, unagi().now());
		assertEquals(total, unagi().total());
		assertEquals(taps, save._tapcnt);
		assertEquals(first, save._firstTime);
		assertEquals(2, unagi().getRoomMachineCnt(3));
		assertEquals(1, unagi().gekitaiHave());
		for (int i = 0; i < 3; i++) assertArrayEquals(items[i], save._itemHaveFlg[i]);
		RirekiData r = save._rireki.get(0);
		assertEquals(2, r._id);
		assertTrue(r._death);
		assertEquals(42, r._eatCnt);
		assertEquals(t0, r._dateTime);
		await(Scene01Game.class);
	}

	@Test
	public void aNewSurfaceReloadsItsTexturesBehindALoadingDialog() {
		start(Scene01Game.class);
		assertNull("a few textures at the first surface show no dialog", ShadowDialog.getLatestDialog());
		TextureManager tm = TextureManager.instance();
		int count = textures(tm).size();
		int lastId = 0;
		// This is the highest texture id before the new surface; every id afterwards must exceed
		// it.
		for (int i = 0; i < count; i++) lastId = Math.max(lastId, textures(tm).valueAt(i)._texid);

		host.controller.pause();
		host.controller.resume();
		// Pause, resume, then a new GL surface, after which every texture has to be loaded again.
		host.surface();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog's maximum is the number of textures to reload.
		assertEquals(count, dialog.getMax());
		waitFor(() -> tm.chkTexSafe() && !dialog.isShowing());

		assertEquals(count, textures(tm).size());
		for (int i = 0; i < count; i++) {
			// Text, asset images and the bitmaps handed in at run time (the machines) alike.
			Etexture t = textures(tm).valueAt(i);
			assertTrue(t._pack.NAME + " uploaded again", t._texid > lastId);
		}
		host.frames(5);
		assertTrue(ShadowLog.getLogsForTag("NoTexture").isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static SparseArray<Etexture> textures(TextureManager tm) {
		// TextureManager keeps its textures in the _texture map of its _buf object.
		Object buf = GameHost.read(GameHost.field(TextureManager.class, "_buf"), tm);
		return (SparseArray<Etexture>) GameHost.read(GameHost.field(buf.getClass(), "_texture"), buf);
	}

	// ---- rules ----

	@Test
	public void aLaterLaunchKeepsItsStartDateAndGetsNoFreeHole() {
		prefs().putInt("_boot_cnt", 4).putLong("_firstTime", 1234L).commit();
		SAVEDATA save = SAVEDATA.instance();
		save.load(RuntimeEnvironment.getApplication());
		assertEquals("load does not count the start", 4, save._boot_cnt);
		assertEquals(1234L, save._firstTime);
		// The free first hole comes only with a first launch, so boot count 4 gets none.
		assertFalse(save._itemHaveFlg[1][1]);
	}

	@Test
	public void myLongStopsAtZeroAndSaturatesAtMax() {
		MyLong m = new MyLong();
		// A negative result clamps to 0, and an add past Long.MAX_VALUE stays at Long.MAX_VALUE
		// instead of wrapping; subtracting 7 from there then gives MAX_VALUE - 7.
		m.set(-5);
		assertEquals(0, m.get());
		m.set(10);
		m.add(-11);
		assertEquals(0, m.get());
		m.set(Long.MAX_VALUE - 1);
		m.add(5);
		assertEquals(Long.MAX_VALUE, m.get());
		m.add(-7);
		assertEquals(Long.MAX_VALUE - 7, m.get());
	}

	@Test
	public void caverPreferencesReadsThroughItsCacheAndWritesOnlyOnCommit() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		sp.edit().putInt("a", 1).commit();
		CaverPreferences p = new CaverPreferences(RuntimeEnvironment.getApplication());
		assertEquals(1, p.getInt("a", 0));
		sp.edit().putInt("a", 2).commit();
		// The cache already holds 1 from the first read, so the later direct write of 2 is not
		// seen.
		assertEquals("served from the cache", 1, p.getInt("a", 0));

		CaverPreferences.Editor e = p.edit();
		e.putLong("b", 7L);
		e.putBoolean("c", true);
		assertEquals(7L, p.getLong("b", 0));
		// Puts reach the cache at once but reach the file only on commit.
		assertFalse(sp.contains("b"));
		e.commit();
		assertEquals(7L, sp.getLong("b", 0));
		assertTrue(sp.getBoolean("c", false));
		// Commit writes the whole cache, so the cached 1 overwrites the 2 written directly.
		assertEquals("every cached key is written", 1, sp.getInt("a", 0));
	}
}
