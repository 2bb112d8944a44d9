/*
 * Abstract scene base: subclasses implement boot and per-frame update, request a switch by setting
 * _changeScene, which changeScene returns until resetChangeScene clears it, and receive touch
 * state through setTouch.
 */
package lib.system.view;

import lib.system.Texture.RenderHelper;
import lib.system.core.FunctionalView;
import lib.system.entry.Util;

public abstract class Iscene extends Util {
	//遷移先のシーン
	protected Iscene _changeScene = null;
	//タッチ
	protected int touch=0,tx=0,ty=0;
	/**
	 * Set only by the constructor and exposed read-only through fade().
	 */
	private boolean _fade_flg=true;

	public Iscene(boolean fade){
		_fade_flg=fade;
	}

	public abstract void scene_boot(FunctionalView view,RenderHelper helper);
	public abstract void scene_update(FunctionalView view,RenderHelper helper,long timeMS);
	public void scene_pause(){};
	public void scene_resume(){};
	@Override
	public void destroy(){};

	public boolean fade(){
		return _fade_flg;
	}

	//返してほしい値はこれで参照
	public final Iscene changeScene(){
		return _changeScene;
	}
	/**
	 * Without this, changeScene keeps returning the same requested scene.
	 */
	public final void resetChangeScene(){
		_changeScene = null;
	}

	//タッチ処理
	public final void setTouch(int s,int x,int y){
		// Overwrites the previous values, so only the most recent touch is kept.
		touch=s;tx=x;ty=y;
	}


}
