/*
 * Decides when the live banner ad is due and drives its sprite from the wallpaper's frame loop,
 * where update and then draw run once per frame. Touches are only stored by the synchronized
 * handleTouch and are hit-tested later in update under the same lock. Listener callbacks, sprite
 * touch handling and interstitial creation are all posted to a main-looper Handler rather than run
 * on the calling thread. The constructor records first use and the start time, builds the banner
 * and its sprite, registers the sprite as a display listener, and loads settings through
 * onPreferenceChanged(null).
 */
package com.elvodex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.lightningstorm.lite.ResourceManager;
import com.elvodex.livewallpaper.lightningstorm.lite.SceneRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class is responsible for the ad logic, keeping track of when to serve ads
 * and dispatching display and touch events to the live banner.
 *
 */
public class AdManager implements IAdListener
{
   public static final String LOGTAG = Prefs.createLogtag(AdManager.class.getSimpleName());

   /**
    * Marks "no touch pending" in lastTouchX and lastTouchY; both must differ from it for a stored
    * touch to be handled.
    */
   private static final int UNSET_VALUE = -10500;


   /**
    * Starts true, so no banner is scheduled and draw may start the interstitial until
    * setIsPreview(false) is called.
    */
   private boolean isPreview;
   /**
    * Re-read from AdPrefs.shouldShowAds on every preference change; update starts a banner only
    * while this is true.
    */
   private boolean shouldShowAds;

   private Context context;
   private ResourceManager rm;

   /**
    * Notified on the main thread when a banner starts displaying; the constructor registers the
    * sprite here.
    */
   private List<IAdListener> mAdListeners = null;
   private MyAd liveBannerAd;

   private LiveBannerAdSprite mLiveBannerAdSprite = null;

   private int lastTouchX;
   private int lastTouchY;

   /**
    * Bound to the main looper, so every posted runnable runs on the main thread after the posting
    * call returns.
    */
   private Handler handler = new Handler(Looper.getMainLooper());

   private class OnTouchRunnable implements Runnable {
      @Override
      public void run() {
         // Reached only after update found the stored touch inside the sprite's area.
         AdManager.this.mLiveBannerAdSprite.handleTouch();
      }
   }

   private static class OnDisplayStartRunnable implements Runnable {
      /**
       * Keeps the manager's own list, not a copy, so listeners added or removed before the post
       * runs are seen by it.
       */
      private final List<IAdListener> adListeners;
      private final int type;

      OnDisplayStartRunnable(List<IAdListener> adListeners, int type) {
         this.adListeners = adListeners;
         this.type = type;
      }

      @Override
      public void run() {
         for(IAdListener adListener : adListeners) {
            adListener.onDisplayStart(this.type);
         }
      }
   }

   private static class OnInterstitialDisplayStartRunnable implements Runnable {
      @Override
      public void run() {
         // Only constructs a MyInterstitialAd and keeps no reference to it.
         new MyInterstitialAd();
      }
   }

   /**
    * Wall-clock time when this manager was built; passed to MyAd as the launch timestamp.
    */
   private long lwsStartTime;

   public AdManager(Context context, ResourceManager rm) {
      this.context = context;
      this.rm = rm;

      this.isPreview = true;


      // Stores the first-use time only if none was saved before, so later AdPrefs reads see a real
      // timestamp.
      handleFirstUse();

      this.lwsStartTime = System.currentTimeMillis();
      this.shouldShowAds = false;
      this.mAdListeners = new ArrayList<IAdListener>();
      this.liveBannerAd = new MyAd(AdPrefs.TYPE_LIVE_BANNER, this.lwsStartTime);
      this.mLiveBannerAdSprite = new LiveBannerAdSprite(context, this.rm, CustomApplication.getGenerator());
      // The sprite learns that a banner started through this listener list.
      addFeedDisplayStartListener(this.mLiveBannerAdSprite);

      // A null key loads current settings into shouldShowAds, the banner and the sprite before the
      // first frame.
      onPreferenceChanged(null);
      resetLastTouch();
   }

   private void resetLastTouch() {
      this.lastTouchX = UNSET_VALUE;
      this.lastTouchY = UNSET_VALUE;
   }

   /**
    * True only while a touch stored by handleTouch has not yet been consumed by update.
    */
   private boolean shouldHandleTouch() {
      return this.lastTouchX != AdManager.UNSET_VALUE && this.lastTouchY != AdManager.UNSET_VALUE;
   }

   public void addFeedDisplayStartListener(IAdListener adListener) {
      if(adListener != null) {
         this.mAdListeners.add(adListener);
      }
   }

