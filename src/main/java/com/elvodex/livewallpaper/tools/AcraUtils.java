/*
 * Wraps ACRA crash reporting so that each call reaches ACRA only when the application is not
 * debuggable. It also tracks which custom-data keys were set under which integer category. Each
 * putCustomData overload records its key in categoriesMap, then passes a string value to the ACRA
 * error reporter. removeAllCustomDataFromCategory can later remove exactly those keys as a group.
 * Since the guards skip everything in debuggable builds, the category bookkeeping also stays empty
 * there.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;

public class AcraUtils {
	//**************************************************************************************
	// Constants
	//**************************************************************************************
	public static final int CAT_TEMP = 0;

	//**************************************************************************************
	// Private Members
	//**************************************************************************************
	private static final String LOGTAG = Prefs.createLogtag(AcraUtils.class.getSimpleName());

	/**
	 * Maps a category id to the keys stored under it, in the order they were put. A key put twice
	 * under one category appears twice in its list. It is changed only inside isEnabled() guards.
	 */
	public static Map<Integer, List<String>> categoriesMap = new HashMap<Integer, List<String>>();
	public static final String ACRA_FORM_KEY = "YOUR_ACRA_FORM_KEY";

	//**************************************************************************************
	// Static methods
	//**************************************************************************************
	public static void init() {
		if (isEnabled()) {
			ACRA.init(CustomApplication.getApplication());
		}
	}

	/**
	 * Reports a caught exception without crashing the app.
	 * @param e Exception to be logged, since it is normally suppressed.
	 */
	public static void handleSilentException(Exception e) {
		if (isEnabled()) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * A null value is sent as the text "null" rather than passed on to ACRA.
	 */
	public static void putCustomData(int category, String key, String value) {
		if (isEnabled()) {
			addKeyToCategory(category, key);
			if (value == null) {
				value = "null";
			}
			ACRA.getErrorReporter().putCustomData(key, value);
		}
	}

	public static void putCustomData(int category, String key, int value) {
		if (isEnabled()) {
			addKeyToCategory(category, key);
			ACRA.getErrorReporter().putCustomData(key, String.valueOf(value));
		}
	}

	public static void putCustomData(int category, String key, boolean value) {
		if (isEnabled()) {
			addKeyToCategory(category, key);
			// %B formats the boolean in upper case, so true is stored as "TRUE" and false as
			// "FALSE".
			ACRA.getErrorReporter().putCustomData(key, String.format("%B", value));
		}
	}

	public static void removeAllCustomDataFromCategory(int category) {
		if (isEnabled()) {
			if (categoriesMap.containsKey(category)) {
				// The size is read once before the loop. removeCustomData only talks to ACRA and
				// never changes this list, so the bound stays valid. A key recorded twice is sent
				// for removal twice.
				int size = getCategory(category).size();
				for (int i = 0; i < size; ++i) {
					removeCustomData(category, getCategory(category).get(i));
				}

				// Drops the key list, so the next put under this category starts a fresh list.
				removeCategory(category);
			}
		}
	}

	private static void removeCustomData(int category, String key) {
		if (isEnabled()) {
			ACRA.getErrorReporter().removeCustomData(key);
		}
	}


	/**
	 * Reporting is active only when CustomApplication says the build is not debuggable; every
	 * public method here checks this first.
	 */
	public static boolean isEnabled() {
		return !CustomApplication.isDebuggable();
	}

	//**************************************************************************************
	// Private methods
	//**************************************************************************************
	private static List<String> getCategory(int category) {
		return categoriesMap.get(category);
	}
	private static void addCategory(int category) {
		if (!categoriesMap.containsKey(category)) {
			categoriesMap.put(category, new ArrayList<String>());
		}
	}

	private static void removeCategory(int category) {
		if (categoriesMap.containsKey(category)) {
			categoriesMap.remove(category);
		}
	}

	/**
	 * Creates the category list on first use, then appends the key without checking whether it is
	 * already there.
	 */
	private static void addKeyToCategory(int category, String key) {
		addCategory(category);
		getCategory(category).add(key);
	}
}
