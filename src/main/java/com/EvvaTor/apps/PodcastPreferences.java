package com.EvvaTor.apps;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's playback preferences.
 */
final class PodcastPreferences {
	
	private PodcastPreferences() {
	}
	
	/** The stored source type (key "source_type"), STREAM when none is stored. */
	static SourceType getSourceType(Context context) {
		
		return SourceType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("source_type", SourceType.STREAM.name()));
	}
}
