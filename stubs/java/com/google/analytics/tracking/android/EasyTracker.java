// Stand-in for Google Analytics for Android, not the real library: hits are only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("GoogleAnalytics", "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i("GoogleAnalytics", "activityStop " + activity.getClass().getName());
	}
}
