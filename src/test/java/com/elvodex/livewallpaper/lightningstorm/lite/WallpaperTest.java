package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import gpu.RecordingGL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * A cloud may be drawn with any of these eight images, so counting clouds means counting draws
	 * of all eight.
	 */
	private static final int[] CLOUD_FRAMES = { R.drawable.cloud_big_fuzzy_1, R.drawable.cloud_big_fuzzy_2, R.drawable.cloud_big_fuzzy_3,
			R.drawable.cloud_big_fuzzy_4, R.drawable.cloud_small_fuzzy_1, R.drawable.cloud_small_fuzzy_2, R.drawable.cloud_small_fuzzy_3,
			R.drawable.cloud_small_fuzzy_4 };

	private final Context context = RuntimeEnvironment.getApplication();

	private WallpaperHost liveWallpaper() throws Exception {
		// A home-screen wallpaper, not a preview, on a 320×470 surface.
		return new WallpaperHost(WallpaperHost.startService(CustomWallpaperService.class), false, 320, 470);
	}

	private void store(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** Stores ten red clouds, no rain and black out, and draws the wallpaper's first frame. */
	private WallpaperHost firstFrameOfTenRedCloudsWithoutRainInTheDark() throws Exception {
		store("amount", "10");
		store("rain_amount", "0");
		store("all_cloud_color", String.valueOf(Utils.COLOR_RED));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_black_out", true).commit();
		WallpaperHost host = liveWallpaper();
		host.frame();
		return host;
	}

	private float brightestSky(WallpaperHost host) {
		float brightest = 0;
		for (RecordingGL10.Draw draw : host.drawsOf(R.drawable.bg)) {
			// The red channel of the background draw gives the sky's brightness. With no
			// background drawn, this stays 0.
			brightest = Math.max(brightest, draw.color[0]);
		}
		return brightest;
	}

	@Test
	public void drawsDriftingCloudsRainAndAFlashThatBrightensTheSky() throws Exception {
		WallpaperHost host = liveWallpaper();
		host.frame();
		assertEquals(1, host.drawsOf(R.drawable.bg).size());
		List<RecordingGL10.Draw> clouds = host.drawsOf(CLOUD_FRAMES);
		// Three clouds by default.
		assertEquals(3, clouds.size());
		// The sum of the three x offsets, compared after the run to show that the clouds moved.
		float firstX = clouds.get(0).translation[0] + clouds.get(1).translation[0] + clouds.get(2).translation[0];

		host.gpu.clear();
		host.run(4800);
		// An exact 0.75 maximum means no flash in the first 4.8 s: the sky stays at its resting
		// brightness.
		assertEquals(0.75f, brightestSky(host), 0.001f);
		clouds = host.drawsOf(CLOUD_FRAMES);
		// Only the last frame's three clouds.
		clouds = clouds.subList(clouds.size() - 3, clouds.size());
		assertNotEquals(firstX, clouds.get(0).translation[0] + clouds.get(1).translation[0] + clouds.get(2).translation[0], 0.001f);

		host.gpu.clear();
		// Within the next 10 s a flash lifts the sky above 0.9 and a lightning bolt is drawn.
		host.run(10000);
		assertTrue(brightestSky(host) > 0.9f);
		assertFalse(host.drawsOf(R.drawable.lightning_1g, R.drawable.lightning_2g).isEmpty());
		// By now every drop of the moderate rain falls: 35 in front, 52 in the middle, 87 behind.
		host.gpu.clear();
		host.frame();
		assertEquals(174, host.drawsOf(R.drawable.rain_1).size());
	}

	/** Draws 60 frames, then one more whose draws are kept: each rain layer shows up to 21 drops. */
	private void sixtyFramesOn(WallpaperHost host) {
		for (int i = 0; i < 60; i++) {
			host.frame();
		}
		host.gpu.clear();
		host.frame();
	}

	@Test
	public void liteBuildKeepsTheDefaultStormWhateverIsStored() throws Exception {
		// Without the upgrade, the stored ten red clouds, no rain and black out are all ignored.
		WallpaperHost host = firstFrameOfTenRedCloudsWithoutRainInTheDark();

		List<RecordingGL10.Draw> clouds = host.drawsOf(CLOUD_FRAMES);
		assertEquals(3, clouds.size());
		// The default colour is kept: green is 1, where COLOR_RED gives 0.
		assertEquals(1f, clouds.get(0).color[1], 0f);
		assertEquals(0.75f, brightestSky(host), 0f);
		sixtyFramesOn(host);
		// All three rain layers show their 21 drops.
		assertEquals(3 * 21, host.drawsOf(R.drawable.rain_1).size());
	}

	@Test
	public void upgradedBuildDrawsTheStoredSettingsAndRereadsThemOnResume() throws Exception {
		// The upgrade is recorded before the service starts, so the engine reads the stored
		// settings.
		InAppUtils.updateAzInAppPrefs(context, Consts.INAPP_ITEM_UPGRADE);
		WallpaperHost host = firstFrameOfTenRedCloudsWithoutRainInTheDark();

		List<RecordingGL10.Draw> clouds = host.drawsOf(CLOUD_FRAMES);
		assertEquals(10, clouds.size());
		// COLOR_RED gives red 0.8 and green 0.
		assertEquals(0.8f, clouds.get(0).color[0], 0f);
		assertEquals(0f, clouds.get(0).color[1], 0f);
		assertTrue(host.drawsOf(R.drawable.rain_1).isEmpty());
		// Black out keeps the sky at 0.
		assertEquals(0f, brightestSky(host), 0f);

		store("amount", "30");
		store("rain_amount", "4");
		// Hiding and showing the engine makes it reread the preferences.
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		sixtyFramesOn(host);
		assertEquals(30, host.drawsOf(CLOUD_FRAMES).size());
		// Under thirty clouds the back layer's rain moves to the front two.
		assertEquals(2 * 21, host.drawsOf(R.drawable.rain_1).size());
	}

	/** A context whose every image resource is a PNG of the given size. */
	private static Context imagesSized(Context base, int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An empty ARGB bitmap of that size, compressed once. Each open returns a fresh stream
		// over the same bytes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Resources baseResources = base.getResources();
		// Every raw resource opens to that PNG, whatever id is asked for.
		Resources resources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id, TypedValue value) {
				return new ByteArrayInputStream(png.toByteArray());
			}
		};
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void spritesKeepTheProportionsOfTheirImages() {
		// The longer side of the image gets the given size: 300×200 at 2 gives a width of 2 and a
		// height of 2 × 200 / 300 = 4/3.
		Sprite wide = new Sprite(imagesSized(context, 300, 200), R.drawable.bg, 2f);
		assertEquals(2f, wide.getWidth(), 0.001f);
		assertEquals(4f / 3, wide.getHeight(), 0.001f);
		Sprite tall = new Sprite(imagesSized(context, 200, 300), R.drawable.bg, 2f);
		assertEquals(4f / 3, tall.getWidth(), 0.001f);
		assertEquals(2f, tall.getHeight(), 0.001f);
	}
}
