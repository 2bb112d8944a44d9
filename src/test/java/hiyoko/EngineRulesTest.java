/*
 * Checks the rules of engine parts one at a time: coordinate mapping, texture reference counting
 * and upload, hit tests, buttons, fades, touch input, message layout, script and asset loading,
 * manage ids and the render helper. engine() sets up the context, a 640x960 game screen and the
 * texture manager before each test. It also wraps the GL10 from GL10Stub in a proxy that logs
 * texture ids and draw colours. Tests drive the update side (running) and the GL side (GL_update)
 * themselves, in the order they need. That lets them check states that fall between a loader pass
 * and a GL upload.
 */
package hiyoko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import host.GL10Stub;
import host.GameHost;

import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.E2dCharcterTween;
import lib.system.Texture.EtexManageID;
import lib.system.Texture.Etexture;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.E2dKeyFrame;
import lib.system.Texture.core.TextureManager;
import lib.system.Texture.core.TexturePackageLoader;
import lib.system.core.FadeValue;
import lib.system.core.MessageFont;
import lib.system.core.MessagePacket;
import lib.system.core.MessageRule;
import lib.system.core.MyAssest;
import lib.system.core.MyINPUT;
import lib.system.entry.ScreenShot;
import lib.system.entry.UtilPos;
import lib.system.entry.UtilWithConext;
import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules of the engine parts the game rests on, with the engine set up as __Game sets it up and the
 * GL thread's part (TextureManager.GL_update) called by the test with the GL10 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	/**
	 * Fresh for each test: init() runs before instance() in engine().
	 */
	private TextureManager _tm;
	/**
	 * Every GL call goes to the GL10Stub object first, and only then is it logged, so the id
	 * arrays already hold what the stub wrote.
	 */
	private GL10 _gl;
	/** What the GL stand-in was asked: texture ids made and deleted, and each draw's red (0-255). */
	private final List<Integer> _made = new ArrayList<>(), _deleted = new ArrayList<>(), _reds = new ArrayList<>();

	@Before
	public void engine() {
		UtilWithConext.setStaticContext(RuntimeEnvironment.getApplication());
		UtilPos.init(640, 960, 640, 960);
		TextureManager.init();
		_tm = TextureManager.instance();
		GL10 stub = GL10Stub.create();
		// Logging happens after the call, so for glGenTextures the id read at the given offset is
		// the one just generated. glColor4f's red float is logged as a 0-255 integer.
		_gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			Object r = m.invoke(stub, a);
			if (m.getName().equals("glGenTextures")) _made.add(((int[]) a[1])[(Integer) a[2]]);
			if (m.getName().equals("glDeleteTextures")) _deleted.add(((int[]) a[1])[(Integer) a[2]]);
			if (m.getName().equals("glColor4f")) _reds.add(Math.round((Float) a[0] * 255));
			return r;
		});
	}

	/** A poll's breath, letting the loader thread run. */
	static void pause() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so a waiting caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	private static void waitUntil(BooleanSupplier cond) {
		// Each wait has a 5 s limit and fails the test with "timed out" instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause();
		}
	}

	/** Update and GL frames of the texture manager until every request is loaded and uploaded. */
	private void settle() {
		// The update side runs before the GL side on each pass, as in a game frame. The
		// no-argument chkTexSafe only turns true once every request is both loaded and uploaded.
		waitUntil(() -> {
			_tm.running();
			_tm.GL_update(_gl);
			return _tm.chkTexSafe();
		});
	}

	/**
	 * Update frames until the loader thread has taken every request, with no GL frame between: the
	 * usual order in the game, where a GL frame comes every 33 ms and the loader is faster.
	 */
	private void load() {
		_tm.running();
		// Waits for the thread named texloading to end. If running() started no such thread, the
		// wait ends at once.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("texloading")));
	}

	/** The texture a sprite of this name draws with (render_basic resolves it). */
	private Etexture texture(String name) {
		// A throwaway sprite in its own helper, so resolving the path draws into no helper the
		// test uses.
		E2dCharcter ch = new E2dCharcter(new RenderHelper(), true);
		ch.path(name);
		_tm.render_basic(_gl, ch, 0, 0);
		// render_basic stores the texture it resolved in the private _tempTex field, which is read
		// by reflection. The result is null if the name was not found.
		return (Etexture) GameHost.read(GameHost.field(E2dKeyFrame.class, "_tempTex"), ch);
	}

	@Test
	public void utilPosMapsGameToDeviceWithLetterbox() {
		// A 720x1280 device against the 640x960 game gives ratios 1.125 and about 1.333. The
		// smaller ratio, 1.125, scales both axes: x 320 maps to 360, and the height becomes 1080,
		// leaving bars of (1280 − 1080) / 2 = 100 above and below.
		UtilPos.init(720, 1280, 640, 960);
		assertEquals("scaled by the smaller ratio", 360f, UtilPos.getGAME2HW_X(320), 0.001f);
		assertEquals("bars above and below", 100f, UtilPos.getGAME2HW_Y(0), 0.001f);
		assertEquals(1180f, UtilPos.getGAME2HW_Y(960), 0.001f);
		assertEquals(170f, UtilPos.getHW2GAME_Y(UtilPos.getGAME2HW_Y(170)), 0.001f);

		// A 1280x960 device gives ratios 2 and 1, so the scale is 1 and the bars are (1280 − 640)
		// / 2 = 320 on each side. Device x 220 maps to 220 − 320 = −100.
		UtilPos.init(1280, 960, 640, 960);
		assertEquals("bars left and right", 320f, UtilPos.getGAME2HW_X(0), 0.001f);
		assertEquals(960f, UtilPos.getGAME2HW_X(640), 0.001f);
		assertEquals("a touch in the bar is off the game", -100f, UtilPos.getHW2GAME_X(220), 0.001f);
		assertEquals(555f, UtilPos.getHW2GAME_X(UtilPos.getGAME2HW_X(555)), 0.001f);
	}

	@Test
	public void textureCountsCharactersAndTheTexturesTheyShare() {
		_tm.createTexture("black.png");
		settle();
		// The second create adds a user of the same texture rather than a second GL texture, so
		// one delete leaves it loaded.
		_tm.createTexture("black.png");
		_tm.deleteTexture("black.png");
		assertTrue("one user left", _tm.chkTexSafe("black.png"));
		_tm.deleteTexture("black.png");
		assertFalse(_tm.chkTexSafe("black.png"));
		_tm.GL_update(_gl);
		// Every id the GL generated must have been deleted, and only on the GL frame after the
		// last delete.
		assertEquals("the GL texture goes on the next GL frame", _made, _deleted);
		_tm.createTexture("/black.png");
		settle();
		assertNotNull("a leading '/' is found as the loader keyed it", texture("/black.png"));
		_tm.deleteTexture("/black.png");
		_tm.GL_update(_gl);
		assertEquals("and freed by its name", _made, _deleted);

		// The pack gives eel_head and eel_tail, both cut from move1.png, so the image stays loaded
		// until both are deleted.
		new TexturePackageLoader("engine_pack.csv", false);
		load();
		settle();
		_tm.deleteTexture("eel_head");
		assertTrue("eel_tail still draws from move1.png", _tm.chkTexSafe("move1.png"));
		_tm.deleteTexture("eel_tail");
		assertFalse(_tm.chkTexSafe("move1.png"));
	}

	@Test
	public void deletingATextureThatWasNeverUploadedIsSafe() {
		_tm.createTexture("no_such_image.png");
		// A file that does not exist still lets settle() finish, so a failed load counts as done.
		settle();
		_tm.deleteTexture("no_such_image.png");
		assertFalse(_tm.chkTexSafe("no_such_image.png"));

		_tm.createTexture("black.png");
		// Only the update side runs here, so black.png is loaded but has no GL texture when it is
		// deleted.
		waitUntil(() -> {
			_tm.running();
			return _tm.chkTexSafe("black.png");
		});
		_tm.deleteTexture("black.png");
		assertFalse("deleted before the GL upload", _tm.chkTexSafe("black.png"));
	}

	@Test
	public void chkTexSafeWaitsForTheLoaderAndTheGlUpload() {
		_tm.createTexture("move2.png");
		// Right after the request, neither the overall check nor the check for this name passes.
		assertFalse(_tm.chkTexSafe());
		assertFalse(_tm.chkTexSafe("move2.png"));
		// Without GL frames, the per-name check turns true once the loader is done.
		waitUntil(() -> {
			_tm.running();
			return _tm.chkTexSafe("move2.png");
		});
		// For 200 ms of update frames with no GL frame, the overall check must stay false.
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end) {
			_tm.running();
			assertFalse("not before the GL upload", _tm.chkTexSafe());
			pause();
		}
		_tm.GL_update(_gl);
		waitUntil(() -> {
			_tm.running();
			return _tm.chkTexSafe();
		});
		assertEquals(40, texture("move2.png")._width);
	}

	@Test
	public void glUploadPadsToPowerOfTwoAndRefusesOver2048() {
		// A bitmap given directly rather than a path: 100x5 pads to 128 wide (the next power of
		// two) and to 8 high, the smallest size allowed.
		_tm.createTexture("rules_wide", Bitmap.createBitmap(100, 5, Bitmap.Config.ARGB_8888));
		_tm.createTexture("move1.png");
		settle();
		Etexture wide = texture("rules_wide");
		assertEquals(100, wide._width);
		assertEquals(128, wide._sizex);
		assertEquals("at least 8", 8, wide._sizey);
		assertEquals(64, texture("move1.png")._sizex);
		// The texture id is one the GL proxy logged from glGenTextures.
		assertTrue("an id the GL handed out", _made.contains(wide._texid));
		// A new surface makes the manager upload again from the bitmap it kept, so the width is
		// still 100 afterwards.
		_tm.surfaceCreated();
		settle();
		_tm.running();
		assertEquals("a new surface uploads the bitmap again", 100, _tm.getTextureWidth(EtexManageID.path2Manageid("rules_wide")));

		// 2049 is one past the 2048 limit, and the failure is thrown on the frames settle() runs.
		_tm.createTexture("rules_huge", Bitmap.createBitmap(2049, 1, Bitmap.Config.ARGB_8888));
		assertThrows(RuntimeException.class, this::settle);
	}

	@Test
	public void keyFrameHitTestExcludesEdgesAndFollowsCentreAndScale() {
		RenderHelper r = new RenderHelper();
		r.setPos(10, 0);
		// The helper's offset of (10,0) moves the frame's top-left from (100,100) to (110,100), so
		// it covers 110..160 × 100..120, with the edge values excluded.
		E2dKeyFrame k = new E2dKeyFrame(r).x(100).y(100).w(50).h(20);
		assertTrue("top-left at (110,100) with the helper's offset", k.chkTap(111, 101));
		assertTrue(k.chkTap(159, 119));
		assertFalse("edges miss", k.chkTap(110, 110));
		assertFalse(k.chkTap(160, 110));
		assertFalse(k.chkTap(130, 120));

		// Centred, (110,100) becomes the middle: 110 ± 25 by 100 ± 10.
		k.center(true);
		assertTrue("centred: 85..135 x 90..110", k.chkTap(86, 91));
		assertFalse(k.chkTap(135, 100));
		// Doubling the scale widens it to 110 ± 50 by 100 ± 20.
		k.scalex(2).scaley(2);
		assertTrue("scaled: 60..160 x 80..120", k.chkTap(61, 81));
		assertFalse(k.chkTap(60, 100));
		assertFalse("no helper, no tap", new E2dKeyFrame(null).w(50).h(50).chkTap(5, 5));
		k.copy(new E2dKeyFrame(null).flip(true));
		assertTrue("a copy keeps the flip", k.flip());
	}

	@Test
	public void buttonTintsOnPressTapsOnReleaseAndCancelsAfterMoving() {
		// With w and h set to 200, the button covers 100..300 in both axes, so the presses at
		// (150,150) land on it.
		E2dButton b = new E2dButton(new RenderHelper(), "black.png", false, 100, 100, 50, 1f);
		b.w(200).h(200);
		b.update(1000, 0, 0, 0);
		// By time 3000 the show motion is over: y back at 100 and alpha full.
		b.update(3000, 0, 0, 0);
		assertEquals("shown: risen into place", 100, b.y());
		assertEquals(255, b.alpha());

		// Touch state 1 is a press; 4200 ms is past the end of the tint's progress, which stays at
		// the end value.
		b.update(4000, 1, 150, 150);
		b.update(4200, 1, 150, 150);
		// The press tint brings green to 0xc8 (200) and lowers the button by 2 px.
		assertEquals("press tint, progress past 1 held at the end", 0xc8, (int) b.G());
		assertEquals(102, b.y());
		assertFalse(b.chkTap());
		b.update(4300, 0, 150, 150);
		assertTrue("tap on release", b.chkTap());
		// resetTap clears the tap so the next gesture starts unreported.
		b.resetTap(1);

		b.update(5000, 1, 150, 150);
		// Moving from (150,150) to (170,170) is √800 ≈ 28 px, under the cancel distance.
		b.update(5050, 2, 170, 170);
		b.update(5100, 0, 170, 170);
		assertTrue("28 px of drift still taps", b.chkTap());
		b.resetTap(1);

		b.update(6000, 1, 150, 150);
		// Moving to (180,180) is √1800 ≈ 42 px, which cancels the press.
		b.update(6050, 2, 180, 180);
		b.update(6100, 0, 180, 180);
		assertFalse("42 px of drift cancels", b.chkTap());
	}

	@Test
	public void fadeIgnoresTheSameTypeAndNotifiesAfterTheEnd() {
		// EFFECT_NONE as the starting type, so the first BLACKOUT counts as a change and is
		// accepted.
		FadeValue f = new FadeValue(FadeValue.EFFECT_NONE);
		int[] ends = { 0 };
		assertTrue(f.setFade(FadeValue.EFFECT_BLACKOUT, () -> ends[0]++, 0));
		assertFalse("the same type again is ignored", f.setFade(FadeValue.EFFECT_BLACKOUT, null, 0));
		// With a duration of 0, ten updates bring alpha to 1 but do not yet call the callback. The
		// eleventh update calls it.
		for (int i = 0; i < 10; i++) f.update();
		assertEquals(1f, f.resultAlpha(), 0f);
		assertEquals(Color.BLACK, f.color());
		assertEquals("held ten updates after the end", 0, ends[0]);
		f.update();
		assertEquals(1, ends[0]);
		assertFalse(f.isWakeup());

		// A one-minute white fade-in starts from full white, so after 20 quick updates alpha is
		// still above 0.99 and the callback has not run.
		assertTrue(f.setFade(FadeValue.EFFECT_WHITEIN, () -> ends[0]++, 60000));
		for (int i = 0; i < 20; i++) f.update();
		assertEquals(Color.WHITE, f.color());
		assertTrue("a minute's fade has barely started", f.resultAlpha() > 0.99f);
		assertEquals(1, ends[0]);
	}

	/**
	 * idXY holds triples (pointer id, x, y), one for each pointer.
	 */
	private static MotionEvent event(int action, int... idXY) {
		int n = idXY.length / 3;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = idXY[3 * i];
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new PointerCoords();
			pc[i].x = idXY[3 * i + 1];
			pc[i].y = idXY[3 * i + 2];
		}
		// All pointers are finger touches.
		return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void inputCountsTouchFramesAndKeepsPointerSlots() {
		// A 1280x1920 device for the 640x960 game gives a scale of 2, so device (200,400) maps to
		// game (100,200).
		UtilPos.init(1280, 1920, 640, 960);
		MyINPUT in = new MyINPUT();
		View v = new View(RuntimeEnvironment.getApplication());
		// Pointer index 1 in the action's index bits marks the second finger as the one going
		// down.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		in.TOUCH(v, event(MotionEvent.ACTION_DOWN, 0, 200, 400));
		in.update();
		in.update();
		assertEquals("frames held", 2, in.touch());
		assertEquals(2, in.touch(0));
		assertEquals("device to game units", 100, in.tx());
		assertEquals(200, in.ty());

		// Finger 1 takes slot 1 and starts counting from 1, while slot 0 keeps counting, reaching
		// 3.
		in.TOUCH(v, event(MotionEvent.ACTION_POINTER_DOWN | second, 0, 200, 400, 1, 600, 800));
		in.update();
		assertEquals("second finger in slot 1", 1, in.touch(1));
		assertEquals(3, in.touch(0));
		assertEquals(300, in.tx(1));
		assertEquals(400, in.ty(1));

		// With no index bits, POINTER_UP concerns index 0, so finger 0 is lifted. touch() keeps
		// counting, at 4, because finger 1 is still down.
		in.TOUCH(v, event(MotionEvent.ACTION_POINTER_UP, 0, 200, 400, 1, 600, 800));
		in.update();
		assertEquals("first finger lifted", 0, in.touch(0));
		assertEquals("the other still holds the touch", 4, in.touch());
		assertEquals(2, in.touch(1));
		// Finger id 2 fills free slot 0, and device (20,40) maps to game (10,20).
		in.TOUCH(v, event(MotionEvent.ACTION_POINTER_DOWN | second, 1, 600, 800, 2, 20, 40));
		in.update();
		assertEquals("a new finger takes the free slot", 1, in.touch(0));
		assertEquals(10, in.tx(0));
		assertEquals(3, in.touch(1));

		in.TOUCH(v, event(MotionEvent.ACTION_UP, 2, 20, 40));
		in.update();
		assertEquals(0, in.touch());
	}

	/** A packet at (300,100) with its text laid out once its glyph textures are uploaded. */
	private List<E2dCharcter> layout(String text, Paint.Align align, int perLine, MessagePacket[] out) {
		// Parts records the order in which characters are added, so list index i is the i-th
		// character of the text, including the line break.
		EngineTest.Parts r = new EngineTest.Parts();
		MessagePacket m = new MessagePacket(r, 300, 100, 10, 0, new MessageRule(perLine, 99999, 1f, 1f),
				new MessageFont(0xff000000, 20, Typeface.DEFAULT, align));
		m.setGameMes(text, 0);
		// Each pass moves the message on by 1000 and runs a texture frame, so glyph textures get
		// uploaded until the packet reports that it has ended.
		waitUntil(() -> {
			m.update(1000);
			_tm.running();
			_tm.GL_update(_gl);
			return m.end();
		});
		// The packet goes out through the array so the caller can read its width.
		out[0] = m;
		return r.list;
	}

	@Test
	public void messageBreaksLinesAndAlignsTheBlock() {
		MessagePacket[] m = new MessagePacket[1];
		// Two characters a line: "AB", then the break, then "CD", with "E" wrapping to a third
		// line. Index 5 is E.
		List<E2dCharcter> c = layout("AB\nCDE", Paint.Align.LEFT, 2, m);
		E2dCharcter a = c.get(0), b = c.get(1), nl = c.get(2), cc = c.get(3), e = c.get(5);
		assertEquals(300, a.x());
		assertTrue(b.x() > a.x());
		assertEquals(a.y(), b.y());
		assertFalse("the line break is not drawn", nl.visible());
		assertEquals("'\\n' starts a new line", a.x(), cc.x());
		assertTrue(cc.y() > a.y());
		assertEquals("two a line: E wraps", a.x(), e.x());
		assertTrue(e.y() > cc.y());

		c = layout("AB\nCDE", Paint.Align.CENTER, 2, m);
		// Centred, the block starts at 300 minus half the widest line, and each line starts at
		// that same x.
		assertEquals("centred on x by the widest line", (int) (300 - m[0].width() / 2), c.get(0).x());
		assertEquals(c.get(0).x(), c.get(3).x());
		c = layout("AB\nCDE", Paint.Align.RIGHT, 2, m);
		// Right-aligned, the block starts at 300 minus the widest line, so it ends at x = 300.
		assertEquals("ends at x", (int) (300 - m[0].width()), c.get(0).x());
	}

	@Test
	public void scriptLoaderSkipsCommentsAndBlankLinesAndTrims() {
		ScriptLoader sl = new ScriptLoader("engine_script.csv");
		assertEquals("BOM'd header comment, blank and comment lines skipped", 2, sl.getScriptCnt());
		ScriptData a = sl.getData(0);
		assertEquals("a", a.getString(0));
		assertEquals(12, a.getInt(1));
		// A column that is not a number reads as 0, and a column past the end reads as an empty
		// string.
		assertEquals("not a number", 0, a.getInt(2));
		assertEquals("no such column", "", a.getString(6));
		assertEquals("b", sl.getData(1).getString(0));
		// A script file that does not exist gives zero rows instead of failing.
		assertEquals(0, new ScriptLoader("no_such_script.csv").getScriptCnt());
	}

	@Test
	public void assetsLoadAsBytesWithCharsetConversion() {
		// The file's bytes are read as UTF-8 and converted to the last charset named.
		byte[] utf8 = MyAssest.load("engine_utf8.txt", false, "UTF-8", "UTF-8");
		assertArrayEquals("ひよこ".getBytes(StandardCharsets.UTF_8), utf8);
		assertArrayEquals("ひよこ".getBytes(Charset.forName("Shift_JIS")),
				MyAssest.load("engine_utf8.txt", false, "UTF-8", "Shift_JIS"));
		assertNull(MyAssest.load("no_such_file.txt", false, "UTF-8", "UTF-8"));
		// The context is set again by engine() before the next test.
		UtilWithConext.setStaticContext(null);
		assertNull("no context", MyAssest.load("engine_utf8.txt", false, "UTF-8", "UTF-8"));
	}

	@Test
	public void manageIdsAreStableAndDistinctAcrossThreads() throws InterruptedException {
		// The same path gives the same id, and different paths give different ids.
		int a = EtexManageID.path2Manageid("rules/a.png");
		assertEquals(a, EtexManageID.path2Manageid("rules/a.png"));
		assertNotEquals(a, EtexManageID.path2Manageid("rules/b.png"));

		// Four threads map the same 300 paths at once, each writing only to its own row.
		int[][] ids = new int[4][300];
		Thread[] t = new Thread[4];
		for (int n = 0; n < 4; n++) {
			int[] mine = ids[n];
			t[n] = new Thread(() -> {
				for (int i = 0; i < mine.length; i++) mine[i] = EtexManageID.path2Manageid("rules/t" + i);
			});
			t[n].start();
		}
		for (Thread th : t) th.join();
		HashSet<Integer> distinct = new HashSet<>();
		for (int i = 0; i < 300; i++) {
			// Each path gets one id across all threads, and no two paths share one.
			for (int n = 1; n < 4; n++) assertEquals(ids[0][i], ids[n][i]);
			distinct.add(ids[0][i]);
		}
		assertEquals(300, distinct.size());
	}

	private static E2dKeyFrame part(RenderHelper r, int z) {
		// The red channel is set to the zorder, so the red the GL proxy logs, z / 255 rounded
		// back, identifies which part drew.
		return new E2dCharcter(r, true).path("black.png").zorder(z).R(z);
	}

	@Test
	public void renderHelperDrawsHighZorderFirstThenChildren() {
		_tm.createTexture("black.png");
		settle();
		RenderHelper r = new RenderHelper();
		RenderHelper child = new RenderHelper();
		r.addChild(child);
		part(child, 99);
		part(r, 10);
		part(r, 30);
		part(r, 20);
		part(r, 40).visible(false);
		part(r, 50).alpha(0);
		E2dKeyFrame faint = part(r, 60).alpha(1);
		r.rendering(_gl, 0, 0);
		// Only the second pass is checked, made after the faint part's alpha is raised to 255.
		_reds.clear();
		faint.alpha(255);
		r.rendering(_gl, 0, 0);
		// Parts draw from high zorder to low, and the child helper's parts come after all of the
		// parent's.
		assertEquals("hidden and alpha 0 left out; alpha 1 raised still drawn", List.of(60, 30, 20, 10, 99), _reds);
	}

	@Test
	public void renderHelperSortsWhileAnotherThreadRemovesAPart() {
		_tm.createTexture("black.png");
		settle();
		RenderHelper r = new RenderHelper();
		E2dKeyFrame[] gone = new E2dKeyFrame[1];
		new E2dCharcter(r, true) {
			/** Mid-sort, another thread destroys the next part; the sort goes on once it has ended or waits. */
			@Override
			public boolean visible() {
				// gone is cleared before the thread starts, so only one destroying thread is ever
				// made.
				if (gone[0] != null) {
					Thread t = new Thread(gone[0]::destroy);
					gone[0] = null;
					t.start();
					// The thread either finishes or blocks on the helper's lock, which shows
					// whether removal waits for the sort.
					waitUntil(() -> !t.isAlive() || t.getState() == Thread.State.BLOCKED);
				}
				return super.visible();
			}
		}.path("black.png").zorder(30).R(30);
		gone[0] = part(r, 20);
		part(r, 10);
		r.rendering(_gl, 0, 0);
		// Part 20 is not drawn, and rendering ends without an exception from its removal.
		assertEquals("hidden by the other thread, removed only after the sort", List.of(30, 10), _reds);
	}

	@Test
	public void renderHelperDestroyReleasesEveryPart() {
		RenderHelper r = new RenderHelper();
		List<E2dKeyFrame> parts = List.of(new E2dCharcter(r, true), new E2dCharcterTween(r, false, true, 0, 0),
				new E2dButton(r, "black.png", false, 0, 0, 50, 1f), new E2dCharcter(r, true), new E2dCharcter(r, true));
		// One part is destroyed on its own first, so the helper's destroy also meets a part that
		// has already left.
		parts.get(3).destroy();
		r.destroy();
		for (E2dKeyFrame p : parts) assertNull(p.getRenderHelper());
		// After destroy the helper holds no parts, so rendering logs no draws.
		r.rendering(_gl, 0, 0);
		assertEquals(List.of(), _reds);
	}

	@Test
	public void tweetWithoutAScreenShotOnlyTellsTheUser() {
		// Clears any saved screenshot so the tweet has none to attach.
		ScreenShot.resetScreenShot();
		ScreenShot.doTweetWithScreenShot("hiyoko");
		// The toast is posted to the main looper, so it only shows after idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("スクリーンショットが取得できませんでした", ShadowToast.getTextOfLatestToast());
		assertFalse(ScreenShot.chkEndTweet());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
