/*
 * Runs an alpha fade through four states: invisible, fading in, fully visible and fading out. It
 * advances once per update() call against the shared Timing.currentFrameStartTime clock.
 * startFadeIn and startFadeOut set the state and its start time, and redraw all four phase
 * durations from their min/max bounds. update() computes alpha from the elapsed time through the
 * chosen interpolator, and steps to the next state when a phase's duration has passed. Listeners
 * added with addFadeListener receive the new state at each change. From invisible, the cycle
 * returns to fading in only when cycleForever is set; otherwise the object stays hidden until
 * startFadeIn is called again.
 */
package com.elvodex.livewallpaper.tools;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to deal with an object that can be in 4 fade states, as defined in its constants:<br/>
 * FADING_IN<br/>
 * FULLY_VISIBLE<br/>
 * FADING_OUT<br/>
 * INVISIBLE
 * USAGE: first call setCycleForever to control whether the fade in / out process repeats.
 * Then call startFadeIn() if you want it to begin cycling visible/invisible.
 */
public class FadeHelper {
	//**************************************************************************************
	// Constants
	//**************************************************************************************
	// Fade types
	public static final int FT_INVISIBLE 		= -1;
	/**
	 * These values are passed to listeners, returned by getFadeType and named by
	 * getFadeActionString.
	 */
	public static final int FT_FADE_IN 		 	= 0;
	public static final int FT_FULLY_VISIBLE 	= 1;
	public static final int FT_FADE_OUT 		= 2;

	// Interpolator types
	public static final int II_LINEAR 		= 0;
	public static final int II_DECELERATE 	= 1;
	public static final int II_ACCELERATE 	= 2;

	// Fade type strings
	public static final String FADE_IN_STRING 		 	= "FADE_IN";
	public static final String FADE_FULLY_VISIBLE_STRING= "FADE_FULLY_VISIBLE";
	public static final String FADE_OUT_STRING 			= "FADE_OUT";
	public static final String FADE_INVISIBLE_STRING 	= "FADE_INVISIBLE";

	// Default values
	public static final float DF_MAX_ALPHA_FLOAT 		 	= 1.0f;
	public static final int DF_INTERPOLATOR_INDEX 			= II_LINEAR;
	public static final boolean DF_CYCLE_FOREVER 		 	= false;

	public static final int DF_MIN_INVISIBLE_DURATION		= 500;
	public static final int DF_MAX_INVISIBLE_DURATION 		= 1000;

	public static final int DF_MIN_FADE_IN_DURATION 		= 500;
	public static final int DF_MAX_FADE_IN_DURATION 		= 1000;

	public static final int DF_MIN_FULLY_VISIBLE_DURATION 	= 500;
	public static final int DF_MAX_FULLY_VISIBLE_DURATION 	= 1000;

	public static final int DF_MIN_FADE_OUT_DURATION 	= 500;
	public static final int DF_MAX_FADE_OUT_DURATION 	= 1000;

	//**************************************************************************************
	// Private Members
	//**************************************************************************************
	private static final float MAX_ALPHA_INT = 255.0f;
	private static final String LOGTAG = Prefs.createLogtag(FadeHelper.class.getSimpleName());
	private static final boolean SHOW_FADE_LOGS = false;
	/**
	 * Default-constructed interpolators. An interpolatorIndex outside 0..2 makes update() throw
	 * ArrayIndexOutOfBoundsException while fading.
	 */
	public Interpolator[] ALL_INTERPOLATORS = {
			new LinearInterpolator(),
			new DecelerateInterpolator(),
			new AccelerateInterpolator()
	};

	// Instance collection variables
	private List<IFadeHelperListener> mFadeHelperListeners;

	// Instance override variables (variables that you can change programmatically)
	private float maxAlpha;

	private int interpolatorIndex;

	private boolean cycleForever;

	/**
	 * Each phase has a min and max bound; randomize() draws the actual phase length between them.
	 */
	private int minInvisibleDuration;
	private int maxInvisibleDuration;

	private int minFadeInDuration;
	private int maxFadeInDuration;

	private int minFullyVisibleDuration;
	private int maxFullyVisibleDuration;

