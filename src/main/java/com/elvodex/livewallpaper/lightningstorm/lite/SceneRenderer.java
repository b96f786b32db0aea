package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvodex.ads.AdManager;
import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the storm: the sky, the free lightning, the clouds with their own lightning, three rain
 * layers and the lite build's ad banner. The static helpers keep the GL colour, blending and
 * projection that the sprites share.
 */
public class SceneRenderer implements GLSurfaceView.Renderer {
	private static final String LOGTAG = Prefs.createLogtag("SceneRenderer");

	private static final float FIELD_OF_VIEW_DEGREES = 45f;
	private static final float Z_NEAR = 0.1f;
	private static final float Z_FAR = 100f;
	private static final float CAMERA_Z = -1f;
	private static final float BACKGROUND_Z = -1.5f;
	private static final float BACKGROUND_SCALE = 4.5f;
	private static final float IDLE_SCENE_COLOR_FACTOR = 0.75f;
	private static final float[] BLACK = { 0f, 0f, 0f, 1f };

	/** The colour sprites return to after tinting, the scene's brightness for this frame. */
	private static final float[] sceneColor = { IDLE_SCENE_COLOR_FACTOR, IDLE_SCENE_COLOR_FACTOR, IDLE_SCENE_COLOR_FACTOR, 1f };
	/**
	 * These are static so the static helpers can reach them. Every renderer shares them, so with a
	 * preview and the live wallpaper both running, the last surface to change sets them.
	 */
	private static float[] frustum = new float[6];
	private static int surfaceWidth;
	private static int surfaceHeight;

	private final Context mContext;
	final ResourceManager resourceManager;
	TextureAtlas textureAtlas;
	final Sprite background;
	SpriteGroup clouds;
	final Rain[] rainLayers;
	final Lightning lightning;
	final AdManager adManager;
	private int backgroundTextureId;
	private boolean blackoutEnabled;
	/**
	 * The volatile fields are written on the engine's thread and read on the GL thread.
	 */
	private volatile boolean settingsChanged = false;
	private volatile float xOffset = 0f;

	public SceneRenderer(Context context) {
		mContext = context;
		// The sprites schedule their first strikes from the frame clock, so it starts at now.
		Timing.currentFrameStartTime = SystemClock.uptimeMillis();
		resourceManager = new ResourceManager(context);
		textureAtlas = new TextureAtlas(context);
		background = new Sprite(context, R.drawable.bg, BACKGROUND_SCALE);
		clouds = createClouds(Prefs.getCloudCount(context));
		rainLayers = new Rain[] { new Rain(context, Rain.LAYER_BG), new Rain(context, Rain.LAYER_MG), new Rain(context, Rain.LAYER_FG) };
		lightning = new Lightning(context, 1f);
		adManager = new AdManager(context, resourceManager);
		blackoutEnabled = Prefs.getBlackoutEnabled(context);
	}

	private SpriteGroup createClouds(int count) {
		SpriteGroup group = new SpriteGroup();
		for (int i = 0; i < count; i++) {
			group.add(new Cloud(mContext, i));
		}
		return group;
	}

	public void setIsPreview(boolean isPreview) {
		adManager.setIsPreview(isPreview);
	}

	/** The settings are read again at the start of the next frame, on the GL thread. */
	public void onResume() {
		settingsChanged = true;
	}

	public void setOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void handleTouch(MotionEvent event) {
		adManager.handleTouch(event);
	}

	public void release() {
		adManager.release();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		prepareBlending(gl);

		// A new surface has lost the old textures, so they are loaded again into a new atlas.
		if (textureAtlas.texturesLoaded()) {
			textureAtlas = new TextureAtlas(mContext);
		}
		textureAtlas.loadMultipleTextures(gl);
		backgroundTextureId = textureAtlas.getTexture(R.drawable.bg);
		// Every sprite must be pointed at the new atlas, or it would draw with texture ids from
		// the old context.
		clouds.setTextureAtlasId(textureAtlas);
		for (Rain rain : rainLayers) {
			rain.setTextureAtlasId(textureAtlas);
		}
		lightning.setTextureAtlasId(textureAtlas);
		adManager.onSurfaceCreated();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		surfaceWidth = width;
		surfaceHeight = height;
		// Example: top = 0.1 * tan(22.5°) ≈ 0.0414. On a 320x470 surface, right ≈ 0.0414 * 320 /
		// 470 ≈ 0.0282.
		float top = Z_NEAR * (float) Math.tan(Math.toRadians(FIELD_OF_VIEW_DEGREES / 2));
		float right = top * width / height;
		frustum = new float[] { -right, right, -top, top, Z_NEAR, Z_FAR };
		switchBackToFrustum(gl);

		resourceManager.setDimensions();
		clouds.onSurfaceChanged(gl, width, height);
		adManager.resetPosition(0, 0);
	}

