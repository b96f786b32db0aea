package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media ad view, whose network can't be had here. An ad is a plain
 * text view with a word on it; callForAd and fetch answer their listener on the main looper.
 * display and a click are written to the Android log.
 */
public class MMAdView extends FrameLayout implements Animation.AnimationListener {
	private static final String LOGTAG = "MMAdView";

	/** The listener calls an ad view makes. */
	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);
		void MMAdFailed(MMAdView adview);
		void MMAdClickedToOverlay(MMAdView adview);
		void MMAdOverlayLaunched(MMAdView adview);
		void MMAdRequestIsCaching(MMAdView adview);
		void MMAdCachingCompleted(MMAdView adview, boolean success);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String apid;
	private final String adType;
	private MMAdListener listener;
	private TextView cachedAd;

	/**
	 * This stub ignores refreshInterval and metaData, which the Millennial SDK uses for automatic
	 * refresh and ad targeting.
	 */
	public MMAdView(Context context, String apid, String adType, int refreshInterval, Hashtable<String, String> metaData) {
		super(context);
		this.apid = apid;
		this.adType = adType;
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public MMAdView(Context context, String apid, String adType, boolean accelerate, Hashtable<String, String> metaData) {
		this(context, apid, adType, -1, metaData);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void setIgnoresDensityScaling(boolean ignores) {
	}

	/** Requests a banner: the ad becomes this view's child, then MMAdReturned. */
	public void callForAd() {
		handler.post(new Runnable() {
			public void run() {
				removeAllViews();
				addView(newAd());
				if (listener != null) listener.MMAdReturned(MMAdView.this);
			}
		});
	}

	/** Caches an ad for display, then MMAdCachingCompleted(view, true). */
	public void fetch() {
		handler.post(new Runnable() {
			public void run() {
				cachedAd = newAd();
				if (listener != null) listener.MMAdCachingCompleted(MMAdView.this, true);
			}
		});
	}

	public boolean check() {
		return cachedAd != null;
	}

	public void display() {
		if (cachedAd != null) {
			Log.i(LOGTAG, String.format("display %s ad (%s): %s", adType, apid, cachedAd.getText()));
			cachedAd = null;
		}
	}

	public void resume() {
	}

	@Override
	public boolean performClick() {
		Log.i(LOGTAG, String.format("click on %s ad (%s)", adType, apid));
		return super.performClick();
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	private TextView newAd() {
		TextView ad = new TextView(getContext());
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(40, 90, 160));
		ad.setGravity(Gravity.CENTER);
		return ad;
	}
}
