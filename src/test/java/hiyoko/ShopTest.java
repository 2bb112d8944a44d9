/*
 * Drives the shop scene end to end on the Robolectric game host. Each test seeds save values
 * through prefs() and commits them before shop() starts the game scene and taps into the shop. It
 * then checks what the item list, the item and spear popups and the share button show or do.
 * Purchases are measured by spent(), the drop in held chicks against the unchanged total, and
 * every wait runs frames until the game catches up. The scene's private state is reached by
 * reflection through read(), and openItem turns list positions into screen taps, allowing for the
 * list's current scroll.
 */
package hiyoko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alravio.Tweet;
import com.script.ScriptManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

import jp.brironor.popup.PopupGekitai;
import jp.brironor.popup.PopupInfo;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene01Game;
import jp.brironor.scene.Scene02Shop;
import jp.brironor.scene._SceneBase;
import jp.lanlelin.hiyoko.R;

import lib.system.Texture.E2dButton;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.E2dKeyFrame;
import lib.system.Texture.core.TextureManager;
import lib.system.entry.UtilWithConext;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The shop: item list and item purchases, spears, the tweet button. */
public class ShopTest extends GameTest {
	/**
	 * Image triple of a slot whose item is not shown yet: the question-mark icon with no button
	 * and no overlay. The buyable, locked and owned triples all share the button image and differ
	 * only in the overlay.
	 */
	private static final String[] HIDDEN = { "shop_itemhatena.png", "", "" };

	// ---- items (ItemButtonList, PopupInfo) ----

	@Test
	public void itemsShowTheirStateAndBuyingMarksThemOwned() {
		// Taps and machines exactly at what hole 2 and stage item 1 need.
		prefs().putInt("_boot_cnt", 1).putBoolean("_itemHaveFlg_1_1", true).putInt("_tapcnt", 50)
				.putInt("_unagi_roomMachineCnt_1", 1).putLong("_unagi_lastTime", System.currentTimeMillis())
				.putLong("_unagi_unagiNow", 100000).putLong("_unagi_unagiTotal", 100000).commit();
		shop();
		assertArrayEquals(buyable("item_gekitai1.png"), look(0));
		assertArrayEquals("spear item 2 needs spear item 1", HIDDEN, look(1));
		assertArrayEquals(owned("item_hole1.png"), look(3));
		assertArrayEquals(buyable("item_hole2.png"), look(4));
		assertArrayEquals("hole 3 needs hole 2", HIDDEN, look(5));
		assertArrayEquals(buyable("item_stage1.png"), look(8));
		assertArrayEquals("needs 10 machines in room 1", locked("item_stage2.png"), look(9));
		assertArrayEquals("room 2 has no machine", HIDDEN, look(11));

		// The arguments are the list slot, then the row and column of _itemHaveFlg that buying
		// sets: slot 0 sets flag [0][1] and slot 4 sets flag [1][2].
		buy(0, 0, 1);
		// Each wait checks the running sum, so the three prices come out as 300, 100 and 150
		// chicks.
		waitFor(() -> spent() == 300);
		buy(4, 1, 2);
		waitFor(() -> spent() == 300 + 100);
		// With no scroll, openItem would tap slot 8 at y = 690 + 140·2 = 970, so the list is
		// dragged first and openItem adds the scroll it then reads.
		drag(-300);
		buy(8, 2, 1);
		waitFor(() -> spent() == 300 + 100 + 150);

		// Owning an item reveals the next one in its line: spear 2 turns buyable, and hole 3,
		// hidden before, now shows as locked with 50 of its 300 taps done.
		assertArrayEquals(owned("item_gekitai1.png"), look(0));
		assertArrayEquals(buyable("item_gekitai2.png"), look(1));
		assertArrayEquals(owned("item_hole2.png"), look(4));
		assertArrayEquals("50 of 300 taps", locked("item_hole3.png"), look(5));
		assertArrayEquals(owned("item_stage1.png"), look(8));
	}

