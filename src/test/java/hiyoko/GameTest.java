package hiyoko;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import host.GameHost;

import java.util.function.BooleanSupplier;

import jp.brironor.parts.ScrollSupport;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;
import jp.brironor.scene._SceneBase;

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

	protected void waitFor(BooleanSupplier cond) {
		assertTrue("timed out", host.waitFor(cond, 20000));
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
