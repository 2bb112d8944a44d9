/*
 * Holds app-wide resources in static fields. create loads a font from assets and three texture
 * packages, destroy removes the packages, and font returns the typeface, which is Typeface.DEFAULT
 * until create runs.
 */
package jp.brironor.global;

import android.content.Context;
import android.graphics.Typeface;

import lib.system.Texture.core.TexturePackageLoader;
import lib.system.entry.Util;
import lib.system.entry.UtilWithConext;

public class Global {
	static private TexturePackageLoader _pack1 = null; 
	static private TexturePackageLoader _pack2 = null; 
	static private TexturePackageLoader _pack3 = null; 
	
	static private Typeface _font = Typeface.DEFAULT;
	
	static public void  create(){
		final Context context = UtilWithConext.staticContext();
		_font = Typeface.createFromAsset(context.getAssets(),"LOGOG_UG.TTF");		
		
		_pack1 = new TexturePackageLoader( "pack1.xml" , true);
		_pack2 = new TexturePackageLoader( "pack2.xml" , true);
		_pack3 = new TexturePackageLoader( "pack3.xml" , true);
		
		
	}

	/**
	 * The font is left as it is, and the package fields are not nulled.
	 */
	static public void  destroy(){
		Util.remove(_pack1);
		Util.remove(_pack2);
		Util.remove(_pack3);
	}	

	
	static public Typeface font(){return _font;}
	
}
