/*
 * Shared access point for the activity context, plus two helpers that use it: loading a bitmap
 * from assets and logging heap sizes. The context sits in one volatile static, so a value set on
 * the main thread is seen by loader and GL threads.
 */
package lib.system.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import java.io.IOException;
import java.io.InputStream;

import lib.system.core.MyLogWriter;

/**
 * Holds the activity's context for the whole engine. BaseActivity sets it while the activity is in
 * the foreground and clears it otherwise, so callers must accept null.
 */
public class UtilWithConext {
	// 読み込みスレッドなど別スレッドからも参照される
	private static volatile Context _context = null;

	public static Context staticContext(){
		return _context;
	}
	public static void setStaticContext(Context context){
		_context = context;
	}

	//----------------------------------------------------------------------------------------------
	//assetsから画像読み込み(コンテキスト無し・ファイル無しはnull)
	//----------------------------------------------------------------------------------------------
	public static Bitmap loadBitmap(String path){
		// Copied to a local once, so a context cleared by another thread midway cannot turn into a
		// null dereference.
		Context context = _context;
		if(context == null){
			return null;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			// decodeStream returns null for data it cannot decode, so callers get null both for a
			// missing file and for a bad image.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			// Only the missing-file case is logged, and only if MyLogWriter's switches are on.
			MyLogWriter.log("loadBitmap", "not found :" + path);
			return null;
		} finally {
			if(is != null){
				try { is.close(); } catch (IOException e) {}
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	//メモリ使用量をログに出す
	//----------------------------------------------------------------------------------------------
	public static void viewHeap(){
		Runtime rt = Runtime.getRuntime();
		// Sizes in KB by integer division; used is total minus free, so 8192 total and 2048 free
		// gives 6144.
		long total = rt.totalMemory() / 1024;
		long free  = rt.freeMemory() / 1024;
		MyLogWriter.log("heap", "java used:" + (total - free) + "KB total:" + total + "KB max:" + (rt.maxMemory() / 1024)
				+ "KB native:" + (Debug.getNativeHeapAllocatedSize() / 1024) + "KB");
	}
}
