package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.lightningstorm.lite.ResourceManager;
import com.elvodex.livewallpaper.lightningstorm.lite.SceneRenderer;
import com.elvodex.livewallpaper.tools.FadeHelper;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class LiveBannerAdSprite extends Sprite2D implements IAdListener, MMAdListener {
	
	// debug stuff
    @SuppressWarnings("unused")
	private static final String LOGTAG = Prefs.createLogtag("LiveBannerAS");
	
    // constants
    public static final float OFFSET_Z = 0.0f;
    private static final int BANNER_IMAGE_UPDATE_DELAY = 100;
	private static final int START_FADE_IN_DELAY = 1000;
	public static final int AD_BG_COLOR = Color.parseColor("#AA000000");
	public static final int FADE_DURATION = 1 * 1000;
	public static final int FULLY_VISIBLE_DURATION = 5 * 1000;
	/**
	 * Static, so one monitor is shared by every instance; it guards the feed bitmap between the
	 * main-thread rebuild and the GL-thread texture upload.
	 */
	private static final Object lock = new Object();

	// member vars
	private float maxSlide;
	private TextureHolder mTextureHolder = null;
	private Bitmap mFeedBitmap = null;
	private boolean feedBitmapRecreated = false;
	private boolean creatingAdBanner = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean waitingForAdRequestFinishState = false;
	private Canvas bitmapHolderCanvas = null;
	private RectF wholeBannerAdBounds = new RectF();
	private boolean shownAtLeastOnce = false;
	/**
	 * Posted to the main looper, so the bitmap rebuild runs on the UI thread while draw(GL10) runs
	 * on the GL thread; both take the lock.
	 */
	private final Runnable mCreateAdBannerRunnable = new Runnable() {
		public void run() {
			synchronized(lock){
				createAdBanner();
			}
		}
	};
	/**
	 * Logs the shown event only if isShowing() holds once the fade has started, so an ad that
	 * failed meanwhile is not counted.
	 */
	private final Runnable mStartFadeInRunnable = new Runnable() {
		public void run() {
			mFadeHelper.startFadeIn();
			if( isShowing() ){
				FlurryUtils.logEvent("homescreen_banner_ad_shown");
			}
		}
	};
	private boolean isPreview = true;
	private FadeHelper mFadeHelper = new FadeHelper();
    private MyBannerAd myBannerAd;
	
	public LiveBannerAdSprite(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		mFadeHelper.setCycleForever( false );
		mFadeHelper.setFadeDuration(FADE_DURATION);
		mFadeHelper.setFullyVisibleDuration(FULLY_VISIBLE_DURATION);

		myBannerAd = new MyBannerAd(rm);
    	myBannerAd.addAdListener(this);
		
		mTextureHolder = new TextureHolder(context);

		bitmapHolderCanvas = new Canvas();
	}

	/**
	 * Redraws the ad view into a fresh power-of-two bitmap and flags it for upload on the next GL
	 * draw. Caller must hold lock.
	 */
	private void createAdBanner(){
		creatingAdBanner = true;
		// Drops any queued duplicate, since update() can post this runnable on every frame.
		mHandler.removeCallbacks(mCreateAdBannerRunnable);
		mFeedBitmap = ResourceManager.unloadBitmap(mFeedBitmap);

		// Texture sizes are rounded up to powers of two; the ad is centred in the padding, e.g.
		// width 320 gives 512 and an xOffset of 96.
		final int widthNextPowerOfTwo = TextureHolder.nextHighestPowerOfTwo((long) myBannerAd.getWidth());
		final int heightNextPowerOfTwo = TextureHolder.nextHighestPowerOfTwo((long) myBannerAd.getHeight());
		final float xOffset = (widthNextPowerOfTwo - myBannerAd.getWidth()) / 2.0f;
		final float yOffset = (heightNextPowerOfTwo - myBannerAd.getHeight()) / 2.0f;

        mFeedBitmap = Bitmap.createBitmap(widthNextPowerOfTwo, heightNextPowerOfTwo, ResourceManager.BITMAP_CONFIG_DEFAULT);
		bitmapHolderCanvas.setBitmap(mFeedBitmap);
		bitmapHolderCanvas.drawColor(AD_BG_COLOR);

		// save the canvas that has 0,0 as the top-left corner
		bitmapHolderCanvas.save();
		// centre the ad within the power-of-two bitmap
		bitmapHolderCanvas.translate(xOffset, yOffset);
		// mirror vertically so the ad appears the right way up as a texture
		bitmapHolderCanvas.scale(1.0f, -1.0f, 0.0f, (myBannerAd.getHeight() / 2.0f));
		myBannerAd.draw(bitmapHolderCanvas);
		// restore so we can draw again
		bitmapHolderCanvas.restore();
		
		// Set last, so the GL thread only uploads a bitmap that has been completely drawn.
		feedBitmapRecreated = true;
		creatingAdBanner = false;
	}

	public void draw(Canvas c, float dxPart) {
		throw new UnsupportedOperationException("Method uses canvas to draw NOT AN OPEN GL CONTEXT; use the appropriate method");
	}
	
	/**
	 * Runs on the GL thread; uploads a pending bitmap, then slides the banner up from below by
	 * fade alpha times maxSlide.
	 */
	public void draw(GL10 gl) {
		if (visible) {
			synchronized(lock){

				// The flag is cleared before upload so each rebuilt bitmap is uploaded once.
				if( feedBitmapRecreated && mFeedBitmap != null && !mFeedBitmap.isRecycled() ){
					feedBitmapRecreated = false;
					mTextureHolder.createTexture(gl, mFeedBitmap);
				}

				if( mTextureHolder.textureLoaded() ){
					gl.glColor4f(1, 1, 1, 1);
					SceneRenderer.prepareBlending(gl);
					// middle of the whole ad banner
					final float xWholeBannerOffset = ResourceManager.screenWidth / 2.0f;
					// Alpha 0 leaves the banner half its height below the bottom edge; alpha 1
					// raises it by maxSlide.
					final float yWholeBannerOffset = ((mFadeHelper.getAlpha() * maxSlide) - mTextureHolder.sprite.getHalfHeight()); // bottom of the screen where ad starts
					gl.glTranslatef(xWholeBannerOffset, yWholeBannerOffset, 0); // smoothly scrolls it into view
					mTextureHolder.draw(gl); // draws it middled on the passed in coords
					SceneRenderer.setToPrefsColor(gl); // this reset the color so the later rendering operations will be ok
				}
			}
		}
    }
    
    public void setIsPreview(boolean isPreview){
    	this.isPreview = isPreview;
	    myBannerAd.setIsPreview(this.isPreview);
    }
	
    /**
     * Advances the fade, moves the ad view with it and schedules a bitmap rebuild while one is
     * needed. dxPart is ignored.
     */
    public void update(float dxPart) {
    	if( visible ){
			super.update(0);
			
			mFadeHelper.update();

			myBannerAd.update(mFadeHelper.getAlpha());
	    	
	    	if( mTextureHolder.sprite != null ){
		    	// maxSlide stays at 0 until a texture exists, so before the first upload the
		    	// banner does not slide.
		    	if( !isPreview && !ResourceManager.isPortrait() ){
			    	// in live, landscape: shift down the ad so that it is completely off screen
		    		maxSlide = mTextureHolder.sprite.getHeight(); // live landscape
		    	} else {
		    		// preview or live portrait: shift down the ad a little (to show border) so that it is completely off screen
		    		maxSlide = mTextureHolder.sprite.getHeight() + (100.0f * ResourceManager.scale); // preview or live portrait
		    	}
			}

			// only create/recreate ad banner if we have to (never yet shown while live, or currently showing)
	    	if( (!shownAtLeastOnce && !isPreview) || isShowing() ){
    			// The guard only covers a rebuild in progress; runnables queued but not yet run
    			// are deduplicated inside createAdBanner.
    			if( !creatingAdBanner ){
					mHandler.postDelayed(mCreateAdBannerRunnable, BANNER_IMAGE_UPDATE_DELAY);
				}
			}
		}
	}

    /**
     * Hit test in screen coordinates; the box is 1.5 texture heights tall and placed from the ad's
     * current slide position.
     */
    public boolean wasTouched(int x, int y) {
    	boolean rc = false;

    	if( visible && isShowing() && mTextureHolder.sprite != null  ){

			float xWholeBannerOffset; // left of the banner

			if( ResourceManager.isPortrait()  ){
				// portrait: centre the texture within the ad width
				xWholeBannerOffset = (myBannerAd.getWidth() - mTextureHolder.sprite.getWidth()) / 2.0f;
			} else {
				// landscape: centre the texture on the screen
				xWholeBannerOffset = (ResourceManager.screenWidth / 2.0f) - (mTextureHolder.sprite.getWidth() / 2.0f);
			}

			final float yWholeBannerOffset = (myBannerAd.getHeight() - mTextureHolder.sprite.getHeight()) / 2.0f;

			// current slide position of the banner; ads slide up
			final float top = -(yWholeBannerOffset + myBannerAd.getTop());

			wholeBannerAdBounds.set(0, 0, mTextureHolder.sprite.getWidth(), mTextureHolder.sprite.getHeight() * 1.5f);
			wholeBannerAdBounds.offset(xWholeBannerOffset, -top + ResourceManager.screenHeight);

	    	rc = wholeBannerAdBounds.contains( x, y );
		}
    	
    	return rc;
    }
    
    public void handleTouch() {
		myBannerAd.handleTouch();
    }

	public void resetPosition(final float baseLeft, float baseTop) {
		myBannerAd.resetPosition(baseLeft, baseTop);
    }
	
	/**
	 * True while a new request is pending or the fade is visible, and in both cases only once an
	 * ad has loaded.
	 */
	public boolean isShowing() {
    	return (waitingForAdRequestFinishState || mFadeHelper.isVisible()) && myBannerAd.adIsLoaded();
	}

	public void onPreferenceChanged( String key ){
		if( AdPrefs.shouldShowAds() ){
			visible = true;
		} else {
			visible = false;
		}
	}

	// from IAdListener
	public void onDisplayStart(int adType) {
		// Other ad types are ignored here.
		if( adType == AdPrefs.TYPE_LIVE_BANNER ){
			shownAtLeastOnce = true;
			waitingForAdRequestFinishState = true;
			// if we want a new one next time its asked for, then request now
			myBannerAd.requestNewAd();
		}
	}

	// from MMAdListener
	public void MMAdCachingCompleted(MMAdView arg0, boolean arg1) {
	}
	public void MMAdClickedToOverlay(MMAdView arg0) {
	}
	public void MMAdFailed(MMAdView arg0) {
		waitingForAdRequestFinishState = false;
	}
	public void MMAdOverlayLaunched(MMAdView arg0) {
	}
	public void MMAdRequestIsCaching(MMAdView arg0) {
	}
	/**
	 * Fade-in is postponed by START_FADE_IN_DELAY to give the new ad time to render into the
	 * bitmap first.
	 */
	public void MMAdReturned(MMAdView arg0) {
		waitingForAdRequestFinishState = false;
		mTextureHolder.resetFirstTimeCounter();
		mHandler.postDelayed(mStartFadeInRunnable, START_FADE_IN_DELAY);
	}
}
