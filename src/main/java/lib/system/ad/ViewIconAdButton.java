/*
 * A square ImageView for one numbered icon ad, drawn red until its picture arrives. start()
 * fetches the PNG for _number on a new background thread. On success the drawable is posted to the
 * main thread and the button becomes clickable. A click then opens the matching page through an
 * ACTION_VIEW intent.
 */
package lib.system.ad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import lib.system.entry.UtilWithConext;

/**
 * インラインの表示
 */
@SuppressLint("ViewConstructor")
public class ViewIconAdButton extends ImageView implements View.OnClickListener {
	// 定数
	private static final int      SIZE          = 100;
	private static final String   PATH          = "http://ad.adhost.example/apps/hiyoko_android/img/homeicon";
	private static final String   GOTO          = "http://ad.adhost.example/apps/hiyoko_android/homeicon";
	// メンバ
	private int     _number   = 0;
	/**
	 * Set to true only on the main thread after the image has been applied, so clicks before a
	 * successful load do nothing.
	 */
	private boolean _canPress = false;

	/**
	 * コンストラクタ
	 */
	public ViewIconAdButton(int number, float rg) {
		super(UtilWithConext.staticContext());
		_number = number;
		// サイズに合わせてレイアウト
		this.setLayoutParams(new ViewGroup.LayoutParams((int)(SIZE*rg), (int)(SIZE*rg)));
		this.setOnClickListener(this);
        // デフォルト赤にする
        this.setBackgroundColor(Color.RED);
	}

	/**
	 * 破棄処理
	 */
	public void destroy(){
		setImageDrawable(null);
		setOnClickListener(null);
	}

	/**
	 * クリック時に飛ぶ
	 */
	public void onClick(View v) {
		if( _canPress ){
			try{
				// The page URL is GOTO followed by the number and ".html"; for number 3 it ends in
				// homeicon3.html.
				Uri    uri = Uri.parse(GOTO + _number + ".html");
				Intent i   = new Intent(Intent.ACTION_VIEW,uri);
				this.getContext().startActivity(i);
			}catch(Exception e ){
				e.printStackTrace();
			};
		}
	}

    /**
     * ロードスタート
     */
	public void start(){
		// ロードするスレッド
		Thread thread = new Thread(new LoadAsync(PATH+_number+".png"), "ViewIconAdButton");
		// Each call starts a new thread and a new download.
		thread.start();
	}

	/**
	 * 画像の非同期ロード
	 */
	class LoadAsync implements Runnable {
		private String _url = "";
		/**
		 * コンストラクタ
		 */
		public LoadAsync(String url) {
			_url = url;
		}
		/**
		 * スレッド処理
		 */
		public void run() {
			// ロード
			InputStream is    = null;
			Drawable    image = null;
			try{
				URL url = new URL( _url );
				// 接続設定
				URLConnection conn = url.openConnection();
				// Connecting and reading each give up after 30 seconds, ending in the IOException
				// branch.
				conn.setReadTimeout(30000);
				conn.setConnectTimeout(30000);
				conn.connect();
				// コネクションの確立後
				is    = conn.getInputStream();
				// createFromStream returns null for data it cannot decode, which leaves the button
				// red and unclickable.
				image = Drawable.createFromStream(is, "");
				is.close();
			} catch(MalformedURLException mue) {
				image = null;
			} catch(IOException ioe) {
				image = null;
			} 
			// ストリームが開かれていれば閉じる
			if( is != null ){
				try{
					is.close();
				}catch(IOException ioe){
					image = null;
				}
			}
			// 画面コンポーネントに反映
			if( image != null ){
			    // 装飾用キャンパスを更新
                final Drawable qimg = image;
                // View changes must happen on the main thread, so the result is posted to the
                // context's main looper.
                new Handler( getContext().getMainLooper() ).post(
                        new Runnable() {
                            public void run() {
                            	ImageView imageView = ViewIconAdButton.this; 
                                if (imageView != null) {
                                    imageView.setImageDrawable(qimg);
                        			_canPress = true;
                                }
                            }
                        } 
                );
			}
		}
	}
}
