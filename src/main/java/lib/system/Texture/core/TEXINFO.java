/*
 * Holds a texture region's rectangle, path, name and optional Bitmap.
 */
package lib.system.Texture.core;

import android.graphics.Bitmap;

public class TEXINFO{ 
	int sx; int sy; int w; int h; 
	String texpath = ""; 
	String name = "";
	
	Bitmap _setting_texture = null;
}
