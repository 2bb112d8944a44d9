/*
 * Registers the wall spot as a full-screen i-mobile spot and starts loading it during
 * construction. The plain setVisibility(int) does nothing, so only the Activity overload changes
 * visibility. That overload calls showAd every time it is given VISIBLE.
 */
package lib.system.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class ViewImobileAdWall extends FrameLayout {
        // 設定
        private final String PUBLISHER_ID = "PUBLISHER_ID_PLACEHOLDER";
        private final String MEDIA_ID     = "MEDIA_ID_PLACEHOLDER";
        private final String SPOT_ID      = "WALL_SPOT_ID_PLACEHOLDER";
        // コンストラクタ
        public ViewImobileAdWall(Activity activity) {
                super(activity);
                // imobilesdk の設定
                ImobileSdkAd.registerSpotFullScreen(activity, PUBLISHER_ID, MEDIA_ID, SPOT_ID);
                // 広告の取得を開始します。
                ImobileSdkAd.start(SPOT_ID);
        }
        // 表示状態
        @Deprecated
        @Override
        public void setVisibility(int visible) {
        }
        // 表示状態
        public void setVisibility(Activity activity, int visible) {
                // Hiding only changes this view's visibility; no SDK call is made for GONE.
                super.setVisibility(visible);
                // 表示
                if( visible == VISIBLE){
                        ImobileSdkAd.showAd(activity, SPOT_ID);
                }
        }
}
