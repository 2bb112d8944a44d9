/*
 * Singleton that owns every sound clip, keyed by raw resource id. init loads the clips and deinit
 * destroys and clears them. play uses the saved master volume and does nothing when the volume is
 * zero or the id is unknown. A looping play records its id as the BGM that resume replays after
 * pause stops all clips, and stop forgets that id when it stops that clip.
 */
package jp.brironor.global;

import android.util.SparseArray;

import jp.lanlelin.hiyoko.R;
import jp.brironor.savedata.SAVEDATA;

import lib.system.audio.AudioMusicClip;

/**
 * サウンド関係
 *
 */
public class Sound {
	
	/**
	 * Created eagerly; clips exist only after init calls create.
	 */
	static private Sound		_instance = new Sound();
	

	static public void init(){
		_instance.create();
	}
	static public void deinit(){
		_instance.destroy();
	}
	static public Sound instance(){
		return _instance;
	}
	
	//リソース作成
	private void create(){
		//SE
		_sound.append(R.raw.attack, new AudioMusicClip(R.raw.attack));
	
		//BGM
		_sound.append(R.raw.bgm, new AudioMusicClip(R.raw.bgm));
		
		_sound.append(R.raw.button, new AudioMusicClip(R.raw.button));
		_sound.append(R.raw.buy, new AudioMusicClip(R.raw.buy));
		_sound.append(R.raw.eat1, new AudioMusicClip(R.raw.eat1));
		_sound.append(R.raw.eat2, new AudioMusicClip(R.raw.eat2));
		_sound.append(R.raw.warning, new AudioMusicClip(R.raw.warning));
		_sound.append(R.raw.hole, new AudioMusicClip(R.raw.hole));
		//error
		_sound.append(R.raw.buy_error, new AudioMusicClip(R.raw.buy_error));
	}
	
	//リソース破棄
	private void destroy(){
		final int count = _sound.size();
		for(int i=0;i<count;i++){
			// Iterates by index and then looks up by key, since SparseArray holds its keys in
			// sorted order.
			int key = _sound.keyAt(i);
			AudioMusicClip m = _sound.get(key);
			if(m!=null)m.destroy();
		}
		_sound.clear();
	}

	//一時停止
	public void pause(){
		final int count = _sound.size();
		for(int i=0;i<count;i++){
			int key = _sound.keyAt(i);
			AudioMusicClip m = _sound.get(key);
			if(m!=null)m.stop();
		}
	}
	//再開
	public void resume(){
		// Resuming goes through play, so the current volume setting is honoured; pause leaves
		// _lastBGM set for this purpose.
		if(-1!=_lastBGM){
			play(_lastBGM, true);
		}
	}
	
	
	//以下サウンドで使用するものなど

	private final SparseArray<AudioMusicClip> _sound = new SparseArray<AudioMusicClip>(); 
	
	
	//途中停止した時に再開させるBGM
	private int _lastBGM = -1;
	
	public  void play(int resid,boolean loop){
		int volume = SAVEDATA.instance()._master_vol;
		if(volume>0){

			AudioMusicClip m = _sound.get(resid);
			if(m!=null){
				if(loop){
					// Only looping plays count as BGM, and only when the clip exists and the
					// volume is above zero.
					_lastBGM = resid;
				}
				m.play(volume,100,loop);
			}
		}
	}

	
	public  void stop(int resid){
		AudioMusicClip m = _sound.get(resid);
		if(m!=null){
			m.stop();
			
			if(_lastBGM==resid){
				_lastBGM = -1;
			}
		}
	}
}