	private int minFadeOutDuration;
	private int maxFadeOutDuration;


	// Everything else
	// generated values
	private float percentDone = 0;
	private float alpha;

	/**
	 * Phase lengths drawn at the latest startFading; they stay 0 until the first startFadeIn or
	 * startFadeOut.
	 */
	private int fadeInDuration;
	private int fadeOutDuration;
	private int fullyVisibleDuration;
	private int invisibleDuration;

	/**
	 * Frame time at which the current phase began; every state change resets it.
	 */
	private long fadeStartTime;
	private int fadeType;

	//**************************************************************************************
	// Instance setup
	//**************************************************************************************
	public FadeHelper() {
		mFadeHelperListeners = new ArrayList<IFadeHelperListener>();
		// Starts hidden with alpha 0. With cycleForever off, update() leaves it so until
		// startFadeIn is called.
		fadeType = FT_INVISIBLE;

		alpha = 0f;

		maxAlpha = DF_MAX_ALPHA_FLOAT;
		interpolatorIndex = DF_INTERPOLATOR_INDEX;
		cycleForever = DF_CYCLE_FOREVER;

		minInvisibleDuration = DF_MIN_INVISIBLE_DURATION;
		maxInvisibleDuration = DF_MAX_INVISIBLE_DURATION;

		minFadeInDuration = DF_MIN_FADE_IN_DURATION;
		maxFadeInDuration = DF_MAX_FADE_IN_DURATION;

		minFullyVisibleDuration = DF_MIN_FULLY_VISIBLE_DURATION;
		maxFullyVisibleDuration = DF_MAX_FULLY_VISIBLE_DURATION;

		minFadeOutDuration = DF_MIN_FADE_OUT_DURATION;
		maxFadeOutDuration = DF_MAX_FADE_OUT_DURATION;
	}

	//**************************************************************************************
	// Event Listener management
	//**************************************************************************************
	public void addFadeListener(IFadeHelperListener listenerIn) {
		// Null is ignored, and duplicates are kept, so a listener added twice is called twice per
		// change.
		if (listenerIn != null) {
			mFadeHelperListeners.add(listenerIn);
		}
	}

	public void removeFadeListener(IFadeHelperListener listenerIn) {
		if (listenerIn != null) {
			// ArrayList.remove drops only the first matching entry.
			mFadeHelperListeners.remove(listenerIn);
		}
	}
	//**************************************************************************************
	// Getters / Setters
    //**************************************************************************************
	public void setCycleForever(boolean cycleForeverIn) {
		cycleForever = cycleForeverIn;
	}

	public void setMaxAlpha(float maxAlphaIn) {
		maxAlpha = maxAlphaIn;
	}

	public void setInvisibleDuration(int invisibleDurationIn) {
		// Like the other single-value setters, this uses the value and value+1 as bounds for
		// randomize(); for example, 800 gives bounds 800 and 801.
		setInvisibleDuration(invisibleDurationIn, invisibleDurationIn + 1);
	}

	/**
	 * Sets the same bounds for fade-in and fade-out, and leaves the fully visible and invisible
	 * lengths alone.
	 */
	public void setFadeDuration(int fadeDurationIn) {
		setFadeInDuration(fadeDurationIn, fadeDurationIn + 1);
		setFadeOutDuration(fadeDurationIn, fadeDurationIn + 1);
	}

	public void setFadeDuration(int minFadeDurationIn, int maxFadeDurationIn) {
		setFadeInDuration(minFadeDurationIn, maxFadeDurationIn);
		setFadeOutDuration(minFadeDurationIn, maxFadeDurationIn);
	}

	public void setFadeInDuration(int fadeInDurationIn) {
		setFadeInDuration(fadeInDurationIn, fadeInDurationIn + 1);
	}

	public void setFullyVisibleDuration(int fullyVisibleDurationIn) {
		setFullyVisibleDuration(fullyVisibleDurationIn, fullyVisibleDurationIn + 1);
	}

	public void setFadeOutDuration(int fadeOutDurationIn) {
		setFadeOutDuration(fadeOutDurationIn, fadeOutDurationIn + 1);
	}

