/*
 * Stand-in for the analytics SDK's hit builder (see EasyTracker here): an event hit as a map.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> hit = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.hit.put("category", category);
		builder.hit.put("action", action);
		builder.hit.put("label", label);
		if (value != null)
			builder.hit.put("value", value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return hit;
	}
}
