/*
 * Static helpers over the default SharedPreferences for ad timing: the last time each ad type was
 * shown, the wallpaper's first-use time, and values derived from them. A key that was never
 * written reads back as NOT_USED_BEFORE, and each write uses commit, which blocks until stored.
 * From these it computes each type's display frequency and the next banner time, gives a fixed
 * banner size, and reports whether ads apply at all.
 */
package com.elvodex.ads;

import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Hashtable;

/*
 * Contains access to the ad preferences. 
 */
public class AdPrefs
{
   private static final String LOGTAG = Prefs.createLogtag(AdPrefs.class.getSimpleName());

   /**
    * Default for timestamps that were never saved; callers test for it with ==.
    */
   public static final long NOT_USED_BEFORE = -10000;
   /**
    * Each type code becomes part of the key last_ad_shown_millis_type_%d.
    */
   public static final int TYPE_UPSELL   			   = 1;
   public static final int TYPE_LIVE_BANNER   		= 2;
   public static final int TYPE_LIVE_INTERSTITIAL 	= 3;
   
   /**
    * Unknown codes give "NA".
    */
   public static String getAdTypeString(int type) {
      switch(type) {
      case TYPE_UPSELL:
         return "TYPE_UPSELL";
      case TYPE_LIVE_BANNER:
         return "TYPE_LIVE_BANNER";
      case TYPE_LIVE_INTERSTITIAL:
         return "TYPE_LIVE_INTERSTITIAL";
      }
      return "NA";
   }
   
   /**
    * Example: type 2 reads last_ad_shown_millis_type_2, or NOT_USED_BEFORE if it was never set.
    */
   public static long getLastAdShownMillis(int adType) {
      return PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext())
            .getLong(String.format("last_ad_shown_millis_type_%d", adType), NOT_USED_BEFORE);
   }

   public static void setLastAdShownMillis(int adType, long timeInMillis) {
      PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit()
            .putLong(String.format("last_ad_shown_millis_type_%d", adType), timeInMillis).commit();
   }
   
   
   // returns whether we have reached the delay window for the next interstitial
   public static boolean nextInterstitialDelayReached() {
      long lastInterstitialTimeMillis = AdPrefs.getLastAdShownMillis(AdPrefs.TYPE_LIVE_INTERSTITIAL);
    
      // If no interstitial was ever recorded, the stored value is -10000, so the difference is
      // larger than the current time and exceeds an hour.
      long deltaTime = System.currentTimeMillis() - lastInterstitialTimeMillis;
      
      return (deltaTime > Utils.HOUR_MILLIS);
   }
   
   // First time running lightning storm
   public static long getLwFirstUseMillis() {
      return PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext())
            .getLong("lw_first_use_millis", NOT_USED_BEFORE);
   }
   
   public static void setLwFirstUseMillis(long timeInMillis) {
      PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit().putLong("lw_first_use_millis", timeInMillis).commit();    
   }
   
   public static boolean isLwFirstUse() {
      return (getLwFirstUseMillis() == NOT_USED_BEFORE);
   }
   
   // Ad frequencies   
   public static long getAdFrequencyMillis(int adType) {
      // Types without a case, including TYPE_LIVE_INTERSTITIAL, return -1.
      long adFrequencyMillis = -1;
      
      switch(adType) {
      case TYPE_UPSELL:
         long timeAdShown = getLastAdShownMillis(TYPE_UPSELL);
         // Example: an upsell last shown three days after first use gives 4 hours; one shown ten
         // days after gives 24. If both values are unset, the difference is 0, which also gives 4.
         long timeSinceInstall = timeAdShown - getLwFirstUseMillis();
         int dailyUpdateResetHours_upsell = (timeSinceInstall <= Utils.WEEK_MILLIS) ? 4 : 24;   
         adFrequencyMillis = Utils.HOUR_MILLIS * dailyUpdateResetHours_upsell;
         break;
         
      case TYPE_LIVE_BANNER:
         int hours_banner = 8;
         adFrequencyMillis = hours_banner * Utils.HOUR_MILLIS;
         break;
      }
          
      return adFrequencyMillis;
   }


   
   public static long getNextLiveBannerAdDisplayTime(long lwsStartTimestamp) {
      long currentTimeMillis = System.currentTimeMillis();
      long timeSinceAppLaunch_liveBanner = currentTimeMillis - lwsStartTimestamp;

      long lastShownTimestamp_liveBanner = AdPrefs.getLastAdShownMillis(AdPrefs.TYPE_LIVE_BANNER);
      long nextTimestamp_liveBanner = lastShownTimestamp_liveBanner
            + AdPrefs.getAdFrequencyMillis(AdPrefs.TYPE_LIVE_BANNER);
      
      long nextAdDisplayTime;
      
      // Example: a banner last shown nine hours ago, with the manager started ten seconds ago, is
      // already due, so it is pushed to now plus 45 seconds. If the manager started five minutes
      // ago, the else branch returns the past due time unchanged.
      if(lastShownTimestamp_liveBanner == AdPrefs.NOT_USED_BEFORE || ((timeSinceAppLaunch_liveBanner) <= 1000 * 30 && System.currentTimeMillis() > nextTimestamp_liveBanner)) {
         // Never shown, or already due shortly after launch: show it in 45 seconds
         nextAdDisplayTime = System.currentTimeMillis() + 1000 * 45;
      }
      else{
         nextAdDisplayTime = nextTimestamp_liveBanner;
      }
      
      return nextAdDisplayTime;
   }
   
   
	public static boolean useBannerAdTablet()
	{
		DisplayMetrics metrics = CustomApplication.getContext().getResources().getDisplayMetrics();
		// Both dimensions must reach 728 pixels, so the result does not depend on orientation.
		return (metrics.heightPixels >= 728) && (metrics.widthPixels >= 728);
	}
	   
   /**
    * Writes into and returns the same table passed in, always 320 by 53.
    */
   public static Hashtable<String, String> setBannerAdSize(Hashtable<String, String> mmedia){
		mmedia.put( "width", "320");
		mmedia.put( "height", "53");
	   		   
	   return mmedia;
   }
   
   /**
    * The caller's array needs at least two slots; width goes in [0] and height in [1].
    */
   public static void getBannerAdSize(int[] param) {
		param[0] = 320;
		param[1] = 53;
   }
   
   public static boolean shouldShowAds() {  
      // Ads apply only when Prefs reports the lite build.
      return Prefs.isLite(CustomApplication.getContext());
   }
}
