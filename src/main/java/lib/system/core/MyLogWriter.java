/*
 * Sends each log line to logcat, to log.txt in the app's files directory, to both or to neither,
 * as the two BaseActivityParam switches decide. Exceptions follow the same route, with the full
 * stack trace going to the file. File lines are appended one at a time under the class lock, so
 * lines from different threads don't interleave.
 */
package lib.system.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import lib.system.entry.BaseActivityParam;
import lib.system.entry.UtilWithConext;

/**
 * ログ出力。BaseActivityParam の設定に従って logcat と log.txt (アプリの files ディレクトリ) へ書く。
 */
public class MyLogWriter {

	public static void log(String tag,String mes){
		BaseActivityParam param = BaseActivityParam.instance();
		if(param.logging()){
			Log.d(tag, mes);
		}
		// This check is separate from the logcat one, so a message can go to the file alone.
		if(param.loggingFile()){
			writeFile(tag + " : " + mes);
		}
	}

	public static void expLog(Exception e){
		BaseActivityParam param = BaseActivityParam.instance();
		if(param.logging()){
			Log.e("Exception", e.toString(), e);
		}
		if(param.loggingFile()){
			StringWriter sw = new StringWriter();
			// printStackTrace into a StringWriter turns the whole trace, causes included, into one
			// string for the file.
			e.printStackTrace(new PrintWriter(sw));
			writeFile("Exception : " + sw.toString());
		}
	}

	//各スレッドから呼ばれるので一行ずつ排他で追記
	private static synchronized void writeFile(String line){
		Context context = UtilWithConext.staticContext();
		if(context == null){
			return;
		}
		FileWriter fw = null;
		try {
			// Append mode (true) keeps earlier lines. The file is opened and closed for each line,
			// and with no context the line is dropped.
			fw = new FileWriter(new File(context.getFilesDir(), "log.txt"), true);
			fw.write(line);
			fw.write("\n");
		} catch (IOException e) {
			//ログの失敗は無視
		} finally {
			if(fw != null){
				try { fw.close(); } catch (IOException e) {}
			}
		}
	}
}