	public void setInvisibleDuration(int minInvisibleDurationIn, int maxInvisibleDurationIn) {
		minInvisibleDuration = minInvisibleDurationIn;
		maxInvisibleDuration = maxInvisibleDurationIn;
	}

	public void setFadeInDuration(int minFadeInDurationIn, int maxFadeInDurationIn) {
		minFadeInDuration = minFadeInDurationIn;
		maxFadeInDuration = maxFadeInDurationIn;
	}

	public void setFullyVisibleDuration(int minFullyVisibleDurationIn, int maxFullyVisibleDurationIn) {
		minFullyVisibleDuration = minFullyVisibleDurationIn;
		maxFullyVisibleDuration = maxFullyVisibleDurationIn;
	}

	public void setFadeOutDuration(int minFadeOutDuration, int maxFadeOutDuration) {
		this.minFadeOutDuration = minFadeOutDuration;
		this.maxFadeOutDuration = maxFadeOutDuration;
	}

	//**************************************************************************************
	// Private methods
	//**************************************************************************************
	private void randomize() {
		// All four lengths are redrawn together, including those for phases not yet reached, so a
		// bound changed mid-cycle applies from the next fade start.
		invisibleDuration = Utils.getRandomIntEx(minInvisibleDuration, maxInvisibleDuration);
		fadeInDuration = Utils.getRandomIntEx(minFadeInDuration, maxFadeInDuration);
		fullyVisibleDuration = Utils.getRandomIntEx(minFullyVisibleDuration, maxFullyVisibleDuration);
		fadeOutDuration = Utils.getRandomIntEx(minFadeOutDuration, maxFadeOutDuration);
	}

	public void setInterpolatorIndex(int interpolatorIndexIn) {
		interpolatorIndex = interpolatorIndexIn;
	}

	/**
	 * True in all three non-invisible states, including partway through a fade in or out.
	 */
	public boolean isVisible() {
		return fadeType != FT_INVISIBLE;
	}

	public boolean isFullyVisible() {
		return fadeType == FT_FULLY_VISIBLE;
	}

	public boolean isFadingIn() {
		return fadeType == FT_FADE_IN;
	}

	public boolean isFadingOut() {
		return fadeType == FT_FADE_OUT;
	}

	/**
	 * Shared end of both fade starts: it marks the phase start time and redraws every duration.
	 */
	private void startFading() {
    	fadeStartTime = Timing.currentFrameStartTime;

    	randomize();
    }

	/**
	 * Starts fading in and informs listeners of state change.
	 */
	public void startFadeIn() {
		startFadeIn(true);
	}

	/**
	 * Starts fading in.
	 * @param callListenerIn if true, listeners will be informed of state change.
	 */
	public void startFadeIn(boolean callListenerIn) {
    	// The state is set before listeners run, so a listener calling getFadeType sees the new
    	// state.
    	fadeType = FT_FADE_IN;

		if (callListenerIn) {
			callOnFadeAction(fadeType);
		}

    	startFading();
    }

	/**
	 * Starts fading out and informs listeners of state change.
	 */
	public void startFadeOut() {
		startFadeOut(true);
	}

	/**
	 * Starts fading out.
	 * @param callListenerIn if true, listeners will be informed of state change.
	 */
	public void startFadeOut(boolean callListenerIn) {
    	fadeType = FT_FADE_OUT;

		if (callListenerIn) {
			callOnFadeAction(fadeType);
		}
		startFading();
    }

	/**
	 * Divides elapsed time by fadeDurationIn, and returns 1 once the elapsed time passes it.
	 * Example: 300 elapsed against 600 gives 0.5.
	 */
	public float getPercentDone(int fadeDurationIn) {
		float percentDone = 1.0f;

		if ((Timing.currentFrameStartTime - fadeStartTime) <= fadeDurationIn) {
			percentDone = (Timing.currentFrameStartTime - fadeStartTime) / (float)(fadeDurationIn);
		}

		return percentDone;
	}

