/*
 * Constructing an instance fetches and shows a full-screen ad, but only when ads are enabled and
 * AdPrefs reports that the interstitial delay has passed. loadAndShow builds the view, fetches,
 * and shows it at once if an ad is already available; the listener it installs also calls show
 * when an ad returns or caching succeeds. show records the time, refreshes the WebView children
 * and displays the ad.
 */
package com.elvodex.ads;

import android.view.View;
import android.webkit.WebView;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMAdView;

public class MyInterstitialAd {
	
	private static final String LOGTAG = Prefs.createLogtag("MyInterstitialAd");
	
	public MyInterstitialAd() {
		if( AdPrefs.shouldShowAds() && AdPrefs.nextInterstitialDelayReached() ) {

			loadAndShow();
		}
	}
	
	private void loadAndShow(){

		String apid = null;
		if( !MyMillenialMediaManager.USE_DEFAULT_APIDS ){
			apid = MyMillenialMediaManager.INTERSTITIAL_APID;
		}

		MMAdView interAdView = new MMAdView(CustomApplication.getContext(), apid, "MMFullScreenAdTransition", true, null);

		interAdView.setId(1897808289);

		interAdView.fetch();

		// An ad may already be available from an earlier fetch.
		if( interAdView.check() ) {
			show(interAdView);
		}

		// The listener is installed after fetch, so callbacks that arrive before this point are
		// not handled here.
		interAdView.setListener(new BasicMMAdListener()
		{
			public void MMAdFailed(MMAdView view) { }
			public void MMAdReturned(MMAdView view)
			{
				show(view);
			}
			public void MMAdCachingCompleted(MMAdView view, boolean success) {
				if( success ) show(view);
			}
		});
	}

	private void show(MMAdView adview) {
		// Every path goes through this check, so nothing is displayed unless the view reports an
		// ad ready.
		if( adview.check() ) {
			FlurryUtils.logEvent("live_wallpaper_preview_interstitial_ad_shown");
			// The show time is stored under the interstitial type in AdPrefs.
			AdPrefs.setLastAdShownMillis(AdPrefs.TYPE_LIVE_INTERSTITIAL, System.currentTimeMillis());

			if( adview != null && adview.getChildCount() > 0 ){
				for (int i = 0; i < adview.getChildCount(); i++) {
					View childView = adview.getChildAt(i);
					if (childView instanceof WebView) {
						((WebView) childView).reload();
						((WebView) childView).removeAllViews();
						((WebView) childView).setDrawingCacheEnabled(false);
					}
				}
			}

			destroyWebViewCaches(adview);

			adview.display();
		}
	}

	/**
	 * Clears the cache, including disk files, of each direct WebView child.
	 */
	private void destroyWebViewCaches(MMAdView adview){
		if( adview != null && adview.getChildCount() > 0 ){
			for (int i = 0; i < adview.getChildCount(); i++) {
				View childView = adview.getChildAt(i);
				if (childView instanceof WebView) {
					((WebView) childView).clearCache(true);
				}
			}
		}
	}

}
