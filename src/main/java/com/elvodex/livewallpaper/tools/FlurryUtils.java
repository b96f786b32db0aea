/*
 * Wraps Flurry analytics: it starts and ends sessions, logs events and page views, and adds base
 * entries to every event map. Each method reaches FlurryAgent only when isEnabled() holds.
 * onStartSession configures the agent before opening the session with API_KEY, setting HTTPS, a
 * user id from Installation and a version name. logEvent passes every event through
 * addBaseEventMapEntries, so every event carries the SKU and the pro-upgrade flag.
 */
package com.elvodex.livewallpaper.tools;

import android.content.Context;
import android.util.Log;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtils {
	/********************************************************************************************
	 * Constants
	 *******************************************************************************************/
	public static final String BEME_SKU 	= "sku";
	public static final String BEME_UPGRADE_PRO = "upgrade_pro";

	
	/********************************************************************************************
	 * Private members
	 *******************************************************************************************/
	private static final String LOGTAG = Prefs.createLogtag(FlurryUtils.class.getSimpleName());
	private static final String LIVE_API_KEY = "YOUR_FLURRY_API_KEY";
	private static final String TEST_API_KEY = "YOUR_FLURRY_TEST_API_KEY";
	private static final String API_KEY = "YOUR_FLURRY_API_KEY";

	/********************************************************************************************
	 * Public methods
	 *******************************************************************************************/
	public static void onStartSession(Context context) {
		if (isEnabled()) {
			FlurryAgent.setUseHttps(true);
			FlurryAgent.setUserId(Installation.id());
			// Combines the version name and code; for example, name 1.4 and code 14 give "1.4
			// (14)".
			FlurryAgent.setVersionName(String.format("%s (%s)", Utils.getAppVersionName(Prefs.PACKAGE_NAME), Utils.getAppVersionCode(Prefs.PACKAGE_NAME)));
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			FlurryAgent.onStartSession(context, API_KEY);
		}
	}
	
	public static void onEndSession(Context context) {
		if (isEnabled()) {
			FlurryAgent.onEndSession(context);
		}
	}
	
	public static void logEvent(String eventName) {
		if (isEnabled()) {
			// A fresh mutable map, because logEvent adds the base entries to whatever map it
			// receives.
			logEvent(eventName, new HashMap<String, String>());
		}
	}
	
	public static void logEvent(String eventName, Map<String, String> eventMap) {
		if (isEnabled()) {
			// Writes into the caller's map in place, replacing any entries already under sku or
			// upgrade_pro.
			addBaseEventMapEntries(eventMap);
			
			FlurryAgent.logEvent(eventName, eventMap);
		}
	}

	/**
	 * Reports a page view to Flurry.
	 */
	public static void onPageView() {
		if (isEnabled()) {
			FlurryAgent.onPageView();
		}
	}
	/********************************************************************************************
	 * Private methods
	 *******************************************************************************************/
	private static boolean isEnabled() {
		// Enabled whenever API_KEY is non-null; unlike AcraUtils, this check does not look at
		// whether the build is debuggable.
		return API_KEY != null;
	}
	
	/********************************************************************************************
	 * Static methods
	 *******************************************************************************************/
	public static void addBaseEventMapEntries(Map<String, String> map) {
		Context context = CustomApplication.getContext();
		map.put(BEME_SKU, Prefs.getSkuName(context));
		// upgrade_pro is "YES" when Prefs reports the app is not lite, and "NO" otherwise.
		map.put(BEME_UPGRADE_PRO, boolToString(!Prefs.isLite(context)));
	}
	
	public static String boolToString(boolean value) {
		return (value) ? "YES":"NO";
	}
}
