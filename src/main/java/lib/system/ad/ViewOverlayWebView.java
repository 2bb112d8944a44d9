/*
 * Shows a WebView inside a bordered frame that sits over the screen, placed from the bottom-left
 * by a left offset and a padding view, and loads one stored URL into it. resume() builds the
 * layout tree and the WebViewClient, so it has to run before changeURL() or setVisibility() can
 * reach a WebView; pause() and destroy() tear that tree down again. setVisibility() drives
 * loading: showing the overlay loads the stored URL with the frame visible but the WebView hidden,
 * and the client reveals the WebView with a scale-in once the page finishes without a recorded
 * error. Navigation to any other URL goes to an ACTION_VIEW intent instead of loading in place.
 */
package lib.system.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import lib.system.entry.UtilPos;
import lib.system.entry.UtilWithConext;

public class ViewOverlayWebView extends FrameLayout
{
	private LinearLayout _child					= null;
	private WebViewClient _client				= null;
	private String _toURL						= null;
	/**
	 * Set by onReceivedError and cleared by every setVisibility() call; while set, a finished page
	 * hides the WebView instead of showing it.
	 */
	private boolean _error						= false;
	private ViewPadding _under					= null;
	private WebView _webview					= null;
	/**
	 * Black frame two pixels larger than the WebView each way, so with centred gravity it draws a
	 * one-pixel border around it.
	 */
	private LinearLayout _webviewFL				= null;
	/**
	 * Overlay visibility seen at the last successful page finish; -9999 differs from every View
	 * visibility constant, so the first visible load animates.
	 */
	private int lastVisible						= -9999;

	public ViewOverlayWebView()
	{
		super(UtilWithConext.staticContext());
	}

	public void changeUnderPadding(int under_padding)
	{
		// Has no effect before resume() has created the padding view.
		if(_under != null)
		{
			_under.change(50, under_padding);
			invalidate();
		}
	}

	public void changeURL(String url)
	{
		// Passing the same URL again does not reload; a null url throws here because equals is
		// called on it.
		if(url.equals(_toURL) == false)
		{
			_toURL = url;

			if(_webview != null) {
				// When hidden or before resume(), the URL is only stored and
				// setVisibility(VISIBLE) loads it later.
				if(this.getVisibility() == View.VISIBLE) {
					_webview.loadUrl(_toURL);
				}
			}
		}
	}

