/*
 * Hosts the game in a FrameLayout holding a GLSurfaceView, an optional ad view and a
 * FunctionalView, stacked in that order. resume starts an update thread that runs mainloop while
 * _running is set: it polls MyINPUT, steps the SceneManager and asks the GL view to draw, pacing
 * each frame to BaseActivityParam's interval. Drawing happens on the GL thread in GLrenderer, and
 * touches arrive through GLtouch; all three lock _sync around input and scene access, so scene
 * updates and draws never overlap. pause clears _running and joins the thread before pausing the
 * scene and the GL view.
 */
package lib.system.entry;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lib.system.Texture.core.TextureManager;
import lib.system.core.FunctionalView;
import lib.system.core.MyGLSurfaceView;
import lib.system.core.MyINPUT;
import lib.system.core.MyLogWriter;
import lib.system.view.Iscene;

@SuppressLint("ViewConstructor")
public class GameSystem extends FrameLayout
{
	private Object 		_sync 		= new Object();
	private Thread 		_update_thread 	= null;
	/**
	 * Volatile because pause and resume write it while the update loop and the touch listener read
	 * it on other threads.
	 */
	private volatile boolean	_running = false;
	private long 		_frameDiff 		= 0l;
	private long		_startTimer 	= 0l;
	private MyGLSurfaceView 	_glview 		= null;
	/**
	 * Time of the last render forced while the scene reported nothing to draw; updateScene uses it
	 * to draw at least once a second.
	 */
	private long 	_force_GL_timer	= 0l;

	private SceneManager	_scene 			= null;
	private FunctionalView	_funcView 		= null;
	private MyINPUT 		_input 		= null;
	/**
	 * Set by onSurfaceCreated on the GL thread; while true, the update loop skips input and scene
	 * work until TextureManager reports its textures ready.
	 */
	private boolean			_surfaceCreateWait = false;

	//コンストラクタ^^
	public GameSystem(View adView,Iscene currentScene)
	{
		super(UtilWithConext.staticContext());
		//初期化
		//今のところ一回しか呼ばれては無いが、もし二度以上呼ばれた場合リークするので二回通過しないようにしている
		if (null == _input) _input = new MyINPUT();
		if (null == _scene) _scene = new SceneManager(currentScene);

		if (null == _glview)
		{
			_glview = new MyGLSurfaceView(UtilWithConext.staticContext(),false);
			_glview.setOnTouchListener(new GLtouch());
			_glview.setRenderer(new GLrenderer());
			_glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			addView(_glview);
		}
		if (null != adView) {
			// Removing and re-adding puts the ad view after the GL view, so the FrameLayout draws
			// it on top.
			removeView(adView);
			addView(adView);
		}

		if (null == _funcView) {
			_funcView = new FunctionalView();
			removeView(_funcView);
			addView(_funcView);
		}

	}

