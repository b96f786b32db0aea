package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * A lightning sprite that stays idle until a random time, then plays a short fading strike at a
 * random angle.
 */
public class Lightning extends Sprite {
	private static final int	VARIABLE_ANIMATION_DELAY		= 5000;											// random extra delay
																													// in ms
	private static final int	TARGET_ANIMATION_LENGTH_MS		= 300;											// length of all 10
																													// frames
	private static final int	TOTAL_FRAMES					= 10;											// how many lightning
																													// frames
	private static final int	NEXT_FRAME_MS					= TARGET_ANIMATION_LENGTH_MS / TOTAL_FRAMES;	// estimated
																													// time
																													// between
																													// frames
	private static final int[]	ALL_LIGHTNING_ARRAY				= {
																				R.drawable.lightning_1g,
																				R.drawable.lightning_2g,
																		};
	/**
	 * Static and shared by all instances; filled by setTextureAtlasId, and holds zeros until then.
	 */
	private static int[]		ALL_LIGHTNING_TEXTURE_ATLAS_ID_ARRAY = new int[ALL_LIGHTNING_ARRAY.length];
	/**
	 * Static, so loadPrefs on any instance changes the strike delay for every instance.
	 */
	private static int			BASE_ANIMATION_DELAY;															// base delay
																												// in ms before
																												// the next strike
	private Random				generator;
	private Context				mContext;
	private int					textureAtlasId;
	private float				angle;

	private int					currentFrame;
	private long				nextAnimationTime;
	private long				nextFrameTime;
	private float				alphaValue						= 0.f;

	private float[]				defaultLightningRGB;
	private float[]				lightningRGB;

	public Lightning(Context context, float scale) {
		super(context);
		this.mContext = context;
		generator = new Random();
		setTextureResource(ALL_LIGHTNING_ARRAY[generator.nextInt(ALL_LIGHTNING_ARRAY.length)]);
		init();
		loadPrefs();
		setNextAnimationTime();

		generateNewAngle();
	}

	private void loadPrefs() {
		defaultLightningRGB = Prefs.getLightningColorRGBA(mContext);
		// Both fields start as the same array; decreaseColors returns a new array, so the default
		// itself is never scaled.
		lightningRGB = defaultLightningRGB;
		BASE_ANIMATION_DELAY = Prefs.getLightningStrikeFrequency(mContext);
	}

	private void generateNewLightningImage() {
		textureAtlasId = ALL_LIGHTNING_TEXTURE_ATLAS_ID_ARRAY[generator
				.nextInt(ALL_LIGHTNING_TEXTURE_ATLAS_ID_ARRAY.length)];
	}

	private void generateNewAngle() {
		// Gives a whole-degree angle from -60 to 59.
		angle = generator.nextInt(120) - 60;
	}

	public void draw(GL10 gl) {
		gl.glPushMatrix();

		// Frame 0 is the idle state, so nothing is drawn between strikes.
		if (currentFrame != 0) {
			gl.glRotatef(angle, 0.f, 0.f, 1.f);
			// The colour is the default scaled by this frame's alpha: at frame 3 the default
			// times 0.7.
			lightningRGB = decreaseColors(defaultLightningRGB, alphaValue);
			SceneRenderer.changeColor(gl, lightningRGB);
			super.draw(gl, textureAtlasId);
			// Restores the shared GL colour so later sprites are not tinted by the strike.
			SceneRenderer.setToPrefsColor(gl);
		}

		/*
		 * Once nextAnimationTime has passed, a strike steps through TOTAL_FRAMES
		 * frames, one every NEXT_FRAME_MS, with alphaValue dropping by .1f per
		 * frame. After the last frame it resets to idle (currentFrame == 0),
		 * picks a new angle and image, and schedules the next strike
		 * BASE_ANIMATION_DELAY plus a random part of VARIABLE_ANIMATION_DELAY
		 * later.
		 */

		if (shouldAnimate() && showNextFrame()) nextFrame();
		gl.glPopMatrix();
	}

	private boolean showNextFrame() {
		// Yes if the current frame has been shown long enough
		return (Timing.currentFrameStartTime > nextFrameTime);
	}

	private boolean shouldAnimate() {
		// Enough time since last animation
		return (Timing.currentFrameStartTime > nextAnimationTime);
	}

	private void nextFrame() {
		nextFrameTime = Timing.currentFrameStartTime + NEXT_FRAME_MS;

		currentFrame++;
		// Frame 1 gives 0.9 and frame 9 gives 0.1; frame 10 wraps back to idle below.
		alphaValue = 1.f - (.1f * currentFrame);

		if (currentFrame >= TOTAL_FRAMES) {
			currentFrame = 0;
			alphaValue = 0.f;
			lightningRGB = defaultLightningRGB;
			generateNewAngle();
			generateNewLightningImage();
			setNextAnimationTime();
		}
	}

	// Scene brightness factor: 0.75 when idle, brighter while a strike is visible.
	public float sceneColorFactorForFrame() {
		// For example, frame 1 (alpha 0.9) gives 0.75 + 0.225 = 0.975.
		return ((currentFrame != 0) ? (0.75f + (alphaValue * 0.25f))
				: 0.75f);
	}

	private float[] decreaseColors(float colors[], float alphaValue) {
		float tempRGB[] = new float[colors.length];
		for (int i = 0; i < tempRGB.length; ++i)
			tempRGB[i] = colors[i] * alphaValue;
		return tempRGB;
	}

	private void setNextAnimationTime() {
		// With the default 5000 ms base, the next strike comes 5000 to 9999 ms after the current
		// frame.
		nextAnimationTime = Timing.currentFrameStartTime + generator.nextInt(VARIABLE_ANIMATION_DELAY)
				+ BASE_ANIMATION_DELAY;
	}

	void setTextureAtlasId(TextureAtlas textureAtlas) {
		setAtlasTexIdArray(textureAtlas, ALL_LIGHTNING_TEXTURE_ATLAS_ID_ARRAY, ALL_LIGHTNING_ARRAY);
		// Must run before the first strike ends, since generateNewLightningImage reads from the
		// array this fills.
		this.textureAtlasId = ALL_LIGHTNING_TEXTURE_ATLAS_ID_ARRAY[generator
				.nextInt(ALL_LIGHTNING_TEXTURE_ATLAS_ID_ARRAY.length)];
	}

	private void setAtlasTexIdArray(TextureAtlas textureAtlas, int[] atlasTexIdArray, int[] resourceArray) {
		for (int i = 0; i < resourceArray.length; ++i) {
			atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
		}
	}

	@Override
	public void onResumeCallback() {
		loadPrefs();
	}

}
