/*
 * Checks the game's sound on the Robolectric host: the saved _master_vol is applied to the
 * MediaPlayers, the music loops and comes back after the activity is paused and resumed, and
 * nothing sounds at volume 0.
 */
package hiyoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import host.GameHost;

import java.lang.reflect.Field;

import jp.brironor.scene.Scene01Game;
import jp.lanlelin.hiyoko.R;

import org.junit.Test;

/** Sound: clips at the master volume, the looping BGM through pause and resume, silence at volume 0. */
public class SoundTest extends GameTest {
	@Test
	public void clipsPlayAtMasterVolumeAndTheBgmLoopsAndComesBackAfterAPause() {
		prefs().putInt("_boot_cnt", 1).putInt("_master_vol", 40).commit();
		newProcess();
		start(Scene01Game.class);
		MediaPlayer bgm = player(R.raw.bgm);
		waitFor(bgm::isPlaying);
		assertTrue(bgm.isLooping());
		// A saved _master_vol of 40 gives a player volume of 0.4.
		assertEquals(0.4f, shadowOf(bgm).getLeftVolume(), 1e-6f);

		// A tap in the game scene plays the hole clip once, without looping.
		host.tap(320, 170);
		MediaPlayer hole = player(R.raw.hole);
		waitFor(hole::isPlaying);
		assertFalse(hole.isLooping());
		assertEquals(0.4f, shadowOf(hole).getRightVolume(), 1e-6f);

		// Pausing the activity must stop the music, and resuming it must restart the music, still
		// looping.
		host.controller.pause();
		assertFalse(bgm.isPlaying());
		host.controller.resume();
		assertTrue(bgm.isPlaying());
		assertTrue(bgm.isLooping());
	}

	@Test
	public void nothingPlaysAtVolumeZero() {
		prefs().putInt("_boot_cnt", 1).putInt("_master_vol", 0).commit();
		newProcess(); // the game tries to start its music
		start(Scene01Game.class);
		host.tap(320, 170);
		// One chick shows that the tap took effect even though no clip may sound.
		waitFor(() -> unagi().now() == 1);
		host.controller.pause();
		host.controller.resume();
		host.frames(5);
		// Every clip in R.raw is checked, and GameHost.read with null reads each static resource
		// id.
		for (Field f : R.raw.class.getFields()) {
			assertFalse(f.getName(), player((int) GameHost.read(f, null)).isPlaying());
		}
	}
}
