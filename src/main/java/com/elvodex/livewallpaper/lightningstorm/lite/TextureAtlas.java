/*
 * Loads every drawable listed in the texture_atlas array resource into OpenGL ES 1.0 textures and
 * maps each resource id to its GL texture name. The constructor reads the ids.
 * loadMultipleTextures needs a current GL context and does its work only once: it decodes each
 * bitmap, flips it vertically, generates a name into textures and uploads it. Square bitmaps get
 * mipmapped trilinear filtering and other bitmaps plain linear filtering. After loading,
 * getTexture and setAtlasTexIdArray turn resource ids into texture names, and deleteAllTextures
 * frees them.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureAtlas {
	private static final String LOGTAG = Prefs.createLogtag("TextureAtlas");
	
	/**
	 * Resource i owns slots starting at i * this value in textures. setHashMap pairs resource i
	 * with textures[i], and deleteAllTextures frees textureResourceArray.length names, so together
	 * they cover the whole array only while this stays 1.
	 */
	private static final int NUM_TEXTURES_PER_RESOURCE = 1;
	
	/**
	 * Resources listed here get GL_REPEAT along s (and those in the next list along t) instead of
	 * GL_CLAMP_TO_EDGE, so coordinates outside 0..1 tile the bg image.
	 */
	private static final int[] TEXTURES_TO_REPEAT_S = {
		R.drawable.bg
	};
	private static final int[] TEXTURES_TO_REPEAT_T = {
		R.drawable.bg
	};
	/**
	 * Empty, so ditherTexture returns false for every resource.
	 */
	private static final int[] TEXTURES_TO_DITHER = {};
	
	private Context mContext;
	/**
	 * Guards loadMultipleTextures so a second call uploads nothing; no method in this class sets
	 * it back to false.
	 */
	private boolean texturesLoaded = false;
	/**
	 * Flipped copy of the last decoded resource; the default overload of
	 * createMultipleTexturesFromBitmap recycles it after upload, so it cannot be drawn from
	 * afterwards.
	 */
	private Bitmap bitmapHolder;
	/**
	 * Resource id to GL texture name; stays null until a non-empty atlas has been loaded.
	 */
	private HashMap<Integer, Integer> textureHashMap;
	private int[] textures;
	private TypedArray atlasImages;
	private int[] textureResourceArray = null;
	
	public TextureAtlas(Context context) {
		mContext = context;
		
		// Ids are copied out before recycle, because a TypedArray may not be read once recycled;
		// an entry that is not a resource becomes -1.
		atlasImages = context.getResources().obtainTypedArray(R.array.texture_atlas);
		
	    textureResourceArray = new int[atlasImages.length()];
	    
	    for (int i=0; i < atlasImages.length(); i++) {
	        textureResourceArray[i] = atlasImages.getResourceId(i, -1);
	    }
	    atlasImages.recycle();
	    
		// One GL name per resource, filled in by glGenTextures during loading.
		textures = new int[textureResourceArray.length * NUM_TEXTURES_PER_RESOURCE];
	}
	
	public void loadMultipleTextures(GL10 gl) {
		// An empty atlas array skips loading, leaving texturesLoaded false and the map null.
		if ((!texturesLoaded) && textureResourceArray.length > 0) {
			for (int i = 0 ; i < textureResourceArray.length ; ++i) {
				// The third resource (i = 2), for example, writes its name at slot 2.
				loadTexture(gl, textureResourceArray[i], i * NUM_TEXTURES_PER_RESOURCE);
			}
			texturesLoaded = true;			
			// Must follow the loop, since the map reads the names that loading wrote into
			// textures.
			setHashMap();
		}
	}
	
	public void loadTexture(GL10 gl, int textureResource, int textureIndex) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the resource's own pixel size instead of scaling it by screen
		// density, so the square test and mipmap halving see the real dimensions.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		
		Matrix flip = new Matrix();
		// A -1 y scale mirrors the rows, so the image's bottom row becomes row 0, which GL places
		// at t = 0.
		flip.postScale(1f, -1f);
		
		Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), textureResource, options);
		bitmapHolder = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flip, true);
		// The decoded original is no longer needed once the flipped copy exists.
		temp.recycle();
			
		createMultipleTexturesFromBitmap(gl, textureResource, textureIndex, bitmapHolder, textures);
	}

	private static boolean ditherTexture(int textureResource) {
		for (int i = 0 ; i < TEXTURES_TO_DITHER.length ; ++i) {
			if (TEXTURES_TO_DITHER[i] == textureResource) {
				return true;
			}
		}
		return false;
	}

	private static boolean shouldRepeatTextureS(int textureResource) {
		for (int i = 0 ; i < TEXTURES_TO_REPEAT_S.length ; ++i) {
			if (TEXTURES_TO_REPEAT_S[i] == textureResource) {
				return true;
			}
		}
		return false;
	}

	private static boolean shouldRepeatTextureT(int textureResource) {
		for (int i = 0 ; i < TEXTURES_TO_REPEAT_T.length ; ++i) {
			if (TEXTURES_TO_REPEAT_T[i] == textureResource) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isSquareBitmap(Bitmap bitmapIn) {
		final int width = bitmapIn.getWidth();
		final int height = bitmapIn.getHeight();
			
		return (width == height);
	}
	
	/**
	 * Recycles bitmapIn after upload.
	 */
	public static int createMultipleTexturesFromBitmap(GL10 gl, int textureResource, int textureIndex, Bitmap bitmapIn, int[] texturesIn) {
		return createMultipleTexturesFromBitmap(gl, textureResource, textureIndex, bitmapIn, texturesIn, true);
	}

	public static int createMultipleTexturesFromBitmap(GL10 gl, int textureResource, int textureIndex, Bitmap bitmapIn, int[] texturesIn, boolean shouldRecycleBitmap) {
		if (bitmapIn != null) {
			// Writes one new name into texturesIn at textureIndex; the quality helpers then bind
			// that same slot.
			gl.glGenTextures(1, texturesIn, textureIndex);
			
			// Only square bitmaps get mipmaps; a 512x256 bitmap, for example, takes the
			// linear-only path.
			if (isSquareBitmap(bitmapIn)) {
				createHighQualityTexture(gl, textureResource, textureIndex, bitmapIn, texturesIn);
			}  else {
				createMediumQualityTexture(gl, textureResource, textureIndex, bitmapIn, texturesIn);
			}
			if (shouldRecycleBitmap) {
				bitmapIn.recycle();
			}
		}
		// Returns -1 on every path, including a null bitmap, which generates nothing; callers get
		// the name through texturesIn.
		return -1;
	}

	/**
	 * Same setup as the medium path but with nearest-neighbour sampling.
	 */
	private static void createLowQualityTexture(GL10 gl, int textureResource,
			int textureIndex, Bitmap bitmapIn, int[] texturesIn) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureIndex]);

		// Filters
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);

		// Wrap
		int wrapParamS = GL10.GL_CLAMP_TO_EDGE;
		int wrapParamT = GL10.GL_CLAMP_TO_EDGE;
		if (shouldRepeatTextureS(textureResource)) {
			wrapParamS = GL10.GL_REPEAT;
		}
		if (shouldRepeatTextureT(textureResource)) {
			wrapParamT = GL10.GL_REPEAT;
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapParamS);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapParamT);

		// MODULATE multiplies each texel by the current colour, so the colour and alpha set while
		// drawing tint and fade the texture.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		// Uploads level 0 only, which is enough for non-mipmap filters.
		TextureAtlas.handleInternalTextureCreation(gl, textureResource, bitmapIn, 0);
	}

	private static void createMediumQualityTexture(GL10 gl, int textureResource,
			int textureIndex, Bitmap bitmapIn, int[] texturesIn) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureIndex]);

		// Filters
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// The min filter uses no mipmap, so level 0 alone makes the texture complete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		// Wrap
		int wrapParamS = GL10.GL_CLAMP_TO_EDGE;
		int wrapParamT = GL10.GL_CLAMP_TO_EDGE;
		if (shouldRepeatTextureS(textureResource)) {
			wrapParamS = GL10.GL_REPEAT;
		}
		if (shouldRepeatTextureT(textureResource)) {
			wrapParamT = GL10.GL_REPEAT;
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapParamS);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapParamT);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		TextureAtlas.handleInternalTextureCreation(gl, textureResource, bitmapIn, 0);
	}

	private static void createHighQualityTexture(GL10 gl, int textureResource,
			int textureIndex, Bitmap bitmapIn, int[] texturesIn) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureIndex]);

		// Filters
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// A mipmap min filter needs the full level chain, which buildMipmap uploads.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);

		// Wrap
		int wrapParamS = GL10.GL_CLAMP_TO_EDGE;
		int wrapParamT = GL10.GL_CLAMP_TO_EDGE;
		if (shouldRepeatTextureS(textureResource)) {
			wrapParamS = GL10.GL_REPEAT;
		}
		if (shouldRepeatTextureT(textureResource)) {
			wrapParamT = GL10.GL_REPEAT;
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapParamS);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapParamT);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		buildMipmap(gl, bitmapIn, textureResource);
	}

	private static void handleInternalTextureCreation(GL10 gl,
			int textureResource, Bitmap bitmap, int level) {
		// Uploads into whatever texture is currently bound, taking format and type from the
		// bitmap; textureResource is not read.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
	}

	/**
	 * Uploads the bitmap as level 0 and successively halved copies
	 * as further mipmap levels of the bound texture.
	 * 
	 * @param gl GL10 instance
	 * @param bitmap Bitmap containing texture map
	 * @param textureResource resource id of the texture
	 */
	private static void buildMipmap(GL10 gl, Bitmap bitmap, int textureResource) {
		int level = 0;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		// For a 256x256 bitmap, levels 0 to 8 receive 256, 128, 64 and so on down to 1x1, and the
		// loop then stops at the check below.
		while (height >= 1 || width >= 1) {
			handleInternalTextureCreation(gl, textureResource, bitmap, level);
			// Stops as soon as either side reaches 1; for a square bitmap both sides reach 1
			// together.
			if (height == 1 || width == 1) {
				break;
			}
			level++;
			
			height /= 2;
			width /= 2;
			
			// Also stops if halving left the size unchanged.
			if ((bitmap.getWidth() == width) && (bitmap.getHeight() == height)) {
				break;
			}
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// Each larger bitmap is recycled once its scaled copy exists, including the caller's
			// bitmap after the first halving.
			bitmap.recycle();
			bitmap = bitmap2;
		}
	}
	
	public void deleteAllTextures(GL10 gl) {
		// Frees the GL names but leaves texturesLoaded true and the map as it was, so a later
		// loadMultipleTextures will not reload.
		gl.glDeleteTextures(textureResourceArray.length, textures, 0);
	}

	public boolean texturesLoaded() {
		return texturesLoaded;
	}
	
	private void setHashMap() {
		textureHashMap = new HashMap<Integer, Integer>();
		for (int i= 0; i<textureResourceArray.length; i++) {
			textureHashMap.put(textureResourceArray[i], textures[i]);
		}
	}
	
	/**
	 * Needs loadMultipleTextures to have run and the id to be in the atlas array; otherwise the
	 * map or the entry is null and unboxing it throws NullPointerException.
	 */
	public int getTexture(int textureResourceId) {
		return textureHashMap.get(textureResourceId);
	}
	
	/**
	 * Sets atlasTexIdArray[i] to the name for textureResourceArray[i]; the output array must be at
	 * least as long as the input.
	 */
	public static void setAtlasTexIdArray(TextureAtlas textureAtlas, int[] atlasTexIdArray, int[] textureResourceArray) {
		for (int i = 0; i < textureResourceArray.length; ++i) {
			atlasTexIdArray[i] = textureAtlas.getTexture(textureResourceArray[i]);
		}
	}

}
