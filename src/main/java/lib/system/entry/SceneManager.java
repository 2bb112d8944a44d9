/*
 * Owns the running Iscene and swaps in the next one through the staged fade described below. The
 * update thread calls sceneChange and update, and the GL thread calls rendering; GameSystem holds
 * its own lock around each call, and this class's _sync also guards the scene and helper swap.
 * Scenes draw through _mainHelper, which is recreated for each scene, while _helperRender draws
 * black borders around the game area and is rebuilt by setFrame on every surface change. Booting a
 * scene, and resuming one, reports the scene's class name to Analytics as a screen view.
 */
package lib.system.entry;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import javax.microedition.khronos.opengles.GL10;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.Texture.core.TextureManager;
import lib.system.core.FadeValue;
import lib.system.core.FunctionalView;
import lib.system.core.FunctionalViewListenar;
import lib.system.core.MyLogWriter;
import lib.system.view.Iscene;

/**
 * Scene changes run through _scene_change_step: -1 idle; 0 fading out until fadeOutFunction sets
 * 1; rendering() turns 1 into 2; sceneChange boots _next_scene at 2 and moves to 3; 3 waits for
 * all textures, then 4; update() turns 4 into 5; 5 starts the fade-in and returns to -1. Steps 1
 * and 4 are advanced by the other thread, so both GL and update threads have passed before the
 * next step.
 */
public class SceneManager extends Util{
	private static final String blackPath = "black.png";
	private final Object	_sync 			= new Object();
	private RenderHelper 	_helperRender 	= null;
	private RenderHelper	_mainHelper 	= null;
	private Iscene			_main_scene 	= null;
	private Iscene 			_next_scene 	= null;
	protected String 		_changePage 	= null;
	private long 			_runtime 		= 0l;
	//[通常->-1]:->[フェードアウト中->0]:->[フェードアウト完了->1]:->[bootScene->2]:->[読み込み待ち->3]:->[更新待ち->4]:->[表示->5]
	private int	_scene_change_step = -1;

	//コンストラクタ
	public SceneManager(Iscene currentScene)
	{
		_next_scene  = currentScene;
		// Starting at step 2 makes the first sceneChange boot the initial scene straight away,
		// with no fade-out.
		_scene_change_step = 2;
		TextureManager.instance().createTexture(blackPath);
	}

	//レンダリングするデータがあるかどうか
	public boolean bRender() {
		// True throughout any change step, so GameSystem keeps drawing during transitions; when
		// idle, the main helper's update decides.
		return (-1 != _scene_change_step) ? true : ((null != _mainHelper) ? _mainHelper.update() : false);
	}
	@Override
	public void destroy()
	{
		TextureManager.instance().deleteTexture(blackPath);
		synchronized (_sync) {
		Util.remove(_main_scene);Util.remove(_next_scene);
		Util.remove(_mainHelper);Util.remove(_helperRender);
		_main_scene = null;_next_scene = null;_mainHelper = null;_helperRender = null;
		}
	}
	/**
	 * Only the current scene is paused; a scene waiting in _next_scene has not been booted yet.
	 */
	public void pause() {
		if (null != _main_scene) _main_scene.scene_pause();
	}
	//毎フレーム呼ばれる描画コード
	public void rendering(GL10 gl10)
	{
		if (null != _mainHelper) _mainHelper.rendering(gl10,0,0);

		//フェードアウトが終わったら、次の更新でシーンを起動する
		if (1 == _scene_change_step) _scene_change_step = 2;

		// _helperRender is only created by setFrame, so this relies on onSurfaceChanged having run
		// before the first frame.
		_helperRender.rendering(gl10,0,0);
	}

