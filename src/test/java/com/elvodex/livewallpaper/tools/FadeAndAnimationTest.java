package com.elvodex.livewallpaper.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FadeAndAnimationTest {

	private void at(long millis) {
		// The helpers take the time from Timing.currentFrameStartTime, so tests move it by hand.
		Timing.currentFrameStartTime = millis;
	}

	private FadeHelper fadeOverOneSecondVisibleForFive(final List<Integer> actions) {
		FadeHelper fade = new FadeHelper();
		// The phases are a 1 s fade in, 5 s fully visible, a 1 s fade out and 2 s invisible.
		fade.setFadeDuration(1000);
		fade.setFullyVisibleDuration(5000);
		fade.setInvisibleDuration(2000);
		fade.addFadeListener(new IFadeHelperListener() {
			public void onFadeAction(int fadeAction) {
				actions.add(fadeAction);
			}
		});
		return fade;
	}

	@Test
	public void fadeRunsInVisibleOutAndStaysInvisible() {
		List<Integer> actions = new ArrayList<Integer>();
		FadeHelper fade = fadeOverOneSecondVisibleForFive(actions);
		fade.setMaxAlpha(0.8f);
		at(10000);
		fade.startFadeIn();
		at(10500);
		fade.update();
		assertTrue(fade.isFadingIn());
		// Halfway through the fade in: 0.5 × max alpha 0.8 = 0.4. As an int, 0.4 × 255 = 102.
		assertEquals(0.4f, fade.getAlpha(), 0.001f);
		assertEquals(102, fade.getAlphaInt());
		// One ms past the scheduled end of the fade.
		at(11001);
		fade.update();
		assertTrue(fade.isFullyVisible());
		// Full visibility counts from 11001, when update saw it, so it ends after 16001.
		at(16002);
		fade.update();
		assertTrue(fade.isFadingOut());
		at(16252);
		fade.update();
		// 250 ms into the fade out that began at 16002: 0.75 × 0.8 = 0.6.
		assertEquals(0.75f * 0.8f, fade.getAlpha(), 0.001f);
		at(17003);
		fade.update();
		assertFalse(fade.isVisible());
		assertEquals(0f, fade.getAlpha(), 0f);
		// Without cycling, it stays invisible well past its 2 s invisible time.
		at(30000);
		fade.update();
		assertFalse(fade.isVisible());
		assertEquals(Arrays.asList(FadeHelper.FT_FADE_IN, FadeHelper.FT_FULLY_VISIBLE, FadeHelper.FT_FADE_OUT, FadeHelper.FT_INVISIBLE), actions);
	}

	@Test
	public void cyclingFadeComesBackAfterItsInvisibleTime() {
		List<Integer> actions = new ArrayList<Integer>();
		FadeHelper fade = fadeOverOneSecondVisibleForFive(actions);
		fade.setCycleForever(true);
		at(0);
		// startFadeIn(false) reports no FT_FADE_IN at the start, so the list begins with
		// FT_FULLY_VISIBLE.
		fade.startFadeIn(false);
		for (long t : new long[] { 1001, 6002, 7003, 8000 }) {
			at(t);
			fade.update();
		}
		assertFalse(fade.isVisible());
		// Invisible since 7003, so 2 s later, at 9004, it is fading in again. At 8000 it was still
		// invisible.
		at(9004);
		fade.update();
		assertTrue(fade.isFadingIn());
		assertEquals(Arrays.asList(FadeHelper.FT_FULLY_VISIBLE, FadeHelper.FT_FADE_OUT, FadeHelper.FT_INVISIBLE, FadeHelper.FT_FADE_IN), actions);
	}

	@Test
	public void animationRunsThroughItsInterpolatorOnceOrForever() {
		AnimationHelper animation = new AnimationHelper();
		animation.setDuration(1000);
		animation.setInterpolator(AnimationHelper.I_LINEAR);
		animation.setInterpolatorType(AnimationHelper.ITYPE_NORMAL);
		at(5000);
		animation.start();
		at(5250);
		animation.update();
		// Linear at 250 of 1000 ms gives 0.25, and the reverse is 1 − 0.25.
		assertEquals(0.25f, animation.getValue(), 0.001f);
		assertEquals(0.75f, animation.getReverseValue(), 0.001f);
		at(5400);
		// start while running does not restart it: the value at 5400 still counts from 5000.
		animation.start();
		animation.update();
		assertEquals(0.4f, animation.getValue(), 0.001f);
		at(6001);
		// Past the end it stops at exactly 1.
		animation.update();
		assertFalse(animation.isRunning());
		assertEquals(1f, animation.getValue(), 0f);

		animation.setCycleForever(true);
		animation.start();
		at(7002);
		animation.update();
		assertTrue(animation.isRunning());
		// Half a second into the next cycle it reads 0.5 again.
		at(7502);
		animation.update();
		assertEquals(0.5f, animation.getValue(), 0.001f);
	}

	@Test
	public void edgeInterpolatorIsUsedOnlyWhenChosen() {
		AnimationHelper animation = new AnimationHelper(2f, 1f, 1);
		animation.setDuration(1000);
		animation.setInterpolator(AnimationHelper.I_LINEAR);
		animation.setEdgeInterpolator(AnimationHelper.I_ACCELERATE);
		animation.setInterpolatorType(AnimationHelper.ITYPE_EDGE);
		at(0);
		animation.start();
		at(500);
		animation.update();
		// The edge interpolator gives 0.0625 at half time, where linear gives 0.5.
		assertEquals(0.0625f, animation.getValue(), 0.001f);
		animation.setInterpolatorType(AnimationHelper.ITYPE_NORMAL);
		animation.update();
		assertEquals(0.5f, animation.getValue(), 0.001f);
	}
}
