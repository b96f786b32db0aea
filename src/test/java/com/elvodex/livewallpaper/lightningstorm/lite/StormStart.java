package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.TreeMap;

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
	private static final String EXTRA_LIVE_WALLPAPER_COMPONENT = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// The host's wall clock: Robolectric's starts near 1970, this one at today's date.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent preview = shadowOf(launcher).getNextStartedActivityForResult().intent;
		ComponentName wallpaper = preview.getParcelableExtra(EXTRA_LIVE_WALLPAPER_COMPONENT);
		System.out.println("launcher asks for " + preview.getAction() + " of " + wallpaper.flattenToShortString());
		CustomWallpaperService service = WallpaperHost.startService(Class.forName(wallpaper.getClassName()));

		Resources res = service.getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int height = res.getDisplayMetrics().heightPixels;
		System.out.println("-- preview, " + width + "x" + height);
		WallpaperHost host = new WallpaperHost(service, true, width, height);
		report(host, 3);
		host.engine.onDestroy();

		System.out.println("-- live");
		host = new WallpaperHost(service, false, width, height);
		for (int second = 1; second <= 55; second++) {
			if (second == 20) {
				System.out.println("home screen swiped to offset 0.5");
				host.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -width / 2, 0);
			}
			if (second == 52) {
				float y = height - 120;
				System.out.println("touch at " + width / 2 + "," + y);
				long now = SystemClock.uptimeMillis();
				host.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2, y, 0));
			}
			report(host, second);
		}
		host.engine.onDestroy();
	}

	private void report(WallpaperHost host, int second) {
		host.gpu.clear();
		host.run(1000);
		SceneRenderer renderer = host.renderer;
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		float brightest = 0;
		int flashes = 0;
		for (RecordingGL10.Draw draw : host.gpu.draws) {
			String name = textureName(renderer, draw.texture);
			Integer count = counts.get(name);
			counts.put(name, count == null ? 1 : count + 1);
			if (name.equals("bg")) brightest = Math.max(brightest, draw.color[0]);
			if (name.startsWith("lightning")) flashes++;
		}
		System.out.printf("t=%2ds sky up to %.2f, lightning drawn %d times, %s, banner %s%n", second, brightest, flashes, counts,
				host.gpu.count("glOrthof") > 0 ? "shown" : "hidden");
	}

	private String textureName(SceneRenderer renderer, int texture) {
		for (int id : new int[] { R.drawable.bg, R.drawable.cloud_big_fuzzy_1, R.drawable.cloud_big_fuzzy_2, R.drawable.cloud_big_fuzzy_3,
				R.drawable.cloud_big_fuzzy_4, R.drawable.cloud_small_fuzzy_1, R.drawable.cloud_small_fuzzy_2, R.drawable.cloud_small_fuzzy_3,
				R.drawable.cloud_small_fuzzy_4, R.drawable.lightning_1g, R.drawable.lightning_2g, R.drawable.rain_1 }) {
			if (renderer.textureAtlas.getTexture(id) == texture) {
				return CustomApplication.getContext().getResources().getResourceEntryName(id);
			}
		}
		return "texture " + texture;
	}
}