	//ページをめくるためのコード
	public void resetPageFlow()
	{
		_changePage = null;
	}
	public void resume() {
		if (null != _main_scene) {
			_main_scene.scene_resume();
			
			//Analyticsへのセットページ情報送信
			final Context context = UtilWithConext.staticContext();    
	        Tracker t = EasyTracker.getInstance(context.getApplicationContext());
	        String path = _main_scene.getClass().getName();
	        t.set(Fields.SCREEN_NAME, path);
	        t.send(MapBuilder.createAppView().build());
		}
	}
	/**
	 * フェードを自動化
	 * setSceneFade(FadeValue.EFFECT_BLACKOUT,null,100);
	 * setEffectFade(FadeValue.EFFECT_BLACKIN,null,0);
	 * setSceneFade(FadeValue.EFFECT_BLACKIN,null,0);
	 */
	public void sceneChange(FunctionalView funcView)
	{
		if (-1 == _scene_change_step)
		{
			if (null != _next_scene) {
				boolean fade = _next_scene.fade();
				
				if (fade) {
					// Step 0 is entered only if the fade was accepted; otherwise _next_scene stays
					// set and the fade is tried again next frame.
					if (funcView.setSceneFade(FadeValue.EFFECT_BLACKOUT,fadeOutFunction,100)) 
					_scene_change_step = 0;
				} else {
					funcView.setSceneFade(FadeValue.EFFECT_BLACKOUT,fadeOutFunction,0);
					// With no fade, the step jumps directly to 1, since fadeOutFunction advances
					// only from 0.
					_scene_change_step = 1;
				}
			}
		} else if (0 == _scene_change_step) {
			;//フェードアウトの終了待ち
		} else if (1 == _scene_change_step) {
			;//描画側でシーンの起動に進める
		} else if (2 == _scene_change_step) {
			_scene_change_step = 3;
			synchronized (_sync) {
				if (null != _main_scene) {
					_main_scene.scene_pause();
					// The outgoing scene is paused before it is destroyed, and its helper is
					// dropped too, so each scene gets a fresh RenderHelper.
					_main_scene.destroy();
					_main_scene = null;
				}
				
				if (null != _mainHelper) {
					_mainHelper.destroy();
					_mainHelper = null;
				}
				
				//残っているテクスチャを表示
				TextureManager tm = TextureManager.instance();
				if (tm != null) {
					tm.view_remaining();
				}
				
				_mainHelper 	= new RenderHelper();
				_main_scene 	= _next_scene;
				_next_scene 	= null;
				// Runtime restarts at zero for each booted scene.
				_runtime 		= 0l;
				
				//Analyticsへのセットページ情報送信
				final Context context = UtilWithConext.staticContext();    
		        Tracker t = EasyTracker.getInstance(context.getApplicationContext());
		        String path = _main_scene.getClass().getName();
		        t.set(Fields.SCREEN_NAME, path);
		        t.send(MapBuilder.createAppView().build());

				_main_scene.scene_boot(funcView,_mainHelper);
				_main_scene.scene_resume();
				MyLogWriter.log("bootScene","" + _main_scene.toString());
			}
		} else if (3 == _scene_change_step) {
			//すべてのテクスチャがロードされているかをチェック
			TextureManager tm = TextureManager.instance();
			if (tm.chkTexSafe()) {
				_scene_change_step = 4;
			}
		} else if (4 == _scene_change_step) {
			;//updateで5に進める
		} else if (5 == _scene_change_step) {
			// The incoming scene's own fade() picks a fade-in of 100 or 0; the effect fade is
			// reset to 0 either way.
			boolean fade = (_main_scene != null) ? (_main_scene.fade()?true:false) : false ;
			if (fade) {
				funcView.setEffectFade(FadeValue.EFFECT_BLACKIN,null,0);
				funcView.setSceneFade(FadeValue.EFFECT_BLACKIN,null,100);
			} else {
				funcView.setEffectFade(FadeValue.EFFECT_BLACKIN,null,0);
				funcView.setSceneFade(FadeValue.EFFECT_BLACKIN,null,0);
			}
			_scene_change_step = -1;
		}
	}
	//フェードアウトが終わったら次の段階へ進める
	private final FunctionalViewListenar fadeOutFunction = new FunctionalViewListenar() {
		@Override
		public void onFadeEnd()
		{
			if (_scene_change_step == 0) {
				_scene_change_step = 1;
			}
		}
	};
	public void setFrame(int gamew,int gameh)
	{
		if (null != _helperRender) {
			_helperRender.destroy();
			_helperRender = null;
		}

		_helperRender = new RenderHelper();
		int w = gamew,h = gameh;
		// ゲーム画面の外側を真っ黒の四角で覆う
		E2dCharcter _up = 		new E2dCharcter(_helperRender,true);
		E2dCharcter _left = 	new E2dCharcter(_helperRender,true);
		E2dCharcter _down = 	new E2dCharcter(_helperRender,true);
		E2dCharcter _right = 	new E2dCharcter(_helperRender,true);
		// Each border is one game screen in size and sits just outside one edge; with a 640 by 960
		// game, _up spans y -960 to 0 and _right spans x 640 to 1280.
		_up.w(w).h(h).x(0).y(-h).path(blackPath).zorder(0);
		_down.w(w).h(h).x(0).y(h).path(blackPath).zorder(0);
		_right.w(w).h(h).x(w).y(0).path(blackPath).zorder(0);
		_left.w(w).h(h).x(-w).y(0).path(blackPath).zorder(0);
		_helperRender.update();
	}
	public void update(FunctionalView funcView,long diff,int touch,int tx,int ty)
	{
		synchronized (_sync) {
			   //=======時間経過管理=========
				if (null != _main_scene) {
					if (-1 == _scene_change_step) {
						// Runtime only advances while idle, so scene time stands still during
						// transitions.
						_runtime += diff;
					}
					//-------タッチイベント更新------
					_main_scene.setTouch(touch, tx, ty);
					//-------------------------
					_main_scene.scene_update(funcView,_mainHelper,_runtime);
					if (-1 == _scene_change_step) {
						// Requests for a new scene are read only while idle, and resetChangeScene
						// clears the request so it is taken once.
						Iscene next = _main_scene.changeScene();
						
						if (next != null) {
							_next_scene = next;
							_main_scene.resetChangeScene();
						}
					}
				}
				
				if (4 == _scene_change_step) {
					_scene_change_step = 5;
				}
				//=============================
		}
	}


}
