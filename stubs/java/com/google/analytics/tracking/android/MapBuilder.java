// Stand-in for the Google Analytics (v3) MapBuilder (com.google.analytics.tracking.android); the
// analytics service is not rebuilt here. Builds the field map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<>();

	private MapBuilder(String hitType) {
		map.put(Fields.HIT_TYPE, hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public Map<String, String> build() {
		return new HashMap<>(map);
	}
}