	public void update() {
		if (fadeType == FT_FADE_IN) {
			percentDone = getPercentDone(fadeInDuration);

			// With II_ACCELERATE, a percentDone of 0.5 gives alpha 0.25, because
			// AccelerateInterpolator with its default factor squares its input.
			alpha = ALL_INTERPOLATORS[interpolatorIndex].getInterpolation(percentDone);

			if (percentDone >= 1) {
				// switch fade types
	    		fadeType = FT_FULLY_VISIBLE;
	    		fadeStartTime = Timing.currentFrameStartTime;
	    		percentDone = 0;

				// inform listeners
				callOnFadeAction(fadeType);
			}
		} else if (fadeType == FT_FULLY_VISIBLE) {
			percentDone = getPercentDone(fullyVisibleDuration);
			// Fully visible always gives alpha 1, whatever the interpolator.
			alpha = 1;
			if (percentDone >= 1) {
	    		percentDone = 0;
				// Passing false suppresses the notice inside startFadeOut. The single notice below
				// then reports FT_FADE_OUT, since fadeType has already changed. This call also
				// redraws all durations.
				startFadeOut(false);

				// inform listeners
				callOnFadeAction(fadeType);
			}
		} else if (fadeType == FT_FADE_OUT) {
			percentDone = getPercentDone(fadeOutDuration);

			// The input runs from 1 down to 0, so alpha falls as time passes; with II_LINEAR, a
			// percentDone of 0.25 gives alpha 0.75.
			alpha = ALL_INTERPOLATORS[interpolatorIndex].getInterpolation(1 - percentDone);

			if (percentDone >= 1) {
	    		// switch fade types
	    		alpha = 0;
	    		percentDone = 0;
	    		fadeStartTime = Timing.currentFrameStartTime;
	    		fadeType = FT_INVISIBLE;

				// inform listeners
				callOnFadeAction(fadeType);
			}
		} else if (fadeType == FT_INVISIBLE) {
			// Without cycleForever, the invisible state is final and alpha is left as it is.
			if (cycleForever) {
				percentDone = getPercentDone(invisibleDuration);
				alpha = 0;
				if (percentDone >= 1) {
					// switch fade types
		    		alpha = 0;
		    		percentDone = 0;
					// As in the visible branch, the notice below reports FT_FADE_IN, and
					// startFadeIn redraws all durations.
					startFadeIn(false);

					// inform listeners
					callOnFadeAction(fadeType);
				}
			}
		}
	}

	//**************************************************************************************
	// Event handlers
	//**************************************************************************************
	private void callOnFadeAction(int fadeTypeIn) {
		// Listeners run in the order they were added, synchronously inside update() or the start
		// methods. The list is walked with its iterator, so it should not be changed from inside
		// onFadeAction.
		Iterator<IFadeHelperListener> iter = mFadeHelperListeners.iterator();
		while (iter.hasNext()) {
			iter.next().onFadeAction(fadeTypeIn);
		}
	}

	//**************************************************************************************
	// Getters & Setters
	//**************************************************************************************
	public float getAlpha() {
		// Alpha scaled by maxAlpha: with maxAlpha 0.5 and alpha 0.5, this returns 0.25.
		return alpha * maxAlpha;
	}

	public float getReverseAlpha() {
		// Complement of alpha, also scaled by maxAlpha: alpha 0.2 with maxAlpha 1 gives 0.8.
		return (1f-alpha) * maxAlpha;
	}

	public int getAlphaInt() {
		// The cast truncates: a getAlpha() of 0.5 gives 127.5, returned as 127.
		return (int)(MAX_ALPHA_INT * getAlpha());
	}

	public int getReverseAlphaInt() {
		return (int)(MAX_ALPHA_INT * getReverseAlpha());
	}

	public int getFadeType() {
		return fadeType;
	}

	public static String getFadeActionString(int fadeActionIn) {
		// Returned for any value other than the four FT_ constants.
		String fadeAction = "NO FADE STATE";
		switch (fadeActionIn) {
		case FT_INVISIBLE:
			fadeAction = FADE_INVISIBLE_STRING;
			break;
		case FT_FADE_IN:
			fadeAction = FADE_IN_STRING;
			break;
		case FT_FADE_OUT:
			fadeAction = FADE_OUT_STRING;
			break;
		case FT_FULLY_VISIBLE:
			fadeAction = FADE_FULLY_VISIBLE_STRING;
			break;
		}

		return fadeAction;
	}
}
