/*
 * A full-screen FrameLayout that stacks every ad view this app uses: two icon frames, a banner, a
 * help web view, and three i-mobile views for full-screen, icon and wall ads. The constructor
 * creates them all hidden. The i-mobile icon view is hidden through changeAd(0,0). update() then
 * picks which views show and where, placing them with the offsets and scale from UtilPos. pause()
 * and resume() forward the lifecycle only to the banner and help frames. destroy() tears the views
 * down and nulls the fields, so later update, pause or resume calls skip them.
 */
package lib.system.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

import lib.system.entry.UtilPos;

//
// 広告管理クラス
//
public class ADmanager extends FrameLayout {
        /**
         * Each field is null only after destroy(); every method checks for null before use.
         */
        private ViewOverlayWebView _helpFrame   = null; // ヘルプ用出力フレーム
        private ViewBannerAdFrame  _bannerAdFrame = null; // バナー広告用出力フレーム
        private ViewIconAdFrame1   _iconAdFrame   = null; // アイコン広告用出力フレーム
        private ViewIconAdFrame2   _iconAdFrame2  = null; // アイコン広告用出力フレーム(2つ目)
        private ViewImobileAdBig   _imobile_big  = null; // IMOBILE広告の表示
        private ViewImobileIcon    _imobile_icon = null;    // アイコン
        private ViewImobileAdWall  _imobile_wall = null;    // Wall
        // 初期化
        public ADmanager(Activity activity){
                super(activity);
                // 表示位置とサイズを設定
                this.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
                // アイコン広告の設置
                {
                        // Children are added in this order, and a FrameLayout draws later children
                        // on top. The help frame and i-mobile views therefore cover the icon
                        // frames and the banner.
                        _iconAdFrame = new ViewIconAdFrame1();
                        _iconAdFrame.setVisibility(GONE);
                        this.addView(_iconAdFrame);
                }
                // アイコン広告2つ目の設置
                {
                        _iconAdFrame2 = new ViewIconAdFrame2();
                        _iconAdFrame2.setVisibility(GONE);
                        this.addView(_iconAdFrame2);
                }

                // バナー広告の設置
                {
			_bannerAdFrame = new ViewBannerAdFrame();
                        _bannerAdFrame.setVisibility(GONE);
			_bannerAdFrame.changeURL("http://ad.adhost.example/apps/hiyoko_android/ad.html");
                        this.addView(_bannerAdFrame);
                }
                // ヘルプ用バナー広告の設置
                {
                        _helpFrame = new ViewOverlayWebView();
                        _helpFrame.setVisibility(GONE);
                        _helpFrame.changeURL("http://ad.adhost.example/apps/hiyoko_android/webview.html");
                        this.addView(_helpFrame);
                }
                // IMOBILE広告の設置(大画面)
                {
			_imobile_big = new ViewImobileAdBig(activity);
                        // The i-mobile full-screen and wall views ignore the one-argument
                        // setVisibility, so the Activity form is required; GONE does not request
                        // an ad.
                        _imobile_big.setVisibility(activity,GONE);
                        this.addView(_imobile_big);
                }
                // IMOBILE広告の設置(Icon)
                {
			_imobile_icon = new ViewImobileIcon(activity);
                        // Type 0 hides this view and both of its icon rows.
                        _imobile_icon.changeAd(0,0);
                        this.addView(_imobile_icon);
                }
                // IMOBILE広告の設置(Wall)
                {
			_imobile_wall = new ViewImobileAdWall(activity);
                        _imobile_wall.setVisibility(activity,GONE);
                        this.addView(_imobile_wall);
                }
        }
        // 一時停止
        public void pause(){
                if( _helpFrame != null ){
                        // ヘルプ用
                        _helpFrame.pause();  
                }
                if( _bannerAdFrame != null ){
                        // バナー広告
                        _bannerAdFrame.pause();
                }
        }
        // 復帰
        public void resume(Activity activity){
                if( _bannerAdFrame != null ){
                        // バナー広告
                        _bannerAdFrame.resume();
                }
                if( _helpFrame != null ){
                        // ヘルプ用
                        {
                                // The help frame resumes at the current horizontal offset from
                                // UtilPos, together with fixed values passed straight to
                                // ViewOverlayWebView.resume.
                                int   ox = (int)UtilPos.ox();
                                _helpFrame.resume(ox, 0, 640, 450, 320);
                        }
                }
        }
        // 破棄処理
        public void destroy(){
                //  imobile.sdkads.android
                ImobileSdkAd.activityDestory();
                // For the wall and full-screen views only the reference is cleared; no per-view
                // teardown is called.
                if( _imobile_wall != null ){
                        _imobile_wall = null;
                }
                if( _imobile_icon != null ){
                        _imobile_icon.destroy();
                        _imobile_icon = null;
                }
                if( _imobile_big != null ){
                        _imobile_big = null;
                }
                if( _helpFrame != null ){
                        // ヘルプ用
                        _helpFrame.destroy();
                        _helpFrame = null;
                }
                if( _bannerAdFrame != null ){
                        // バナー広告
                        _bannerAdFrame.destroy();
                        _bannerAdFrame = null;
                }
                if( _iconAdFrame2 != null ){
                        // アイコン広告 2つ目
                        _iconAdFrame2.destroy();
                        _iconAdFrame2 = null;
                }
                if( _iconAdFrame != null ){
                        // アイコン広告
                        _iconAdFrame.destroy();
                        _iconAdFrame = null;
                }
        }
	// 広告の再構築
        // param activity
        // param bannerAD   1:上に表示、2:下に表示、0:非表示
        // param iconAD     1:上に表示、2:下に表示、3:横に1列で表示、0:非表示
        // param webview    trueで広告用ホームページ
        // param intersitial trueで大きめの広告
        public void update(Activity activity, int bannerAD, int iconAD, boolean webview, boolean interstitial ){
                // 1つ目のアイコン広告
                if( _iconAdFrame != null ){
                        // The first icon frame is hidden on every update, and no iconAD value
                        // shows it again.
                        _iconAdFrame.setVisibility(GONE);
                }
                // 2つ目のアイコン広告
                if( _iconAdFrame2 != null ){
                        _iconAdFrame2.setVisibility(GONE);
                        // Layout 3 puts the second icon frame at x 0 and y = oy + 800 * rg; with
                        // oy 20 and rg 1.5 that is 1220.
                        if( 3 == iconAD ){
                                _iconAdFrame2.setTranslationX( 0.0f );
                                _iconAdFrame2.setTranslationY( (int)(UtilPos.oy() + 800.0f * UtilPos.rg() ));
                                _iconAdFrame2.setVisibility(VISIBLE);
                        }
                }
                // 位置の引き渡し
                if( _imobile_icon != null ){
                        // いったん消去
                        _imobile_icon.changeAd(0, 0);
                        if( 1 == iconAD ){
                                int y = (int)(UtilPos.oy() + UtilPos.rg()*90.0f );
                                _imobile_icon.changeAd(1, y );
                        }
                        if( 2 == iconAD ){
                                int y = (int)(UtilPos.oy() + UtilPos.rg()*90.0f );
                                _imobile_icon.changeAd(2, y );
                        }
                        if( 3 == iconAD ){
                                int y = (int)(UtilPos.oy() + 800.0f * UtilPos.rg() );
                                _imobile_icon.changeAd(2, y );
                        }
                }

                // バナーの広告
                if( _bannerAdFrame != null ){
                        // Top placement uses bottom padding rather than translation. The offset
                        // and the scaled 90 are truncated separately, so oy 10.7 and rg 1.5 give
                        // 10 + 135 = 145.
                        if( 1 == bannerAD ){
                                                _bannerAdFrame.changeURL("http://ad.adhost.example/apps/hiyoko_android/ad.html");
                                                // 換算
                                                int y = (int)UtilPos.oy() + (int)(90.0f * UtilPos.rg());
                                                _bannerAdFrame.changeUnderPadding(y);
                                                _bannerAdFrame.setVisibility(VISIBLE);
                        }
                        // Bottom placement only moves the view down by oy; any padding left by an
                        // earlier top placement is not changed here.
                        if( 2 == bannerAD ){
                                                _bannerAdFrame.changeURL("http://ad.adhost.example/apps/hiyoko_android/ad.html");
                                                // 換算
                                                _bannerAdFrame.setTranslationY( (int)UtilPos.oy() );
                                                _bannerAdFrame.setVisibility(VISIBLE);
                        }
                        // Values other than 0, 1 and 2 leave the banner's visibility as it was.
                        if( 0 == bannerAD ){
                                _bannerAdFrame.setVisibility(GONE);
                        }
                }
                // 画面表示用ウォール
                if( _imobile_wall != null ){
                        // Each update with webview true passes VISIBLE, which asks the SDK to show
                        // the wall ad again.
                        _imobile_wall.setVisibility(activity,webview ? VISIBLE : GONE);
                }
                // 大きめのバナーを唐突に出すやつ
                if( _imobile_big != null ){
                      _imobile_big.setVisibility(activity,interstitial ? VISIBLE : GONE);
                }
        }
}
