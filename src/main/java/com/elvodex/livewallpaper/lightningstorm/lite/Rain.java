package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/** Draws one rain layer (foreground, middleground, or background) */
public class Rain {
	public static final int LAYER_FG = 0; // foreground
	public static final int LAYER_MG = 1; // middleground
	public static final int LAYER_BG = 2; // background
	public static final float LAYER_FG_PERCENTAGE = 0.20f; // used to derive how many raindrops at each level relatively to rainAmount
	public static final float LAYER_MG_PERCENTAGE = 0.30f;
	public static final float LAYER_BG_PERCENTAGE = 0.50f;
	private static final int INITIAL_RAIN_DELAY_FACTOR = 3; // raindrop number * this value = frames until that raindrop first shows
	private static final int MAX_NUM_OF_RAINDROPS_FG = 100; 
	private static final int MAX_NUM_OF_RAINDROPS_MG = 150; 
	private static final int MAX_NUM_OF_RAINDROPS_BG = 250; 
	private static final int MAX_NUM_OF_RAINDROPS_TOTAL = 500;

	private int layerType;
	private ArrayList<Raindrop> raindrops = null;
	private int drawnFrames;
	private int maxDropsOnThisLayer;
	private int dropsOnThisLayer;
	private Sprite sprite;
	private Context mContext;
	private int rainAmount; 
	private int textureAtlasId;
	
	public Rain(Context context, int layerType) {
		this.mContext = context;
		this.layerType = layerType;
		sprite = new Sprite(context, R.drawable.rain_1, (1f/30f));
		loadPrefs();
		// loadPrefs must run first because the list capacity and the number of Raindrop objects
		// come from maxDropsOnThisLayer; draw reads raindrops.get(i) for i below dropsOnThisLayer,
		// so that count must not exceed the list size.
		raindrops = new ArrayList<Raindrop>(maxDropsOnThisLayer);
		createRaindrops(context);
	}
	
	private void createRaindrops(Context context) {
		for (int i=0; i<maxDropsOnThisLayer; i++) {
			raindrops.add(new Raindrop(context, layerType));
		}
	}
	
	private void loadPrefs() {
		rainAmount = Prefs.getRainAmountValue();
		boolean usingHighCloudAmount = false;
		if (Prefs.getCloudCount(mContext)==Prefs.CLOUD_COUNT_HIGH_VALUE) usingHighCloudAmount=true;
		
		// choose level appropriate constants
		switch (layerType) {
		case LAYER_FG:
			// sets constraints and parms for this particular layer
			maxDropsOnThisLayer = 225;
			// Each layer takes its fixed share of rainAmount, so FG+MG+BG shares add to 1.0; with
			// rainAmount 200 this gives 40 FG, 60 MG and 100 BG drops.
			dropsOnThisLayer = (int)(rainAmount * LAYER_FG_PERCENTAGE);
			// if high cloud count then increase rain amount
			if (usingHighCloudAmount) dropsOnThisLayer = dropsOnThisLayer + (int)(rainAmount * LAYER_BG_PERCENTAGE * 0.5f);
			break;
		case LAYER_MG:
			// sets constraints and parms for this particular layer
			maxDropsOnThisLayer = 275;
			dropsOnThisLayer = (int)(rainAmount * LAYER_MG_PERCENTAGE);
			// if high cloud count then increase rain amount
			if (usingHighCloudAmount) dropsOnThisLayer = dropsOnThisLayer + (int)(rainAmount * LAYER_BG_PERCENTAGE * 0.5f);
			break;
		case LAYER_BG:
			// sets constraints and parms for this particular layer
			maxDropsOnThisLayer = MAX_NUM_OF_RAINDROPS_BG;
			// if high cloud count then remove rain from this layer
			if (usingHighCloudAmount) {
				dropsOnThisLayer = 0;
			} else {
				dropsOnThisLayer = (int)(rainAmount * LAYER_BG_PERCENTAGE);
			}
			break;
		}
	}
	
	public void draw(GL10 gl) {
		if (dropsOnThisLayer>0) {
			gl.glPushMatrix();
			SceneRenderer.setToAlternateBlendFunc(gl);
			for (int i=0; i<dropsOnThisLayer; i++) { // make raindrops appear at different times
				gl.glPushMatrix();
				// Drop i is first drawn once drawnFrames reaches i*3, so drop 10 appears on frame
				// 30 and the layer fills in gradually instead of all at once.
				if (drawnFrames >= (i*INITIAL_RAIN_DELAY_FACTOR)) {
					Raindrop raindrop = raindrops.get(i);
					raindrop.transform(gl);
					// textureAtlasId stays 0 until setTextureAtlasId is called with a loaded
					// atlas.
					sprite.draw(gl, textureAtlasId);
					raindrop.incrementPos();
				}
				gl.glPopMatrix();
			}
			// Restores the shared colour and blend state changed above so later layers draw with
			// the normal settings.
			SceneRenderer.setToPrefsColor(gl);
			SceneRenderer.setToInitialBlendFunc(gl);
			drawnFrames++;
			gl.glPopMatrix();
		}
	}
	
	public void setTextureAtlasId(TextureAtlas textureAtlas) {
		textureAtlasId = textureAtlas.getTexture(sprite.getTextureResource());
	}
	
	public void onResumeCallback() {
		// Counts are recomputed on resume, but the list is never regrown, so a larger
		// dropsOnThisLayer still depends on the fixed maxDropsOnThisLayer capacity.
		loadPrefs();
		if (raindrops!=null)
			for (int i=0; i<raindrops.size(); i++) {
				raindrops.get(i).onResumeCallback();
			}
	}
}
