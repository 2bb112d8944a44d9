/*
 * Stand-in for the Android host (device, window system and GL thread). It starts __Game under
 * Robolectric, drives the GLSurfaceView's renderer itself (Robolectric never calls it) with a
 * GL10 stand-in, runs the main looper, and delivers taps as MotionEvents on the GL view.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.apps.hiyoko.__Game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import jp.lanlelin.hiyoko.R;

import lib.system.entry.GameSystem;
import lib.system.entry.SceneManager;
import lib.system.entry.UtilPos;
import lib.system.view.Iscene;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class GameHost {
	public final ActivityController<__Game> controller;
	public final __Game activity;
	public final GameSystem game;
	private final GLSurfaceView _view;
	private final GLSurfaceView.Renderer _renderer;
	private final GL10 _gl = GL10Stub.create();

	public GameHost() {
		// MediaPlayer.create finds a clip only once the host has registered it.
		for (Field f : R.raw.class.getFields()) {
			DataSource ds = DataSource.toDataSource("android.resource://jp.lanlelin.hiyoko/" + (int) read(f, null));
			ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		controller = Robolectric.buildActivity(__Game.class).setup();
		activity = controller.get();
		game = (GameSystem) find(activity.getWindow().getDecorView(), GameSystem.class);
		_view = (GLSurfaceView) find(game, GLSurfaceView.class);
		_renderer = (GLSurfaceView.Renderer) read(field(GLSurfaceView.class, "mRenderer"), _view);
		surface();
	}

	/** A new GL surface, as after the app comes back: the renderer is told it was created and sized. */
	public void surface() {
		int w = _view.getWidth() > 0 ? _view.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
		int h = _view.getHeight() > 0 ? _view.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
		_renderer.onSurfaceCreated(_gl, null);
		_renderer.onSurfaceChanged(_gl, w, h);
	}

	/** One display frame: draw, run what was posted to the main thread, wait a frame's time. */
	public void frame() {
		_renderer.onDrawFrame(_gl);
		shadowOf(Looper.getMainLooper()).idle();
		sleep(33);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/** Runs frames until the condition holds; false when it did not within the time. */
	public boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (end < System.currentTimeMillis()) return false;
			frame();
		}
		return true;
	}

	/** A tap in game coordinates: down, held for a few update frames, up. */
	public void tap(int gx, int gy) {
		touch(MotionEvent.ACTION_DOWN, gx, gy);
		frames(4);
		touch(MotionEvent.ACTION_UP, gx, gy);
		frames(4);
	}

	public void touch(int action, int gx, int gy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, UtilPos.getGAME2HW_X(gx), UtilPos.getGAME2HW_Y(gy), 0);
		_view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The scene the game is showing. */
	public Iscene scene() {
		SceneManager sm = (SceneManager) read(field(GameSystem.class, "_scene"), game);
		return (Iscene) read(field(SceneManager.class, "_main_scene"), sm);
	}

	/** No scene change is under way (SceneManager is back at its idle step). */
	public boolean sceneIdle() {
		SceneManager sm = (SceneManager) read(field(GameSystem.class, "_scene"), game);
		return -1 == (Integer) read(field(SceneManager.class, "_scene_change_step"), sm);
	}

	public void close() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Field field(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object read(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static View find(View v, Class<?> c) {
		if (c.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = find(g.getChildAt(i), c);
				if (r != null) return r;
			}
		}
		return null;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
