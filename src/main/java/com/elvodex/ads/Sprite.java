package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.tools.Utils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {

	static final float INITIAL_Z_OFFSET = -0.1f;
	// standard coordinates
	static final float VERTICE_VALUE = 0.5f;
	private float mWidthRatio; // percent of image width from image height
	private float mHeightRatio; // percent of image height from image width
	static final float DEFAULT_SCALE = 1.0f;
	private static final String LOGTAG = Prefs.createLogtag("Sprite");
	Context mContext;
	
	private int mBitmapWidth;
	private int mBitmapHeight;	
	Bitmap bitmapHolder = null;
	private Bitmap bitmapIn;
	private int textureResource = -1;
	private int[] textureResourceArray = null;
	static final int NUM_TEXTURES_PER_RESOURCE = 1;
	private float scale = DEFAULT_SCALE;
	static final int DEFAULT_TEXTURE_RESOURCE = -1;

	protected float initialZ = INITIAL_Z_OFFSET;
	private int[] textures;
	private float[] vertices;
	private FloatBuffer vertexBuffer;
	private FloatBuffer[] vertexBuffers;
	private float[] texturePoints;
	private FloatBuffer textureBuffer;
	private byte[] indices;
	private ByteBuffer indexBuffer;
	private boolean changeTexturePoints = false;
	
	public int textureAtlasId = -1;

	public Sprite(Context context) {
		mContext = context;
	}

	public Sprite(Context context, float scale) {
		this(context, DEFAULT_TEXTURE_RESOURCE, scale);
	}
	
	public Sprite(Context context, int textureResource, float scale) {
		this(context, textureResource, scale, false);
	}
	
	public Sprite(Context context, int textureResource, float scale, float widthRatio, float heightRatio) {
		this(context, textureResource, scale, widthRatio, heightRatio, false);
	}

	/**
	 * Use in place of {@code Sprite(Context context, Bitmap bitmapIn, float
	 * scale)} when caller already has aspect ratios and does not want
	 * findImageAspectRatio() to be called. Does not call
	 * findImageAspectRatio(), but instead preceeds immediately to
	 * initWithRatiosSet().
	 * 
	 * @param context
	 * @param textureResource
	 * @param scale
	 * @param widthRatio
	 * @param heightRatio
	 */
	public Sprite(Context context, int textureResource, float scale, float widthRatio, float heightRatio, boolean changeTexturePoints) {
		
		mContext = context;
		this.scale = scale;
		this.textureResource = textureResource;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];
	
		// set shapes
		mWidthRatio = widthRatio;
		mHeightRatio = heightRatio;
		
		this.changeTexturePoints = changeTexturePoints;
		
		initWithRatiosSet();
	}
	
	/**
	 * 
	 * @param context
	 * @param textureResource
	 * @param scale
	 * @param changeTexturePoints - If set to true, the texture points are multiplied by scale
	 */
	public Sprite(Context context, int textureResource, float scale, boolean changeTexturePoints) {
		mContext = context;
		this.scale = scale;
		this.textureResource = textureResource;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];
		this.changeTexturePoints = changeTexturePoints;
		init();
	}	
	
	public Sprite(Context context, Bitmap bitmapIn, float scale) {
		mContext = context;
		this.scale = scale;
		textureResource = DEFAULT_TEXTURE_RESOURCE;
		this.bitmapIn = bitmapIn;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];
		changeTexturePoints = false;
		init();
	}

	public Sprite(Context context, int[] textureResourceArray, float scale) {
		mContext = context;
		this.scale = scale;
		this.textureResourceArray = textureResourceArray;
		textures = new int[textureResourceArray.length * NUM_TEXTURES_PER_RESOURCE];
		vertexBuffers = new FloatBuffer[textureResourceArray.length];
		initMultiple();
	}

	/**
	 * Each frame gets its own vertex buffer sized to that image. The texture and index buffers are
	 * shared because they are the same for every frame.
	 */
	protected void initMultiple() {
		for (int i = 0; i < textureResourceArray.length; i++) {
			findImageAspectRatio(i);
			vertices = initVertices();
			vertexBuffer = Utils.makeFloatBuffer(vertices);
			vertexBuffers[i] = vertexBuffer;
		}
		
		initTexturePoints();
		initIndices();
	    // Buffers already built are not rebuilt, so changing scale or changeTexturePoints later
	    // does not change the texture coordinates.
	    if (textureBuffer == null)
	    {
	        textureBuffer = Utils.makeFloatBuffer(texturePoints);
	    }
	    if (indexBuffer == null)
	    {
	        indexBuffer = Utils.makeByteBuffer(indices);
	    }
	}

	protected void init() {
		findImageAspectRatio();
		initWithRatiosSet();
	}
	
	protected void initWithRatiosSet() {
		vertices = initVertices();
		initTexturePoints();
		initIndices();
		
	    // Each buffer is created only once. Calling this again updates the arrays but not the
	    // buffers that already exist.
	    if (textureBuffer == null)
	    {
	        textureBuffer = Utils.makeFloatBuffer(texturePoints);
	    }
	    
	    if (vertexBuffer == null)
	    {
	        vertexBuffer = Utils.makeFloatBuffer(vertices);
	    }
	    
	    if (indexBuffer == null)
	    {
	        indexBuffer = Utils.makeByteBuffer(indices);
	    }
	}
	
	/**
	 * The textures array is allocated lazily here because the plain Context constructor leaves it
	 * null.
	 */
	protected void setTextureResource(int textureResource) {
		this.textureResource = textureResource;
		if (textures == null) {
			textures = new int[NUM_TEXTURES_PER_RESOURCE];
		}
	}
	
	protected int getTextureResource() {
		return textureResource;
	}
	
	protected void setTextureResourceArray(int[] textureResourceArray) {
		this.textureResourceArray = textureResourceArray;
		textures = new int[textureResourceArray.length * NUM_TEXTURES_PER_RESOURCE];
		vertexBuffers = new FloatBuffer[textureResourceArray.length];
	}
	
	protected void setTextureAtlasId(int textureAtlasId) {
		this.textureAtlasId = textureAtlasId;
	}
	
	protected int getTextureAtlasId() {
		return this.textureAtlasId;
	}

	private void findImageAspectRatio() {
		findImageAspectRatio(0);
	}
	
	private void findImageAspectRatio(int index) {
		// determine aspect of background image
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A single resource id wins over the array, so the index argument is ignored whenever
		// textureResource is set.
		if (textureResource != DEFAULT_TEXTURE_RESOURCE) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResource, options);
		} else if (textureResourceArray != null && textureResourceArray.length >= 1 && index <= textureResourceArray.length - 1) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResourceArray[index], options);
		}
		float aspectRatio;
		// bitmap exists only if the caller passed it in
		if (bitmapIn != null) {
			mBitmapWidth = bitmapIn.getWidth();
			mBitmapHeight = bitmapIn.getHeight();
		} else {
			mBitmapWidth = options.outWidth;
			mBitmapHeight = options.outHeight;
		}
		// A failed decode or an unset resource leaves the height at 0. The ratios then keep their
		// previous values (0 on a new instance), which collapses the quad to a point.
		if (mBitmapHeight != 0) {
			// For example, 300x200 gives 1.5 and 200x300 gives 0.67.
			aspectRatio = (float) mBitmapWidth / mBitmapHeight;
			// A ratio below 1 means the image is narrower than it is tall. The division is then
			// redone the other way round, giving a value of 1 or more, and the resulting ratios
			// are swapped back.
			if (aspectRatio < 1) {
				aspectRatio = (float) mBitmapHeight / mBitmapWidth;
				setWidthAndHeightRatios(aspectRatio, true);
			} else {
				setWidthAndHeightRatios(aspectRatio, false);
			}
		}
	}

	private void setWidthAndHeightRatios(float aspectRatio, boolean reverseDimens) {
		// This branch normalises the longer side to 1.0. Given an aspect of 2, the width ratio
		// becomes 1.0 and the height ratio 0.5.
		if (aspectRatio > 1) {
			mWidthRatio = 1.0f; // percent of image width from image height
			mHeightRatio = 1.0f / aspectRatio; // percent of image height from image width
		} else if (aspectRatio < 1) {
			mWidthRatio = 1.0f / aspectRatio; // percent of image width from image height
			mHeightRatio = 1.0f; // percent of image height from image width
		} else if (aspectRatio == 1) {
			mWidthRatio = 1.0f; // percent of image width from image height
			mHeightRatio = 1.0f; // percent of image height from image width
		}
		// The caller passes the inverted aspect here, so swapping the two ratios restores the
		// image's real orientation.
		if (reverseDimens) {
			float oldWidthRatio = mWidthRatio;
			mWidthRatio = mHeightRatio;
			mHeightRatio = oldWidthRatio;
		}
	}

	// setup vertices
	private float[] initVertices() {
		// This builds a quad centred on the origin, at z = initialZ. With ratios of 1 and 0.5 and
		// a scale of 2, x spans ±1 and y spans ±0.5.
		float[] vertices = { 
				-VERTICE_VALUE * mWidthRatio * scale,  -VERTICE_VALUE * mHeightRatio * scale,
				initialZ, 
				-VERTICE_VALUE * mWidthRatio * scale,   VERTICE_VALUE * mHeightRatio * scale,
				initialZ, 
				 VERTICE_VALUE * mWidthRatio * scale,   VERTICE_VALUE * mHeightRatio * scale,
				initialZ, 
				 VERTICE_VALUE * mWidthRatio * scale,  -VERTICE_VALUE * mHeightRatio * scale,
				initialZ,
			};
		return vertices;
	}

	private void initTexturePoints() {
		if (changeTexturePoints) {
			// Texture coordinates above 1 only tile if the bound texture uses a repeat wrap mode.
			texturePoints = new float[] {
					0f, 0f, 
					0f, 1f * scale, 
					1f * scale, 1f * scale, 
					1f * scale, 0f, 
			};
		} else {
			texturePoints = new float[] {
					0f, 0f, 
					0f, 1f, 
					1f, 1f, 
					1f, 0f, 
			};
		}
		
	}

	private void initIndices() {
		// These two triangles share edge 1-3 and together cover all four corners of the quad.
		indices = new byte[] {
				0, 3, 1,
				1, 3, 2,
		};
	}

	public void onResumeCallback() {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void draw(GL10 gl) {
		if (textureAtlasId != -1) {
			draw(gl, textureAtlasId);
		} else {
			Log.e(LOGTAG, "error: textureAtlasId NOT set!");
		}
	}

	public void draw(GL10 gl, int textureId) {
		draw(gl, textureId, 0);
	}
	
	public void draw(GL10 gl, int textureId, int vertexBufferIndex) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		// enable vertex and texture coordinate arrays
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		// counter-clockwise is front face order 
		gl.glFrontFace(GL10.GL_CCW);
		// vertexBufferIndex is only used in multi-texture mode. It must be less than the number of
		// resources passed in.
		if (vertexBuffers != null && vertexBuffers.length > 0) {
			gl.glVertexPointer(
					3, 
					GL10.GL_FLOAT, 
					0, 
					vertexBuffers[vertexBufferIndex]
			);
		} else{
			gl.glVertexPointer(
					3, 
					GL10.GL_FLOAT, 
					0, 
					vertexBuffer
			);
	
		}
		gl.glTexCoordPointer(
				2, 
				GL10.GL_FLOAT,
				0,
				textureBuffer
		);
		// The index buffer holds unsigned bytes, so at most 256 vertices can be addressed.
		gl.glDrawElements(
				GL10.GL_TRIANGLES, 
				indices.length,
				GL10.GL_UNSIGNED_BYTE, 
				indexBuffer
		);
		// Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
	}

	/**
	 * This is in GL units: the normalised ratio times scale, not pixels.
	 */
	public float getWidth() {
		return mWidthRatio * scale;
	}

	public float getHeight() {
		return mHeightRatio * scale;
	}

	public float getHalfWidth() {
		return getWidth() / 2;
	}

	public float getHalfHeight() {
		return getHeight() / 2;
	}
	
}
