package lib.system.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lib.system.entry.UtilWithConext;

/**
 * assets のファイル読み込み
 */
public class MyAssest {

	/**
	 * Returns the asset's bytes, or null when there is no context or the file can't be read. When
	 * the charsets differ the text is re-encoded from fromCharset to toCharset.
	 * @param option 未使用(常にfalseで呼ばれる)
	 */
	public static byte[] load(String file,boolean option,String fromCharset,String toCharset){
		Context context = UtilWithConext.staticContext();
		if(context == null){
			return null;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) != -1){
				out.write(buf, 0, n);
			}
			byte[] data = out.toByteArray();
			//文字コード変換
			if(!fromCharset.equalsIgnoreCase(toCharset)){
				data = new String(data, fromCharset).getBytes(toCharset);
			}
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			if(is != null){
				try { is.close(); } catch (IOException e) {}
			}
		}
	}
}
