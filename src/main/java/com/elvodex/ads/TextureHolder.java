/*
 * Keeps one GL texture made from a bitmap, plus the HudSprite that draws it. createTexture builds
 * the sprite on first use, frees the previous texture name, hands the bitmap to TextureAtlas to
 * fill the textures array, and gives the sprite textureId; draw renders only after that has
 * finished.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvodex.livewallpaper.lightningstorm.lite.ResourceManager;
import com.elvodex.livewallpaper.lightningstorm.lite.TextureAtlas;

import javax.microedition.khronos.opengles.GL10;

public class TextureHolder {
	
	private static final boolean USE_FULL_SCREEN_WIDTH_TEXTURES = false;

    public static final float BASE_SCALE = 780f;
	public static final float BASE_PADDING_LR = 0f;

	public static final boolean TEST_WRITE_IMAGES_TO_EXTERNAL_STORAGE = false;
    
    public HudSprite sprite = null;

    private int textureId;
	private int[] textures;
	private Context context;
	private boolean textureLoaded;
	private boolean firstTimeCreatingTexture = true;
	
	public TextureHolder(Context context) {
	    this.context = context;
	    textures = new int[1];
	    textureId = 0;
	    textureLoaded = false;
	}
	
	/**
	 * With BASE_PADDING_LR at 0 the padding term is zero, so this returns smallestScreenWidth
	 * unchanged.
	 */
	public static float getScale() {
		return ResourceManager.smallestScreenWidth - (BASE_PADDING_LR * ResourceManager.scaleDownTo);
	}
	
	public void resetFirstTimeCounter() {
		firstTimeCreatingTexture = true;
	}

	public void createTexture(GL10 gl, Bitmap bitmapIn) {
		// Cleared first so draw skips the sprite while the texture is being replaced.
		textureLoaded = false;
		
		if (sprite == null) {
			sprite = new HudSprite(context, bitmapIn, getScale());
		} 
		
        deleteTexture(gl);
        
    	TextureAtlas.createMultipleTexturesFromBitmap(
    			gl, 
    			Sprite.DEFAULT_TEXTURE_RESOURCE, 
    			textureId, 
    			bitmapIn, 
    			textures, 
    			false
    	);        
        
        sprite.setTextureAtlasId(textureId);
        
    	textureLoaded = true;
    	firstTimeCreatingTexture = false;
	}

	public static boolean isPowerOfTwo(long n)
    {
        // n & (n - 1) clears the lowest set bit, so it is zero only when one bit is set: 8 & 7 =
        // 0, but 12 & 11 = 8. The n != 0 test rules out zero.
        return ((n != 0) && (n & (n - 1)) == 0);
    }
    
    public static int nextHighestPowerOfTwo(long n)
    {
        // returns n itself if it is already a power of 2
        int k = 1;
        // Doubles k from 1 until it reaches n, so n = 100 gives 128; n of 0 or less gives 1.
        while (k < n)
        {
            k <<= 1;
        }
        return k;
    }

	public void deleteTexture(GL10 gl) {
		textureLoaded = false;
		gl.glDeleteTextures(textures.length, textures, 0);
	}

	public HudSprite getSprite() {
		return sprite;
	}
	
	public int getTexture() {
		return textures[0];
	}

	public void draw(GL10 gl) {
		if (textureLoaded) {
			sprite.draw(gl, textures[textureId]);
		}		
	}

	public boolean textureLoaded() {
		return textureLoaded;
	}
	
}
