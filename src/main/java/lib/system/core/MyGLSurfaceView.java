package lib.system.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GLSurfaceView that remembers whether it is between onResume and onPause, so the update thread
 * only requests frames while the GL thread is running.
 */
@SuppressLint("ViewConstructor")
public class MyGLSurfaceView extends GLSurfaceView {
	// 更新スレッドから参照される
	private volatile boolean _running = false;

	public MyGLSurfaceView(Context context,boolean debug){
		super(context);
		if(debug){
			setDebugFlags(DEBUG_CHECK_GL_ERROR);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		_running = true;
	}

	@Override
	public void onPause(){
		// 止める前に描画要求を止める
		_running = false;
		super.onPause();
	}

	public boolean running(){
		return _running;
	}
}
