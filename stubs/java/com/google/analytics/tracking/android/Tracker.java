// Stand-in for Google Analytics for Android, not the real library: hits are only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public void send(Map<String, String> params) {
		Log.i("GoogleAnalytics", "hit " + params);
	}
}
