/*
 * Character that animates between key frames: animations are declared by index with
 * setting_start() then from(), to() and easing(), and start() picks one with a duration in
 * seconds. Each update(time) maps elapsed time through the easing and blends position, colour,
 * alpha, scale and rotation, keeping position as an offset added to the base position.
 */
package lib.system.Texture;

import android.util.SparseArray;

import lib.system.Texture.core.E2dKeyFrame;
import lib.system.entry.Util;

public class E2dCharcterTween extends E2dCharcter {
	private SparseArray<E2dKeyFrame>	_from = null;
	private SparseArray<E2dKeyFrame> _to = null;
	private SparseArray<Easing>	_easing = null;
	private int		_set_index = 0;
	private E2dKeyFrame _current_from = null;
	private E2dKeyFrame _current_to = null;
	private Easing	_current_easing = null;
	private float	_timer = 0;
	private long	_start = 0;
	private int		_last_tween =-1;
	private int		_start_index = -1;
	private int		_baseX = 0;
	private int		_baseY = 0;
	/**
	 * The current tweened offset, kept apart from the base so baseX()/baseY() move the character
	 * without disturbing the animation.
	 */
	private float	_nx = 0;
	private float	_ny = 0;


	public E2dCharcterTween(RenderHelper screen,boolean center,boolean firstVisible,int baseX,int baseY) {
		super(screen,firstVisible);
		_from = new SparseArray<E2dKeyFrame>();
		_to = new SparseArray<E2dKeyFrame>();
		_easing = new SparseArray<Easing>();
		_baseX = baseX;
		_baseY = baseY;
		_nx = 0;
		_ny = 0;
		center(center);
	}

	public int baseX() {return _baseX;}
	public void baseX(int x) {_baseX = x;super.x((int) _nx + _baseX);}
	public int baseY() {return _baseY;}
	public void baseY(int y){_baseY = y;super.y((int) _ny + _baseY);}

	@Override
	public void destroy() {
		super.destroy();

		if(_from!=null){
			_from.clear();
		}
		_from = null;

		if(_to!=null){
			_to.clear();
		}
		_to = null;
		
		if(_easing!=null) {
			_easing.clear();
		}
		_easing = null;

		Util.remove(_current_from);
		Util.remove(_current_to);
		_current_easing = null;
	}

	public E2dCharcterTween easing(Easing s) {
		_easing.append(_set_index,s);
		return this;
	}
	public void end() {
		_start_index = -1;
		_last_tween = -1;
		super.visible(false);
	}
	public E2dCharcterTween from(E2dKeyFrame from) {
		_from.append(_set_index,from);
		return this;
	}
	public E2dCharcterTween setting_start(int index) {
		_set_index = index;
		return this;
	}
	public void start(int animeindex,float time) {
		// Restarting the current index does nothing; end() resets the index so the same animation
		// can start again.
		if(animeindex!=_start_index) {
			_timer = time;
			_start = 0;
			_start_index = animeindex;
			_current_from = _from.get(animeindex);
			_current_to = _to.get(animeindex);
			_current_easing = _easing.get(animeindex);
			// A missing from frame snapshots the current state using the offset rather than the
			// absolute position; a missing to frame copies it so the character holds still, and a
			// missing easing becomes linear.
			if(_current_from==null) {
				_current_from = new E2dKeyFrame(super.getRenderHelper());
				_current_from.copy(this);
				_current_from.x((int)_nx);
				_current_from.y((int)_ny);
			}
			if(_current_to==null) {
				_current_to = new E2dKeyFrame(super.getRenderHelper());
				_current_to.copy(_current_from);
			}
			if(_current_easing==null) {
				_current_easing = new EasingLinear();
			}
			// update(0) applies the first frame now; as _start stays 0, the next real update(time)
			// becomes the start time.
			update(0);
			super.visible(true);
		}
	}
	public E2dCharcterTween to(E2dKeyFrame to) {
		_to.append(_set_index,to);
		return this;
	}
	public void update(long time) {
		if(-1 == _start_index || null == _current_from || null == _current_to || null == _current_easing) return;
		if(0==_start){_start=time;}
		float work = (time-_start)/1000.f;
		float timer = 0;
		// A zero duration leaves the multiplier at 0, so the tween stays at its from frame; e.g.
		// _timer 0.1 with 50 ms elapsed gives 0.05 * 10 = 0.5. The fraction is not clamped here.
		if(0 != _timer) timer = (1.f / _timer);
		work*=timer;
		float t = (float)_current_easing.doing(work);
		int ti = (int)(t*1000);
		// Properties are written only when the eased value moves by at least a thousandth.
		if(_last_tween != ti) {
			// interpolate every property between the from and to key frames
			work = 1.f -t;
			E2dKeyFrame f = _current_from;
			E2dKeyFrame o = _current_to;
			// E.g. the button's appearing animation blends y from 10 to 0, so at t 0.5 it draws at
			// baseY + 5.
			float	x = f.x() * work + o.x() * t;
			float	y = f.y() * work + o.y() * t;
			float	R = f.R() * work + o.R() * t;
			float	G = f.G() * work + o.G() * t;
			float	B = f.B() * work + o.B() * t;
			float	alpha = f.alpha() * work + o.alpha() * t;
			float	scalex = f.scalex() * work + o.scalex() * t;
			float	scaley = f.scaley() * work + o.scaley() * t;
			float	rotate = f.rotate() * work + o.rotate() * t;
			_nx = x;
			_ny = y;
			super.x((int) _nx + _baseX);
			super.y((int) _ny + _baseY);
			super.R((int)R);
			super.G((int)G);
			super.B((int)B);
			super.alpha((int)alpha);
			super.scalex(scalex);
			super.scaley(scaley);
			super.rotate(rotate);
			_last_tween = ti;
		}
	}
}
