package hiyoko;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;

import host.GameHost;

import java.util.function.BooleanSupplier;

import jp.brironor.global.Sound;
import jp.brironor.parts.ScrollSupport;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;
import jp.brironor.scene._SceneBase;

import lib.system.audio.AudioMusicClip;
import lib.system.core.Mes;
import lib.system.core.MessagePacket;
import lib.system.view.Iscene;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that play the game through __Game on the host in stubs/host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected GameHost host;

	/** Starts the game and waits until the scene of the given class is up with its scroll settled. */
	protected GameHost start(Class<? extends Iscene> scene) {
		host = new GameHost();
		await(scene);
		return host;
	}

	/** Waits for the scene of the given class, booted, with its scroll at rest. */
	protected <T extends Iscene> T await(Class<T> scene) {
		waitFor(() -> {
			Iscene s = host.scene();
			if (!scene.isInstance(s)) return false;
			if (!(s instanceof _SceneBase)) return true;
			ScrollSupport sc = ((_SceneBase) s).scroll();
			return sc != null && sc.val() == 0;
		});
		host.frames(5);
		return scene.cast(host.scene());
	}

	/** Drags the scene's content by dy game units (negative moves it up), then waits until the scroll rests. */
	protected void drag(int dy) {
		int y0 = dy < 0 ? 800 : 200;
		host.touch(MotionEvent.ACTION_DOWN, 320, y0);
		host.frames(2);
		for (int i = 1; i <= 10; i++) {
			host.touch(MotionEvent.ACTION_MOVE, 320, y0 + dy * i / 10);
			host.frames(1);
		}
		host.frames(8);
		host.touch(MotionEvent.ACTION_UP, 320, y0 + dy);
		_SceneBase scene = (_SceneBase) host.scene();
		int[] last = { Integer.MIN_VALUE, 0 };
		waitFor(() -> {
			int v = scene.scroll().val();
			last[1] = v == last[0] ? last[1] + 1 : 0;
			last[0] = v;
			return last[1] >= 5;
		});
	}

	protected void waitFor(BooleanSupplier cond) {
		assertTrue("timed out", host.waitFor(cond, 20000));
	}

	/** A private field of o, declared in class c. */
	protected static Object of(Object o, Class<?> c, String name) {
		return GameHost.read(GameHost.field(c, name), o);
	}

	/** The text a Mes shows. */
	protected static String text(Object mes) {
		return (String) of(((Mes) mes).get(), MessagePacket.class, "_mes");
	}

	/** The player of the game's clip with this R.raw id. */
	@SuppressWarnings("unchecked")
	protected static MediaPlayer player(int raw) {
		SparseArray<AudioMusicClip> clips = (SparseArray<AudioMusicClip>) of(Sound.instance(), Sound.class, "_sound");
		return (MediaPlayer) of(clips.get(raw), AudioMusicClip.class, "_player");
	}

	protected static boolean playing(int raw) {
		return player(raw).isPlaying();
	}

	/** The scenes' last enemy type (static) as in a new process, so the game starts its music itself. */
	protected static void newProcess() {
		try {
			GameHost.field(_SceneBase.class, "_lastEnemyType").setInt(null, -1);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static UnagiCountManager unagi() {
		return SAVEDATA.instance()._unagi;
	}

	/** Save data as the game stores it, written before the game starts (and loads it). */
	protected static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	@After
	public void close() {
		if (host != null) host.close();
	}
}
