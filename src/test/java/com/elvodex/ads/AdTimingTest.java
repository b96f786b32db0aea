/*
 * Checks when MyAd and AdPrefs consider a live banner or the upgrade feed due, using a fixed wall
 * clock and a Robolectric clock that the test advances by hand.
 */
package com.elvodex.ads;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.elvodex.ads" })
public class AdTimingTest {
	private static final long HOUR = 60 * 60 * 1000;

	private final long now = System.currentTimeMillis();

	@Before
	public void setWallClockToToday() {
		// Pins the wall clock to the moment the test object was created, so now matches what the
		// ad code reads.
		SystemClock.setCurrentTimeMillis(now);
	}

	private void advance(long millis) {
		// Moves Robolectric's clock forward without sleeping.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	@Test
	public void bannerFirstShowsFortyFiveSecondsAfterStartThenEveryEightHours() {
		MyAd banner = new MyAd(AdPrefs.TYPE_LIVE_BANNER, now);
		// At 44.9 s after start the banner is still early; 0.2 s later, at 45.1 s, it is due.
		advance(44900);
		assertFalse(banner.shouldDisplay());
		advance(200);
		assertTrue(banner.shouldDisplay());

		banner.show();
		assertFalse(banner.shouldDisplay());
		// After a showing, 8 h less 1 s is too early and 8 h plus 1 s is due.
		advance(8 * HOUR - 1000);
		assertFalse(banner.shouldDisplay());
		advance(2000);
		assertTrue(banner.shouldDisplay());
	}

	@Test
	public void bannerAtLaunchWaitsFortyFiveSecondsOnlyWhenItIsOverdue() {
		AdPrefs.setLastAdShownMillis(AdPrefs.TYPE_LIVE_BANNER, now - 9 * HOUR);
		// Last shown 9 h ago, which is past the 8 h period, so the banner waits 45 s from launch.
		assertEquals(now + 45000, AdPrefs.getNextLiveBannerAdDisplayTime(now));

		AdPrefs.setLastAdShownMillis(AdPrefs.TYPE_LIVE_BANNER, now - HOUR);
		// Shown 1 h ago, the next slot is that time plus 8 h, which is now + 7 h.
		assertEquals(now + 7 * HOUR, AdPrefs.getNextLiveBannerAdDisplayTime(now));

		// Overdue, but the wallpaper has run for more than 30 s: due at once.
		AdPrefs.setLastAdShownMillis(AdPrefs.TYPE_LIVE_BANNER, now - 9 * HOUR);
		// Started 31 s ago, so the 45 s wait is skipped and the due time is the last showing plus
		// 8 h: now - 9 h + 8 h = now - 1 h.
		assertEquals(now - HOUR, AdPrefs.getNextLiveBannerAdDisplayTime(now - 31000));
	}

	@Test
	public void upgradeFeedKeepsItsOwnDelayAndFrequency() {
		MyAd upsell = new MyAd(AdPrefs.TYPE_UPSELL, now);
		advance(15100);
		// At 15.1 s the upgrade feed is already due, unlike the banner with its 45 s.
		assertTrue(upsell.shouldDisplay());

		upsell.show();
		// Its period is 4 h: 1 s short is too early, 1 s over is due.
		advance(4 * HOUR - 1000);
		assertFalse(upsell.shouldDisplay());
		advance(2000);
		assertTrue(upsell.shouldDisplay());
	}
}
