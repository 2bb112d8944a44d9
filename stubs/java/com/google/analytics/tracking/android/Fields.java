// Stand-in for the Google Analytics (v3) Fields names (com.google.analytics.tracking.android); the
// analytics service is not rebuilt here. Keys of this stand-in's own hits.
package com.google.analytics.tracking.android;

public final class Fields {
	public static final String SCREEN_NAME = "screen";
	/** The hit's type (e.g. "appview"); set by MapBuilder. */
	static final String HIT_TYPE = "hitType";

	private Fields() {
	}
}
