/*
 * Lets tests run the screens as another store's build. The wrapped Resources answer sku_name and
 * sku_market_prefix from two static fields and pass every other string id to the real resources.
 * Each wrapper reads the fields at every getString call, so changing them takes effect even in a
 * wrapper created earlier.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.res.Resources;

/**
 * The same app built for another store: resources that answer another sku_name and market
 * prefix. Test subclasses of the screens return these from getResources.
 */
public class OtherBuild {
	/**
	 * Stays null until set is called; fields and values carry over between tests unless a test
	 * sets them again.
	 */
	static String sku;
	static String marketPrefix = "market://details?id=";

	static void set(String skuName, String prefix) {
		sku = skuName;
		marketPrefix = prefix;
	}

	static Resources resources(Resources base) {
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				// Only these two ids are replaced; string lookups by any other id, and any other
				// overload, fall through to the base resources.
				return id == R.string.sku_name ? sku : id == R.string.sku_market_prefix ? marketPrefix : super.getString(id);
			}
		};
	}

	public static class OtherStoreSettingsActivity extends SettingsActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			// The wrapper is created on first use and then cached for the life of this activity
			// instance.
			return resources != null ? resources : (resources = OtherBuild.resources(super.getResources()));
		}
	}

	public static class OtherStoreLaunchActivity extends LaunchActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			return resources != null ? resources : (resources = OtherBuild.resources(super.getResources()));
		}
	}

	public static class OtherStorePrefs extends Prefs {
		private Resources resources;

		@Override
		public Resources getResources() {
			return resources != null ? resources : (resources = OtherBuild.resources(super.getResources()));
		}
	}
}
