/*
 * Entry activity. onCreate sets up the engine, loads the save and the game tables, then builds the
 * ad manager and the game view, which starts on the splash scene. Resume and pause pass on to the
 * game, the ads and the sound, and hand control to NotifyService, which runs only while the
 * activity is paused. The static activity reference and the main-looper handler let other threads
 * reach the live activity's ads through viewVisible.
 */
package com.apps.hiyoko;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.script.ScriptManager;

import jp.brironor.global.Global;
import jp.brironor.global.Sound;
import jp.brironor.savedata.SAVEDATA;
import jp.brironor.scene.Scene00Splash;
import jp.lanlelin.hiyoko.BuildConfig;

import lib.system.ad.ADmanager;
import lib.system.entry.BaseActivity;
import lib.system.entry.GameSystem;

/**
 * ゲーム起動
 */
public class __Game extends BaseActivity {
	private static final Handler	_handler = new Handler(Looper.getMainLooper());
	private static __Game			_activity = null;
	private ADmanager				_ad = null;
	private GameSystem				_game = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before ScriptManager.load, which needs the static context to read its CSV files
		// from assets.
		onCreate(this, savedInstanceState, 640, 960, 30, false, BuildConfig.DEBUG);
		_activity = this;

		// SAVEDATA.load does not raise the boot count; it is raised here once per start.
		SAVEDATA save = SAVEDATA.instance();
		save.load(this);
		save._boot_cnt++;

		ScriptManager.load();
		Sound.init();

		_ad = new ADmanager(this);
		// The game view gets the ad manager and its first scene; setContentView then puts it on
		// screen.
		_game = new GameSystem(_ad, new Scene00Splash());
		setContentView(_game);
	}

	@Override
	protected void onResume() {
		onResume(this);
		// The game is back: the away-mode service stops.
		stopService(new Intent(this, NotifyService.class));
		_game.resume();
		_ad.resume(this);
		Sound.instance().resume();
	}

	@Override
	protected void onPause() {
		_game.pause();
		_ad.pause();
		Sound.instance().pause();
		// While the game is away the service advances time and posts raids.
		startService(new Intent(this, NotifyService.class));
		// The base pause runs last, after the game, ads and sound are paused and the service has
		// been started.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		_game.destroy();
		_ad.destroy();
		Sound.deinit();
		Global.destroy();
		// The reference is cleared only if it still points here, so a newer activity created
		// before this onDestroy keeps its handle.
		if (_activity == this) _activity = null;
		super.onDestroy();
	}

	/**
	 * 広告の表示切り替え(メインスレッドで ADmanager.update に渡す)
	 */
	public static void viewVisible(final int bannerAD, final int iconAD, final boolean webview, final boolean interstitial) {
		callHandler(new Runnable() {public void run() {
			// _activity is read once into a local because it can change between the check and the
			// call. With no live activity or no ads, the call does nothing.
			__Game activity = _activity;
			if (activity != null && activity._ad != null) {
				activity._ad.update(activity, bannerAD, iconAD, webview, interstitial);
			}
		}});
	}

	/**
	 * メインスレッドで実行
	 */
	public static void callHandler(Runnable r) {
		// The handler is on the main looper, so r always runs later on the UI thread, even when
		// called from it.
		_handler.post(r);
	}
}