	public void destroy()
	{
		synchronized (_sync)
		{
			// レイアウトごと破棄
			removeAllViewsInLayout();
			removeAllViews();
			
			if (null != _funcView) {
				removeView(_funcView);
				_funcView.destroy();
				_funcView = null;
			}
			if (null != _glview) {
				removeView(_glview);
				_glview.setOnTouchListener(null);
				_glview = null;
			}
			
			Util.remove(_scene);Util.remove(_input);
			_update_thread = null;
			update = null;_sync = null;
		}

	}
	public void pause()
	{
		try {
			_running = false;
			if (null != _update_thread) {
				// join waits for the current mainloop pass to finish, so the scene is not paused
				// while an update is still running on it.
				_update_thread.join();
			}
		} catch (InterruptedException e) {
			Thread.interrupted();
			MyLogWriter.expLog(e);
		}
		_update_thread = null;
		
		//update内で力尽きるまで自分がロックして、opnegl、他の処理が死亡しないようにする
		synchronized (_sync) {
			if (_funcView!=null)_funcView.pause();
			if (null != _scene) _scene.pause();
		}
		
		if (null != _glview) _glview.onPause();
	}
	public void resume()
	{
		_running = true;
		if (null == _update_thread)
		{
			_update_thread = new Thread(update,"update");
			_update_thread.start();
			

		} else if (_update_thread.getState() == Thread.State.TERMINATED) {
			_update_thread.start();
		}
		
		if (null != _glview) _glview.onResume();
		
		synchronized (_sync) {
			if (null != _input) _input.init();
			if (null != _scene) _scene.resume();
			if (null != _funcView) _funcView.resume();
		}
		
		
	}
	//ゲーム更新
	private Runnable update = new Runnable()
	{
		//キャラの同期を取る用
		private boolean chkCreateWait()
		{
			boolean ans = true;
			// Once textures are ready, the wait ends and input is reset, dropping touches gathered
			// while the surface was being rebuilt.
			if (TextureManager.instance().chkTexSafe()) {
				ans = false;
				synchronized (_sync) {
					if (null != _input) _input.init();
				}
			}
			return ans;
		}
		private void updateScene(long now,int touch,int tx,int ty)
		{
			if (null != _scene) {
				_scene.sceneChange(_funcView);
				_scene.update(_funcView,_frameDiff,touch,tx,ty);
				
				if (null != _glview && _glview.running()) {
					boolean notRendering = _scene.bRender() ? false : true;
					// Example: if the scene has nothing to render and 400 ms have passed since the
					// last forced draw, wait is true and no render is requested; at 1000 ms one is
					// forced and the timer restarts.
					boolean is_time = (now - _force_GL_timer) < 1000;
					boolean wait = notRendering && is_time;
					if (!wait) {
						_force_GL_timer = now;
						_glview.requestRender();
					}
				}
			}
		}
		private void mainloop() {
			// _startTimer holds this frame's start time, set at the end of the previous pass.
			long now = _startTimer;

			// 画面サイズが確定するまで少しウェイトする
			if (_surfaceCreateWait) _surfaceCreateWait = chkCreateWait();

			if (!_surfaceCreateWait)
			{

				if (_funcView!=null)
				_funcView.update();

				//マルチなのでとりあえずロック
				int touch = 0,tx = 0,ty = 0;
				synchronized (_sync)
				{
					if (null != _input) {
						_input.update();
						touch = _input.touch();
						tx = _input.tx();
						ty = _input.ty();
					}
				}
				
				synchronized (_sync)
				{
					updateScene(now,touch,tx,ty);
				}
			}

			if (TextureManager.instance().running() && null != _glview) {
				_glview.requestRender();
			}

			// ==決められたFPSを達成するためのコード===
			try {
				long endNow = System.currentTimeMillis();
				// fpsi() is used as milliseconds per frame: with 33 and 10 ms of work the thread
				// sleeps 23 ms; with 50 ms of work the sleep is clamped to 1 ms.
				long interval = BaseActivityParam.instance().fpsi()
						- (endNow - _startTimer);
				if (interval < 1)
					interval = 1;
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				Thread.interrupted();
				MyLogWriter.expLog(e);
			}
			// ==============================
			long startNow = System.currentTimeMillis();
			// _frameDiff is the measured time between frame starts, sleep included, and is what
			// SceneManager adds to scene runtime.
			_frameDiff = startNow - _startTimer;
			_startTimer = startNow;
		}

		//実行中はメインループを回し続ける
		public void run()
		{
			while (_running) mainloop();
		}
	};
	
	//受け取ったOnTouchをINPUTクラスに登録
	class GLtouch implements OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean handled = false;
			if (_running) {
				synchronized (_sync)
				{
					if (_input != null) handled = _input.TOUCH(view, event);
				}
			}
			return handled;
		}

	}
	class GLrenderer implements GLSurfaceView.Renderer
	{
		//描画処理
		@Override
		public void onDrawFrame(GL10 gl10)
		{
			gl10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);// 画面と深度バッファ初期化

			synchronized (_sync)
			{
				TextureManager.instance().GL_update(gl10);
				//更新スレッドで更新して、ここでgl関連だけ行う
				if (null != _scene)
				{
					_scene.rendering(gl10);
					//スクリーンショットリクエスト発行
					if (ScreenShot.chkTakeScreenShot())
					{
						ScreenShot.tweetScreenShot(gl10);
					}
				}
			}
		}
		//フレームリサイズ時の処理
		@Override
		public void onSurfaceChanged(GL10 gl10, int realw, int realh)
		{
			 int gw = UtilPos.gameScreenW();
	         int gh = UtilPos.gameScreenH();
	         
	         // Re-runs the mapping with the actual surface size while keeping the logical game
	         // size, then rebuilds the border frame at that size.
	         UtilPos.init(realw, realh, gw, gh);
	         TextureManager tm = TextureManager.instance();
	         tm.changeGL(gl10, gw, gh, realw, realh,UtilPos.rg(),UtilPos.ox(),UtilPos.oy());
	         _scene.setFrame(gw, gh);
			
		}
		//フレーム作成時の処理
		@Override
		public void onSurfaceCreated(GL10 gl10, EGLConfig conf)
		{
			TextureManager.instance().surfaceCreated();
			_surfaceCreateWait = true;
		}

	}



}
