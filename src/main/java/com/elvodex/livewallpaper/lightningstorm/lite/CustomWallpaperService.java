/*
 * Each engine gets its own SceneRenderer and GLSurfaceView and passes visibility changes, scroll
 * offsets and touches on to them.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper. Each engine draws the storm with a SceneRenderer on a GLSurfaceView that
 * renders to the engine's surface.
 */
public class CustomWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new StormEngine();
	}

	class StormEngine extends Engine {
		WallpaperGLSurfaceView glSurfaceView;
		SceneRenderer renderer;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Touches are turned on so the renderer can pass them to its ad.
			setTouchEventsEnabled(true);
			renderer = new SceneRenderer(CustomWallpaperService.this);
			renderer.setIsPreview(isPreview());
			glSurfaceView = new WallpaperGLSurfaceView(CustomWallpaperService.this);
			glSurfaceView.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				// Marking the settings as changed before the GL thread resumes makes its first
				// frame read them again.
				renderer.onResume();
				glSurfaceView.onResume();
			} else {
				// Only the GL view is paused; this stops frames while the wallpaper is hidden.
				glSurfaceView.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// Only the horizontal offset is kept; the renderer feeds it to the ad's update each
			// frame.
			renderer.setOffset(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			renderer.handleTouch(event);
			super.onTouchEvent(event);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The render thread is stopped before the renderer's ad is released.
			glSurfaceView.onDestroy();
			renderer.release();
		}

		/** A GLSurfaceView that renders to the engine's surface instead of a window's. */
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView draws into whatever holder this returns, so it renders onto the
				// wallpaper's surface.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// Runs GLSurfaceView's detach handling, which ends its render thread, because this
				// view is never attached to a window.
				super.onDetachedFromWindow();
			}
		}
	}
}
