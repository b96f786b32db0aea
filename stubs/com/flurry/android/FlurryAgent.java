package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here. It keeps the session count and
 * writes each event with its parameters to the Android log; it sends nothing.
 */
public final class FlurryAgent {
	private static final String LOGTAG = "FlurryAgent";

	private static int openSessions = 0;
	private static boolean logEvents = true;
	private static String userId;
	private static String versionName;

	/**
	 * Ignored in this stub; the Flurry SDK uses it to choose HTTPS for its reports.
	 */
	public static void setUseHttps(boolean useHttps) {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setVersionName(String name) {
		versionName = name;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogLevel(int level) {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		Log.i(LOGTAG, String.format("session start: %s (user %s, version %s, open %d)",
				context.getClass().getSimpleName(), userId, versionName, openSessions));
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		Log.i(LOGTAG, String.format("session end: %s (open %d)", context.getClass().getSimpleName(), openSessions));
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		if (logEvents) {
			Log.i(LOGTAG, "event: " + eventName + " " + parameters);
		}
	}

	public static void onPageView() {
		Log.i(LOGTAG, "page view");
	}
}
