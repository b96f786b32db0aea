package com.elvodex.livewallpaper.lightningstorm.lite;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gpu.RecordingGL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the wallpaper under Robolectric: the system attaches an engine and gives
 * the GL thread a surface, neither of which Robolectric can do, so this attaches the engine and
 * drives its renderer on the GPU stand-in.
 */
public class WallpaperHost {
	public final RecordingGL10 gpu = new RecordingGL10();
	public final WallpaperService.Engine engine;
	public final SceneRenderer renderer;

	public WallpaperHost(CustomWallpaperService service, boolean preview, int width, int height) throws Exception {
		CustomWallpaperService.StormEngine engine = (CustomWallpaperService.StormEngine) service.onCreateEngine();
		// Engine.isPreview reads mIsPreview from the mIWallpaperEngine wrapper. allocateInstance
		// builds that wrapper without running any constructor, so all its other fields keep their
		// defaults.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		this.engine = engine;
		renderer = engine.renderer;
		// The renderer is called directly on the test thread with the recording GL, and with no
		// EGLConfig.
		renderer.onSurfaceCreated(gpu.gl, null);
		renderer.onSurfaceChanged(gpu.gl, width, height);
	}

	public static CustomWallpaperService startService(Class<?> serviceClass) {
		return (CustomWallpaperService) Robolectric.buildService(serviceClass.asSubclass(WallpaperService.class)).create().get();
	}

	/** Draws frames at about 30 a second for the given time, the main looper keeping pace. */
	public void run(long millis) {
		// Steps of 33 ms: run(4800) draws 146 frames, at t = 0, 33, … 4785.
		for (long t = 0; t < millis; t += 33) {
			frame();
		}
	}

	public void frame() {
		// The clock moves before the draw, so each frame sees 33 ms more. Idling the main looper
		// afterwards runs whatever the frame posted that is now due.
		ShadowSystemClock.advanceBy(Duration.ofMillis(33));
		renderer.onDrawFrame(gpu.gl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The draws recorded since the last clear that used one of the given drawables. */
	public List<RecordingGL10.Draw> drawsOf(int... drawables) {
		List<RecordingGL10.Draw> found = new ArrayList<RecordingGL10.Draw>();
		for (RecordingGL10.Draw draw : gpu.draws) {
			for (int drawable : drawables) {
				// If two given drawables share an atlas texture, the draw is listed once for each
				// of them.
				if (renderer.textureAtlas.getTexture(drawable) == draw.texture) found.add(draw);
			}
		}
		return found;
	}
}
