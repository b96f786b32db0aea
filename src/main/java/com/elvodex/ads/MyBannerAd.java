/*
 * Wraps a Millennial Media banner view so it can be drawn into a Canvas and slid on screen.
 * requestNewAd builds a fresh view through init and asks the SDK for an ad; the SDK callbacks
 * update the load state, lay the view out again, and are passed on to every registered listener.
 * resetPosition sizes the banner from the screen and sets the slide range, update turns a rate
 * into the current top offset, and draw lays the view out again before painting it. The first ad
 * returned is never reported as loaded.
 */
package com.elvodex.ads;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.lightningstorm.lite.ResourceManager;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyBannerAd implements MMAdListener {

	private static final String LOGTAG = Prefs.createLogtag("MyBannerAd");

	// constants
	private static final int AD_BORDER_TOP_BOTTOM_PADDING = 5;
	private static final boolean LOG_RESETS = false;

	// member vars
	private ResourceManager rm;
	private float left;
	/**
	 * Current slide offset; it is zero or has the sign of maxSlide, which is negative.
	 */
	private float top;
	private int baseTop;
	private int width;
	private int height;
	private boolean isPreview;
	private float scaledAdBorderTopBottomPadding;
	/**
	 * Negative slide distance reached when update is given a rate of 1.
	 */
	private float maxSlide;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Paint adBorderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	/**
	 * Holds one of the STATE constants; only STATE_LOADED makes adIsLoaded return true.
	 */
	private int state;
	private MMAdView myAdView;
	private int[] size = new int[2];
	/**
	 * Each SDK callback is passed on to these listeners in the order they were added.
	 */
	private List<MMAdListener> mAdListeners = null;
	/**
	 * Stays true until the first MMAdReturned arrives.
	 */
	private boolean firstTimeLoaded;

	private static final int STATE_LOADED = 1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_FAILED = -1;// different to ready first time state

	/**
	 * Requests an ad at once when ads are enabled; listeners can only be added after construction,
	 * through addAdListener.
	 */
	public MyBannerAd(ResourceManager rm){
		mAdListeners = new ArrayList<MMAdListener>();
		this.rm = rm;
		isPreview = true;
		state = STATE_IDLE;// different to ready first time state
		firstTimeLoaded = true;

		if( AdPrefs.shouldShowAds() ) {
	        requestNewAd();
        }
	}

	/**
	 * Builds a new view with a null apid when USE_DEFAULT_APIDS is true. AdPrefs fills in the
	 * banner size metadata, and this object becomes the view's listener so that it receives the
	 * state callbacks.
	 */
	private void init(){

		String apid = null;
		if( !MyMillenialMediaManager.USE_DEFAULT_APIDS ){
			apid = MyMillenialMediaManager.BANNER_BOTTOM_APID;
		}

		adBorderPaint.setColor(Color.parseColor("#AA000000"));
		adBorderPaint.setStyle(Paint.Style.FILL);

		Hashtable<String, String> metadataMap = new Hashtable<String, String>();
		AdPrefs.setBannerAdSize( metadataMap );

	    myAdView = new MMAdView(CustomApplication.getContext(), apid, "MMBannerAdBottom", -1, metadataMap);
		myAdView.setListener(this);
		myAdView.setIgnoresDensityScaling(false);
		myAdView.setId(1897808289);
	}

	/**
	 * Does nothing when ads are disabled. Otherwise the old view is dropped and a new one is built
	 * and asked for an ad; the state goes back to idle, so adIsLoaded stays false until a later ad
	 * is returned.
	 */
	public void requestNewAd() {
		if( AdPrefs.shouldShowAds() ) {

			myAdView = null;

			init();

			myAdView.callForAd();

			state = STATE_IDLE;// different to ready or even failed first time state
		}
	}

	public void setIsPreview(boolean isPreview){
		this.isPreview = isPreview;
	}

	@SuppressWarnings("deprecation")
	public void resetPosition( float baseLeft, float baseTop ) {
		AdPrefs.getBannerAdSize(size);

		// The width is the shorter screen side, so it stays the same in both orientations.
		width = Math.min(ResourceManager.screenWidth, ResourceManager.screenHeight);
		// Height is 53 units scaled. For example, at scale 2 the height is 106 and the padding 10,
		// so live landscape gives maxSlide -(106 + 20) = -126 and every other case gives -(106 +
		// 200 + 20) = -326.
		height = (int) (ResourceManager.scale * 53.0f);
		// padding for the border around the ad
		scaledAdBorderTopBottomPadding = AD_BORDER_TOP_BOTTOM_PADDING * ResourceManager.scale;

		if (ResourceManager.isPortrait()) {
			this.left = 0;
		} else {
			// shift to bottom of whole screen, even though landscape lws only renders at 1/2 the screen
			this.left = (ResourceManager.screenWidth / 2.0f) - (ResourceManager.smallestScreenWidth / 2.0f);
		}

		this.baseTop = (int) (ResourceManager.screenHeight + (scaledAdBorderTopBottomPadding)); // hide just below screen

		if( !isPreview && !ResourceManager.isPortrait() ){
			// in live, landscape: shift down the ad so that it is completely off screen
			maxSlide = -(height + (scaledAdBorderTopBottomPadding * 2)); // prevent seeing the ad from updating
		} else {
			// preview or live portrait: shift down the ad a little (to show border) so that it is completely off screen
			maxSlide = -(height + (100.0f * ResourceManager.scale) + (scaledAdBorderTopBottomPadding * 2)); // this equation does hide banner while it completely updates itself...
		}
	}

	public void update(float rate) {
		// A rate of 0 gives top 0 and a rate of 1 gives maxSlide; 0.5 with maxSlide -326 gives
		// -163.
		top = rate * maxSlide;
	}

	public float getTop() {
		return top;
	}

	public float getPadding() {
		return scaledAdBorderTopBottomPadding;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Does nothing until a view exists; resetAd runs first so the view matches the current screen
	 * size.
	 */
	private void drawWorker(Canvas canvas) {
		if (myAdView != null) {
			resetAd(); // re-layout before every draw
			myAdView.draw(canvas);
		}
	}

	public void draw(Canvas canvas) {
		drawWorker(canvas);
	}

	/**
	 * Clears the WebView caches, then sends a click to the ad view so the SDK handles it as a tap.
	 */
	public void handleTouch() {
		// reset the web view cache to get a new ad
		destroyWebViewCaches();
	    myAdView.performClick();
	}
	/**
	 * Only direct WebView children are cleared, with their disk cache as well.
	 */
	private void destroyWebViewCaches(){
		if( myAdView != null && myAdView.getChildCount() > 0 ){
			for (int i = 0; i < myAdView.getChildCount(); i++) {
				View childView = myAdView.getChildAt(i);
				if (childView instanceof WebView) {
					((WebView) childView).clearCache(true);
				}
			}
		}
	}
	public boolean adIsLoaded() {
		return  state == STATE_LOADED;
	}

	// MMAdListener methods
	public void MMAdCachingCompleted(MMAdView view, boolean success) {
		callMMAdCachingCompleted(view, success);
	}
	public void MMAdClickedToOverlay(MMAdView view) {
		callMMAdClickedToOverlay(view);
	}
	public void MMAdFailed(MMAdView view) {
		// The state is set before listeners are told, so a listener that calls adIsLoaded sees
		// false.
		state = STATE_FAILED;

		callMMAdFailed(view);
	}
	public void MMAdOverlayLaunched(MMAdView view) {
		callMMAdOverlayLaunched(view);
	}
	public void MMAdRequestIsCaching(MMAdView view) {
		callMMAdRequestIsCaching(view);
	}
	/**
	 * Takes the returned view as the current one, lays it out, clears its caches and only then
	 * tells the listeners, so they see the final state and view.
	 */
	public void MMAdReturned(final MMAdView view) {
		if( firstTimeLoaded ){
			// the very first returned ad is not treated as loaded
			firstTimeLoaded = false;
			state = STATE_IDLE;
		} else {
			state = STATE_LOADED;
		}

		myAdView = view;
		resetAd();

		resetAdCaches();

        callMMAdReturned(view);
	}

	/**
	 * Calls resetPosition to refresh the width and height, then forces the view and each of its
	 * children to exactly width by height at the origin. It needs myAdView to be set.
	 */
	public void resetAd() {
		resetPosition( 0, 0 );

		ViewGroup.LayoutParams parentLayoutParams = myAdView.getLayoutParams();
		parentLayoutParams.width = width;
		parentLayoutParams.height = height;
		myAdView.setLayoutParams(parentLayoutParams);
		int viewWidthSpec  = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int viewHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		myAdView.measure(viewWidthSpec, viewHeightSpec);
		myAdView.layout(0, 0, width, height);

		View childView;
		for (int i = 0; i < myAdView.getChildCount(); i++) {
			childView = myAdView.getChildAt(i);
			ViewGroup.LayoutParams lp = childView.getLayoutParams();
			lp.width = myAdView.getWidth();
			lp.height = myAdView.getHeight();
			childView.setLayoutParams(lp);
			viewWidthSpec  = View.MeasureSpec.makeMeasureSpec(myAdView.getWidth(), View.MeasureSpec.EXACTLY);
			viewHeightSpec = View.MeasureSpec.makeMeasureSpec(myAdView.getHeight(), View.MeasureSpec.EXACTLY);
			childView.measure(viewWidthSpec, viewHeightSpec);
			childView.layout(0, 0, width, height);
		}

		// set a transparent background, after measuring/layout
		myAdView.setBackgroundColor(CustomApplication.getContext().getResources().getColor(android.R.color.transparent));
	}

	@SuppressWarnings("deprecation")
	public void resetAdCaches() {
		myAdView.onAnimationEnd(null);

		myAdView.invalidate();

		myAdView.setBackgroundDrawable(null);

		myAdView.setAnimationCacheEnabled(false);

		myAdView.setDrawingCacheEnabled(false);

		myAdView.setDrawingCacheBackgroundColor(CustomApplication.getContext().getResources().getColor(android.R.color.transparent));

		myAdView.setForeground(null);

		myAdView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);

		// turn off all caches. other settings may already do this, but anyway...
		{
			myAdView.setWillNotCacheDrawing(true);
			myAdView.destroyDrawingCache();
		}

		// try delete the cache more...
		if( myAdView != null && myAdView.getChildCount() > 0 ){
			for (int i = 0; i < myAdView.getChildCount(); i++) {
				View childView = myAdView.getChildAt(i);
				if (childView instanceof WebView) {
					((WebView) childView).reload();
					((WebView) childView).removeAllViews();
					((WebView) childView).setDrawingCacheEnabled(false);
				} else if (childView instanceof ImageView) {
					((ImageView) childView).setImageBitmap(null);
					((ImageView) childView).setWillNotCacheDrawing(true);
					((ImageView) childView).setDrawingCacheEnabled(false);
				}
			}
		}

		// finally resume the ad
		myAdView.resume();
	}

	/**
	 * Names the MATCH_PARENT and WRAP_CONTENT constants; any other value is shown in pixels, so
	 * 320 gives "320px".
	 */
	public String getLayoutParamsString(int layoutParamsInt){
		final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
		final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

		switch( layoutParamsInt ){
			case MATCH_PARENT:
				return "FILL_PARENT (MATCH_PARENT)";
			case WRAP_CONTENT:
				return "WRAP_CONTENT";
			default:
				return String.valueOf(layoutParamsInt) + "px";
		}
	}

	//--------------------------------------------------------------------------------------------
	public void addAdListener(MMAdListener adListener) {
		// Null is ignored; a listener added twice is called twice per event.
		if (adListener != null) {
			mAdListeners.add(adListener);
		}
	}

	public void removeAdListener(MMAdListener adListener) {
		if (adListener != null) {
			// Removes only the first matching entry.
			mAdListeners.remove(adListener);
		}
	}

	//--------------------------------------------------------------------------------------------

	private void callMMAdCachingCompleted(MMAdView view, boolean success) {
		for( MMAdListener aListener: mAdListeners ){
			aListener.MMAdCachingCompleted(view, success);
		}
	}

	private void callMMAdClickedToOverlay(MMAdView view) {
		for( MMAdListener aListener: mAdListeners ){
			aListener.MMAdClickedToOverlay(view);
		}
	}

	private void callMMAdFailed(MMAdView view) {
		for( MMAdListener aListener: mAdListeners ){
			aListener.MMAdFailed(view);
		}
	}

	private void callMMAdOverlayLaunched(MMAdView view) {
		for( MMAdListener aListener: mAdListeners ){
			aListener.MMAdOverlayLaunched(view);
		}
	}

	private void callMMAdRequestIsCaching(MMAdView view) {
		for( MMAdListener aListener: mAdListeners ){
			aListener.MMAdRequestIsCaching(view);
		}
	}

	private void callMMAdReturned(MMAdView view) {
		for( MMAdListener aListener: mAdListeners ){
			aListener.MMAdReturned(view);
		}
	}
}
