/*
 * Shares a screenshot and a generated message. getImgUri writes the bitmap from
 * TweetCreater.tweetImage to a PNG under the public Pictures directory and returns a file Uri.
 * doTweet puts that Uri, the message and SHARE_URL into an ACTION_SEND intent, then asks the
 * PackageManager which activities accept it. The first activity whose class name contains
 * "twitter" receives the intent directly. If none matches, a browser opens the Twitter web tweet
 * page with only the text and URL, not the image.
 */
package com.alravio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import lib.system.core.MyLogWriter;
import lib.system.entry.UtilWithConext;

public class Tweet {
	
	private Uri getImgUri() {
		
		Uri imgUri = null;
		
		Bitmap bitmap = TweetCreater.tweetImage();
		
		try {
			
			Context context = UtilWithConext.staticContext();
			
			// The path is Pictures/<package name>/screenshot.png, a fixed name, so each call
			// overwrites the previous image.
			String path =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + 
					  "/" + context.getPackageName() + "/" +
					  "screenshot" + ".png";

			File file = new File( path );
			//dirs
			{
				// Collects every ancestor directory, nearest first. The loop below walks the list
				// backwards so each parent is made before its child, the same effect as mkdirs.
				// mkdir on an existing directory just returns false, and an exception on one level
				// is logged without stopping the others.
				Vector<File> temp = new Vector<File>();
				{
					File now = file;
					
					while(now!=null){
						now = now.getParentFile();
						if(now==null){
							break;
						}
						temp.add(now);
					}
				}
				
				for(int i=temp.size()-1;i>=0;i--){
					try {
						File one = temp.get(i);
						one.mkdir();
					} catch (Exception e) {
						MyLogWriter.expLog(e);
					}
				}
			}
		    
			FileOutputStream fos = new FileOutputStream( path, false);
			
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos);

		    fos.close();
		    // Assigned only after the PNG is written and closed, so any exception above leaves the
		    // result null and the caller then sends a null EXTRA_STREAM.
		    imgUri = Uri.fromFile(file);
		    
		} catch ( Exception e) { 
			e.printStackTrace();
		}
		
		// Runs whether or not the write succeeded, which is why it sits outside the try; the
		// bitmap cannot be drawn afterwards.
		bitmap.recycle();

		return imgUri;
		
	}
	
	/**
	*
	* ツイートをする
	*/
	
	public void doTweet() {
		
		Uri imageUri = getImgUri();
		
		//ツイッターで送るメッセージ内容
		final String comment = TweetCreater.tweetComment();
		
		//対象(Twitter)アプリなし
		//true...WEBでつぶや活
		//false...アプリでつぶやき
		boolean useWeb = true;

		//送信先アプリの選択肢を指定
		Intent intent = new Intent();
		intent.setAction( Intent.ACTION_SEND );

		// The MIME type also filters which activities queryIntentActivities returns below.
		intent.setType( "image/png" );
		intent.putExtra( Intent.EXTRA_STREAM, imageUri);
		intent.putExtra( Intent.EXTRA_TEXT, comment +"\n" + TweetCreater.SHARE_URL);

		//送信先アプリのActivity情報を取得
		Context context = UtilWithConext.staticContext();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
		int len = activityList.size();
		
		//選択肢にTwitterが含まれている場合は、送信先アプリをTwitterアプリに決め打ち
		for (int i=0; i<len; i++) {
		    ResolveInfo app = activityList.get(i);
		    // The match is a case-sensitive substring of the activity class name, and the first
		    // match in list order wins.
		    if (app.activityInfo.name.contains("twitter")) {
		        final ActivityInfo activity = app.activityInfo;
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		        // An explicit component sends the intent straight to that activity, with no
		        // chooser.
		        intent.setComponent(name);
		        {
		        context.startActivity(intent);
		        }
		        // Clearing this flag stops the web fallback below.
		        useWeb = false;
		        break;
		    }
		}
		
		if(useWeb){
			//アプリが無ければweb
			String url = String.format( "http://twitter.com/intent/tweet?text=%1$s%%20%2$s",
					URLEncoder.encode(comment),
					URLEncoder.encode(TweetCreater.SHARE_URL));
			
	    	Uri uri = Uri.parse(url);
	    	
	    	// A new ACTION_VIEW intent replaces the send intent, so the image and extras are
	    	// dropped.
	    	intent = new Intent(Intent.ACTION_VIEW, uri);
	    	
			context.startActivity(intent);
		}

	}
	
	
}
