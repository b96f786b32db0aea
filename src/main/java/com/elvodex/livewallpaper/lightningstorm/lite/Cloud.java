/*
 * A cloud sprite that drifts from left to right across the GL scene and periodically plays a short
 * lightning flash. The constructor picks a random size and texture set. setTextureAtlasId must run
 * before draw so that the shared atlas id arrays are filled. onSurfaceChanged and onResumeCallback
 * reload preferences and recompute the speed. Each draw renders the cloud, advances xPos and wraps
 * the cloud back to xStartPos with new random settings. Animation frames are timed against
 * Timing.currentFrameStartTime: after a random delay, the frame index steps every 100 ms, tinting
 * the cloud toward white and fading the bolt.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Cloud extends Sprite {
	static final int NUM_DIFFERENT_VELOCITIES = 3;
    private static final String LOGTAG = "LightningStorm-Cloud";
    /**
     * Static and rewritten from preferences by every cloud's loadPrefValues, so all clouds share
     * the most recently loaded lightning frequency.
     */
    private static int BASE_ANIMATION_DELAY;
    /**
     * Upper bound (exclusive) in ms of the random extra wait added to BASE_ANIMATION_DELAY between
     * lightning animations.
     */
    private static final int VARIABLE_ANIMATION_DELAY = 5000;
    
    private static final float DRAW_DELAY_SCALE_FACTOR = 20.0F;
    private static final float MAX_TIME_TO_DRAW = 25;
    

	static int TOTAL_NUM_OF_CLOUDS;
    /**
     * Used as the random bound both for cloudType and, plus one, for cloudSize.
     */
    static final int NUM_CLOUD_TYPES = 2;    
    static final int SMALL = 0;
    static final int MEDIUM = 1;
    static final int LARGE = 2;    
    /**
     * Minimum ms between animation frames; with four textures, a full flash lasts about 300 ms
     * plus frame jitter.
     */
    private static final int NEXT_FRAME_MS = 100;
    private static final boolean USE_PIXEL_SCALE = true;    
    private static final int FORWARD_ANIMATION = 0;
    private static final int REVERSE_ANIMATION = 1;
    
    private static final int[] CLOUD_LARGE_FUZZY_TEXTURE_ARRAY = {
            R.drawable.cloud_big_fuzzy_1,
            R.drawable.cloud_big_fuzzy_2,
            R.drawable.cloud_big_fuzzy_3,
            R.drawable.cloud_big_fuzzy_4            
        };
    private static final int[] CLOUD_SMALL_FUZZY_TEXTURE_ARRAY = {
            R.drawable.cloud_small_fuzzy_1,
            R.drawable.cloud_small_fuzzy_2,
            R.drawable.cloud_small_fuzzy_3,
            R.drawable.cloud_small_fuzzy_4
    };
    
    /**
     * Indexed by cloudType, so type 0 selects the large textures and type 1 the small ones.
     */
    private static final int[][] ALL_CLOUDS_ARRAY = {
        CLOUD_LARGE_FUZZY_TEXTURE_ARRAY,
        CLOUD_SMALL_FUZZY_TEXTURE_ARRAY
    };
    
    private static final int[] ALL_LIGHTNING_ARRAY = {
        R.drawable.lightning_1g,
        R.drawable.lightning_2g
    }; 

    /**
     * Static, so every cloud shares these id arrays; they are filled in setTextureAtlasId.
     */
    private static int[] CLOUD_SMALL_FUZZY_TEXTURE_ATLAS_ID_ARRAY = new int[CLOUD_SMALL_FUZZY_TEXTURE_ARRAY.length];
    private static int[] CLOUD_LARGE_FUZZY_TEXTURE_ATLAS_ID_ARRAY = new int[CLOUD_LARGE_FUZZY_TEXTURE_ARRAY.length];
    
    /**
     * Same large-then-small order as ALL_CLOUDS_ARRAY, but indexed by a separate random draw in
     * setTextureAtlasId.
     */
    private static final int[][] ALL_CLOUDS_TEXTURE_ATLAS_ID_ARRAY = {
        CLOUD_LARGE_FUZZY_TEXTURE_ATLAS_ID_ARRAY,
        CLOUD_SMALL_FUZZY_TEXTURE_ATLAS_ID_ARRAY
    };
	
	/**
	 * -100 acts as a sentinel meaning "never placed"; onSurfaceChanged checks for it to pick a
	 * random first position.
	 */
	private float xPos = -100;
	private float yPos;
	private float zPos;
	
	private float xStartPos;
	private float xEndPos;
	
	/**
	 * Captured on animation frame 1 so the bolt stays where it struck while the cloud keeps
	 * moving.
	 */
	private float lightningXPos;
    
    private int cloudSize;
	private float cloudScaleFactor;

	private float baseCloudScaleFactor;
	private int cloudType; // selects which texture resources are used
	private float cloudVelocity;

	private float baseVelocity;
	private float velocityMultiplier;
	private float velocityVariance;
	private float baseYPos;
	private float baseZPos;
	
	private Context mContext;

    private int[] selectedTexResourceArray;
    private int[] selectedCloudTextureAtlasIdArray;

	/**
	 * Frame 0 means idle; frames 1 to 3 are the flash, and the frame index also selects the cloud
	 * texture.
	 */
	private int currentFrameIndex = 0;
    private int nextFrameType = 0;
    private long nextFrameTime;
    private long nextAnimationTime;
    private long savedFrameTime;
		
	private int lightningTextureAtlasTextureId;
	/**
	 * Cycles 0 to 3, and a bolt is drawn only when it equals 3, i.e. on one in every four flashes.
	 * For example, starting at 2, the first flash ends at 3, the next flash shows lightning, and
	 * then it wraps to 0.
	 */
	private int lightningDelay;
	
	private float[] lightningRGB;
	private float[] cloudRGB;
	private float[] normalCloudRGB;
	private float[] cloudAnimationRGBA;
	private float[] defaultLightningRGB;

	protected Sprite lightning;
	private int cloudNumber;
	
	private Random generator;
    private long lastDrawnTime;
    private float drawDelay;
	
	public Cloud(Context _context, int cloudNumber) {
		super(_context);
		lightning = new Sprite(_context);
		generator = new Random();
		// The velocity argument is a random 0 to 2, while the multiplier actually used is set per
		// size in initMoreSettings.
		init(_context, cloudNumber, generator.nextInt(NUM_CLOUD_TYPES), generator.nextInt(NUM_DIFFERENT_VELOCITIES));
	}
	
	private void init(Context _context, int cloudNumber, int cloudType, int velocityMultiplier) {
        mContext = _context;		
		baseCloudScaleFactor = 0.1f;
		baseYPos = 0.125f;
		baseZPos = -0.9f;
		this.cloudNumber = cloudNumber;
		this.cloudType = cloudType;
		// Must come before initMoreSettings, whose switch reads cloudSize.
		setCloudSize();
		cloudAnimationRGBA = new float[4];
       
        lightningDelay = generator.nextInt(3);

        loadPrefValues();
        // Must follow loadPrefValues, because the delay adds the just-loaded BASE_ANIMATION_DELAY.
        setNextAnimationTime();

        selectedTexResourceArray = ALL_CLOUDS_ARRAY[cloudType];
        
        setTextureResourceArray(selectedTexResourceArray);
        initMultiple();

        // Randomly one of the two bolt textures; drawLightning shifts lightning_2g sideways.
        lightning.setTextureResource(ALL_LIGHTNING_ARRAY[generator.nextInt(ALL_LIGHTNING_ARRAY.length)]);
        lightning.init();

        initMoreSettings();
		
	}
	
	private void setCloudSize() {
		// nextInt(2)+1 gives 1 or 2, so the size is MEDIUM or LARGE.
		this.cloudSize = generator.nextInt(NUM_CLOUD_TYPES)+1;
	}

	@SuppressWarnings({ "static-access" })
	private void loadPrefValues() {
	    TOTAL_NUM_OF_CLOUDS = Prefs.getCloudCount(mContext);
	    float baseVelocityDivisor = Prefs.getCloudSpeed(mContext);
	    // The speed preference acts as a divisor. For example, 200 gives a baseVelocity of 0.005,
	    // which a LARGE cloud's multiplier of 10 turns into 0.05 units per draw.
	    this.baseVelocity = 1.0f/baseVelocityDivisor;
        BASE_ANIMATION_DELAY = Prefs.getLightningStrikeFrequency(mContext);
        defaultLightningRGB = Prefs.getLightningColorRGBA(mContext);
        // Starts as the default array itself; drawLightning later replaces it with a freshly
        // scaled copy, leaving defaultLightningRGB unchanged.
        lightningRGB = defaultLightningRGB;
		cloudRGB = Prefs.getCloudLightupColorRGBA(mContext);
		// A random alpha in [0.75, 0.95) is copied into the normal colour too, so the cloud keeps
		// the same opacity whether lit or idle.
		cloudRGB[3] = randomAlpha();
		normalCloudRGB = Prefs.getAllCloudColorRGBA(mContext);
        normalCloudRGB[3] = cloudRGB[3];
		

	}

	/*
	 * Called by Renderer, possibly multiple times, ie on autorotate.
	 * Resets the start and end positions and keeps the cloud within them.
	 */
    @SuppressWarnings("static-access")
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        loadPrefValues();
        setCloudVelocity();
                
        // Set start and end pos, which may have changed.
        
        if (height > width) {
            // portrait
            this.xStartPos = -1.0f;
        } else {
            // landscape
            this.xStartPos = -1.5f;
        }
        // The end point is three quarters of the mirrored start: portrait gives -1.0 to 0.75, and
        // landscape gives -1.5 to 1.125.
        this.xEndPos = -xStartPos - (0.25f*-xStartPos);
        
        // If it's the first time
        if (this.xPos == -100) {
            // Have the x-position initially set to a random place
            this.xPos = Utils.getRandomFloat(generator, xStartPos, xEndPos);    	
        
        } else {
            // Only the left bound is clamped; a position past the new xEndPos is wrapped by draw's
            // reset on the next frame.
            if (this.xPos < this.xStartPos) {
                // Existing x-position is now outside the boundary (probably due to rotation).
                // Just have it start at the xStartPos.
                this.xPos = this.xStartPos;
            }
        }
        
    }
	
	@Override
	public void onResumeCallback() {
	    loadPrefValues();
	    setCloudVelocity();
	    
    }
	
	private void setDrawDelay() {
        // Converts the ms since the last draw into units of 20 ms; for example, a 100 ms gap gives
        // 5. The first call, or a gap over 500 ms (more than 25 units), yields 0.
        this.drawDelay = (Timing.currentFrameStartTime - this.lastDrawnTime) / DRAW_DELAY_SCALE_FACTOR;
        if (this.lastDrawnTime == 0 || this.drawDelay > MAX_TIME_TO_DRAW) {
            // if it's the first time, or it's been too long in between frames
            this.drawDelay = 0;
        }
        this.lastDrawnTime = Timing.currentFrameStartTime;
	}
	
	/*
	 * Master draw method: draws the cloud and moves it along.
	 */
    public void draw(GL10 gl) {
    	drawCloud(gl);
    	// Movement is a fixed step per draw call rather than per elapsed time, so the on-screen
    	// speed follows the frame rate.
    	this.xPos += cloudVelocity;
    	if (xPos >= xEndPos) {
    		resetCloud();
    	}
    }
	

	private float randomAlpha() {
	    // Uniform in [0.75, 0.95).
	    float alpha = 0.75f + generator.nextFloat() * 0.20f;
		return alpha;
	}
	
	/*
	 * Draw each cloud texture, thus creating the entire cloud.
	 */
	private void drawCloud(GL10 gl) {

		gl.glPushMatrix();

		// The bolt gets its own push/pop and is drawn before the cloud, only during frames 1 to 3
		// of a cycle where lightningDelay has reached 3.
		if (currentFrameIndex != 0 && this.lightningDelay >= 3) { // if lightning is supposed to be visible...
		    
		    if (currentFrameIndex == 1) this.lightningXPos = xPos;
	        drawLightning(gl, this.lightningTextureAtlasTextureId);
		}

		gl.glTranslatef(xPos, yPos, zPos); // where to place cloud		
		// A z scale of 0 flattens the quad into the plane set by zPos.
		gl.glScalef(cloudScaleFactor, cloudScaleFactor, 0.0f);

		
		if (currentFrameIndex == 0) {
		    // we're in between animation times, so set the cloud color to whatever it should be in the Prefs
		    SceneRenderer.changeColor(gl, normalCloudRGB);
		} else {
	        // Each channel moves toward 1 by the frame's fraction. For example, red 0.4 at frame 1
	        // (0.5) becomes 0.4 + 0.6 × 0.5 = 0.7, and at frame 3 it reaches 1.0. Zero channels in
	        // cloudRGB are raised to 0.01 in place.
	        increaseColorsToWhite(cloudRGB, cloudAnimationRGBA, colorValueForFrame());
            // increaseColorsToWhite also whitens alpha, so the cloud's own alpha is restored here.
            cloudAnimationRGBA[3] = cloudRGB[3];
            SceneRenderer.changeColor(gl, cloudAnimationRGBA);
		}
		
		// Requires setTextureAtlasId to have run; otherwise the selected id array is still null.
		super.draw(gl, selectedCloudTextureAtlasIdArray[currentFrameIndex]);

		// set color back to whatever the user has set it to in the Settings.
        SceneRenderer.setToPrefsColor(gl);
		
		// A frame advances only once nextAnimationTime has passed and more than 100 ms have
		// elapsed since the previous frame. Because nextFrameTime starts at 0, the first step
		// happens immediately.
		if (shouldAnimate()) {
	        if (showNextFrame()) {
	            nextFrame();
	        }
		}
		
		gl.glPopMatrix();
		
	}
	
	
	private void drawLightning(GL10 gl, int textureId) {
  
	    gl.glPushMatrix();

	    gl.glTranslatef(lightningXPos, yPos, zPos);// where to place cloud
	    gl.glScalef(cloudScaleFactor, cloudScaleFactor, 0.0f);
	    // the numbers are carefully tuned to the cloud textures
	    if (this.selectedCloudTextureAtlasIdArray == CLOUD_LARGE_FUZZY_TEXTURE_ATLAS_ID_ARRAY) {
	        // Drops the bolt below the cloud by a fraction of the sprite's height that depends on
	        // which cloud texture set is selected.
	        gl.glTranslatef(0.0f, - (getHeight() * 0.60f), 0.0f);
	    } else if (this.selectedCloudTextureAtlasIdArray == CLOUD_SMALL_FUZZY_TEXTURE_ATLAS_ID_ARRAY) {
	        gl.glTranslatef(0.0f, - (getHeight() * 0.755f), 0.0f);
	    }
        
        if (lightning.getTextureResource() == R.drawable.lightning_2g) {
            // shift this lightning texture sideways
            gl.glTranslatef(getWidth()*0.25f, 0.0f, 0.0f);
        }
	    
	    // Scales all four channels, alpha included: full at frame 1, 0.75 at frame 2 and 0.5 at
	    // frame 3.
	    lightningRGB = decreaseColors(defaultLightningRGB, alphaValueForFrame());
	    
	    SceneRenderer.changeColor(gl, lightningRGB);
	    lightning.draw(gl, textureId);
	    // set color back to whatever the user has set it to in the Settings.
	    SceneRenderer.setToPrefsColor(gl);
	    
	    gl.glPopMatrix();
        
    }

    /**
     * Returns 0.75 when idle, peaks at 1.0 on frame 1 and then falls to 0.9 and 0.8; any index
     * outside 0 to 3 gives 0.
     */
    public float sceneColorFactorForFrame() {
		float frameColor;
		switch (currentFrameIndex) {
        case 0:  frameColor = 0.75f;   break;
        case 1:  frameColor = 1.00f;  break;
        case 2:  frameColor = 0.90f;  break;
        case 3:  frameColor = 0.80f;  break;
        default: frameColor = 0.0f;  break; // just show the cloud as black
		}
        return frameColor;
	}
	
    /**
     * Frame 0 falls through to 0, so the bolt is fully faded whenever the cloud is idle.
     */
    private float alphaValueForFrame() {
        float lightningFrameAlpha = 0.0f;
        switch (currentFrameIndex) {
        case 1:  lightningFrameAlpha = 1.00f;  break;
        case 2:  lightningFrameAlpha = 0.75f;  break;
        case 3:  lightningFrameAlpha = 0.50f;  break;
        }
        return lightningFrameAlpha;
    }
    
    /**
     * Frame 0 gives 0, meaning no whitening; the tint grows from 0.5 to 1.0 across frames 1 to 3.
     */
    private float colorValueForFrame() {
        float colorValueMod = 0.0f;
        switch (currentFrameIndex) {
        case 1:  colorValueMod = 0.50f;  break;
        case 2:  colorValueMod = 0.75f;  break;
        case 3:  colorValueMod = 1.00f;  break;
        }

        return colorValueMod;
    }

	private boolean showNextFrame() {
		// Strictly greater, so the frame changes on the first draw after the 100 ms mark rather
		// than exactly at it.
		return Timing.currentFrameStartTime > nextFrameTime;
	}

	private boolean shouldAnimate() {
		return Timing.currentFrameStartTime > nextAnimationTime;
	}
	
	private void setNextAnimationTime() {
	    logDescription();
        // For example, a base of 3000 schedules the next flash between 3000 and 7999 ms from the
        // current frame.
        nextAnimationTime = Timing.currentFrameStartTime + generator.nextInt(VARIABLE_ANIMATION_DELAY)
        		+ BASE_ANIMATION_DELAY;
    }
	
	/**
	 * With four textures, the index runs 1, 2, 3 and then wraps to 0. The wrap ends the flash,
	 * advances the lightning counter and schedules the next flash.
	 */
	private void nextFrame() {
	    
		savedFrameTime = Timing.currentFrameStartTime;
		nextFrameTime = savedFrameTime + NEXT_FRAME_MS;
	    if (nextFrameType == FORWARD_ANIMATION) {
	        currentFrameIndex++;
	        if (currentFrameIndex >= selectedTexResourceArray.length) {
	            currentFrameIndex = 0;
	            lightningDelay++;
	            if (lightningDelay > 3) {
	            	lightningDelay = 0;
	            }
	            setNextAnimationTime();
	        }
	    }
	    
	}
	
	/*
	 * Called when the cloud is no longer in the visible viewing area.
	 */
	private void resetCloud() {
		// Also re-rolls scale, height, depth and speed through initMoreSettings; size and textures
		// stay the same.
		this.xPos = xStartPos;
		
		initMoreSettings();
		
	}

    // update OpenGL texture pointers from the texture atlas

    void setTextureAtlasId(TextureAtlas _textureAtlas) {

    	// Refills the shared static arrays on every call, so a new atlas updates every cloud's
    	// ids. The random choice of set is made only on the first call and then kept.
    	setAtlasTexIdArray(_textureAtlas, CLOUD_LARGE_FUZZY_TEXTURE_ATLAS_ID_ARRAY, CLOUD_LARGE_FUZZY_TEXTURE_ARRAY);
    	setAtlasTexIdArray(_textureAtlas, CLOUD_SMALL_FUZZY_TEXTURE_ATLAS_ID_ARRAY, CLOUD_SMALL_FUZZY_TEXTURE_ARRAY);
    	
        if (this.selectedCloudTextureAtlasIdArray == null) {
      	    // Choose randomly between small and large clouds
        	this.selectedCloudTextureAtlasIdArray = ALL_CLOUDS_TEXTURE_ATLAS_ID_ARRAY[generator.nextInt(ALL_CLOUDS_TEXTURE_ATLAS_ID_ARRAY.length)];
        }
    	lightningTextureAtlasTextureId = _textureAtlas.getTexture(lightning.getTextureResource());
    }

    
    private void setAtlasTexIdArray(TextureAtlas _textureAtlas, int [] atlasTexIdArray, int[] texResourceArray) {

        for (int i=0; i<texResourceArray.length; i++) {
        	atlasTexIdArray[i] = _textureAtlas.getTexture(texResourceArray[i]);
        }

    }
    
	
    /*
     * These need to be re-initialized every time we come into, or back into, the view. 
     */
	private void initMoreSettings() {
		// Random variances: velocity in [0.25, 0.75), y in [-0.1, 0.1) and scale in [-0.05, 0.05).
		velocityVariance = 0.25f + generator.nextFloat()*0.5f;
        float yPosVariance = -0.1f + generator.nextFloat() * 0.2f;
        float cloudScaleVariance = -0.05f + generator.nextFloat() * 0.1f;

        // Larger clouds are bigger, sit nearer (z closer to 0) and move faster. For example,
        // MEDIUM gives scale 0.4 ± 0.2, z -0.36 and speed ×5, while LARGE gives scale 0.8 ± 0.4, z
        // -0.225 and speed ×10.
        switch (this.cloudSize) {
            case Cloud.SMALL:
                this.cloudScaleFactor = (this.baseCloudScaleFactor*2) + (cloudScaleVariance*2);
                this.yPos = baseYPos+ (yPosVariance*1.5f);
                this.zPos = baseZPos;
                this.velocityMultiplier = 2.5f;
            	break;
            case Cloud.MEDIUM:
                this.cloudScaleFactor = (this.baseCloudScaleFactor*4) + (cloudScaleVariance*4);
                this.yPos = baseYPos+ (yPosVariance*2);
                this.zPos = baseZPos/2.5f;
                this.velocityMultiplier = 5.0f;
            	break;
            case Cloud.LARGE:
                this.cloudScaleFactor = (this.baseCloudScaleFactor*8) + (cloudScaleVariance*8);
                this.yPos = baseYPos+ (yPosVariance*4);
                this.zPos = baseZPos/4.0f;
                this.velocityMultiplier = 10.0f;
            	break;
        }
        // Recomputed here because the size-dependent multiplier may have just changed.
        setCloudVelocity();
	}

	public int getCloudNumber() {
		return this.cloudNumber;
	}

	public int getCloudSize() {
    	return this.cloudSize;
    }
	
	public float getCloudAlpha() {
	    return this.cloudRGB[3];
	}
	
	public boolean isAnimating() {
		// True throughout frames 1 to 3, including flashes that draw no bolt.
		return this.currentFrameIndex > 0;
	}
	
	public int getAnimationFrame() {
		return this.currentFrameIndex;
	}

	/**
	 * Returns a new array, so the caller's colour stays unscaled for the next frame.
	 */
	private float[] decreaseColors(float[] originalColors, float newAlpha) {
	    float[] modifiedColors = new float[originalColors.length];
	    for (int i=0; i < modifiedColors.length; i++) {
	        
	        modifiedColors[i] = (originalColors[i] * newAlpha);
	    }
	    return modifiedColors;
	}
	
    /**
     * Writes into the caller-provided array, which is reused every frame to avoid allocating.
     */
    private void increaseColorsToWhite(float[] originalColors, float[] modifiedColors, float newAlpha) {
        
        for (int i=0; i < modifiedColors.length; i++) {
            
            if (originalColors[i] == 0) originalColors[i] = 0.01f;
            
            float whiteAmount = 1.0f - originalColors[i];
            float newWhiteAmount = whiteAmount * newAlpha;
            modifiedColors[i] = originalColors[i] + newWhiteAmount;
            
        }
        
        
    }
    
    
	private void setCloudVelocity() {
	    // The product of the preference-based baseVelocity and the size multiplier, with no random
	    // variance applied.
	    this.cloudVelocity = baseVelocity * velocityMultiplier;
        logDescription();

	}
	
	
    /**
     * Maps cloudSize to a label for debug text; any other value gives "error".
     */
    private String cloudSizeToString() {
        String sizeName;
        switch (this.cloudSize) {
        case Cloud.SMALL:  sizeName = "SMALL"; break;
        case Cloud.MEDIUM: sizeName = "MEDIUM"; break;
        case Cloud.LARGE:  sizeName = "LARGE"; break;
        default: sizeName = "error"; break;
        }
        return sizeName;
    }

    private String nextFrameTypeToString() {
        String frameName;
        switch (this.nextFrameType) {
        case FORWARD_ANIMATION:  frameName = "FORWARD_ANIMATION"; break;
        case REVERSE_ANIMATION:  frameName = "REVERSE_ANIMATION"; break;
        default: frameName = "error"; break;
        }
        return frameName;
    }

    private void logDescription() {
    }

}
