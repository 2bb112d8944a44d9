/*
 * Draws a signed number: MyNumber renders the value, and a plus image (zero and above) or a minus
 * image is placed 30 px times scale to the left of the position that update returns, raised by
 * half its scaled height.
 */
package jp.brironor.parts;

import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.core.MyNumber;
import lib.system.entry.Util;

public class SignNumber extends Util {
	
	private E2dCharcter		_sign = null;
	private MyNumber			_num  = null;
	
	public SignNumber(RenderHelper disp){
		_sign = new E2dCharcter(disp, false);
		_num = new MyNumber(disp, 5000, 0);
	}

	@Override
	public void destroy(){
		Util.remove(_sign);
		Util.remove(_num);
		}



	
	public void update(long value, int x, int y, float scale ){
		// y軸同一にするように
	int c= _num.update(value, x, y, scale, true);
	
			c-= (30*scale);

	{
	{
		y -= _sign.h()*scale/2;
	}
	
	_sign.x(c).y(y)
		 .scalex(scale).scaley(scale).visible(true);

		_sign.path( (0L<=value ? "plus2.png" : "minus.png" ) );
			
	}
	}
}
