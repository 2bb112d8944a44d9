/*
 * Registers an inline i-mobile icon spot and builds two hidden rows, _f1 and _f2. Each row holds
 * two icon frames filled by the SDK through createIcon. changeAd shows no row, row _f1, or row _f2
 * at a given vertical position. destroy() empties and nulls both rows, so changeAd must not be
 * called after it.
 */
package lib.system.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

import lib.system.entry.UtilPos;

/**
 * アイコン広告の表示
 */
public class ViewImobileIcon extends FrameLayout {
        // 設定
        private final String PUBLISHER_ID = "PUBLISHER_ID_PLACEHOLDER";
        private final String MEDIA_ID     = "MEDIA_ID_PLACEHOLDER";
        private final String SPOT_ID      = "ICON_SPOT_ID_PLACEHOLDER";
        // Viewグループ
        private FrameLayout _f1 = null;
        private FrameLayout _f2 = null;
        public ViewImobileIcon(Activity activity) {
                super(activity);
                // 広告の登録と取得開始
                ImobileSdkAd.registerSpotInline(activity, PUBLISHER_ID, MEDIA_ID, SPOT_ID);
                ImobileSdkAd.start(SPOT_ID);
                {
                        // Icons are 70 * rg wide and start one icon width left of and above the
                        // screen offset. With rg 1 and ox 0, size is 70 and dx is -70, so row
                        // one's icons sit at x 0 and x 500.
                        float rg    = UtilPos.rg();
                        int   size  = (int)(70.0f*rg);
                        int   dx    = (int)UtilPos.ox() - size;
                        int   dy    = (int)UtilPos.oy() - size;
                        // アイコンの設定
                        ImobileIconParams iconParams = new ImobileIconParams();
                        iconParams.setIconNumber(1);
                        iconParams.setIconTitleShadowEnable(false);
                        iconParams.setIconTitleFontColor("#000000");
                        iconParams.setIconTitleEnable(false);
                        // The SDK is given the single icon width, while each frame built below is
                        // twice that size on each side.
                        iconParams.setIconViewLayoutWidth(size);
                        // 広告作成 1行
                        {
                                // 親フレーム
                                _f1 = new FrameLayout(activity);
                                _f1.setVisibility(GONE);
                                // The starting Y only holds until changeAd passes its own y for
                                // this row.
                                _f1.setTranslationY( dy + 150.0f*rg );
                                // アイコン追加
                                _f1.addView( this.createIcon(activity, size*2, dx+  70.0f*rg, iconParams) );
                                _f1.addView( this.createIcon(activity, size*2, dx+ 570.0f*rg, iconParams) );
                                // 全体に適用
                                this.addView(_f1);
                        }
                        // 広告作成 2行
                        {
                                // 親フレーム
                                _f2 = new FrameLayout(activity);
                                _f2.setVisibility(GONE);
                                _f2.setTranslationY( dy + 155.0f*rg );
                                // アイコン追加
                                _f2.addView( this.createIcon(activity, size*2, dx+ 440.0f*rg, iconParams) );
                                _f2.addView( this.createIcon(activity, size*2, dx+ 570.0f*rg, iconParams) );
                                // 全体に適用
                                this.addView(_f2);
                        }
                }
        }
        // アイコンの作成
        private FrameLayout createIcon(Activity activity, int size, float x, ImobileIconParams iconParams ) {
                // レイアウト作成
                FrameLayout fa = new FrameLayout(activity);
                fa.setLayoutParams( new FrameLayout.LayoutParams(size,size) );
                // The scaled x is truncated to whole pixels before translating.
                fa.setTranslationX( (int)x );
                // 表示
                ImobileSdkAd.showAd(activity, SPOT_ID, fa, iconParams);
                // 返却
                return fa;
        }
        // アイコンの切り替え
        public void changeAd(int type, int y ){
                // いったん消す
                if( type == 0 ){
                        // 全部消して終了
                        this.setVisibility(GONE);
                        _f1.setVisibility(GONE);
                        _f2.setVisibility(GONE);
                // 1行表示
                } else if( 1 == type ){
                        // 全部表示を切り替える
                        this.setVisibility(VISIBLE);
                        // 全面に移動
                        _f1.bringToFront();
                        // 1だけ表示
                        _f1.setVisibility(VISIBLE);
                        _f2.setVisibility(GONE);
                        // 位置を反映
                        _f1.setTranslationY(y);
                // 2行表示
                } else if( 2 == type ){
                        // 全部表示を切り替える
                        this.setVisibility(VISIBLE);
                        // 全面に移動
                        _f2.bringToFront();
                        // 2だけ表示
                        _f1.setVisibility(GONE);
                        _f2.setVisibility(VISIBLE);
                        // 位置を反映
                        _f2.setTranslationY(y);
                }
        }
        // 破棄処理
        public void destroy() {
                if( _f1 != null ){
                        // 全部消す
                        _f1.removeAllViews();
                        _f1 = null;
                }
                if( _f2 != null ){
                        // 全部消す
                        _f2.removeAllViews();
                        _f2 = null;
                }
		ImobileSdkAd.activityDestory();
        }
}
