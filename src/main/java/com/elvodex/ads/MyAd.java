/*
 * Decides when one ad type is next due. The constructor fixes the type's frequency and start
 * delay, then computes the next display time; shouldDisplay compares the wall clock against it,
 * and show stores the current time through AdPrefs and computes the next time.
 */
package com.elvodex.ads;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;

public class MyAd {

	private static final String LOGTAG = Prefs.createLogtag("MyAd");

	private static final long INITIAL_LIVE_BANNER_FEED_DISPLAY_DELAY = 45000;
	private static final long INITIAL_UPGRADE_FEED_DISPLAY_DELAY = 15000;

	private int type;
	private long displayFrequencyMillis;
	private long initialFeedDelay;
	/**
	 * shouldDisplay treats this exact value as switched off.
	 */
	private long nextDisplayTime = -10000L; // off
	private boolean shownAtLeastOnce = false;
	private long lwsStartTime;

	public MyAd(int type, final long startTime) {
		this.lwsStartTime = startTime;
		setType(type);
		setNextDisplayTime();
	}

	public int getType(){
		return type;
	}

	public void setType(final int type){
		this.type = type;
		displayFrequencyMillis = AdPrefs.getAdFrequencyMillis(this.type);
		// The upsell type waits 15 seconds after start; every other type waits 45 seconds.
		initialFeedDelay = (type == AdPrefs.TYPE_UPSELL ? INITIAL_UPGRADE_FEED_DISPLAY_DELAY : INITIAL_LIVE_BANNER_FEED_DISPLAY_DELAY);
	}

	public void onPreferenceChanged( String key ){
	}

	/**
	 * For example, last shown at 100000, frequency 60000, start 50000 and delay 15000 give
	 * max(160000, 65000) = 160000.
	 */
	private void setNextDisplayTime(){
		if( type == AdPrefs.TYPE_LIVE_BANNER ){
			// The live banner schedule is worked out entirely by AdPrefs from the start time.
			nextDisplayTime = AdPrefs.getNextLiveBannerAdDisplayTime(lwsStartTime);
		} else {
			// Never shown or overdue: the initial delay after the start; else the type's frequency.
			nextDisplayTime = Math.max(AdPrefs.getLastAdShownMillis(type) + displayFrequencyMillis, lwsStartTime + initialFeedDelay);
		}
	}

	public boolean shouldDisplay() {

		final long timeNowMillis = System.currentTimeMillis();

		if( nextDisplayTime != -10000L ){

			// Strictly later, so the ad is not due at the exact scheduled millisecond.
			if( timeNowMillis > nextDisplayTime ){
				return true;
			}
		}

		return false;
	}

	public void show(){
		shownAtLeastOnce = true;
		// The stored time is read back by setNextDisplayTime as the last-shown time.
		AdPrefs.setLastAdShownMillis(type, System.currentTimeMillis());
		setNextDisplayTime();
	}
}
