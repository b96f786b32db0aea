/*
 * Drives a single time-based animation value from 0 toward 1 through one of nine Android
 * interpolators, advanced by calling update() once per frame. Time is read from
 * Timing.currentFrameStartTime, so progress moves only as that shared frame clock moves. start()
 * picks a duration between minDuration and maxDuration, and optionally random interpolator
 * indices. update() turns elapsed time into a fraction through getPercentDone, and into value
 * through the interpolator at currentInterpolatorIndex. It then stops, or restarts when
 * cycleForever is set. setInterpolatorType copies the normal or edge index into
 * currentInterpolatorIndex, so it has to be called after those indices are set for them to take
 * effect.
 */
package com.elvodex.livewallpaper.tools;

import android.util.SparseArray;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;

public class AnimationHelper {
	//**************************************************************************************
	// Constants
	//**************************************************************************************
	// Interpolator types
	public static final int ITYPE_NORMAL = 0;
	/**
	 * Selects which stored index setInterpolatorType copies into currentInterpolatorIndex; any
	 * other value falls back to the normal index.
	 */
	public static final int ITYPE_EDGE = 1;

	/**
	 * Keys into ALL_INTERPOLATORS; createInterpolators registers exactly these nine.
	 */
	public static final int I_LINEAR 				= 0;
	public static final int I_DECELERATE 			= 1;
	public static final int I_ACCELERATE 			= 2;
	public static final int I_ACCELERATE_DECELERATE = 3;
	public static final int I_ANTICIPATE 			= 4;
	public static final int I_OVERSHOOT 			= 5;
	public static final int I_ANTICIPATE_OVERSHOOT 	= 6;
	public static final int I_BOUNCE 				= 7;
	public static final int I_CYCLE 				= 8;

	// Static Defaults
	public static final float DEFAULT_INTERPOLATOR_FACTOR = 1;
	public static final float DEFAULT_INTERPOLATOR_TENSION = 1;
	public static final int DEFAULT_INTERPOLATOR_CYCLES = 1;
	public static final int DEFAULT_INTERPOLATOR_INDEX = I_LINEAR;
	/**
	 * Durations share the units of Timing.currentFrameStartTime, since getPercentDone compares
	 * them directly with differences of that value.
	 */
	public static final int DEFAULT_MIN_DURATION = 500;
	public static final int DEFAULT_MAX_DURATION = 1000;
	public static final boolean DEFAULT_CYCLE_FOREVER = false;
	public static final boolean DEFAULT_RANDOMIZE_INTERPOLATORS = false;

	//**************************************************************************************
	// Private Members
	//**************************************************************************************
	private static final String LOGTAG = Prefs.createLogtag(AnimationHelper.class.getSimpleName());
	private static final boolean SHOW_ANIMATION_LOGS = false;

	/**
	 * Built once in the constructor from the factor, tension and cycle count, which have no
	 * setters, so other shape values need a new AnimationHelper. SparseArray.get returns null for
	 * an index outside 0..8.
	 */
	public SparseArray<Interpolator> ALL_INTERPOLATORS = null;

	// Instance override variables (variables that you can change programmatically)
	private float interpolatorFactor;

	private float interpolatorTension;

	private int interpolatorCycles;

	/**
	 * Read only by setInterpolatorType; changing it does not alter the interpolator a running
	 * animation is using.
	 */
	private int normalInterpolatorIndex;

	private int edgeInterpolatorIndex;

	private boolean cycleForever;

	private int minDuration;

	private int maxDuration;

	private boolean randomizeInterpolators;

	// Everything else
	private float percentDone = 0;


	private boolean running;

	private long startTime;

	private int currentInterpolatorType;

	/**
	 * Stays 0 (I_LINEAR) until setInterpolatorType is first called, because the constructor never
	 * sets it.
	 */
	private int currentInterpolatorIndex;

	private float value;

	/**
	 * Drawn by randomize() on each fresh start and kept fixed for the whole run.
	 */
	private int duration;

	//**************************************************************************************
	// Instance setup
	//**************************************************************************************
	public AnimationHelper(float interpolatorFactorIn, float interpolatorTensionIn, int interpolatorCyclesIn) {
		// The three shape parameters are stored before createInterpolators, which reads them.
		interpolatorFactor = interpolatorFactorIn;
		interpolatorTension = interpolatorTensionIn;
		interpolatorCycles = interpolatorCyclesIn;

		minDuration = DEFAULT_MIN_DURATION;
		maxDuration = DEFAULT_MAX_DURATION;
		cycleForever = DEFAULT_CYCLE_FOREVER;
		randomizeInterpolators = DEFAULT_RANDOMIZE_INTERPOLATORS;
		currentInterpolatorType = ITYPE_NORMAL;

		createInterpolators();


		// Leaves the helper stopped, with value 0 and startTime at the current frame.
		reset();
	}

	public AnimationHelper() {
		this(DEFAULT_INTERPOLATOR_FACTOR, DEFAULT_INTERPOLATOR_TENSION, DEFAULT_INTERPOLATOR_CYCLES);
	}

