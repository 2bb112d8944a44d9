/*
 * Base activity that wires a game's lifecycle into shared static helpers. Its activity-taking
 * onCreate overload stores the context, goes fullscreen, maps the display onto the game size,
 * saves frame and logging settings and starts TextureManager. onPause and onResume(Activity) pause
 * and resume textures and drop or restore the static context and the keep-screen-on flag, while
 * onStart and onStop report the activity to EasyTracker.
 */
package lib.system.entry;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import lib.system.Texture.core.TextureManager;

public class BaseActivity extends Activity {
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	}

	@Override
	@Deprecated
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@Deprecated
	protected void onResume() {
		super.onResume();
	}
	
	protected void onCreate(Activity act,Bundle savedInstanceState,
			int gameW,int gameH,int fps,boolean loggingFile,boolean logging)
	{
		super.onCreate(savedInstanceState);
		
		UtilWithConext.setStaticContext(act);
		//フルスクリーン化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before any content view is set, so subclasses have to call
        // this overload before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //座標計算初期化(上でフルスクリーンを指定した後にこれ呼び出すと動作するはず)
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		// Maps the raw display size onto the gameW by gameH logical screen; GameSystem's
		// onSurfaceChanged re-runs this with the real surface size.
		UtilPos.init(dp.getWidth(), dp.getHeight(), gameW, gameH);
        
		//ゲーム設定を保存
		BaseActivityParam.instance().activitySetting(fps, loggingFile, logging);
		TextureManager.init();
		System.gc();
	}
	@Override
	protected void onDestroy() {
		TextureManager.instance().destroy();
		UtilWithConext.viewHeap();
		UtilWithConext.setStaticContext(null);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		TextureManager.instance().pause();
		System.gc();
		//画面を保持しない
		UtilWithConext.setStaticContext(null);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}
	/**
	 * Subclasses pass themselves here so that the static context points at the live activity
	 * again.
	 */
	protected void onResume(Activity act) {
		super.onResume();
		//画面を保持する、サウンド調整、ActivitiyのContextをセット
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		UtilWithConext.setStaticContext(act);
		System.gc();
		TextureManager.instance().resume();
	}

}
