package lib.system.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class MyUtil {

	//----------------------------------------------------------------------------------------------
	// Uploads bmp (w x h) into the bound GL_TEXTURE_2D at the power-of-two size sizex x sizey. The
	// image sits at the top-left, so its UVs run from 0 to w/sizex and h/sizey. bmp itself is left
	// to the caller.
	//----------------------------------------------------------------------------------------------
	public static void nativetexload(Bitmap bmp,int w,int h,int sizex,int sizey){
		//2^nサイズのキャンバスに左上詰めで描く
		Bitmap tex = Bitmap.createBitmap(sizex, sizey, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tex);
		canvas.drawBitmap(bmp, 0, 0, null);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tex, 0);
		tex.recycle();
	}
}
