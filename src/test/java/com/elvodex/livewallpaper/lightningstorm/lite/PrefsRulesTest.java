/*
 * Checks the rules in Prefs, NookUtils and LaunchActivity that turn the build's sku, stored
 * preferences, the upgrade state and the device model and API level into values or intents. Fake
 * builds come from OtherBuild resource wrappers. The upgrade is granted through InAppUtils, and
 * the API level is set by reflection.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.nook.NookUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefsRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void namesAreFoundForStoredValuesAndEmptyForUnknownOnes() {
		// The lookup returns the display name at the index where the value sits in the values
		// array, so "30" gives the count name and "6" gives "Indigo".
		assertEquals("Thirty (storm front)", Prefs.getNameFromArrayValues(R.array.count_names, R.array.count_values, "30"));
		assertEquals("Indigo", Prefs.getNameFromArrayValues(R.array.color_entries, R.array.color_values, "6"));
		// A value missing from the values array yields an empty string, not null.
		assertEquals("", Prefs.getNameFromArrayValues(R.array.count_names, R.array.count_values, "7"));
	}

	@Test
	public void eachSkuCheckAnswersOnlyForItsOwnBuild() {
		// With no wrapper, the app's own resources answer as the MK build.
		assertTrue(Prefs.isMkSku(app));
		String[] skus = { Prefs.SKU_MK, Prefs.SKU_VZ, Prefs.SKU_SE, Prefs.SKU_AZ, Prefs.SKU_BN };
		for (String sku : skus) {
			OtherBuild.set(sku, "");
			// A fresh wrapper per sku, so each pass asks every check against that one sku name.
			Context build = new ContextWrapper(app) {
				@Override
				public Resources getResources() {
					return OtherBuild.resources(super.getResources());
				}
			};
			boolean[] checks = { Prefs.isMkSku(build), Prefs.isVzSku(build), Prefs.isSeSku(build), Prefs.isAzSku(build), Prefs.isBnSku(build) };
			for (int i = 0; i < skus.length; i++) {
				// Only the check whose index matches the current sku may answer true, which proves
				// the five checks never overlap.
				assertEquals(sku + " as " + skus[i], skus[i].equals(sku), checks[i]);
			}
		}
	}

	@Test
	public void liteKeepsTheDefaultsAndTheUpgradeReadsTheStoredValues() {
		// Stores non-default values for every setting, so each getter below shows whether it reads
		// them or ignores them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("amount", "10").putString("cloud_speed", "5000")
				.putString("rain_speed", "30").putString("strike_frequency", "2000").putString("rain_amount", "4")
				.putString("all_cloud_color", "1").putString("cloud_lightup_color", "5").putString("lightning_color", "3")
				.putBoolean("enable_black_out", true).commit();
		assertTrue(Prefs.isLite(app));
		// While lite, every getter returns its fixed default. For example, the count is 3 although
		// "10" is stored, and the speed is 20000 although "5000" is stored.
		assertEquals(3, Prefs.getCloudCount(app));
		assertEquals(20000, Prefs.getCloudSpeed(app));
		assertEquals(10, Prefs.getRainSpeed(app));
		assertEquals(5000, Prefs.getLightningStrikeFrequency(app));
		// Unlike the other getters, this one takes no context. Lite gives 175 drops, the same
		// count the table below gives for type 2, although type 4 is stored.
		assertEquals(175, Prefs.getRainAmountValue());
		assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, Prefs.getAllCloudColorRGBA(app), 0f);
		assertFalse(Prefs.getBlackoutEnabled(app));

		// After the upgrade is granted, the same stored strings are now read back, parsed to
		// numbers and mapped to colors.
		InAppUtils.updateAzInAppPrefs(app, Consts.INAPP_ITEM_UPGRADE);
		assertFalse(Prefs.isLite(app));
		assertEquals(10, Prefs.getCloudCount(app));
		assertEquals(5000, Prefs.getCloudSpeed(app));
		assertEquals(30, Prefs.getRainSpeed(app));
		assertEquals(2000, Prefs.getLightningStrikeFrequency(app));
		assertEquals(500, Prefs.getRainAmountValue());
		// Stored color "1" maps to red at 0.8; "5" and "3" below map to blue and yellow at 0.8.
		// Alpha is always 1.
		assertArrayEquals(new float[] { 0.8f, 0f, 0f, 1f }, Prefs.getAllCloudColorRGBA(app), 0f);
		assertArrayEquals(new float[] { 0f, 0f, 0.8f, 1f }, Prefs.getCloudLightupColorRGBA(app), 0f);
		assertArrayEquals(new float[] { 0.8f, 0.8f, 0f, 1f }, Prefs.getLightningColorRGBA(app), 0f);
		assertTrue(Prefs.getBlackoutEnabled(app));

		// Indexed by the rain type itself. This relies on the types being consecutive, from
		// RAIN_TYPE_NONE at 0 up to RAIN_TYPE_HEAVY_DOWNPOUR at 4.
		int[] dropsByRainType = { 0, 50, 175, 250, 500 };
		for (int type = Prefs.RAIN_TYPE_NONE; type <= Prefs.RAIN_TYPE_HEAVY_DOWNPOUR; type++) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rain_amount", String.valueOf(type)).commit();
			assertEquals(dropsByRainType[type], Prefs.getRainAmountValue());
		}
	}

	@Test
	public void nookChooserIsUsedOnlyByOldNookColorAndTablet() {
		ShadowBuild.setModel("BNRV200");
		// The model alone is not enough: at Robolectric's default API level, BNRV200 still gets
		// the standard chooser.
		assertEquals(NookUtils.ACTION_STANDARD_LIVE_WALLPAPER_CHOOSER, NookUtils.getLwChooserAction());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		// At API 10 the same model switches to the chooser action of NookUtils.
		assertEquals(NookUtils.ACTION_NOOK_LIVE_WALLPAPER_CHOOSER, NookUtils.getLwChooserAction());
		ShadowBuild.setModel("bntv250a");
		// The lower-case model name also matches, so the model comparison is not case-sensitive
		// here.
		assertEquals(NookUtils.ACTION_NOOK_LIVE_WALLPAPER_CHOOSER, NookUtils.getLwChooserAction());
		ShadowBuild.setModel("BNTV400");
		// BNTV400 gets the standard action even at API 10.
		assertEquals(NookUtils.ACTION_STANDARD_LIVE_WALLPAPER_CHOOSER, NookUtils.getLwChooserAction());
	}

	@Test
	public void belowApi16TheLauncherOpensTheChooserWithItsToast() {
		// Below API 16 the intent is the generic live wallpaper chooser, not the preview of one
		// wallpaper.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, LaunchActivity.getLwPickerOrPreviewIntent(app).getAction());
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).create().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// On this path the launcher also shows a toast naming the wallpaper to pick.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Choose \"Lightning Storm\" to start the live wallpaper."));
	}
}
