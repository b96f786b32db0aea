package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ResourceManager {
    private static final String LOGTAG = Prefs.createLogtag("ResourceManager");
	
    public boolean bitmapsLoaded = false;
	
	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
    public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    public static final float BASE_BG_WIDTH = 1900;
    public static final float BASE_BG_HEIGHT = 1280;
    public static float SCALED_BG_WIDTH;
    public static float SCALED_BG_HEIGHT;
    
    public static float scale;
    public static int densityDpi;
    public static int orientation;
    
    public static float scaleDownTo;
    
	private static Resources resources = null;
	private Context context = null;
	
	public static int largestScreenWidth = 0; 
	public static int largestScreenHeight = 0;
	public static int smallestScreenWidth = 0;
	public static int smallestScreenHeight = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int maxDimension = 0;
	public static int minDimension = 0;
	
	public static boolean isPortrait() {
		// Any orientation other than landscape or square, including undefined, counts as portrait.
		return (orientation!=Configuration.ORIENTATION_LANDSCAPE && orientation!=Configuration.ORIENTATION_SQUARE);
	}
	
	public static boolean isTablet() {
		return (screenWidth/scale>=600 && screenHeight/scale>=600); // 600+ dp
	}
	
	public static boolean isXoom() {
		return (screenWidth/scale>=800 && screenHeight/scale>=800); // 800+ dp
	}
	
	public ResourceManager(Context context) {
		this.context = context;
		resources = context.getResources();
		bitmapsLoaded = false;
		setDimensions();
	}
	
	public void loadResources() {
		bitmapsLoaded = true;
	}
	
	// loads a bitmap resource and then optionally scales it down by scaleDownTo (times scale, if given)
	public static Bitmap loadBitmap(int resid, Bitmap.Config config, boolean scaleDown, 
			float scale) throws OutOfMemoryError{
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
    	options.inDither = false;
        
        // turns on auto scale for bitmap loading, unless we are going to manually scale down later
        if (scaleDown) options.inScaled = false; 
        else options.inScaled = true;
        
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resid, options);
        if (scaleDown) {
        	float desiredScale;
        	// A scale of 0 means none was given, and the plain background scale is used.
        	if (scale!=0) //user selected specific scale
        		desiredScale = scaleDownTo*scale;
        	else
        		desiredScale = scaleDownTo; // the scale that the bg needs to be scaled down to
        	
            bitmap = createSmallerBitmap(bitmap, resid, desiredScale, config);
        }
        
		return bitmap;
	}
	
	/** Draws the original bitmap scaled into a new bitmap of the resource size times scale, using a canvas,
	 * and recycles the original. */
	public static Bitmap createSmallerBitmap(Bitmap original, int resid, float scale, Bitmap.Config config) {
		int[] reqSize = getBitmapSize(resid);
		// The target size comes from the resource's unscaled bounds, not from original's
		// dimensions; e.g. 1900 x 1280 at 0.5 gives 950 x 640.
		int reqWidth = (int)(reqSize[0]*scale);
		int reqHeight = (int)(reqSize[1]*scale);
		
	    Bitmap retBitmap = Bitmap.createBitmap(reqWidth, reqHeight, config);
	    
	    // Calculate the ratio to apply
	    final float ratioX = (float)reqWidth/original.getWidth();
	    final float ratioY = (float)reqHeight/original.getHeight();
	    
	    final float middleX = reqWidth/2.0f;
	    final float middleY = reqHeight/2.0f;
	     
	    // Create a Matrix for the scaling and add the scaling data
	    final Matrix scaleMatrix = new Matrix();  
	    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
	    
	    // Create a Canvas object for drawing on
	    final Canvas canvas = new Canvas(retBitmap);    
	    canvas.setMatrix(scaleMatrix);
	        
	    // Draw the original map to the new one
	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	    // original is drawn centred, and the matrix scales around the centre, so it fills the new
	    // bitmap exactly.
	    canvas.drawBitmap(original, middleX - original.getWidth() / 2, middleY - original.getHeight() / 2, paint);
	    
	    // original is recycled, so callers must not use the bitmap they passed in afterwards.
	    original.recycle();
	    System.gc();
	    
	    return retBitmap;
	}
	
	/** Returns the size of a bitmap (w,h), by decoding the bounds but not allocating the memory (simple decode bounds).
	 * @param resid The resource id of the bitmap.
	 * @return The size of the bitmap in {w,h}.
	 */
	public static int[] getBitmapSize(int resid) {
		int[] size = new int[2];

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only Decode the Image Bounds
		options.inJustDecodeBounds = true;
		// inScaled is off so the bounds are the resource's own pixel size, not density adjusted.
		options.inScaled = false;

		BitmapFactory.decodeResource(resources, resid, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
		
		return size;
	}
	
	private static Bitmap[] loadBitmaps(int resarray, Bitmap.Config config, boolean scaleDown, 
			float scale) throws OutOfMemoryError{
		TypedArray bitmapResIds = resources.obtainTypedArray(resarray);
		Bitmap[] bitmaps = new Bitmap[bitmapResIds.length()];
		for (int i=0; i<bitmapResIds.length(); i++) {
			bitmaps[i] = loadBitmap(bitmapResIds.getResourceId(i, -1), config, scaleDown, scale);
		}
		bitmapResIds.recycle();
		
		return bitmaps;
	}
	
	public static void unloadBitmaps(Bitmap[] bitmaps) {
		for (int i=0; i<bitmaps.length; i++) ResourceManager.unloadBitmap(bitmaps[i]);
	}
	
	public static Bitmap unloadBitmap(Bitmap bitmap) {
		// Returns null so callers can clear their reference in the same statement.
		if (bitmap!=null) bitmap.recycle();
		return null;
	}
	
	
	public void unloadResources() {
		bitmapsLoaded=false;
		System.gc();
	}
	
	public void setDimensions() {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		calculateMinMaxValues(display);
		
		scale = resources.getDisplayMetrics().density;
		densityDpi = resources.getDisplayMetrics().densityDpi;
		orientation = resources.getConfiguration().orientation;
		// The background is scaled so its 1280 height matches the largest screen dimension, e.g.
		// 1920 gives 1.5 and a 2850 x 1920 scaled background.
		scaleDownTo = ((float)maxDimension)/BASE_BG_HEIGHT;
		SCALED_BG_WIDTH = BASE_BG_WIDTH * scaleDownTo;
		SCALED_BG_HEIGHT = BASE_BG_HEIGHT * scaleDownTo;
	}
	
	private static void calculateMinMaxValues(Display display) {
		// Raw size, then getSize, then display metrics, each used only if the previous reflective
		// call throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Try to use undocumented methods that return real display size
			try {
				Method getRawW = Display.class.getMethod("getRawWidth");
                Method getRawH = Display.class.getMethod("getRawHeight");
                screenWidth = (Integer) getRawW.invoke(display);
                screenHeight = (Integer) getRawH.invoke(display);
			} catch (Exception e1) {
				// No method found, use documented method
				try {
					Point size = new Point();
					Method getSize = display.getClass().getMethod("getSize", Point.class);
					getSize.invoke(display, size);
					screenWidth = size.x;
					screenHeight = size.y;
				} catch (Exception e) {
					screenWidth = resources.getDisplayMetrics().widthPixels; 
					screenHeight = resources.getDisplayMetrics().heightPixels;
				}
			}
		} else {
			screenWidth = resources.getDisplayMetrics().widthPixels; 
			screenHeight = resources.getDisplayMetrics().heightPixels;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Try to use undocumented methods that return min and max size
			try {
				Point smallest = new Point();
				Point largest = new Point();
				// getCurrentSizeRange fills both points, giving the smallest and largest sizes
				// across rotations, so maxDimension and minDimension do not depend on the current
				// orientation.
				Method getSize = display.getClass().getMethod("getCurrentSizeRange", Point.class, Point.class);
				getSize.invoke(display, smallest, largest);
				smallestScreenWidth = smallest.x;
				smallestScreenHeight = smallest.y;
				largestScreenWidth = largest.x;
				largestScreenHeight = largest.y;
			} catch (Exception e) {
				smallestScreenWidth = screenWidth;
				smallestScreenHeight = screenHeight;
				largestScreenWidth = screenWidth;
				largestScreenHeight = screenHeight;
			}
		} else {
			smallestScreenWidth = screenWidth;
			smallestScreenHeight = screenHeight;
			largestScreenWidth = screenWidth;
			largestScreenHeight = screenHeight;
		}
		
		// The size read above only feeds the smallest/largest fallbacks; the stored screenWidth
		// and screenHeight always end up as the display-metrics values, which isTablet and isXoom
		// use.
		screenWidth = resources.getDisplayMetrics().widthPixels; 
		screenHeight = resources.getDisplayMetrics().heightPixels;
		
		maxDimension = Math.max(largestScreenWidth, largestScreenHeight);
		minDimension = Math.min(smallestScreenWidth, smallestScreenHeight);
	}
	
}
