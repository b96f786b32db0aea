/*
 * Starts the wallpaper the way the launcher asks for it, then prints what it drew during a preview
 * and a live session. The component named in the launcher's preview intent is loaded by name and
 * wrapped in a WallpaperHost. Each report clears the recorded GL draws, runs one second and sorts
 * the draws by texture. Between the preview and the live session, the settings opened from the
 * preview are walked through against a bound billing service.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gpu.RecordingGL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would start it, in its host: the launcher opens the wallpaper's preview,
 * the preview runs, then the wallpaper is set and runs live. Prints, for each second of scene time,
 * what the frames drew. Run with: mvn -B test -Dtest=StormStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.elvodex.ads" })
public class StormStart {
	// The lit cloud textures are a subset of CLOUD_FRAMES. Lit draws are therefore counted in both
	// lists, and the banner sum leaves them out for that reason.
	private static final int[] LIT_CLOUD_FRAMES = { R.drawable.cloud_big_fuzzy_2, R.drawable.cloud_big_fuzzy_3, R.drawable.cloud_big_fuzzy_4,
			R.drawable.cloud_small_fuzzy_2, R.drawable.cloud_small_fuzzy_3, R.drawable.cloud_small_fuzzy_4 };
	private static final int[] CLOUD_FRAMES = { R.drawable.cloud_big_fuzzy_1, R.drawable.cloud_small_fuzzy_1, R.drawable.cloud_big_fuzzy_2,
			R.drawable.cloud_big_fuzzy_3, R.drawable.cloud_big_fuzzy_4, R.drawable.cloud_small_fuzzy_2, R.drawable.cloud_small_fuzzy_3,
			R.drawable.cloud_small_fuzzy_4 };
	private static final String EXTRA_LIVE_WALLPAPER_COMPONENT = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";

	@Test
	public void run() throws Exception {
		// Sends Robolectric's log output to stdout alongside the printed report.
		ShadowLog.stream = System.out;
		// The host's wall clock: Robolectric's starts near 1970, this one at today's date.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent preview = shadowOf(launcher).getNextStartedActivityForResult().intent;
		ComponentName wallpaper = preview.getParcelableExtra(EXTRA_LIVE_WALLPAPER_COMPONENT);
		System.out.println("launcher asks for " + preview.getAction() + " of " + wallpaper.flattenToShortString());
		// The class comes from the intent's component, so the service that runs is the one the
		// launcher actually named.
		CustomWallpaperService service = WallpaperHost.startService(Class.forName(wallpaper.getClassName()));

		Resources res = service.getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int height = res.getDisplayMetrics().heightPixels;
		System.out.println("-- preview, " + width + "x" + height);
		WallpaperHost host = new WallpaperHost(service, true, width, height);
		// The preview is reported once, labelled as second 3.
		report(host, 3);
		openSettingsFromThePreview(service);
		// The preview engine is destroyed before the live engine is created from the same service.
		host.engine.onDestroy();

		System.out.println("-- live");
		host = new WallpaperHost(service, false, width, height);
		for (int second = 1; second <= 55; second++) {
			if (second == 20) {
				System.out.println("home screen swiped to offset 0.5");
				// Offset 0.5 with a step of 0.25 and a pixel offset of minus half the width. At a
				// width of 480 that is -240 px.
				host.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -width / 2, 0);
			}
			if (second == 52) {
				// Touches 120 px above the bottom edge, horizontally centred.
				float y = height - 120;
				System.out.println("touch at " + width / 2 + "," + y);
				long now = SystemClock.uptimeMillis();
				host.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2, y, 0));
			}
			report(host, second);
		}
		host.engine.onDestroy();
	}

	/** The preview's Settings button opens Prefs; the lite build offers the upgrade there. */
	private void openSettingsFromThePreview(CustomWallpaperService service) {
		System.out.println("-- the preview's Settings button");
		// Without this binding, the Full Version press below would find no billing service to talk
		// to.
		shadowOf(service.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(IMarketBillingService.MARKET_PACKAGE, "MarketBillingService"), new MarketBillingService(service));
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		Intent next = shadowOf(prefs).getNextStartedActivity();
		System.out.println("settings of the lite build open " + next.getComponent().getShortClassName());
		ActivityController<SettingsActivity> lite = Robolectric.buildActivity(SettingsActivity.class, next).setup();
		// The main looper is idled so the toast posted during setup exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		lite.get().findViewById(R.id.button_full_version).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("full version pressed; the store stand-in answers unpaid: " + (Prefs.isLite(prefs) ? "still lite" : "upgraded"));
		lite.get().findViewById(R.id.button_close).performClick();
		lite.pause().stop().destroy();
	}

	private void report(WallpaperHost host, int second) {
		// Clears the recorded draws so the counts cover only this one second.
		host.gpu.clear();
		host.run(1000);
		List<RecordingGL10.Draw> sky = host.drawsOf(R.drawable.bg);
		List<RecordingGL10.Draw> clouds = host.drawsOf(CLOUD_FRAMES);
		List<RecordingGL10.Draw> lit = host.drawsOf(LIT_CLOUD_FRAMES);
		List<RecordingGL10.Draw> bolts = host.drawsOf(R.drawable.lightning_1g, R.drawable.lightning_2g);
		List<RecordingGL10.Draw> rain = host.drawsOf(R.drawable.rain_1);
		// The frame count assumes exactly one sky draw per frame.
		int frames = sky.size();
		// Everything that is not sky, cloud, bolt or rain counts as banner. Lit draws are already
		// inside clouds, so they are not subtracted again.
		int banner = host.gpu.draws.size() - sky.size() - clouds.size() - bolts.size() - rain.size();
		float darkest = 1, brightest = 0;
		for (RecordingGL10.Draw draw : sky) {
			// The sky's range is measured on the red channel of its tint.
			darkest = Math.min(darkest, draw.color[0]);
			brightest = Math.max(brightest, draw.color[0]);
		}
		StringBuilder cloudsX = new StringBuilder();
		// Clouds per frame; only the last frame's cloud draws are listed with their x translation.
		int cloudCount = clouds.size() / frames;
		for (RecordingGL10.Draw draw : clouds.subList(clouds.size() - cloudCount, clouds.size())) {
			cloudsX.append(String.format(" %+.2f", draw.translation[0]));
		}
		RecordingGL10.Draw brightestBolt = bolts.isEmpty() ? null : bolts.get(0);
		for (RecordingGL10.Draw draw : bolts) {
			// The brightest bolt is the one with the highest alpha; on ties the first one drawn is
			// kept.
			if (draw.color[3] > brightestBolt.color[3]) brightestBolt = draw;
		}
		// The banner's position is taken from the very last draw of the second.
		RecordingGL10.Draw lastDraw = host.gpu.draws.get(host.gpu.draws.size() - 1);
		System.out.printf("t=%2ds %d frames | sky %.2f-%.2f | %d clouds at x%s, %s, lit in %d draws | lightning %s | rain %s, %d drops a frame | banner %s%n",
				second, frames, darkest, brightest, cloudCount, cloudsX, color(clouds.get(clouds.size() - 1)), lit.size(),
				bolts.isEmpty() ? "none" : bolts.size() + " draws, brightest " + color(brightestBolt),
				rain.isEmpty() ? "none" : color(rain.get(0)), rain.size() / frames,
				banner == 0 ? "hidden" : String.format("drawn %d times, now at y %.0f px", banner, lastDraw.translation[1]));
	}

	private static String color(RecordingGL10.Draw draw) {
		return String.format("rgba(%.2f %.2f %.2f %.2f)", draw.color[0], draw.color[1], draw.color[2], draw.color[3]);
	}
}
