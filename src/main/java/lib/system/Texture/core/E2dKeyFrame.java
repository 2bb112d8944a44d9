/*
 * E2dKeyFrame holds the drawing state of one 2D sprite frame: texture path and managed id,
 * position, size, color, alpha, scale, rotation, z-order, flip and a UV cut rectangle. Each setter
 * stores a value only when it differs, then marks the pose dirty and asks the parent RenderHelper
 * to re-render. Visibility, z-order and alpha crossing zero also request a z-sort. fb() builds and
 * caches the UV buffer from _tempTex/_tempTC and records the cut offsets read by opx/opy/osx/osy;
 * it returns null while _tempTex is null. chkTap hit-tests a point against the scaled rectangle
 * shifted by the parent position.
 */
package lib.system.Texture.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import lib.system.Texture.EtexManageID;
import lib.system.Texture.Etexture;
import lib.system.Texture.EtextureCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

public class E2dKeyFrame extends Util {
	/**
	 * Float setters compare values after multiplying by this and truncating to int, so changes
	 * below 1/10000 are ignored: 1.00004 and 1.0 both give 10000.
	 */
	private final static int Accuracy = 10000;			// 小数点の制度
	
	/**
	 * -1 means no texture; path() recomputes it from the new path.
	 */
	int _tex_manageid = -1;
	String _path = "";
	EtextureCharcter _tempTC = null;
	Etexture _tempTex = null;
	
	boolean _visible = true;
	boolean _center = false;
	boolean _flip = false;
	int _x = 0;
	int _y = 0;
	/**
	 * -1 means w()/h() fall back to the texture's own size.
	 */
	int _w = -1;
	int _h = -1;
	int _zorder = 50;
	int _R = 255;
	int _G = 255;
	int _B = 255;
	int _alpha = 255;
	float _scalex = 1.0f;
	float _scaley = 1.0f;
	float _rotate = 0;
	/**
	 * Cached UV buffer; path, texCut, copy and init clear it and fb() rebuilds it lazily.
	 */
	FloatBuffer _fb = null;
	
	/**
	 * Cached texture size; values of 0 or below make w()/h() ask TextureManager again.
	 */
	int _texW = -1;
	int _texH = -1;
	
	/**
	 * Cut rectangle as 0-1 fractions of the character's UV region; a negative value means the
	 * default, 0 for a start or 1 for an end.
	 */
	float _texCutSX = -1;
	float _texCutSY = -1;
	float _texCutEX = -1;
	float _texCutEY = -1;
	
	// テクスチャカット時の編集部のパラメーター
	float _opx = 0; // テクスチャカットでXのオフセットをかけて左上の位置を変更した
	float _opy = 0; 
	float _osx = 0; // テクスチャカットでXのオフセットをかけて横のサイズを変更した 0-1
	float _osy = 0; 
	
	// 親
	RenderHelper _parent = null;
	
	/**
	 * Every change sets this through callRenderRequest.
	 */
	boolean _pose_reset = false;
	float[] _pose = new float[16];
	
	public E2dKeyFrame(RenderHelper screen) {
		_parent = screen;
	}
	
	public int alpha(){ return _alpha; }
	public E2dKeyFrame alpha(int value){
		if(value != _alpha){
			// Alpha moving to or from zero changes whether the frame is seen, so the parent must
			// re-sort.
			if((_alpha == 0 && value != 0)
			|| (_alpha != 0 && value == 0)){
				if(_parent != null)
					_parent.zSortRequest();
			}
			_alpha = value;
			callRenderRequest();
		}
		return this;
	}
	
	public float B(){ return _B; }
	public E2dKeyFrame B(int value){
		if(value != _B){
			_B = value;
			callRenderRequest();
		}
		return this;
	}
	
	/**
	 * Shared by every setter: flags the pose for rebuild and asks the parent to re-render,
	 * skipping the parent when it is null.
	 */
	private void callRenderRequest(){
		_pose_reset = true;
		if(_parent != null)
			_parent.renderRequest();
	}
	
	public boolean center(){ return _center; }
	public E2dKeyFrame center(boolean value){
		if(value != _center){
			_center = value;
			callRenderRequest();
		}
		return this;
	}
	
	public boolean flip(){ return _flip; }
	public E2dKeyFrame flip(boolean value){
		if(value != _flip){
			_flip = value;
			callRenderRequest();
		}
		return this;
	}

	/**
	 * Texture caches and _fb are left null so the UV buffer is rebuilt for this frame; the parent
	 * and _pose are not copied and no render request is sent.
	 */
	public void copy(E2dKeyFrame other){
		_tex_manageid = other._tex_manageid;
		_path = other._path;
		_tempTC = null;
		_tempTex = null;
		_visible = other._visible;
		_center = other._center;
		_flip = other._flip;
		_x = other._x;
		_y = other._y;
		_w = other._w;
		_h = other._h;
		_zorder = other._zorder;
		_R = other._R;
		_G = other._G;
		_B = other._B;
		_alpha = other._alpha;
		_scalex = other._scalex;
		_scaley = other._scaley;
		_rotate = other._rotate;
		_fb = null;
		_texCutSX = other._texCutSX;
		_texCutSY = other._texCutSY;
		_texCutEX = other._texCutEX;
		_texCutEY = other._texCutEY;
		
		_texW = other._texW;
		_texH = other._texH;
		_opx = other._opx;
		_opy = other._opy;
		_osx = other._osx;
		_osy = other._osy;
	}
	
