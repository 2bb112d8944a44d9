// Stand-in for the Google Analytics (v3) Tracker (com.google.analytics.tracking.android); the
// analytics service is not rebuilt here. It keeps the set fields and logs each hit under tag "GAV"
// instead of sending it, e.g. "appview screen=jp.brironor.scene.Scene02Shop".
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	static final String TAG = "GAV";
	private final Map<String, String> fields = new HashMap<>();

	/** Kept for every later hit; a null value removes the field. */
	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	/** The hit's own values win over the set fields. */
	public synchronized void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<>(fields);
		all.putAll(hit);
		StringBuilder sb = new StringBuilder(String.valueOf(all.remove(Fields.HIT_TYPE)));
		for (Map.Entry<String, String> e : all.entrySet()) {
			sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
		}
		Log.i(TAG, sb.toString());
	}
}
