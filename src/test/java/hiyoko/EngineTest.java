/*
 * Checks engine parts that no scene uses, driving each one either inside a running game through
 * GameTest's host, start and waitFor, or with the engine set up by engine(). run() steps the
 * texture manager's update side and GL side in pairs, which uploads what a test has requested.
 * Parts is a RenderHelper that lists the characters added to it, so a test can pick out a sprite
 * by the order of creation. Reflection through of and GameHost.field reads or shifts private
 * state, such as the scene runtime and a fade's start time.
 */
package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import host.GL10Stub;
import host.GameHost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import jp.brironor.scene.Scene01Game;
import jp.pritelor.texture.UnagiDummy;

import lib.screen.ScreenParts;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.EtexManageID;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.Texture.core.TexturePackageLoader;
import lib.system.core.FadeValue;
import lib.system.core.FunctionalView;
import lib.system.core.ModalDialog;
import lib.system.core.MyNumber;
import lib.system.entry.GameSystem;
import lib.system.entry.SceneManager;
import lib.system.entry.ScreenShot;
import lib.system.entry.UtilPos;
import lib.system.entry.UtilWithConext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Engine parts no scene uses: each driven the way the program joins it, either in the
 * running game or with the engine set up as __Game sets it up.
 */
public class EngineTest extends GameTest {
	/**
	 * Calls go straight to the object GL10Stub returns, with nothing logged.
	 */
	private final GL10 _gl = GL10Stub.create();
	private TextureManager _tm;

	/** The engine as __Game's onCreate leaves it: context, 640x960 game screen, texture manager. */
	private void engine() {
		UtilWithConext.setStaticContext(RuntimeEnvironment.getApplication());
		UtilPos.init(640, 960, 640, 960);
		TextureManager.init();
		// Tests that use run() or _tm must call this first; those that start a scene use the
		// game's own setup instead.
		_tm = TextureManager.instance();
	}

