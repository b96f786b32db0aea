/*
 * Builds and draws a textured rectangle with OpenGL ES 1.0 client-side arrays. The constructors
 * store the scale and the texture resource or resources. Unless ratios are given, they read only
 * each image's bounds, turn the aspect ratio into width and height ratios, and build vertex,
 * texture-coordinate and index buffers. draw binds the given texture id, points GL at those
 * buffers and draws two triangles. The array form keeps one vertex buffer per resource, selected
 * by index in draw, and shares the texture coordinates and indices.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvodex.livewallpaper.tools.Utils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	Bitmap bitmapHolder = null;

	/**
	 * A value of -1 means no single resource is set, and findImageAspectRatio then reads from
	 * textureResourceArray.
	 */
	private int textureResource = -1;
	private int[] textureResourceArray = null;

	Context mContext;

	private float[] vertices, texturePoints;
	private byte indices[];

	private int[] textures;
	private FloatBuffer textureBuffer;
	private FloatBuffer vertexBuffer;
	private FloatBuffer[] vertexBuffers;
	private ByteBuffer indexBuffer;

	private float scale = 1.0f;
	/**
	 * The shared z value of all four corners.
	 */
	private float initialZ = INITIAL_Z_OFFSET;

	private int mBitmapWidth;
	private int mBitmapHeight;
	private float mWidthRatio;
	private float mHeightRatio;
	private boolean changeTexturePoints = false;

	static final float DEFAULT_SCALE = 1.0f;
	static final float INITIAL_Z_OFFSET = -0.1f; //Default Z offset
	static final int DEFAULT_TEXTURE_RESOURCE = -1;
	static final int 	NUM_TEXTURES_PER_RESOURCE = 1;
	static final float VERTICE_VALUE = 0.5f;

	/**
	 * Builds no geometry, and draw reads indices.length. init or initWithRatiosSet must therefore
	 * run before the first draw.
	 */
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


	public Sprite(Context context, final int textureResource, float scale, boolean changeTexturePoints) {
		mContext = context;

		this.scale = scale;

		this.textureResource = textureResource;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];

		this.changeTexturePoints = changeTexturePoints;

		init();
	}
	
	/**
	 * Uses the given ratios directly and never decodes the bitmap.
	 */
	public Sprite(Context context, final int textureResource, float scale, float widthRatio, float heightRatio, boolean changeTexturePoints) {
		mContext = context;

		this.scale = scale;

		this.textureResource = textureResource;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];

		mWidthRatio = widthRatio;
		mHeightRatio = heightRatio;

		this.changeTexturePoints = changeTexturePoints;

		initWithRatiosSet();
	}

	public Sprite(Context context, int textureResourceArray[], float scale) {
		mContext = context;

		this.scale = scale;

		this.textureResourceArray = textureResourceArray;
		textures = new int[NUM_TEXTURES_PER_RESOURCE*textureResourceArray.length];

		vertexBuffers = new FloatBuffer[textureResourceArray.length];

		initMultiple();
	}


	/**
	 * Measures each resource in turn and builds its vertex buffer from that image's ratios.
	 * Afterwards mWidthRatio and mHeightRatio hold the last image's values, which getWidth and
	 * getHeight report.
	 */
	protected void initMultiple() {
		for (int i=0; i< textureResourceArray.length; i++) {
			findImageAspectRatio(i);

			vertices = initVertices();
			vertexBuffer = Utils.makeFloatBuffer(vertices);
			vertexBuffers[i] = vertexBuffer;

		}

		initTexturePoints();
		initIndices();

		// Buffers are built only when null. A later init call replaces the arrays but keeps the
		// buffers already built.
		if (textureBuffer == null) {
			textureBuffer = Utils.makeFloatBuffer(texturePoints);
		}
		if (indexBuffer == null) {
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

		if (textureBuffer == null) {
			textureBuffer = Utils.makeFloatBuffer(texturePoints);
		}
		if (vertexBuffer == null) {
			vertexBuffer = Utils.makeFloatBuffer(vertices);
		}
		if (indexBuffer == null) {
			indexBuffer = Utils.makeByteBuffer(indices);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onResumeCallback() {

	}


	protected void setTextureResource(final int textureResource) {
		this.textureResource = textureResource;

		if (textures == null) {
			textures = new int[NUM_TEXTURES_PER_RESOURCE];
		}
	}

	protected int getTextureResource() {
		return textureResource;
	}

	protected void setTextureResourceArray(final int textureResourceArray[]) {
		this.textureResourceArray = textureResourceArray;
		textures = new int[NUM_TEXTURES_PER_RESOURCE*textureResourceArray.length];

		vertexBuffers = new FloatBuffer[textureResourceArray.length];
	}

	private void findImageAspectRatio() {
		findImageAspectRatio(0);
	}

	/**
	 * inJustDecodeBounds fills only outWidth and outHeight without loading pixels. If nothing is
	 * decoded or the height is 0, the ratios keep their previous values.
	 */
	private void findImageAspectRatio(int index) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (textureResource != DEFAULT_TEXTURE_RESOURCE) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResource, options);
		}
		else if (textureResourceArray != null && textureResourceArray.length >= 1 && index <= textureResourceArray.length-1) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResourceArray[index], options);
		}

		mBitmapWidth = options.outWidth;
		mBitmapHeight = options.outHeight;

		// Guard against divide by 0
		if (mBitmapHeight != 0) {
			// a taller than wide image gives a ratio below 1 and is handled reversed
			float ratio = (float) mBitmapWidth / mBitmapHeight;
			// Example: a 200x400 image gives a ratio of 0.5, which becomes 2 with reversal.
			// setWidthAndHeightRatios first sets width 1 and height 0.5, then swaps them to width
			// 0.5 and height 1. A 400x200 image gives width 1 and height 0.5. Either way the
			// longer side gets ratio 1.
			if (ratio < 1) {
				ratio = (float) mBitmapHeight / mBitmapWidth;
				setWidthAndHeightRatios(ratio, true);
			} else {
				setWidthAndHeightRatios(ratio, false);
			}
		}
	}

	private void setWidthAndHeightRatios(float ratio, boolean reverseDimens) {
		if (ratio > 1.0f) {
			mWidthRatio = 1;
			mHeightRatio = 1.0f/ratio;
		} else if (ratio < 1.0f) {
			mWidthRatio = 1.0f/ratio;
			mHeightRatio = 1;
		} else if (ratio == 1.0f) {
			mWidthRatio = 1;
			mHeightRatio = 1;
		}
		
		if (reverseDimens) {
			float temp = mWidthRatio;
			mWidthRatio = mHeightRatio;
			mHeightRatio = temp;
		}
	}


	private float[] initVertices() {

		// The quad is centred on the origin, with corners ordered bottom-left, top-left,
		// top-right, bottom-right. Example: scale 2 with ratios 0.5 and 1 gives x = ±0.5 and y =
		// ±1.
		return new float[] {
				-0.5f*scale*mWidthRatio,  -0.5f*scale*mHeightRatio, initialZ,
				-0.5f*scale*mWidthRatio,   0.5f*scale*mHeightRatio,  initialZ,
				0.5f*scale*mWidthRatio,   0.5f*scale*mHeightRatio,  initialZ,
				0.5f*scale*mWidthRatio,  -0.5f*scale*mHeightRatio,   initialZ,
		};
	}
	

	public void draw(GL10 gl, int textureId) {
		draw(gl, textureId, 0);
	}

	/**
	 * index is used only when vertexBuffers exists and is non-empty, and it must then be below its
	 * length. Single-resource sprites ignore it.
	 */
	public void draw(GL10 gl, int textureId, int index) {

		//Bind Texture to type, using textures loaded earlier
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CCW);


		if (vertexBuffers!= null && vertexBuffers.length > 0) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffers[index]);
		} else {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		}


		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// Draws the six indices 0,3,1 and 1,3,2, which form two counter-clockwise triangles
		// covering the quad.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	}

	private void initTexturePoints() {   
		final float width = 1.0f;
		final float height = 1.0f;
		// With changeTexturePoints set, the coordinates span 0..scale instead of 0..1. For
		// example, scale 2 gives 0..2 on both axes.
		if (changeTexturePoints) {
			texturePoints = new float[] {
					0.0f, 0.0f,
					0.0f, height*scale,
					width*scale, height*scale,
					width*scale, 0.0f,
			};
		}
		else {
			texturePoints = new float[] {
					0.0f, 0.0f,
					0.0f, 1.0f,
					1.0f, 1.0f,
					1.0f, 0.0f,
			};
		}
	}

	private void initIndices() {
		indices = new byte[] {
				//Faces definition
			0, 3, 1, 1, 3, 2
		};
	}

	/**
	 * Matches the quad's full x extent, because initVertices spans ±0.5 times this value.
	 */
	public float getWidth() {
		return mWidthRatio*scale;
	}
	
	public float getHeight() {
		return mHeightRatio*scale;
	}

}
