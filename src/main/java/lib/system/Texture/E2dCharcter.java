/*
 * Drawable key frame that registers with a RenderHelper under a unique id when built and
 * unregisters, hidden, on destroy.
 */
package lib.system.Texture;

import lib.system.Texture.core.E2dKeyFrame;

public class E2dCharcter extends E2dKeyFrame{
	private static int _unique_key_manageid = 0;
	/**
	 * Synchronized so concurrent constructions never share an id.
	 */
	private static synchronized int add() {
		return ++_unique_key_manageid;
	}
	private int _unique = 0;

	public E2dCharcter(RenderHelper screen,boolean firstVisible) {
		super(screen);
		_unique = add();
		init();
		visible(firstVisible);
		screen.add(this);
	}

	@Override
	public void destroy() {
		visible(false);
		RenderHelper r = getRenderHelper();
		if(r!=null) {
			r.remove(this);
			r.zSortRequest();
		}
		super.destroy();
	}

	public int unique() {
		return _unique;
	}


}
