package lib.system.audio;

import android.media.MediaPlayer;

import lib.system.entry.UtilWithConext;

/**
 * One R.raw clip on its own MediaPlayer. When the player can't be made, the clip plays nothing.
 * Sound calls it from the update thread and the main thread, so every method locks.
 */
public class AudioMusicClip {
	private MediaPlayer _player = null;

	public AudioMusicClip(int resId){
		_player = MediaPlayer.create(UtilWithConext.staticContext(), resId);
	}

	//頭から再生(再生中でも頭から)
	public synchronized void play(int volume,int maxVolume,boolean loop){
		if(_player == null){
			return;
		}
		// Volume 50 of 100 plays at half.
		float v = (float)volume / maxVolume;
		_player.setVolume(v, v);
		_player.setLooping(loop);
		_player.seekTo(0);
		_player.start();
	}

	//停止(次のplayは頭から)
	public synchronized void stop(){
		if(_player == null){
			return;
		}
		if(_player.isPlaying()){
			_player.pause();
		}
		_player.seekTo(0);
	}

	public synchronized void destroy(){
		if(_player != null){
			_player.release();
			_player = null;
		}
	}
}
