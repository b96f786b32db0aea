package com.millennialmedia.android;

/**
 * Part of the Millennial Media stand-in: an MMAdListener whose methods do nothing, to override
 * the ones wanted.
 */
public class BasicMMAdListener implements MMAdView.MMAdListener {
	public void MMAdReturned(MMAdView adview) {
	}

	public void MMAdFailed(MMAdView adview) {
	}

	public void MMAdClickedToOverlay(MMAdView adview) {
	}

	public void MMAdOverlayLaunched(MMAdView adview) {
	}

	public void MMAdRequestIsCaching(MMAdView adview) {
	}

	public void MMAdCachingCompleted(MMAdView adview, boolean success) {
	}
}
