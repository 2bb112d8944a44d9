/*
 * Renders two animation-frame textures of scattered characters on a worker thread for UnagiDummy.
 * callCreateBitmap starts the worker once. callCreateMainStageBitmap draws the characters and
 * registers both bitmaps with TextureManager. running hands the two names over once, and destroy
 * joins the worker.
 */
package jp.pritelor.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Vector;

import lib.system.Texture.core.TextureManager;
import lib.system.core.MyLogWriter;
import lib.system.entry.Util;
import lib.system.entry.UtilWithConext;

public class UnagiTextureSuporter extends Util {

	/**
	 * These lists are shared by every instance, so positions chosen in earlier builds are reused
	 * and a rebuild only appends new ones.
	 */
	private static final Vector<Integer> x = new Vector<Integer>();
	private static final Vector<Integer> y = new Vector<Integer>();
	private static final Vector<Integer> anim = new Vector<Integer>();
	
	private final int TS = 256;

	private Thread _T = null;
	private String[] _buf = null;

    public void callCreateBitmap(final int cnt, final int MAX) {
    	if (_T == null) {
	        _T = new Thread(new Runnable() {public void run() {
	            try {
	            	callCreateMainStageBitmap(cnt, MAX);
	            } catch(Exception e) {
	                Thread.interrupted();	//↓とセット
	                MyLogWriter.expLog(e);
	                // Two null entries mark a failed build. running still returns a non-null
	                // array, and the caller can drop it.
	                _buf = new String[2];
	            }
	        }}, "createMachine");
	        _T.start();
    	}
    }

	
	private void callCreateMainStageBitmap(int cnt, int MAX) throws InterruptedException {
		Matrix mat = new Matrix();
		
		Bitmap bit_C = Bitmap.createBitmap(TS, TS, Bitmap.Config.ARGB_8888);
		Bitmap bit_D = Bitmap.createBitmap(TS, TS, Bitmap.Config.ARGB_8888);
		
		final Canvas set_C = new Canvas(bit_C);
		final Canvas set_D = new Canvas(bit_D);
		
		final Bitmap unagi1 = UtilWithConext.loadBitmap("move1.png");
		final Bitmap unagi2 = UtilWithConext.loadBitmap("move2.png");
		final int w = unagi1.getWidth();
        final int h = unagi1.getHeight();
		
        // One character per MAX counts, plus one: cnt 45 with MAX 30 gives 45/30 + 1 = 2.
        final int size = cnt / MAX + 1;
        while (x.size() <= size) {
        	// Positions keep a margin of one image size, so x runs from w up to just below TS - w.
        	int _x = (int) (Math.random() * (TS-w*2)) + w;
    		int _y = (int) (Math.random() * (TS-h*2)) + h;
    		
        	x.add(_x);
        	y.add(_y);
        	anim.add((int)(Math.random()*100));
        }

        for (int i=0; i<size; i++) {
    		int _x = x.get(i);
    		int _y = y.get(i);

    		mat.setTranslate(_x, _y);
        	// anim below 50 puts frame 1 on C and frame 2 on D, otherwise the reverse. About half
        	// the characters therefore move in opposite phase.
        	if (50 > anim.get(i)) {
    			set_C.drawBitmap(unagi1, mat, null);
    			set_D.drawBitmap(unagi2, mat, null);
    		} else {
    			set_C.drawBitmap(unagi2, mat, null);
    			set_D.drawBitmap(unagi1, mat, null);
    		}

    		Thread.sleep(1);
        }

        unagi2.recycle();
        unagi1.recycle();

        
        String[] list = new String[2];
        String path = new StringBuilder().append("mainstage_").append(cnt).append("_C").toString();
		TextureManager.instance().createTexture(path, bit_C);
		list[0] = path;
        path = new StringBuilder().append("mainstage_").append(cnt).append("_D").toString();
		TextureManager.instance().createTexture(path, bit_D);
		list[1] = path;

        _buf = list;
    }

	
	public String[] running() {
    	String[] out = null;
    	if (_T != null) {
    		out = _buf;
    		if (_buf != null) {
    			_buf = null;
    			destroy();
    		}
    	}
    	return out;
    }

	@Override
	public void destroy() {
		if (_T != null) {
        	try {
    			_T.join();
    		} catch (Exception ex) {
    			MyLogWriter.expLog(ex);
    		}
			_T = null;
		}
		// A build that was never handed over is deleted here.
		if (_buf != null) {
			for (String path : _buf) {
				if (path != null) TextureManager.instance().deleteTexture(path);
			}
		}
		_buf = null;
	}
}
