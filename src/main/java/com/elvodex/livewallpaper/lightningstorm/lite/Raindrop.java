/*
 * Simulates one raindrop, which gets a random angle, start position, scale, alpha and speed based
 * on its layer. Rain calls transform and then incrementPos once per frame. When the drop leaves
 * the area it restarts with new random values. The speed preference is kept in a static field, so
 * all drops share it.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/** Manages one raindrop */
public class Raindrop {
	private static final float X_END_POS = 0.75f; // past this x the raindrop restarts
	private static final float Y_END_POS = -0.5f; // below this y the raindrop restarts
	
	/**
	 * Static, so every drop reads the same value; each drop's loadPrefs overwrites it with the
	 * current preference.
	 */
	private static float rainSpeed; // preference rainSpeed converted to float units
	
	private Random generator;
	private float x;
	private float y;
	private float z;
	private float speedX;
	private float speedY;
	private float scale;
	private float alpha;
	private float rotationAngle;
	
	private float rainColor = 1.0f;
	private static final float ROTATION_ANGLE = 30.0f;
	private static final float ROTATION_ANGLE_VARIANCE= 3.0f;
	private int layerType; 
	private float[] rainRGBA;
	private Context mContext;
	
	
	public Raindrop(Context context, int layerType) {
		this.mContext = context;
		this.layerType = layerType;
		generator = new Random();
		// The angle must be set before loadPrefs, because loadPrefs calls randomizeSpeed, which
		// derives speedX from rotationAngle.
		randomizeRotationAngle();
		randomizeStartPos();
		randomizeScale();
		randomizeAlpha();
		loadPrefs();
		rainRGBA = new float[4];
		// The colour array is filled once here, from the alpha picked above.
		Utils.fillColorArray(rainRGBA, rainColor, rainColor, rainColor, alpha);
	}
	
	private void randomizeRotationAngle() {
		rotationAngle = Utils.getRandomFloat(ROTATION_ANGLE - ROTATION_ANGLE_VARIANCE, ROTATION_ANGLE + ROTATION_ANGLE_VARIANCE);
	}
	
	/**
	 * The horizontal speed follows the tilt: at 30 degrees, tan is about 0.577, so a speedY of
	 * 0.02 gives a speedX of about 0.0115. A layer type other than the three known ones leaves
	 * both speeds unchanged.
	 */
	private void randomizeSpeed() {
		if (layerType == Rain.LAYER_FG) {
			speedY = Utils.getRandomFloat(rainSpeed*0.95f, rainSpeed*1.05f);
			speedX = (float)Math.abs(speedY * Math.tan(Math.toRadians(rotationAngle)));
		} else if (layerType == Rain.LAYER_MG) {
			speedY = Utils.getRandomFloat(rainSpeed*0.85f, rainSpeed*0.95f);
			speedX = (float)Math.abs(speedY * Math.tan(Math.toRadians(rotationAngle)));
		} else if (layerType == Rain.LAYER_BG) {
			speedY = Utils.getRandomFloat(rainSpeed*0.50f, rainSpeed*0.65f);
			speedX = (float)Math.abs(speedY * Math.tan(Math.toRadians(rotationAngle)));
		}
	}
	
	private void randomizeScale() {
		if (layerType == Rain.LAYER_FG) {
			scale = Utils.getRandomFloat(1.0f, 1.5f);
		} else if (layerType == Rain.LAYER_MG) {
			scale = Utils.getRandomFloat(0.65f, 0.9f);
		} else if (layerType == Rain.LAYER_BG) {
			scale = Utils.getRandomFloat(0.25f, 0.5f);
		}
	}
	
	private void randomizeStartPos() {
		// This gives x in [-0.75, 0), y in [0.25, 0.75) and z in [-0.1, 0.3).
		x = generator.nextFloat() * X_END_POS - X_END_POS;
		y = generator.nextFloat() * 0.5f + 0.25f;
		z = generator.nextFloat() * 0.4f - 0.1f;
	}
	
	public void incrementPos() {
		// A drop restarts when it passes the right edge or falls below -0.5, with a new angle
		// and a speed along it.
		if (x > X_END_POS || y < Y_END_POS) {
			randomizeRotationAngle();
			randomizeSpeed();
			randomizeStartPos();
			randomizeScale();
			randomizeAlpha();
		}
		// This runs after any restart, so a restarted drop still moves one step from its new start
		// in the same call.
		x+=speedX;
		y-=speedY;
	}
	
	private void randomizeAlpha() {
		alpha = generator.nextFloat() * 0.20f + 0.05f;
	}
	
	public void transform(GL10 gl) {
		SceneRenderer.changeColor(gl, rainRGBA);
		gl.glTranslatef(x, y, z);
		gl.glRotatef(rotationAngle, 0.0f, 0.0f, 1.0f);
		// A z scale of zero flattens the sprite into its plane.
		gl.glScalef(scale, scale, 0.0f);
	}
	
	private void loadPrefs() {
		// For example, a preference of 20 gives 0.02 units per frame.
		rainSpeed = Prefs.getRainSpeed(mContext) / 1000.0f;
		randomizeSpeed();
	}

	public void onResumeCallback() {
		loadPrefs();
	}
}
