// Stand-in for the Google Analytics (v3) EasyTracker (com.google.analytics.tracking.android); the
// analytics service is not rebuilt here. One shared Tracker; activity starts and stops are logged
// under tag "GAV".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	private EasyTracker() {
	}

	/** The context is not kept. */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}
}
