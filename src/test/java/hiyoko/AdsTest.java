/*
 * Robolectric tests that drive the game through the host from GameTest and check which ad views
 * ADmanager makes visible in each scene and scroll position. Visibility is read straight from
 * ADmanager's child views, found by exact class. Ad requests and analytics screen hits are read
 * from log tags captured by ShadowLog. Each test starts in the game scene and changes scenes by
 * tapping the bottom bar at y 915, with x 80, 240, 400 and 560 for game, shop, info and
 * recommended.
 */
package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.brironor.scene.Scene01Game;
import jp.brironor.scene.Scene02Shop;
import jp.brironor.scene.Scene03Info;
import jp.brironor.scene.Scene04Osusume;
import jp.brironor.scene._SceneBase;

import lib.system.ad.ADmanager;
import lib.system.ad.ViewBannerAdFrame;
import lib.system.ad.ViewIconAdFrame2;
import lib.system.ad.ViewImobileAdBig;
import lib.system.ad.ViewImobileAdWall;
import lib.system.ad.ViewImobileIcon;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The ads each view asks for (through __Game.viewVisible and ADmanager), and the analytics screen hits. */
public class AdsTest extends GameTest {
	/**
	 * Expected ImobileSdkAd messages for a full-screen and a wall ad request; contains needs an
	 * exact match of the whole message.
	 */
	private static final String FULLSCREEN = "showAd FULLSCREEN_SPOT_ID_PLACEHOLDER";
	private static final String WALL = "showAd WALL_SPOT_ID_PLACEHOLDER";

	@Test
	public void gameSceneSwitchesIconRowsWithTheView() {
		start(Scene01Game.class);
		// At rest the hole is in view: banner and the top icon row.
		waitFor(() -> shown(ViewImobileIcon.class));
		assertTrue(shown(ViewBannerAdFrame.class));
		// Checked as GONE, so the bottom row must be out of the layout, not merely INVISIBLE.
		assertEquals(View.GONE, ad(ViewIconAdFrame2.class).getVisibility());

		// The machine popup asks for the bottom row.
		host.tap(550, 645);
		waitFor(() -> shown(ViewIconAdFrame2.class));
		// This tap must bring back the resting state: the bottom row hidden and the top row shown,
		// both awaited together.
		host.tap(550, 320);
		waitFor(() -> !shown(ViewIconAdFrame2.class) && shown(ViewImobileIcon.class));

		// Scrolled down to the rooms: no icons.
		drag(-400);
		waitFor(() -> !shown(ViewImobileIcon.class));
		assertTrue(shown(ViewBannerAdFrame.class));
		// In the game scene the full-screen ad stays GONE, whatever the scroll.
		assertEquals(View.GONE, ad(ViewImobileAdBig.class).getVisibility());
	}

	@Test
	public void shopAsksForTheFullScreenAdAndSwitchesRowsWithTheView() {
		start(Scene01Game.class);
		host.tap(240, 915);
		await(Scene02Shop.class);
		waitFor(() -> shown(ViewImobileAdBig.class));
		// Checked right after the view shows, so the request must already be logged by then.
		assertTrue(log("ImobileSdkAd").contains(FULLSCREEN));
		assertTrue("top of the shop: icon row", shown(ViewImobileIcon.class));

		drag(-300);
		waitFor(() -> !shown(ViewImobileIcon.class));
		assertEquals(View.GONE, ad(ViewIconAdFrame2.class).getVisibility());
		assertTrue("every shop view asks for it", shown(ViewImobileAdBig.class));

		// The bottom of the item list shows the bottom row.
		for (int i = 0; i < 4 && ((_SceneBase) host.scene()).scroll().val() > -1200; i++) drag(-600);
		waitFor(() -> shown(ViewIconAdFrame2.class) && shown(ViewImobileIcon.class));
		assertTrue(shown(ViewImobileAdBig.class));

		// Back in the game the full-screen ad is gone.
		host.tap(80, 915);
		await(Scene01Game.class);
		waitFor(() -> !shown(ViewImobileAdBig.class));
	}

	@Test
	public void recommendedTabShowsTheWallAd() {
		start(Scene01Game.class);
		// Checked before leaving the game scene, so the later shown state can only come from the
		// tab switch.
		assertEquals(View.GONE, ad(ViewImobileAdWall.class).getVisibility());
		host.tap(560, 915);
		await(Scene04Osusume.class);
		waitFor(() -> shown(ViewImobileAdWall.class));
		assertTrue(log("ImobileSdkAd").contains(WALL));

		host.tap(80, 915);
		await(Scene01Game.class);
		waitFor(() -> !shown(ViewImobileAdWall.class));
	}

	@Test
	public void eachSceneChangeReportsItsScene() {
		start(Scene01Game.class);
		// Hits logged before this point may include earlier ones. Only the last must be the game
		// scene, and the whole list becomes the start of the expected one.
		List<String> atStart = screens();
		assertEquals(Scene01Game.class.getName(), atStart.get(atStart.size() - 1));
		host.tap(240, 915);
		await(Scene02Shop.class);
		host.tap(400, 915);
		await(Scene03Info.class);
		host.tap(560, 915);
		await(Scene04Osusume.class);
		host.tap(80, 915);
		await(Scene01Game.class);

		List<String> expected = new ArrayList<>(atStart);
		for (Class<?> c : new Class<?>[] { Scene02Shop.class, Scene03Info.class, Scene04Osusume.class, Scene01Game.class }) {
			expected.add(c.getName());
		}
		// Exact list equality: one hit per scene change, in order, with no repeated or extra hits.
		assertEquals(expected, screens());
	}

	/** The screen names of the analytics hits so far. */
	private static List<String> screens() {
		List<String> screens = new ArrayList<>();
		for (String hit : log("GAV")) {
			// Only hits of the form "appview screen=<name>" count, and the name must be the
			// scene's full class name.
			if (hit.startsWith("appview screen=")) screens.add(hit.substring("appview screen=".length()));
		}
		return screens;
	}

	private boolean shown(Class<? extends View> c) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
		return ad(c).getVisibility() == View.VISIBLE;
	}

	/** The ad view of exactly this class in the game's ADmanager. */
	private View ad(Class<? extends View> c) {
		// Searches every ADmanager among the game's children. It matches with getClass() == c, not
		// instanceof, so a ViewIconAdFrame1 lookup never returns the ViewIconAdFrame2 that extends
		// it.
		for (int i = 0; i < host.game.getChildCount(); i++) {
			if (host.game.getChildAt(i) instanceof ADmanager) {
				ADmanager ads = (ADmanager) host.game.getChildAt(i);
				for (int j = 0; j < ads.getChildCount(); j++) {
					if (ads.getChildAt(j).getClass() == c) return ads.getChildAt(j);
				}
			}
		}
		// A missing view fails the test here instead of returning null, so shown() needs no null
		// check.
		throw new AssertionError("no " + c.getSimpleName());
	}

	private static List<String> log(String tag) {
		List<String> msgs = new ArrayList<>();
		// Only the message text is kept, in the order ShadowLog recorded it.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
		return msgs;
	}
}