	@Test
	public void holeStaysLockedUntilEnoughTaps() {
		// 49 taps is one short of the 50 that hole 2 needs, and 98 chicks is below the 100 that
		// hole 2 cost in the first test.
		prefs().putInt("_boot_cnt", 1).putBoolean("_itemHaveFlg_1_1", true).putInt("_tapcnt", 49)
				.putLong("_unagi_unagiNow", 98).putLong("_unagi_unagiTotal", 98).commit();
		shop();
		assertArrayEquals(locked("item_hole2.png"), look(4));
		openItem(4);
		PopupInfo popup = popup();
		// A locked item hides its name, and its state line counts the taps still missing, here 50
		// − 49 = 1.
		assertEquals("？？？", text(read(popup, "_title")));
		assertEquals("あと、1タップで解放", text(read(popup, "_state2")));
		// _enable is read off the popup's buy button object, so the tap at 320,640 below must not
		// buy.
		assertFalse("buy button", (Boolean) read(read(popup, "_buy"), "_enable"));
		host.tap(320, 640);
		// The tap at 550,320 has to close the popup, as the wait below requires. The checks after
		// it show that the refused tap left the flag and the 98 chicks untouched.
		host.tap(550, 320);
		waitFor(() -> !popup().isOpen());
		assertFalse(SAVEDATA.instance()._itemHaveFlg[1][2]);
		assertEquals(98, unagi().now());

		// The 50th tap unlocks hole 2; 99 chicks are one short of its price.
		host.tap(80, 915);
		// The shop is left for the game scene with the tap at 80,915, and the tap at 240,915 comes
		// back in, as shop() does.
		await(Scene01Game.class);
		// One tap in the game scene raises _tapcnt from 49 to 50 and the chicks from 98 to 99, the
		// 99 checked at the end.
		host.tap(320, 170);
		waitFor(() -> SAVEDATA.instance()._tapcnt == 50);
		host.tap(240, 915);
		await(Scene02Shop.class);
		// Hole 2 now shows as buyable, but the buy tap sounds buy_error because 99 chicks is below
		// its price of 100.
		assertArrayEquals(buyable("item_hole2.png"), look(4));
		openItem(4);
		assertEquals("ひろい穴", text(read(popup(), "_title")));
		host.tap(320, 640);
		waitFor(() -> playing(R.raw.buy_error));
		assertFalse(SAVEDATA.instance()._itemHaveFlg[1][2]);
		assertEquals(99, unagi().now());
	}

	@Test
	public void lockedStageItemShowsTheMachinesStillNeeded() {
		// Built without the game host: a plain activity supplies the static context, and textures
		// and scripts are loaded by hand before a PopupInfo can be made.
		UtilWithConext.setStaticContext(Robolectric.buildActivity(Activity.class).setup().get());
		TextureManager.init();
		ScriptManager.load();
		// Three machines in room 1, and the popup asks for 7 more, so this stage item needs 10,
		// the count the first test names for slot 9.
		SAVEDATA.instance()._unagi.setRoomMachineCnt(1, 3);
		PopupInfo popup = new PopupInfo(new RenderHelper());
		popup.open(ScriptManager._itemlist.get(9), true);
		assertEquals("？？？", text(read(popup, "_title")));
		assertEquals("＜" + ScriptManager._stage.search(1).name + "＞あと、7個設置で解放", text(read(popup, "_state2")));
		assertFalse((Boolean) read(popup, "_buyFlg"));
	}

	// ---- spears (PopupGekitai) ----

	@Test
	public void spearsAreRefusedWithoutASpearItem() {
		// Plenty of chicks but no spear item flag, so only the missing item can cause the refusal.
		prefs().putInt("_boot_cnt", 1).putLong("_unagi_unagiNow", 100000).putLong("_unagi_unagiTotal", 100000).commit();
		shop();
		openSpears();
		host.tap(320, 640);
		waitFor(() -> playing(R.raw.buy_error));
		assertEquals(0, unagi().gekitaiHave());
		assertEquals(0, spent());
	}