	public void onDrawFrame(GL10 gl) {
		Timing.currentFrameStartTime = SystemClock.uptimeMillis();
		if (settingsChanged) {
			// The flag is cleared before the reload, so an onResume arriving during the reload
			// triggers another one next frame.
			settingsChanged = false;
			reloadSettings(gl);
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Camera offset -1 plus the background's -1.5 puts the sky at z = -2.5, inside the 0.1 to
		// 100 range.
		gl.glTranslatef(0f, 0f, CAMERA_Z);

		// The clouds and lightning set this frame's brightness, and sceneColor keeps it for
		// setToPrefsColor.
		float colorFactor = clouds.getHighestSceneColorFactor(lightning.sceneColorFactorForFrame());
		Utils.fillColorArray(sceneColor, colorFactor, colorFactor, colorFactor, 1f);

		gl.glPushMatrix();
		gl.glTranslatef(0f, 0f, BACKGROUND_Z);
		// With blackout on, the sky stays black unless a flash lifts the scene above the idle
		// 0.75.
		changeColor(gl, (blackoutEnabled && colorFactor <= IDLE_SCENE_COLOR_FACTOR) ? BLACK : sceneColor);
		background.draw(gl, backgroundTextureId);
		// Back to the scene colour, so later sprites are not drawn black.
		setToPrefsColor(gl);
		gl.glPopMatrix();

		// Depth testing is off, so draw order decides what is on top: lightning, then clouds, then
		// rain, and the banner last.
		lightning.draw(gl);
		clouds.drawSorted(gl);
		for (Rain rain : rainLayers) {
			rain.draw(gl);
		}

		adManager.update(xOffset);
		adManager.draw(gl);
	}

	private void reloadSettings(GL10 gl) {
		int cloudCount = Prefs.getCloudCount(mContext);
		// The group is rebuilt only when the count changed. A new group needs the atlas and
		// surface size that the old one received in the surface callbacks.
		if (cloudCount != clouds.size()) {
			clouds = createClouds(cloudCount);
			if (textureAtlas.texturesLoaded()) {
				clouds.setTextureAtlasId(textureAtlas);
			}
			// A height above zero means a surface exists; otherwise onSurfaceChanged sizes the
			// clouds later.
			if (surfaceHeight > 0) {
				clouds.onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
			}
		} else {
			clouds.onResumeCallback();
		}
		for (Rain rain : rainLayers) {
			rain.onResumeCallback();
		}
		lightning.onResumeCallback();
		blackoutEnabled = Prefs.getBlackoutEnabled(mContext);
		adManager.onPreferenceChanged(null);
	}

	public static void changeColor(GL10 gl, float[] rgba) {
		gl.glColor4f(rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	/** Back to the scene's colour for this frame. */
	public static void setToPrefsColor(GL10 gl) {
		changeColor(gl, sceneColor);
	}

	public static void prepareBlending(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		setToInitialBlendFunc(gl);
	}

	public static void disableBlending(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
	}

	public static void setToInitialBlendFunc(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** Additive blending, which the rain uses so that drops brighten what is behind them. */
	public static void setToAlternateBlendFunc(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}

	/** Screen pixels, origin at the bottom left, for the 2D banner. */
	public static void switchToOrtho(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, surfaceWidth, 0, surfaceHeight, -1f, 1f);
		// Both switches leave the modelview at identity, dropping the camera translation. Whatever
		// is drawn next must set its own.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Back to the scene's perspective, as set for the surface's size. */
	public static void switchBackToFrustum(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(frustum[0], frustum[1], frustum[2], frustum[3], frustum[4], frustum[5]);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
}