   public void removeFeedDisplayStartListener(IAdListener adListener) {
      if(adListener != null) {
         this.mAdListeners.remove(adListener);
      }
   }

   @Override
   public void onDisplayStart(int type) {
      // Derived classes can override this method to receive display window information.
   }

   /**
    * Listeners run later on the main thread, not inside the frame's update call.
    */
   private void callOnDisplayStart(int type) {
      handler.post(new OnDisplayStartRunnable(this.mAdListeners, type));
   }

   private void callOnInterstitialDisplayStart() {
      handler.post(new OnInterstitialDisplayStartRunnable());
   }

   private void callOnTouchHandler() {
      handler.post(new OnTouchRunnable());
   }

   private void handleFirstUse() {
      if(AdPrefs.isLwFirstUse())
         AdPrefs.setLwFirstUseMillis(System.currentTimeMillis());
   }

   /**
    * Forwards the key unchanged to the banner and the sprite; shouldShowAds is re-read for any
    * key.
    */
   public void onPreferenceChanged(String key) {
      this.shouldShowAds = AdPrefs.shouldShowAds();

      this.liveBannerAd.onPreferenceChanged(key);
      this.mLiveBannerAdSprite.onPreferenceChanged(key);
   }

   public void setIsPreview(boolean isPreview) {
      this.isPreview = isPreview;
      this.mLiveBannerAdSprite.setIsPreview(this.isPreview);
   }

   public void onSurfaceCreated() {
   }

   /**
    * Called from draw each frame; interstitialRanOnce limits this to one interstitial per
    * AdManager, and only in preview.
    */
   public void handleInterstitial() {
      if(this.isPreview && !this.interstitialRanOnce) {
         this.interstitialRanOnce = true;
         callOnInterstitialDisplayStart();
      }
   }

   /**
    * Set once in handleInterstitial and never cleared in this class.
    */
   private boolean interstitialRanOnce = false;

   public void update(float xOffset) {
      // Check if we should enable the ad. If its time, turn it on.
      if(!this.isPreview && this.shouldShowAds) {
         // Checking isShowing first stops a second start while a banner is still visible; show()
         // runs before listeners are notified with the banner's type.
         if(!this.mLiveBannerAdSprite.isShowing() && this.liveBannerAd.shouldDisplay()) {
            this.liveBannerAd.show();
            callOnDisplayStart(this.liveBannerAd.getType());
         }
      }

      // Takes the touch stored by handleTouch(), hit-tests it here, then clears it. Only the
      // latest touch since the last frame is handled; the lock keeps a new touch from being lost.
      synchronized(this) {
         if(shouldHandleTouch()) {
            handleTouchWorker(this.lastTouchX, this.lastTouchY);
            resetLastTouch();
         }
      }

      // The sprite is updated every frame, whether or not a banner is showing.
      this.mLiveBannerAdSprite.update(xOffset);
   }

   public void draw(GL10 gl) {
      // Display interstitial, if available
      handleInterstitial();

      // The banner is drawn in an orthographic projection, and the frustum is restored so scene
      // drawing that follows keeps its projection.
      if(this.mLiveBannerAdSprite.isShowing()) {
         SceneRenderer.switchToOrtho(gl);
         this.mLiveBannerAdSprite.draw(gl);
         SceneRenderer.switchBackToFrustum(gl);
      }
   }

   public void resetPosition(float baseLeft, float baseTop) {
      this.mLiveBannerAdSprite.resetPosition(baseLeft, baseTop);
   }

   public boolean handleTouch(MotionEvent event) {
      // Coordinates are truncated to whole pixels.
      return handleTouch((int)event.getX(), (int)event.getY());
   }

   public synchronized boolean handleTouch(int x, int y) {
      // The touch is stored here and processed later from update(), on the renderer thread.
      this.lastTouchX = x;
      this.lastTouchY = y;
      // Returns false for every touch, so the event is never reported as consumed.
      return false;
   }

   /**
    * Runs inside update under the lock; the handleTap hook runs before the sprite hit test.
    */
   public boolean handleTouchWorker(int x, int y) {
      handleTap(x, y);

      if(this.mLiveBannerAdSprite.wasTouched(x, y)) {
         callOnTouchHandler();
      }

      return false;
   }

   /**
    * Hook for subclasses; does nothing here.
    */
   public boolean handleTap(int x, int y) {
      return false;
   }

   /**
    * Posted OnDisplayStartRunnable objects share this list, so any still queued find it empty.
    */
   public void release() {
      this.mAdListeners.clear();
   }
}
