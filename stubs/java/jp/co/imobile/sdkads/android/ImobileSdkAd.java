// Stand-in for the i-mobile ad SDK's ImobileSdkAd (jp.co.imobile.sdkads.android); the ad service is
// not rebuilt here. This stand-in keeps the registered and started spots and logs each call under
// tag "ImobileSdkAd"; it fetches and draws no ad.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public final class ImobileSdkAd {
	private static final String TAG = "ImobileSdkAd";
	private static final Set<String> registered = new HashSet<>();
	private static final Set<String> started = new HashSet<>();

	private ImobileSdkAd() {
	}

	public static synchronized void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
		registered.add(spotId);
		Log.i(TAG, "registerSpotFullScreen " + spotId);
	}

	public static synchronized void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
		registered.add(spotId);
		Log.i(TAG, "registerSpotInline " + spotId);
	}

	/** Only a registered spot can start. */
	public static synchronized void start(String spotId) {
		if (registered.contains(spotId)) {
			started.add(spotId);
			Log.i(TAG, "start " + spotId);
		}
	}

	/** Full-screen ad; a spot not registered and started shows nothing. */
	public static synchronized void showAd(Activity activity, String spotId) {
		if (started.contains(spotId)) {
			Log.i(TAG, "showAd " + spotId);
		}
	}

	/** Inline icons into the given view group; this stand-in adds no view. */
	public static synchronized void showAd(Activity activity, String spotId, ViewGroup group, ImobileIconParams params) {
		if (started.contains(spotId)) {
			Log.i(TAG, "showAd " + spotId + " " + params);
		}
	}

	/** Forgets every spot; they must be registered and started again. */
	public static synchronized void activityDestory() {
		registered.clear();
		started.clear();
		Log.i(TAG, "activityDestory");
	}
}
