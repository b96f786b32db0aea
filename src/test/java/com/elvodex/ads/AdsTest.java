/*
 * Runs the lite wallpaper service in Robolectric through WallpaperHost with a recording GL and
 * checks the ads from outside: the live banner's timing, position and taps, the interstitial in
 * preview, and the absence of ads after the upgrade. The banner's presence is read from glOrthof
 * calls, since the renderer switches to an orthographic projection for the 2D banner, and from
 * draws that match none of the scene's textures. Impressions and clicks are read from log lines.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.lightningstorm.lite.CustomWallpaperService;
import com.elvodex.livewallpaper.lightningstorm.lite.R;
import com.elvodex.livewallpaper.lightningstorm.lite.WallpaperHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import gpu.RecordingGL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.elvodex.ads" })
public class AdsTest {
	private static final int WIDTH = 320;
	// The surface size; the banner's centre and the tap points are derived from it.
	private static final int HEIGHT = 470;

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setWallClockToToday() {
		// Starts each test with the wall clock at the real time, which the ad timing compares
		// against.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	private WallpaperHost wallpaper(boolean preview) throws Exception {
		return new WallpaperHost(WallpaperHost.startService(CustomWallpaperService.class), preview, WIDTH, HEIGHT);
	}

	private int bannerDraws(WallpaperHost host) {
		// Every draw that uses none of these scene textures is counted as a banner draw.
		int atlasDraws = host.drawsOf(R.drawable.bg, R.drawable.rain_1, R.drawable.lightning_1g, R.drawable.lightning_2g,
				R.drawable.cloud_big_fuzzy_1, R.drawable.cloud_big_fuzzy_2, R.drawable.cloud_big_fuzzy_3, R.drawable.cloud_big_fuzzy_4,
				R.drawable.cloud_small_fuzzy_1, R.drawable.cloud_small_fuzzy_2, R.drawable.cloud_small_fuzzy_3,
				R.drawable.cloud_small_fuzzy_4).size();
		return host.gpu.draws.size() - atlasDraws;
	}

	private int logged(String tag, String start) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) count++;
		}
		return count;
	}

	private void tap(WallpaperHost host, float x, float y) {
		long now = SystemClock.uptimeMillis();
		host.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		host.frame();
	}

	@Test
	public void liveBannerSlidesUpAfter45SecondsAndOpensOnATap() throws Exception {
		WallpaperHost host = wallpaper(false);
		host.frame();
		// At 44 s, after running the host for 500, the banner has not yet been drawn.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(44));
		host.run(500);
		assertEquals(0, host.gpu.count("glOrthof"));

		// Crossing 45 s brings the banner: an ortho projection, draws outside the scene, and one
		// impression event.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.run(2500);
		assertTrue(host.gpu.count("glOrthof") > 0);
		assertTrue(bannerDraws(host) > 0);
		RecordingGL10.Draw last = host.gpu.draws.get(host.gpu.draws.size() - 1);
		// The last draw is centred horizontally, at 160 on a 320-wide surface.
		assertEquals(WIDTH / 2f, last.translation[0], 0f);
		assertEquals(1, logged("FlurryAgent", "event: homescreen_banner_ad_shown"));
		// Showing the banner records the time that the 8 h period counts from.
		assertTrue(AdPrefs.getLastAdShownMillis(AdPrefs.TYPE_LIVE_BANNER) > 0);

		// A tap at y 50 near the top misses; a tap at y 350, which is 120 above the bottom edge,
		// registers as a click.
		tap(host, WIDTH / 2f, 50);
		assertEquals(0, logged("MMAdView", "click"));
		tap(host, WIDTH / 2f, HEIGHT - 120);
		assertEquals(1, logged("MMAdView", "click"));

		// Shown for five seconds, then it slides away.
		host.gpu.clear();
		// After six more seconds the banner is gone, so the next stretch records no ortho pass.
		host.run(6000);
		host.gpu.clear();
		host.run(500);
		assertEquals(0, host.gpu.count("glOrthof"));
	}

	@Test
	public void upgradedWallpaperShowsNoAd() throws Exception {
		// Records the upgrade item through InAppUtils before any wallpaper starts.
		InAppUtils.updateAzInAppPrefs(context, Consts.INAPP_ITEM_UPGRADE);
		WallpaperHost preview = wallpaper(true);
		preview.frame();
		WallpaperHost host = wallpaper(false);
		host.frame();
		// Even past the 45 s mark, neither the preview nor the live wallpaper shows a banner or
		// logs a display.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
		host.run(3000);
		assertEquals(0, host.gpu.count("glOrthof"));
		assertEquals(0, bannerDraws(host));
		assertEquals(0, logged("MMAdView", "display"));
	}

	@Test
	public void previewShowsTheInterstitialOnceAnHour() throws Exception {
		WallpaperHost preview = wallpaper(true);
		preview.run(200);
		// Starting a preview shows the interstitial at once and stamps a time within a minute of
		// now.
		assertEquals(1, logged("MMAdView", "display MMFullScreenAdTransition"));
		long shown = AdPrefs.getLastAdShownMillis(AdPrefs.TYPE_LIVE_INTERSTITIAL);
		assertEquals(System.currentTimeMillis(), shown, 60000);
		// The live wallpaper never shows it.
		wallpaper(false).run(200);

		// 59 minutes later a new preview does not show it again; at 61 minutes it does, making two
		// showings.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
		wallpaper(true).run(200);
		assertEquals(1, logged("MMAdView", "display MMFullScreenAdTransition"));

		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		wallpaper(true).run(200);
		assertEquals(2, logged("MMAdView", "display MMFullScreenAdTransition"));
	}

	@Test
	public void spritesKeepTheProportionsOfTheirBitmaps() {
		// A 300 by 200 bitmap at scale 2: the longer side gets 2, and the other gets 2 × 200/300 =
		// 4/3.
		Sprite wide = new Sprite(context, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 2f);
		assertEquals(2f, wide.getWidth(), 0.001f);
		assertEquals(4f / 3, wide.getHeight(), 0.001f);
		Sprite tall = new Sprite(context, Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888), 2f);
		assertEquals(4f / 3, tall.getWidth(), 0.001f);
		assertEquals(2f, tall.getHeight(), 0.001f);
	}
}