	@Override
	public void destroy(){
		_path = null;
		_parent = null;
		_tempTC = null;
		_tempTex = null;
	}
	
	public FloatBuffer fb(){
		Etexture tex = _tempTex;
		
		if(tex == null)
			return null;
		
		EtextureCharcter tc = _tempTC;
		if(_fb != null)
			return _fb;
		
		// Guards the divisions below against a zero texture size.
		if(tex._sizex == 0)
			return null;
		if(tex._sizey == 0)
			return null;
		if(tex._width == 0)
			return null;
		if(tex._height == 0)
			return null;

		int x1 = tc._sx;
		int y1 = tc._sy;
		int x2 = tc._ex;
		int y2 = tc._ey;
		
		// Non-positive character bounds mean the whole image: start at 0, end at the texture width
		// or height.
		if(x1 <= 0)
			x1 = 0;
		if(y1 <= 0)
			y1 = 0;
		if(x2 <= 0)
			x2 = tex._width;
		if(y2 <= 0)
			y2 = tex._height;
		
		// uv矩形の位置を計算
		float vsx = (1.0f *  x1 / tex._sizex);
		float vsy = (1.0f *  y1 / tex._sizey);
		float vex = (1.0f *  x2 / tex._sizex);
		float vey = (1.0f *  y2 / tex._sizey);
		
		float tvsx = _texCutSX;
		float tvsy = _texCutSY;
		float tvex = _texCutEX;
		float tvey = _texCutEY;
		
		if(tvsx < 0)
			tvsx = 0;
		if(tvsy < 0)
			tvsy = 0;
		if(tvex < 0)
			tvex = 1;
		if(tvey < 0)
			tvey = 1;
		
		// A zero-width or zero-height cut returns null without caching anything, so the next call
		// tries again.
		if(tvex == tvsx)
			return null;
		if(tvey == tvsy)
			return null;
		
		float XX = vex - vsx;
		float YY = vey - vsy;

		// Cut fractions map inside the character's UV span: with vsx=0, vex=0.78125, tvsx=0.5 and
		// tvex=1, texx=0.390625 and texw=0.78125.
		double texx = ((XX * tvsx) + vsx);
		double texy = ((YY * tvsy) + vsy);
		double texw = ((XX * tvex) + vsx);
		double texh = ((YY * tvey) + vsy);
		
		// 8 floats, u and v for 4 vertices, in a direct buffer with native byte order.
		ByteBuffer bb2 = ByteBuffer.allocateDirect(8 * 4); // (float=4byte * (縦要素*横要素)=4)*2
		bb2.order(ByteOrder.nativeOrder());
		FloatBuffer fb2 = bb2.asFloatBuffer();
		
		
		// Vertex order is (left,top), (left,bottom), (right,top), (right,bottom).
		fb2.put((float)texx); fb2.put((float)texy);
		fb2.put((float)texx); fb2.put((float)texh);
		fb2.put((float)texw); fb2.put((float)texy);
		fb2.put((float)texw); fb2.put((float)texh);
		
		_fb = fb2;
		// Pixel offset of the cut's left edge; in the example above, 200*0.390625=78.125.
		_opx = (float)(tex._width * texx);
		_opy = (float)(tex._height * texy);
		_osx = (tvex - tvsx);
		_osy = (tvey - tvsy);
		callRenderRequest();
		return _fb;
	}
	
	public float G(){ return _G; }
	public E2dKeyFrame G(int value){
		if(value != _G){
			_G = value;
			callRenderRequest();
		}
		return this;
	}
	
	public RenderHelper getRenderHelper (){
		return _parent;
	}
	
	/**
	 * Returns _h unless it is -1; otherwise it returns the texture height from TextureManager,
	 * cached in _texH, and asks again while that cache is 0 or below.
	 */
	public int h(){ return _h == -1 ? ( (_texH <= 0) ? _texH = TextureManager.instance().getTextureHeight(tex_manageid()) : _texH) : _h; }
	public E2dKeyFrame h(int value){
		if(value != _h){
			_h = value;
			callRenderRequest();
		}
		return this;
	}
	
	/**
	 * Restores default values but leaves _flip, the cached texture size, the cut offsets and the
	 * parent unchanged, and sends no render request.
	 */
	public void init(){
		_tex_manageid = -1;
		_path = "";
		_tempTC = null;
		_tempTex = null;
		_visible = true;
		_center = false;
		_x = 0;
		_y = 0;
		_w = -1;
		_h = -1;
		_zorder = 50;
		_R = 255;
		_G = 255;
		_B = 255;
		_alpha = 255;
		_scalex = 1.0f;
		_scaley = 1.0f;
		_rotate = 0;
		_fb = null;
		
		_texCutSX = -1;
		_texCutSY = -1;
		_texCutEX = -1;
		_texCutEY = -1;
	}
	
	
	public float opx() { return _opx; }
	public float opy() { return _opy; }
	public float osx() { return _osx; }
	public float osy() { return _osy; }
	
