/*
 * Captures the game screen and shares it, driven by the static _screenshot step shared across
 * threads. takeScreenShot marks a request; GameSystem's renderer sees it through chkTakeScreenShot
 * and calls tweetScreenShot on the GL thread, which reads the frame buffer and hands a Bitmap to
 * savePicture. savePicture posts work through __Game.callHandler that crops the image, writes a
 * PNG, records its Uri and moves to step 3. doTweetWithScreenShot then shares that image and moves
 * to step 4, and resetScreenShot returns to 0.
 */
package lib.system.entry;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.apps.hiyoko.__Game;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ScreenShot
{
	//0:なし 1:撮影要求 2:撮影中 3:保存完了 4:ツイート完了
	private static int _screenshot = 0;
	private static Uri _currentImgUri = null;

	/**
	 * スクリーンショットを要求する
	 */
	public static void takeScreenShot()
	{
		_screenshot = 1;
		_currentImgUri = null;
	}

	/*
	* スクリーンショットの保存が終わったか
	*/
	public static boolean chkEndScreenShot()
	{
		return (3 == _screenshot);
	}

	/**
	 * スクリーンショットが要求されているか
	 */
	protected static boolean chkTakeScreenShot()
	{
		return (1 == _screenshot);
	}

	/*
	* 画面を読み取ってスクリーンショットを作る
	*/
	protected static void tweetScreenShot(GL10 gl10)
	{
		_screenshot = 2;
		int w = (int)UtilPos.getGAME2HW_X(UtilPos.gameScreenW()),
			h = (int)UtilPos.getGAME2HW_Y(UtilPos.gameScreenH());

		int[] readBuffer = new int[w * h];
		IntBuffer buf = IntBuffer.wrap(readBuffer);
		buf.position(0);
		// Reads the game area, converted to hardware pixels, as RGBA bytes starting at the
		// bottom-left of the frame buffer.
		gl10.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
		int[] bitmapBuffer = new int[w * h];
		int offset1, offset2;
		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				offset1 = i * w + j;
				//上下を反転する
				offset2 = (h - i - 1) * w + j;
				int texturePixel = readBuffer[offset1];
				//赤と青を入れ替える
				int blue = (texturePixel >> 16) & 0xff;
				int red = (texturePixel << 16) & 0x00ff0000;
				// Exchanges bits 0 to 7 with bits 16 to 23 and keeps green and alpha: 0xFF112233
				// becomes 0xFF332211.
				int pixel = (texturePixel & 0xff00ff00) | red | blue;
				bitmapBuffer[offset2] = pixel;
			}
		}

		// RGB_565 keeps no alpha, so the read alpha is dropped.
		Bitmap screenshot = Bitmap.createBitmap(bitmapBuffer, w, h, Bitmap.Config.RGB_565);
		savePicture(screenshot);
	}
	//切り取ってファイルに保存する
	private static void savePicture(final Bitmap screenshot)
	{
		final Context context = UtilWithConext.staticContext();
		__Game.callHandler(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap temp = null;
				if (null != screenshot)
				{
					//表示範囲を切りとり
					int x = (int)UtilPos.getGAME2HW_X(0);
					int y = (int)UtilPos.getGAME2HW_Y(180);
					int w = (int)UtilPos.getGAME2HW_X(640) - x;
					int h = (int)UtilPos.getGAME2HW_Y(760) - y;

					// Crops the game rectangle x 0 to 640, y 180 to 760, converted to hardware
					// pixels; the full-screen bitmap is recycled once the copy exists.
					temp = Bitmap.createBitmap(screenshot, x, y, w, h);
					screenshot.recycle();

				}

				// With no bitmap, the step still reaches 3 and _currentImgUri stays null.
				if (null == temp) _screenshot = 3;
				else
				{
					//ファイルに保持してみるか
					try
					{
						String fullpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + context.getPackageName() + "/";
						fullpath = fullpath + "screenshot.png";

						File file = new File(fullpath);
						{
							//親ディレクトリを上から順に作る
							Vector<File> files = new Vector<File>();
							File temp2 = file;
							// Collects every ancestor from nearest to root; the loop below creates
							// them in reverse, root first, and ignores mkdir results, so existing
							// directories do no harm.
							while (temp2 != null)
							{
								temp2 = temp2.getParentFile();
								if (null != temp2)
									files.add(temp2);
								else
									break;
							}
							int len = files.size();
							for (int i = len - 1; i >= 0; i--)
								try
							{
								File f = files.get(i);
								f.mkdir();
							} catch (Exception e) {}
						}
						// The file name is fixed, so each capture overwrites the previous one.
						FileOutputStream stream = new FileOutputStream(fullpath, false);
						try
						{
							temp.compress(Bitmap.CompressFormat.PNG, 100, stream);
						} finally
						{
							stream.close();
						}

						_currentImgUri = Uri.fromFile(file);

					} catch (Exception e)
					{
						// On a save failure a toast is shown and the Uri stays null, but the step
						// still becomes 3.
						Toast.makeText(context, "\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
					}
					temp.recycle();

					_screenshot = 3;
				}
			}});
	}

	/*
	* ツイートが終わったか
	*/
	public static boolean chkEndTweet()
	{
		return (4 == _screenshot);
	}

	/*
	* スクリーンショットを添えてツイートする
	*/
	public static void doTweetWithScreenShot(final String comment)
	{
		final Context context = UtilWithConext.staticContext();
		

		__Game.callHandler(new Runnable()
		{
			@Override
			public void run()
			{
				boolean useWeb = true;
				// 投稿するテキスト
				String packName = context.getPackageName();
				String link = "https://play.google.com/store/apps/details?id=" + packName;
				if (_currentImgUri != null)
				{
					// インテントを作成
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/png");

					intent.putExtra(Intent.EXTRA_STREAM, _currentImgUri);
					intent.putExtra(Intent.EXTRA_TEXT, comment + "\n" + link);
					PackageManager pm = context.getPackageManager();
					List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
					for (int i = 0, len = list.size(); i < len; i++)
					{
						ResolveInfo info = list.get(i);
						// Targets the first share activity whose class name contains "twitter"; if
						// none matches, the web intent below is used.
						if (info.activityInfo.name.contains("twitter"))
						{
							ActivityInfo activity = info.activityInfo;
							ComponentName name = new ComponentName(
								activity.applicationInfo.packageName, activity.name);
							intent.setComponent(name);
							context.startActivity(intent);
							useWeb = false;
							break;
						}
					}

					//Twitterアプリが無ければブラウザで投稿する
					if (useWeb)
					{
						// The %% in the format yields a literal %20, an encoded space between the
						// encoded comment and the store link.
						String s = String.format("http://twitter.com/intent/tweet?text=%1$s%%20%2$s",
												 URLEncoder.encode(comment), 
												 URLEncoder.encode(link));
						Uri uri = Uri.parse(s);
						intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}

					// Step 4 is set only when an image Uri existed; otherwise only a toast is
					// shown.
					_screenshot = 4;
				}
				else
				{
					Toast.makeText(context, "\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * スクリーンショットの状態をリセットする
	 */
	public static void resetScreenShot()
	{
		_screenshot = 0;
		_currentImgUri = null;
	}
}