	/**
	 * Called from resume(), which fills the fresh bottom-left row and attaches the client built
	 * here.
	 */
	private void create()
	{
		this.removeAllViews();

		final Context context = UtilWithConext.staticContext();

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(ll);
		_child = ll;
		_client = new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		// An error reported during this load hides the view rather than showing the failed
        		// page.
        		if(_error) {
        			view.getSettings().setJavaScriptEnabled(false);
        			view.stopLoading();
        			view.loadUrl(null);
        			view.setVisibility(View.GONE);
        		} else {
        			view.setVisibility(View.VISIBLE);

        			//アニメーションをかけるがVisibleからvisibleは駄目なので弾く
        			int visible = ViewOverlayWebView.this.getVisibility();
        			if(visible == VISIBLE && visible != lastVisible){
        				// Grows from zero to full size about the view's centre over 500 ms;
        				// fill-after keeps the full size afterwards.
        				ScaleAnimation anim=new ScaleAnimation(0, 1,     0, 1,     Animation.RELATIVE_TO_SELF, 0.5f,     Animation.RELATIVE_TO_SELF, 0.5f);
        			    anim.setDuration(500);
        			    anim.setStartTime(System.currentTimeMillis());
        			    anim.setFillAfter(true);
        			    view.startAnimation(anim);
        			}
        			lastVisible = visible;
        		}
        	}

        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		_error = true;
        	}

        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		// Returning true stops the WebView loading the URL itself; view and frame are
        		// hidden first and shown again only for the overlay's own URL.
        		boolean bRet = true;
        		view.setVisibility(View.GONE);

        		if(_webviewFL != null)
        		{
        			_webviewFL.setVisibility(View.GONE);
        		}

           		// With no URL set, every navigation is refused and the overlay stays hidden.
           		if(_toURL != null) {
           			if(url.equals(_toURL)) {
           				// Its own page loads here: the frame shows again, the view once loaded.
           				if(_webviewFL != null) _webviewFL.setVisibility(View.VISIBLE);
           				super.shouldOverrideUrlLoading(view, url);
           				bRet = false;	//bRetにfalseを設定することで自身のWebViewに読み込む
           			} else {
           				// Any other URL, such as a tapped link, opens through the system
           				// ACTION_VIEW intent while the overlay stays hidden.
           				Uri uri = Uri.parse(url);
               		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
               		    context.startActivity(i);
           			}
        		}
        		return bRet;
        	}
        };
	}

	/**
	 * Releases the WebView and empties the row; only a new resume() brings the overlay back.
	 */
	public void destroy()
	{
		if(_webview != null)
		{
			_webview.clearCache(true);
			_webview.stopLoading();
			_webview.setWebChromeClient(null);
			_webview.setWebViewClient(null);
			_webview.destroy();
			_webview = null;
		}

		if (_child != null) {
			_child.removeAllViews();
			_child = null;
		}

		_client = null;
	}

	/**
	 * Same teardown as destroy(), so resume() rebuilds everything from scratch.
	 */
	public void pause()
	{
		if(_webview != null)
		{
			_webview.clearCache(true);
			_webview.stopLoading();
			_webview.setWebChromeClient(null);
			_webview.setWebViewClient(null);
			_webview.destroy();
			_webview = null;
		}

		if (_child != null) {
			_child.removeAllViews();
			_child = null;
		}

		_client = null;
	}

	public void resume(int ox, int oy, int sw, int sh, int baseW)
	{
		final Context context = UtilWithConext.staticContext();
		create();
		//WebView自体のサイズを決める
		float rg = UtilPos.rg();
		// rw scales sw by rg, and rh keeps the sw:sh shape scaled by sw / baseW; for sw 320, sh
		// 50, baseW 320 and rg 1.5 this gives rw 480, rh 75, a 482 by 77 frame and initial scale
		// 480 * 100 / 321 = 149 percent.
		final int rw = (int)(sw * rg);
		final int rh = (int)((sw * 1.0f / baseW * sh) * rg);
		View view = new View(context);
		// Spacer of width ox in the bottom-left row shifts the frame right by ox pixels.
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(ox, 5);
		view.setLayoutParams(lp);
		_child.addView(view);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		//これを書かないと背景が黒くなる
		ll.setBackgroundColor(Color.TRANSPARENT);
		_child.addView(ll);
		_webviewFL = new LinearLayout(context);
		_webviewFL.setOrientation(LinearLayout.HORIZONTAL);
		_webviewFL.setBackgroundColor(Color.BLACK);
		_webviewFL.setGravity(Gravity.CENTER);
		_webviewFL.setLayoutParams(new LayoutParams(rw + 2, rh + 2));
		// Frame stays hidden until setVisibility(VISIBLE) shows it.
		_webviewFL.setVisibility(View.GONE);
		ll.addView(_webviewFL);
		_webview = new WebView(context);
		_webview.setInitialScale(rw * 100 / (baseW + 1));
		_webview.setLayoutParams(new LinearLayout.LayoutParams(rw, rh));
		_webview.getSettings().setJavaScriptEnabled(true);
		//縦スクロールバーをコンテンツに重ねて表示する
		_webview.setVerticalScrollbarOverlay(true);
		// _client comes from create() above, which must run first.
		_webview.setWebViewClient(_client);
        _webview.loadUrl(null);
		_webview.getSettings().setBuiltInZoomControls(false);
		_webview.getSettings().setSupportZoom(false);
		_webviewFL.addView(_webview);
		_webview.setBackgroundColor(Color.RED);
		// Padding view built from oy sits below the frame in the vertical column, lifting it;
		// changeUnderPadding() changes it later.
		_under = new ViewPadding(oy);
		ll.addView(_under);
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		// Each call clears the error flag, so the next load gets a fresh chance to show.
		_error = false;

		// Before resume() or after pause() or destroy(), only the container's own visibility
		// changes.
		if(_webview != null && _webviewFL != null)
		{
			if(visibility != VISIBLE)
			{
				_webview.getSettings().setJavaScriptEnabled(false);
				_webview.stopLoading();
				_webview.loadUrl(null);
				_webview.setVisibility(View.GONE);
				_webviewFL.setVisibility(View.GONE);
			}
			else
			{
				_webview.getSettings().setJavaScriptEnabled(true);
				// Reloads the stored URL every time the overlay is shown, even if it is unchanged.
				_webview.loadUrl(_toURL);
				_webview.setVisibility(View.GONE);//読み込み完了時にwebViewが開く
				_webviewFL.setVisibility(View.VISIBLE);
			}
		}

		this.invalidate();
	}
}