	private void createInterpolators() {
		ALL_INTERPOLATORS = new SparseArray<Interpolator>();

		ALL_INTERPOLATORS.put(I_ACCELERATE, new AccelerateInterpolator(interpolatorFactor));
		ALL_INTERPOLATORS.put(I_ACCELERATE_DECELERATE, new AccelerateDecelerateInterpolator());
		ALL_INTERPOLATORS.put(I_ANTICIPATE, new AnticipateInterpolator(interpolatorTension));
		ALL_INTERPOLATORS.put(I_ANTICIPATE_OVERSHOOT, new AnticipateOvershootInterpolator(interpolatorTension));
		ALL_INTERPOLATORS.put(I_BOUNCE, new BounceInterpolator());
		ALL_INTERPOLATORS.put(I_DECELERATE, new DecelerateInterpolator(interpolatorFactor));
		ALL_INTERPOLATORS.put(I_LINEAR, new LinearInterpolator());
		ALL_INTERPOLATORS.put(I_OVERSHOOT, new OvershootInterpolator(interpolatorTension));
		ALL_INTERPOLATORS.put(I_CYCLE, new CycleInterpolator(interpolatorCycles));
	}

	//**************************************************************************************
	// Getters / Setters
	//**************************************************************************************
	public void setCycleForever(boolean cycleForeverIn) {
		cycleForever = cycleForeverIn;
	}

	public void setRandomizeInterpolators(boolean randomizeInterpolatorsIn) {
		randomizeInterpolators = randomizeInterpolatorsIn;
	}

	public void setDuration(int durationIn) {
		setDuration(durationIn, durationIn);
	}

	public void setDuration(int minDurationIn, int maxDurationIn) {
		minDuration = minDurationIn;
		maxDuration = maxDurationIn;
	}

	public void setInterpolator(int interpolatorIndexIn) {
		normalInterpolatorIndex = interpolatorIndexIn;
	}

	public void setEdgeInterpolator(int interpolatorIndexIn) {
		edgeInterpolatorIndex = interpolatorIndexIn;
	}

	//**************************************************************************************
	// Private methods
	//**************************************************************************************
	private void randomize() {
		if (minDuration == maxDuration) {
			duration = minDuration;
		} else {
			// Drawn only when the bounds differ; after setDuration(d) both bounds are d, and every
			// run lasts exactly d.
			duration = Utils.getRandomIntEx(minDuration, maxDuration);
		}

		if (randomizeInterpolators){
			// Draws new indices between 0 and the interpolator count. They become active only
			// through a later setInterpolatorType call.
			normalInterpolatorIndex = Utils.getRandomIntEx(0, ALL_INTERPOLATORS.size());
			edgeInterpolatorIndex = Utils.getRandomIntEx(0, ALL_INTERPOLATORS.size());
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
    	start(false);
	}

	/**
	 * If the animation is already running, start(false) does nothing and keeps its duration and
	 * start time. forceRestart only rewinds startTime; the duration and indices drawn earlier
	 * stay.
	 */
	public void start(boolean forceRestart) {
    	if (running == false) {
			running = true;
			startTime = Timing.currentFrameStartTime;
			randomize();
    	}

		if (forceRestart) {
			startTime = Timing.currentFrameStartTime;
		}
    }

	/**
	 * Divides elapsed time by durationIn, and returns 1 once the elapsed time passes durationIn.
	 * Example: startTime 1000, current frame 1250 and durationIn 500 give 0.5; at frame 1600 it
	 * gives 1.0.
	 */
	public float getPercentDone(int durationIn) {
		float percentDone = 1.0f;

		if ((Timing.currentFrameStartTime - startTime) <= durationIn) {
			percentDone = (Timing.currentFrameStartTime - startTime) / (float)durationIn;
		}

		return percentDone;
	}

	/**
	 * Normally, the normal interpolator
	 * is used. If you want the path's edge interpolator to be used instead, set interpolatorTypeIn to ITYPE_EDGE
	 */
	public void setInterpolatorType(int interpolatorTypeIn) {
		currentInterpolatorType = interpolatorTypeIn;
		switch (currentInterpolatorType) {
			case ITYPE_EDGE:
				currentInterpolatorIndex = edgeInterpolatorIndex;
				break;
			case ITYPE_NORMAL:
			default:
				currentInterpolatorIndex = normalInterpolatorIndex;
				break;
		}
	}

	/**
	 * Does nothing while stopped, so value keeps its last setting: the end value after a run, or 0
	 * after construction.
	 */
	public void update() {
		if (isRunning()) {
			percentDone = getPercentDone(duration);
			// value is computed before the reset check, so the last frame sees the end value.
			value = ALL_INTERPOLATORS.get(currentInterpolatorIndex).getInterpolation(percentDone);

			if (percentDone >= 1) {
				// reset() clears value; the end value is kept for this frame's callers.
				float endValue = value;
				reset();
				value = endValue;

				// reset cleared running, so start() draws a new duration (and new indices when
				// randomizing), and the next run begins at this frame.
				if (cycleForever) {
					start();
				}
			}
		}
	}

	private void reset() {
		running = false;
		value = 0;
		percentDone = 0;
		startTime = Timing.currentFrameStartTime;
	}

	//**************************************************************************************
	// Getters & Setters
	//**************************************************************************************
	/**
	 * Values range from 0 to 1. Example: getting 0.25 for I_ACCELERATE means that the animation
	 * has moved 25% to its destination.
	 */
	public float getValue() {
		return value;
	}

	/**
	 * Values range from 1 to 0. Example: getting 0.25 for I_ACCELERATE means that the animation
	 * has moved 75% to its destination.
	 */
	public float getReverseValue() {
		// Complement of value: a value of 0.25 returns 0.75.
		return 1-value;
	}
}
