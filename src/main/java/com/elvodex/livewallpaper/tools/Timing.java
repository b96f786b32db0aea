package com.elvodex.livewallpaper.tools;

/**
 * The frame clock shared by the animations. The renderer stamps currentFrameStartTime with
 * SystemClock.uptimeMillis() at the start of each frame, so everything drawn in one frame reads
 * the same time.
 */
public class Timing {
	/**
	 * Volatile because the renderer's constructor writes it on the engine's thread while frames
	 * write and read it on the GL thread.
	 */
	public static volatile long currentFrameStartTime;
}
