/*
 * Builds three layered machine textures on a worker thread and hands their names back to a polling
 * caller. callCreateBitmap starts the single worker. The worker lays the items out in shrinking
 * rows, draws each rank onto its own 512x128 bitmap, registers the bitmaps with TextureManager and
 * then publishes their names in _buf. running returns the names once, and destroy joins the
 * worker.
 */
package jp.pritelor.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

import lib.system.Texture.core.TextureManager;
import lib.system.core.MyLogWriter;
import lib.system.entry.Util;
import lib.system.entry.UtilWithConext;

public class MachineTextureSuporter extends Util {

	private Thread _T = null;
    private String[] _buf = null;
    
    public void callCreateBitmap(final int stage, final int cnt) {
    	// Only the first call starts a worker; later calls on the same instance do nothing.
    	if (_T == null) {
	        _T = new Thread(new Runnable() {public void run() {
	            try {
	            	callCreateMachineBitmap(stage, cnt);
	            } catch(Exception e) {
	                // After any failure _buf stays null, so no paths are published.
	                Thread.interrupted();	//↓とセット
	                MyLogWriter.expLog(e);
	                _buf = null;
	            }
	        }}, "createMachine");
	        _T.start();
    	}
    }

	private void callCreateMachineBitmap(int stage, int cnt) throws InterruptedException {
		int com = cnt;
		

		//並びを決める
		ArrayList<Integer> x = new ArrayList<Integer>();
		ArrayList<Integer> y = new ArrayList<Integer>();
		ArrayList<Float> scale = new ArrayList<Float>();
		ArrayList<Integer> rank = new ArrayList<Integer>();
		
		int _x = 0;
		int _y = 500-443;
		int _r = 1;
		float _s = 1;
		for (int i=0; i<com; i++) {
			x.add(_x);
			y.add(_y);
			scale.add(_s);
			rank.add(_r);
			
			// At scale 1 the first row holds x 0, 80, ..., 400. Adding 80 after 400 gives 480,
			// which passes 450, so the next row starts at x -20, y 52, rank 2 and scale 0.9, and x
			// then steps by 72.
			_x += 80 * _s;
			if (450 < _x) {
				_x -= 500;
				_y -= (int) (5 * _s);
				_r++;
				_s -= 0.1f;
				if (0 >= _s) {
					// When the scale reaches zero, the item just added is dropped. com becomes the
					// number of items actually drawn, and that number also goes into the texture
					// names.
					com = i;
					break;
				}
			}
		}
		
		//キャンバス作成
		Bitmap bit_rank1 = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);
		Bitmap bit_rank2 = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);
		Bitmap bit_rank3 = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);
		
		Thread.sleep(1);
		
		final Canvas can_rank1 = new Canvas(bit_rank1);
		final Canvas can_rank2 = new Canvas(bit_rank2);
		final Canvas can_rank3 = new Canvas(bit_rank3);
		final Bitmap mc = UtilWithConext.loadBitmap("stage"+stage+"_item.png");
		
		Matrix mat = new Matrix();
		// Drawing from the last item to the first puts lower indices on top within each canvas.
		// Ranks 3 and above all share the third canvas.
		for (int i=com-1; 0<=i; i--) {
			int _x1 = x.get(i);
			int _y1 = y.get(i);
			float scalef = scale.get(i);
			// setScale resets the matrix, so each item gets only its own scale and translation.
			mat.setScale(scalef, scalef);
			int id = rank.get(i);
			if (1==id) {
				mat.postTranslate(_x1, _y1);
				can_rank1.drawBitmap(mc, mat, null);
			} else if (2==id) {
				mat.postTranslate(_x1, _y1);
				can_rank2.drawBitmap(mc, mat, null);
			} else {
				mat.postTranslate(_x1, _y1);
				can_rank3.drawBitmap(mc, mat, null);
			}

			// The 1 ms sleep pauses between draws, and an interrupt here ends the build with
			// InterruptedException.
			Thread.sleep(1);
		}
		mc.recycle();
    	
    	String path1 = new StringBuilder().append("machine").append(stage).append("_").append(com).append("_A0").toString();
    	String path2 = new StringBuilder().append("machine").append(stage).append("_").append(com).append("_A1").toString();
    	String path3 = new StringBuilder().append("machine").append(stage).append("_").append(com).append("_A2").toString();

		TextureManager.instance().createTexture(path1, bit_rank1);
		TextureManager.instance().createTexture(path2, bit_rank2);
		TextureManager.instance().createTexture(path3, bit_rank3);

    	_buf = new String[3];
    	_buf[0] = path1;
    	_buf[1] = path2;
    	_buf[2] = path3;
    }

    /**
     * Returns the paths once. _buf is then cleared and the thread joined, so later calls return
     * null.
     */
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
				TextureManager.instance().deleteTexture(path);
			}
		}
		_buf = null;
	}
}
