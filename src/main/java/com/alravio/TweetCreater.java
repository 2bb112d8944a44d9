/*
 * Supplies the share content: the image from tweet.png and a multi-line message built around the
 * saved total, shortened by GameUtil.createValMes2.
 */
package com.alravio;

import android.graphics.Bitmap;

import jp.brironor.global.GameUtil;
import jp.brironor.savedata.SAVEDATA;

import lib.system.entry.UtilWithConext;

public class TweetCreater {
	

	static public final String SHARE_URL = "http://share.example/app";	
	static Bitmap tweetImage(){
		return UtilWithConext.loadBitmap("tweet.png");
	}
	

	static String tweetComment(){
		// For example, a total of 123456 becomes "12" with the 万 unit.
		final String cnt = GameUtil.createValMes2(SAVEDATA.instance()._unagi.total());
		String comment = "「"+cnt+"匹」のひよこの養殖に成功しました！\n"+
							"皆も養殖に協力してね!!\n"+
							"【無料ゲーム】ひよこ養殖場\n"+
							"#ひよこ養殖\n" ;
		return comment;
	}
	
}
