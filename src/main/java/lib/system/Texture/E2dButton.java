/*
 * Touch button on top of the tween character: animations 0 to 4 cover appearing, pressed,
 * released, tapped and hiding, with key frames offset from the base position. update() runs a
 * press/release state machine from the touch value and pointer position, and chkTap()/resetTap()
 * let the caller read and clear a finished tap.
 */
package lib.system.Texture;

import lib.system.Texture.core.E2dKeyFrame;

public class E2dButton extends E2dCharcterTween{
	private boolean _enable = false;
	private int _tapStep = 0;
	private boolean _tap = false;
	private float _firstX = 0;
	private float _firstY = 0;

	public E2dButton(RenderHelper screen,String buttonres,boolean center,int x,int y,int zorder,float baseScale) {
		super(screen,center,true,x,y);
		RenderHelper r = getRenderHelper();
		zorder(zorder);
		path(buttonres).x(0).y(0).alpha(0);
		setting_start(0).from(new E2dKeyFrame(r).scalex(baseScale).scaley(baseScale).x(0).y(10).alpha(0)).to(new E2dKeyFrame(r).scalex(baseScale).scaley(baseScale).x(0).y(0)).easing(new EasingExpoIn());
		setting_start(1).to(new E2dKeyFrame(r).scalex(baseScale).scaley(baseScale).x(0).y(2).R(0xff).G(0xc8).B(0xc8)).easing(new EasingExpoIn());
		setting_start(2).to(new E2dKeyFrame(r).scalex(baseScale).scaley(baseScale).x(0).y(0)).easing(new EasingExpoIn());
		setting_start(3).to(new E2dKeyFrame(r).scalex(baseScale).scaley(baseScale).x(0).y(0).R(0xff).G(0x00).B(0x00)).easing(new EasingExpoIn());
		setting_start(4).to(new E2dKeyFrame(r).scalex(baseScale).scaley(baseScale).x(0).y(10).alpha(0)).easing(new EasingExpoIn());
		_tapStep = 0;
		_enable = false;
		// _enable is forced false first so this call plays the appearing animation over one
		// second.
		enable(true);
	}

	public boolean chkTap() {
		return _tap;
	}

	public void enable(boolean ena) {
		visible(true);
		if(!_enable && ena) {
			start(0,1);
			_enable = true;
		}
		if(_enable && !ena) {
			start(4,1);
			_enable = false;
		}
	}

	public void resetTap(int type) {
		start(2,0.1f);
		if(_tap) {
		}
		_tap = false;
	}

	public void update(long now,int touch,float x,float y) {
		if(_enable) {
			boolean th = false;
			if(touch!=0){
				th = super.chkTap(x, y);
			}
			// A press begins only when touch is 1 over the button with no press in progress; a
			// touch of 0 while pressed completes the tap.
			if(1==touch && th && 0==_tapStep) {
				_tapStep =1;
				start(1,0.1f);
				_firstX = x;
				_firstY = y;
			}
			if(1==_tapStep) {
				boolean t2 = true;
				if(touch==0) {
					_tapStep =0;
					_tap = true;
					start(3,0.1f);
				}else{
					if(!th) {
						t2 = false;
					}
				}
				// cancel the press when the finger moved too far from where it started
				float dx = x - _firstX;
				float dy = y - _firstY;
				float length = (float)Math.sqrt( dx*dx + dy*dy );
				// E.g. pressed at (100,100) and now at (130,130): length is about 42.4, so the
				// press is cancelled.
				if(40.f < length) {
					t2 = false;
				}

				if(!t2) {
					_tapStep =0;
					start(2,0.1f);
				}
			}
			if(!th) {
				_tapStep = 0;
			}
		}
		super.update(now);
	}

}