	/** One update/GL frame pair of the texture manager, repeated until cond holds (5 s limit). */
	private void run(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass runs the update side, then the GL side, then a 1 ms sleep, with a 5 s
			// limit.
			_tm.running();
			_tm.GL_update(_gl);
			EngineRulesTest.pause();
		}
	}

	/** A helper that also lists the parts added to it, in order. */
	static class Parts extends RenderHelper {
		final List<E2dCharcter> list = new ArrayList<>();

		/**
		 * Synchronized like the add it overrides, and the list is added to after super.add, so it
		 * keeps the helper's order.
		 */
		@Override
		protected synchronized void add(E2dCharcter o) {
			super.add(o);
			list.add(o);
		}
	}

	@Test
	public void screenPartsBuildsPartsFromScriptAndReportsTappedButton() {
		engine();
		RenderHelper r = new RenderHelper();
		// Parts are built from the rows of engine_parts.csv, with the numbers passed in applying
		// to the whole layout.
		ScreenParts sp = new ScreenParts(r, "engine_parts.csv", 100, 0, 50, null);

		E2dCharcter c = sp.getChar("black.png");
		assertEquals(10, c.x());
		assertEquals(70, c.y());
		assertEquals(300, c.w());
		assertEquals(100, c.zorder());
		assertNotNull(sp.getButton("tweet.png"));
		assertNotNull(sp.getMessage("OK"));

		// A press reports nothing; the button's key is reported on release over it, and only once.
		assertEquals("", sp.update(1000, 1, 200, 290));
		assertEquals("tweet.png", sp.update(1050, 0, 200, 290));
		assertEquals("reported once", "", sp.update(1100, 0, 200, 290));
		// A press followed by a release off the button reports nothing.
		sp.update(1150, 1, 50, 290);
		assertEquals("released off the button", "", sp.update(1200, 0, 50, 290));

		// Building the parts queued their keys as textures, so the frames here upload them.
		run(() -> _tm.chkTexSafe());
		assertTrue("update queued the keys as textures", _tm.chkTexSafe("tweet.png"));
	}

	@Test
	public void screenShotIsSavedFromTheGlFrameAndShared() {
		start(Scene01Game.class);
		ScreenShot.resetScreenShot();
		ScreenShot.takeScreenShot();
		// The capture happens on the game's GL frame, so the test waits for it to end.
		waitFor(ScreenShot::chkEndScreenShot);

		String pkg = host.activity.getPackageName();
		File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pkg + "/screenshot.png");
		Bitmap shot = BitmapFactory.decodeFile(png.getPath());
		assertNotNull("screenshot.png saved", shot);
		// The window runs from game y 180 to 760, full width, mapped to device pixels, so the
		// PNG's size must match that span.
		int x = (int) UtilPos.getGAME2HW_X(0), y = (int) UtilPos.getGAME2HW_Y(180);
		assertEquals("cropped to the game's 640x580 window", (int) UtilPos.getGAME2HW_X(640) - x, shot.getWidth());
		assertEquals((int) UtilPos.getGAME2HW_Y(760) - y, shot.getHeight());

		ScreenShot.doTweetWithScreenShot("hiyoko");
		waitFor(ScreenShot::chkEndTweet);
		// With no app resolving a PNG send, the share falls back to a view intent with the text
		// encoded in the web address.
		Intent web = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("no twitter app: the web intent", Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().startsWith("http://twitter.com/intent/tweet?text=hiyoko%20https"));

		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
		twitter.activityInfo.applicationInfo = new ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		// Registers an app that resolves ACTION_SEND for image/png, so the next share picks it.
		shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), twitter);
		ScreenShot.doTweetWithScreenShot("hiyoko");
		// One game frame lets the share run and start the send intent.
		host.frame();
		Intent send = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("the twitter app gets the picture", Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getComponent().getPackageName());
		// The picture is passed as a file URI of the saved screenshot.
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void modalDialogShowsOneDialogAtATime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UtilWithConext.setStaticContext(activity);
		ModalDialog.open("first", "one");
		// A second open while a dialog is showing is ignored, not queued.
		ModalDialog.open("second", "two");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the second open is dropped", 1, ShadowDialog.getShownDialogs().size());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("one", shadowOf(shown).getMessage().toString());

		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ModalDialog.open("third", "three");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("OK freed it", 2, ShadowDialog.getShownDialogs().size());
		assertEquals("three", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Cancelling, as the back key does, frees the slot just as OK does.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // the back key
		shadowOf(Looper.getMainLooper()).idle();
		ModalDialog.open("fourth", "four");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancelling freed it", 3, ShadowDialog.getShownDialogs().size());
		// The last dialog is closed so none is left showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fade frame's colour once the posted repaint has run. */
	private static int fadeColor(FunctionalView v) {
		// The colour is set by a posted repaint, so the main looper is idled before reading the
		// first child's background.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ColorDrawable) v.getChildAt(0).getBackground()).getColor();
	}

	/** Starts a one-minute fade of the given type and moves it to the given part of its way. */
	private static void fadeAt(FunctionalView v, String fade, int type, float part) throws IllegalAccessException {
		FadeValue f = (FadeValue) of(v, FunctionalView.class, fade);
		f.setFade(type, null, 60000);
		// Moves the fade's start time back by part of a minute. For example, 0.5 sets it 30000 ms
		// ago, halfway through.
		GameHost.field(FadeValue.class, "_start").setLong(f, System.currentTimeMillis() - (long) (60000 * part));
	}

	@Test
	public void fadeFrameShowsTheFadeColourAtItsAlpha() throws IllegalAccessException {
		engine();
		FunctionalView v = new FunctionalView();
		v.update(); // textures are ready: the resume fade starts, then is cleared here
		// Clearing the resume and scene fades leaves only the effect fade to show.
		v.setResumeFade(FadeValue.EFFECT_NONE, null, 0);
		v.setSceneFade(FadeValue.EFFECT_NONE, null, 0);
		fadeAt(v, "_effectFade", FadeValue.EFFECT_WHITEOUT, 0.5f);
		v.update();
		int c = fadeColor(v);
		assertTrue("white half way: " + Integer.toHexString(c), Color.red(c) > 250 && Color.blue(c) > 250);
		// Halfway through a whiteout, alpha is 255 × 0.5 ≈ 127 (±1), and the colour stays white.
		assertEquals(127, c >>> 24, 1);

		fadeAt(v, "_sceneFade", FadeValue.EFFECT_WHITEOUT, 0.7f);
		fadeAt(v, "_effectFade", FadeValue.EFFECT_WHITEOUT, 0.7f);
		v.update();
		// Two white fades at 0.7 together give opaque white, not a blend toward another colour.
		assertEquals("two white fades stay white", 0xffffffff, fadeColor(v));
	}

	@Test
	public void sceneTimeRunsWithTheClock() {
		start(Scene01Game.class);
		Object scenes = of(host.game, GameSystem.class, "_scene");
		long r0 = (long) of(scenes, SceneManager.class, "_runtime"), t0 = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - t0 >= 1000);
		long ran = (long) of(scenes, SceneManager.class, "_runtime") - r0, took = System.currentTimeMillis() - t0;
		// Scene runtime must stay within 30% of the wall clock over at least a second.
		assertTrue(ran + " ms of scene time in " + took, ran > took * 0.7 && ran < took * 1.3);
	}

	@Test
	public void numberCentresOnTheDigitsItShows() {
		start(Scene01Game.class);
		Parts r = new Parts();
		new MyNumber(r, 0, 0).update(5, 300, 50, 1, true);
		MyNumber n = new MyNumber(r, 0, 0);
		n.update(100, 300, 50, 1, true);
		n.update(5, 300, 50, 1, true);
		// Part 12 in the list is compared with part 0: a number that showed 100 before 5 must put
		// its digit where a fresh 5 does.
		assertEquals("the hidden digits of 100 take no room", r.list.get(0).x(), r.list.get(12).x());
	}

	@Test
	public void unagiDummyBuildsTwoFramesAndFadesThemIn() {
		engine();
		Parts r = new Parts();
		// The dummy's constructor adds the main sprite and then the sub sprite, taken here by list
		// order.
		UnagiDummy dummy = new UnagiDummy(r);
		E2dCharcter main = r.list.get(0), sub = r.list.get(1);
		dummy.add();

		// The update side loads the new set; the sub sprite shows one of the two frames once its
		// alpha rises above 0.
		run(() -> {
			dummy.update(0, 0);
			return sub.alpha() > 0;
		});
		String frame = sub.path();
		assertTrue("the new set shows in the sub sprite: " + frame, frame.matches("mainstage_1_[CD]"));
		assertTrue(_tm.chkTexSafe("mainstage_1_C"));
		assertTrue(_tm.chkTexSafe("mainstage_1_D"));
		assertEquals("", main.path());

		int last = sub.alpha();
		// Alpha never drops while fading in; the loop ends when sub is cleared and alpha reads 0
		// again.
		for (dummy.update(0, 0); sub.alpha() > 0; dummy.update(0, 0)) {
			assertTrue("sub alpha rises", sub.alpha() >= last);
			last = sub.alpha();
		}
		assertTrue("swapped once nearly opaque: " + last, last > 240);
		assertEquals("then the set is current", frame, main.path());
		assertEquals(255, main.alpha());
		assertEquals("", sub.path());
		Set<String> frames = new HashSet<>();
		// Progress 0, 250, 500 and 750 must show both frames, switching between them.
		for (int progress = 0; progress < 1000; progress += 250) {
			dummy.update(progress, 0);
			frames.add(main.path());
		}
		assertEquals("the two frames alternate with progress", Set.of("mainstage_1_C", "mainstage_1_D"), frames);
		// Both frames must be uploaded before destroy, which must then release them.
		run(() -> _tm.chkTexSafe()); // the GL frames a game runs meanwhile upload the pair
		dummy.destroy();
		assertFalse(_tm.chkTexSafe("mainstage_1_C"));
	}

	@Test
	public void texturePackageLoaderReadsCsvRowsAndDestroyDeletesThem() {
		engine();
		TexturePackageLoader pack = new TexturePackageLoader("engine_pack.csv", false);
		run(() -> _tm.chkTexSafe());
		// Sizes come from the CSV rows, not from the source image.
		assertEquals(20, _tm.getTextureWidth(EtexManageID.path2Manageid("eel_tail")));
		assertEquals(40, _tm.getTextureHeight(EtexManageID.path2Manageid("eel_tail")));
		assertEquals(8, _tm.getTextureWidth(EtexManageID.path2Manageid("blk")));
		assertTrue(_tm.chkTexSafe("move1.png"));

		// Destroy deletes every texture the pack created, so sizes read afterwards are 0.
		pack.destroy();
		assertFalse(_tm.chkTexSafe("move1.png"));
		assertFalse(_tm.chkTexSafe("black.png"));
		assertEquals(0, _tm.getTextureWidth(EtexManageID.path2Manageid("eel_head")));
	}
}