	public String path(){ return _path; }
	/**
	 * newPath must be non-null. A new path recomputes the managed id and clears every texture
	 * cache, so w(), h() and fb() look everything up again.
	 */
	public E2dKeyFrame path(String newPath){
		if(newPath.equals(_path) == false){
			_path = newPath;
			_tempTC = null;
			_tempTex = null;
			_tex_manageid = EtexManageID.path2Manageid(newPath);
			_fb = null;
			_texW = -1;
			_texH = -1;
			callRenderRequest();
		}
		return this;
	}
	
	public float R(){ return _R; }
	public E2dKeyFrame R(int value){
		if(value != _R){
			_R = value;
			callRenderRequest();
		}
		return this;
	}
	
	public float rotate(){ return _rotate; }
	public E2dKeyFrame rotate(float value){
		int oldR = (int)(_rotate * Accuracy);
		int newR = (int)(value * Accuracy);
		if(oldR != newR){
			_rotate = value;
			callRenderRequest();
		}
		return this;
	}
	
	public float scalex(){
		return _scalex;
	}
	public E2dKeyFrame scalex(float value){
		int oldR = (int)(_scalex * Accuracy);
		int newR = (int)(value * Accuracy);
		if(oldR != newR){
			_scalex = value;
			callRenderRequest();
		}
		return this;
	}
	
	public float scaley(){
		return _scaley;
	}
	public E2dKeyFrame scaley(float value){
		int oldR = (int)(_scaley * Accuracy);
		int newR = (int)(value * Accuracy);
		if(oldR != newR){
			_scaley = value;
			callRenderRequest();
		}
		return this;
	}
	
	public int tex_manageid(){
		return _tex_manageid;
	}
	
	/**
	 * If any of the four edges differs at 1/10000 precision, all four are replaced and the UV
	 * buffer is dropped.
	 */
	public E2dKeyFrame texCut(float SX, float SY, float EX, float EY) {
		boolean changed = false;
		
		int oldR = (int)(_texCutSX * Accuracy);
		int newR = (int)(SX  * Accuracy);
		if (oldR != newR)
			changed = true;
		
		oldR = (int)(_texCutSY * Accuracy);
		newR = (int)(SY  * Accuracy);
		if (oldR != newR)
			changed = true;
		
		oldR = (int)(_texCutEX * Accuracy);
		newR = (int)(EX  * Accuracy);
		if (oldR != newR)
			changed = true;
		
		oldR = (int)(_texCutEY * Accuracy);
		newR = (int)(EY  * Accuracy);
		if (oldR != newR)
			changed = true;
		
		if (changed) {
			_texCutSX = SX;
			_texCutSY = SY;
			_texCutEX = EX;
			_texCutEY = EY;
			_fb = null;
			callRenderRequest();
		}
		return this;
	}
	
	public boolean visible(){
		return _visible;
	}
	public E2dKeyFrame visible(boolean value){
		if(value != _visible){
			_visible = value;
			if(_parent != null)
				_parent.zSortRequest();
			callRenderRequest();
		}
		return this;
	}
	
	/**
	 * Same fallback as h(), using the texture width and _texW.
	 */
	public int w(){ return _w == -1 ? ( (_texW <= 0) ? _texW = TextureManager.instance().getTextureWidth(tex_manageid()) : _texW) : _w; }
	public E2dKeyFrame w(int value){
		if(value != _w){
			_w = value;
			callRenderRequest();
		}
		return this;
	}
	
	
	
	public int x(){ return _x; }
	public E2dKeyFrame x(int value){
		if(value != _x){
			_x = value;
			callRenderRequest();
		}
		return this;
	}
	
	public int y(){ return _y; }
	public E2dKeyFrame y(int value){
		if(value != _y){
			_y = value;
			callRenderRequest();
		}
		return this;
	}
	
	public int zorder(){ return _zorder; }
	public E2dKeyFrame zorder(int value){
		if(value != _zorder){
			_zorder = value;
			callRenderRequest();
			if(_parent != null)
				_parent.zSortRequest();
		}
		return this;
	}
	
	/**
	 * Hit test with strict inequalities, so points on an edge miss. With center, x and y are the
	 * middle: x=100, w=50 and scalex 2 give a span from 50 to 150.
	 */
	public boolean chkTap(float tx, float ty){
		if(_parent == null)
			return false;
		float sx = _parent.posX();
		float sy = _parent.posY();
		
		float x = x() + sx;
		float y = y() + sy;
		float w = w() * scalex();
		float h = h() * scaley();
		if(center()){
			x -= (w * 0.5f);
			y -= (h * 0.5f);
			w += x;
			h += y;
			if(x < tx && tx < w && y < ty && ty < h)
				return true;
		}else{
			w += x;
			h += y;
			if(x < tx && tx < w && y < ty && ty < h)
				return true;
		}
		return false;
	}
}