	@Test
	public void spearsAreBoughtUpToTheCapAtTheirRowPrice() {
		// Spear item 2 allows 3 spears; gekitai.csv prices them 500, 2000, 10000.
		prefs().putInt("_boot_cnt", 1).putBoolean("_itemHaveFlg_0_1", true).putBoolean("_itemHaveFlg_0_2", true)
				.putLong("_unagi_unagiNow", 100000).putLong("_unagi_unagiTotal", 100000).commit();
		shop();
		openSpears();
		E2dKeyFrame pic = (E2dKeyFrame) read(read(host.scene(), "_gekitaiPop"), "_image");
		assertEquals("the last owned spear item's picture", "item_gekitai2.png", pic.path());
		assertEquals(110, pic.w());
		// Running sums of the three row prices: 500, 500 + 2000 = 2500, then 2500 + 10000 = 12500.
		long[] total = { 500, 2500, 12500 };
		for (int n = 1; n <= 3; n++) {
			host.tap(320, 640);
			// A copy of n is needed because the lambda may only capture an effectively final
			// local, and n changes on each pass.
			int have = n;
			waitFor(() -> unagi().gekitaiHave() == have);
			assertEquals(total[n - 1], spent());
		}
		// No error has sounded yet, so the error the fourth tap waits for cannot be left over from
		// the three buys.
		assertFalse(playing(R.raw.buy_error));
		// A fourth spear would pass the cap of 3 that spear item 2 allows, so it is refused, and
		// the count and the spend stay unchanged.
		host.tap(320, 640);
		waitFor(() -> playing(R.raw.buy_error));
		assertEquals(3, unagi().gekitaiHave());
		assertEquals(12500, spent());
	}

	// ---- tweet (ShopBack, Tweet) ----

	@Test
	public void tweetSharesBoostsAndWaitsThreeHours() throws Exception {
		// 123456 chicks appear in the share text as 12万, in whole units of ten thousand.
		prefs().putInt("_boot_cnt", 1).putLong("_unagi_unagiNow", 123456).putLong("_unagi_unagiTotal", 123456).commit();
		shop();
		host.tap(320, 270);
		Intent share = nextIntent();
		// No twitter app under Robolectric: the web intent.
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		String url = share.getData().toString();
		assertTrue(url, url.startsWith("http://twitter.com/intent/tweet?text=" + URLEncoder.encode("「12万匹」のひよこの養殖に成功しました！", "UTF-8")));
		assertTrue(url, url.endsWith("%20" + URLEncoder.encode("http://share.example/app", "UTF-8")));

		// Sharing sets the boost flag and starts the wait timer.
		waitFor(() -> unagi().boostFlg() && unagi().boostWaitTimer() > 0);
		Object back = read(host.scene(), "_back");
		// The countdown starts at three hours, so a reading of 2時間59分5x秒 means the wait has only
		// just begun.
		waitFor(() -> text(read(back, "_tweetTime")).matches("2時間59分5\\d秒"));
		assertEquals("btn_tweet_off.png", ((E2dButton) read(back, "_tweetButton")).path());

		// A second tweet while waiting: shared again, but the boost and the wait go on unchanged.
		double waitStart = unagi().boostWaitTimer();
		// The check at the end lets the remaining boost stay the same or grow, but not shrink.
		double boosted = unagi().boostRemainingTimer();
		host.tap(320, 270);
		// Taking the second intent off the queue shows that a share still starts while the wait
		// runs.
		nextIntent();
		host.frames(3);
		assertTrue(unagi().boostWaitFlg());
		// Exact equality: the second tweet did not restart the wait timer.
		assertEquals(waitStart, unagi().boostWaitTimer(), 0);
		assertTrue(unagi().boostRemainingTimer() >= boosted);
	}

	@Test
	public void tweetGoesToTheTwitterAppWhenOneIsInstalled() {
		// Built without GameHost, so the static context points at this activity, whose package
		// manager holds the share apps registered below.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UtilWithConext.setStaticContext(activity);
		PackageManager pm = activity.getPackageManager();
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.ShareActivity");
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
		// Two apps accept ACTION_SEND of image/png, and mail is registered first, so the assertion
		// below rules out simply taking the first match.
		for (ComponentName app : new ComponentName[] { mail, twitter }) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("image/png");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// MalformedMimeTypeException is a checked exception, and rethrowing it as an
				// AssertionError fails the test.
				throw new AssertionError(e);
			}
			shadowOf(pm).addActivityIfNotPresent(app);
			shadowOf(pm).addIntentFilterForActivity(app, filter);
		}

		new Tweet().doTweet();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(twitter, share.getComponent());
		assertEquals("image/png", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("匹」のひよこの養殖に成功しました！\n皆も養殖に協力してね!!\n"
				+ "【無料ゲーム】ひよこ養殖場\n#ひよこ養殖\n\nhttp://share.example/app"));
		// The picture goes as a stream extra, a file that must exist and have content.
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(image);
		assertTrue(new File(image.getPath()).length() > 0);
		// Only one activity was started, so no chooser or second intent follows.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	// ---- helpers ----

	private void shop() {
		// The game scene opens the shop on the tap at 240,915.
		start(Scene01Game.class);
		host.tap(240, 915);
		await(Scene02Shop.class);
	}

	/** Chicks spent so far: buying takes from the chicks held, never from the total. */
	private static long spent() {
		return unagi().total() - unagi().now();
	}

	private static String[] buyable(String icon) {
		return new String[] { icon, "shop_item_btn.png", "" };
	}

	private static String[] locked(String icon) {
		return new String[] { icon, "shop_item_btn.png", "shop_item_lock.png" };
	}

	private static String[] owned(String icon) {
		return new String[] { icon, "shop_item_btn.png", "shop_item_sumi.png" };
	}

	/** Icon, button and overlay images of the i-th item in the shop list. */
	private String[] look(int i) {
		// Each slot object holds its three images in the fields _item, _itemBack and _itemOver,
		// and a slot past the end of _data throws.
		Object slot = ((List<?>) read(read(host.scene(), "_list"), "_data")).get(i);
		String[] r = new String[3];
		String[] parts = { "_item", "_itemBack", "_itemOver" };
		for (int k = 0; k < 3; k++) r[k] = ((E2dKeyFrame) read(slot, parts[k])).path();
		return r;
	}

	private PopupInfo popup() {
		return (PopupInfo) read(host.scene(), "_popup");
	}

	/** Taps the i-th item of the list where it is now (4 a row, 140 apart) and waits for its popup. */
	private void openItem(int i) {
		// For openItem(4) the tap lands at x = 105, y = 690 + scroll + 140. The scroll is read on
		// each call, so a drag made before it is taken into account.
		int scroll = ((_SceneBase) host.scene()).scroll().val();
		host.tap(105 + 140 * (i % 4), 690 + scroll + 140 * (i / 4));
		waitFor(() -> popup().isOpen());
		host.frames(3);
	}

	/** Buys the i-th item through its popup and waits until it is owned. */
	private void buy(int i, int script, int id) {
		openItem(i);
		host.tap(320, 640);
		// Waiting for the popup to close as well keeps the next openItem from finding this popup
		// still open and tapping too early.
		waitFor(() -> SAVEDATA.instance()._itemHaveFlg[script][id] && !popup().isOpen());
	}

	private void openSpears() {
		host.tap(320, 430);
		waitFor(() -> ((PopupGekitai) read(host.scene(), "_gekitaiPop")).isOpen());
		host.frames(3);
	}

	private Intent nextIntent() {
		Intent[] i = new Intent[1];
		// A one-slot array lets the lambda store the intent it found, and each call removes that
		// intent from the activity's queue.
		waitFor(() -> (i[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
		return i[0];
	}

	private static Object read(Object o, String name) {
		// getDeclaredField sees only the class it is called on, so the search climbs through the
		// superclasses. A name found nowhere throws IllegalArgumentException.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
